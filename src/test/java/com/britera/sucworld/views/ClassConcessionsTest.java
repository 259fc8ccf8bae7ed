/*
 * Checks that choosing a class on SaSelectClassConcessionView and submitting asks for that class's
 * concessions, then opens the concession list. The request carries mode 2, the class id and the
 * organization code. openClass takes the status and body of the concession reply, so one test gets
 * a row and the other gets a failure that must show an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's fee concessions, as SaFeesConcessionApplyOrDeleteView opens the class selection. */
@RunWith(RobolectricTestRunner.class)
public class ClassConcessionsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openClass(String status, String concessions) throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        standIn.answerStatus("DiscountList", status, concessions);
        Activity classes = AppDriver.open(SaSelectClassConcessionView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(classes, R.id.submit_btn_field);
        Activity list = AppDriver.follow();
        // Index 1 follows the class names request at index 0; class id 8 comes from the only class
        // in that reply.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"CLASSID\":8") && request.contains("\"OCODE\":\"ORG1\""));
        return list;
    }

    @Test
    public void theClassesConcessionsAreListed() throws Exception {
        Activity list = openClass("success", "[{\"ID\":4,\"Name\":\"Anu\",\"DiscountAmount\":500}]");
        // One concession in the reply gives one item in the list's adapter.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.concession_list_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void noConcessionsIsSaid() throws Exception {
        openClass("fail", "");
        assertEquals("No concessions found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
