/*
 * Checks completing a step in phase one of the digital campus certificate programme for ORG1. A
 * phase button asks for that phase's steps with Mode 3 and the phase as ID, and opens a list of
 * the steps with their status. Clicking a pending step's status and confirming sends a Mode 1
 * request for that step and shows a completion alert. A fail answer for the phase shows an alert
 * and opens no screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

/** A school completing a step of the digital campus certificate programme, from SaSchoolDetailsView. */
@RunWith(RobolectricTestRunner.class)
public class DigitalCampusCertificateTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openProgramme() {
        return AppDriver.open(SaDCCertificateProgrammeOneView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
    }

    @Test
    public void aPendingStepOfPhaseOneIsCompleted() throws Exception {
        // Status 0 is shown as "Pending".
        standIn.answerStatus("DigitalCampusPhases", "success", "[{\"StepNo\":\"2\",\"StepName\":\"Staff training\",\"Status\":0,\"ProcessMessage\":\"Train all staff\"}]");
        Activity programme = openProgramme();
        AppDriver.click(programme, R.id.phase_one_btn_field);
        // Phase one is requested as ID 1 with Mode 3.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":3") && standIn.requests().get(0).contains("\"ID\":1"));
        Activity phase = AppDriver.follow();
        RecyclerView list = phase.findViewById(R.id.recycler_view);
        // The RecyclerView binds no view holders until it is measured and laid out, and without
        // them the lookup at position 0 would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(phase).toString(), AppDriver.texts(phase).contains("Staff training") && AppDriver.texts(phase).contains("Pending"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.step_status_field).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // The step number returned as the string "2" is sent back as the number 2, with Mode 1 and
        // the school's code.
        assertTrue(request, request.contains("\"Mode\":1") && request.contains("\"StepNo\":2") && request.contains("\"OCODE\":\"ORG1\""));
        assertEquals("Step Completed Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPhaseWithNothingPendingOpensNothing() throws Exception {
        // A fail answer for phase two gives the no-information alert.
        standIn.answerStatus("DigitalCampusPhases", "fail", "none");
        Activity programme = openProgramme();
        AppDriver.click(programme, R.id.phase_two_btn_field);
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // follow returns null because no activity was started.
        assertEquals(null, AppDriver.follow());
    }
}
