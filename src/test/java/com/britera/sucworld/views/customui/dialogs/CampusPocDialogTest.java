/*
 * Opens SaDigitalCampusPocView with one staff profile in its intent, presses the add button and
 * works the staff-choice dialog it shows. Submitting with nobody checked raises an alert and adds
 * no request. Checking select all and submitting sends one DCPOC entry with the chosen staff code
 * and Mode 1. Dismissing the success alert then closes the dialog, and one more request follows.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaDigitalCampusPocView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Appointing staff as the digital campus contact persons, from SaDigitalCampusPocView's add button. */
@RunWith(RobolectricTestRunner.class)
public class CampusPocDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void atLeastOneStaffMemberIsNeededAndTheChosenAreAppointed() throws Exception {
        // By the counts checked below, one success answer serves three requests: the screen's
        // first load, the appointment, and the one after the alert.
        standIn.answerStatus("DCPOC", "success", "[]");
        ArrayList<StaffProfile> staff = new ArrayList<>();
        staff.add(new Gson().fromJson("{\"UCODE\":\"T2\",\"Name\":\"Meena\",\"Designation\":\"Teacher\"}", StaffProfile.class));
        Activity screen = AppDriver.open(SaDigitalCampusPocView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("StaffList", staff));
        AppDriver.click(screen, R.id.add_new_poc_btn_field);
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Fragment")).getDialog();
        android.support.v7.widget.RecyclerView list = dialog.findViewById(R.id.staff_list_view);
        // measure(0, 0) passes unspecified specs, and the layout then places the list at 480 by
        // 800, so the staff row is bound and its name can be collected.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        java.util.List<String> texts = new ArrayList<>();
        AppDriver.collect(list, texts);
        assertTrue(texts.toString(), texts.contains("Meena"));

        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please select atleast one staff", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the screen's first request is in the log, so the empty choice sent nothing.
        assertEquals(1, standIn.requests().size());

        // Select all checks every listed staff member; here that is the one profile passed in.
        dialog.findViewById(R.id.select_all_checkbox_field).performClick();
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"DCPOC\":[{\"StaffCode\":\"T2\",\"Mode\":1}]}"));
        assertEquals("Digital campus poc added successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // The third request comes after the success alert is dismissed.
        assertEquals(3, standIn.requests().size());
    }
}
