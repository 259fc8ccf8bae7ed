/*
 * Checks the executive details card reached in two ways. A sales executive opens his own card with
 * his ID, and a sales manager first picks one of his executives from a list. Both paths are
 * answered by the same GetExecutiveDetails2 reply set up by answerDetails. The tests check which
 * executive code the request carried and which name the card shows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An executive's details card: a sales executive's own ID card, and one a sales manager picks. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveDetailsTest {

    /**
     * A new instance for each test, so replies and recorded requests never carry over between the
     * two paths.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * JSONObject escapes the array into the string result. Only the name varies between tests, and
     * the contact number is what the first test also looks for.
     */
    private void answerDetails(String name) throws Exception {
        standIn.answer("GetExecutiveDetails2", new JSONObject().put("GetExecutiveDetails2Result",
                "[{\"Name\":\"" + name + "\",\"ContactNo\":\"9876543210\",\"Email\":\"\",\"Designation\":\"Executive\","
                        + "\"LogoPath\":\"\",\"Address\":\"Main Road\",\"City\":\"Guntur\"}]").toString());
    }

    @Test
    public void aSalesExecutiveSeesHisIdCard() throws Exception {
        answerDetails("Ravi Kumar");
        // Only ExecutiveID is passed, and it must appear in the request path as EX01.
        Activity card = AppDriver.open(SalesExeDigitalIdCardView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetExecutiveDetails2/EX01"));
        assertTrue(AppDriver.texts(card).contains("Ravi Kumar"));
        assertTrue(AppDriver.texts(card).contains("9876543210"));
    }

    @Test
    public void aSalesManagerOpensTheChosenExecutivesDetails() throws Exception {
        // The manager's executive list holds one entry, code EX02, which the picker later offers
        // as its first row.
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        answerDetails("Meena Devi");
        SmExecutiveDetailsView select = AppDriver.open(SmExecutiveDetailsView.class,
                new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01"));
        // The list request sends the manager's own code as UCODE in its JSON body, not in the
        // path.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"UCODE\":\"SM01\""));
        // Submitting before any executive is picked must raise this alert.
        AppDriver.click(select, R.id.submit_btn_field);
        assertEquals("Please Select Executive", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppDriver.click(select, R.id.select_executive_name_field);
        // The picker is a dialog with a ListView, and clicking row 0 chooses EX02.
        ListView executives = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(executives).performItemClick(0);
        AppDriver.click(select, R.id.submit_btn_field);
        Activity details = AppDriver.follow();
        // The second request must carry the picked executive's code, EX02, and not the manager's
        // SM01.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetExecutiveDetails2/EX02"));
        assertTrue(AppDriver.texts(details).contains("Meena Devi"));
    }
}
