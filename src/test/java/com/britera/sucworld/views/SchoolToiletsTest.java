/*
 * Robolectric tests of the girls' toilets form. They enter it through girlsToilets(), which serves
 * an empty GetWMS answer and opens the toilets choice for one school. It then follows the girls'
 * button and picks the third entry of the availability spinner. One test also picks a work stage
 * and checks the POST /WMS body and the success alert; the other submits without a stage and
 * checks that no WMS request is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master reporting the state of the girls' or common toilets. */
@RunWith(RobolectricTestRunner.class)
public class SchoolToiletsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** From TSchoolWorksMonitoringSystemView's "toilets" button to the girls' toilets form. */
    private Activity girlsToilets() throws Exception {
        // The form's opening GetWMS call gets an empty list and is recorded as request 0.
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        TSchoolToiletsView choice = AppDriver.open(TSchoolToiletsView.class, intent);
        // The girls' button is the choice that makes the request carry BlockType true.
        AppDriver.click(choice, ViewIds.girlsToiletsBtnField);
        Activity form = AppDriver.follow();
        ((Spinner) form.findViewById(ViewIds.toiletsAvailableSpinnerField)).setSelection(2);
        // Spinner selections reach their listeners through the main looper, so settle lets the
        // form react before the next step.
        AppDriver.settle();
        return form;
    }

    @Test
    public void toiletsUnderConstructionAreReportedWithTheirStage() throws Exception {
        // Registered before the form opens, so the WMS answer is ready when submit posts.
        standIn.answerStatus("WMS", "success", "Saved");
        Activity form = girlsToilets();
        ((Spinner) form.findViewById(ViewIds.toiletsStatusSpinnerField)).setSelection(3);
        // The stage choice must run its listener before the visibility check and the submit.
        AppDriver.settle();
        // With this availability choice the stage spinner is shown and the count field is hidden,
        // so only a stage is expected.
        assertTrue(form.findViewById(ViewIds.toiletsStatusSpinnerField).isShown() && !form.findViewById(ViewIds.noOfToiletsField).isShown());
        AppDriver.click(form, ViewIds.submitBtnField);

        // Index 1 is the WMS post that follows the GetWMS load; it must carry the school code from
        // the opening intent.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"Toilets\"")
                && request.contains("\"BlockType\":true") && request.contains("\"StatusOfToilets\":\"Under construction\"")
                && request.contains("\"ToiletsWorkStatus\":\"Roof\"") && request.contains("\"SchoolCode\":\"36100100101\""));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aWorkStageMustBeChosen() throws Exception {
        Activity form = girlsToilets();
        AppDriver.click(form, ViewIds.submitBtnField);

        // Without a stage chosen, submit shows the list prompt instead of posting.
        assertEquals("Please select an item in this list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the GetWMS load was recorded, so no WMS request left the form.
        assertEquals(1, standIn.requests().size());
    }
}
