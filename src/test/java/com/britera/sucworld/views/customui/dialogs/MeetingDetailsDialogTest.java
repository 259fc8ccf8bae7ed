/*
 * Creates a teacher's meeting link from SaLiveClassesSettingsView, opened for teacher T1 with one
 * class. An empty link gets a field error and free text gets an "Invalid meeting link" alert, and
 * neither sends a request. An https link sends CreateZoomLoginNew for class 8 and teacher T1. The
 * ZoomLoginNew answer is swapped to one meeting before that submit, so once the success alert is
 * confirmed and the dialog closed, the meetings list holds one row.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.StaffClassMapping;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaLiveClassesSettingsView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher's new meeting link for a class, from the new button of SaLiveClassesSettingsView (as SaLiveClassesOneView opens it). */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aMeetingLinkMustBeAValidUrlAndIsCreatedForTheClass() throws Exception {
        // An empty array, so the meetings list starts with no rows.
        standIn.answerStatus("ZoomLoginNew", "success", "[]");
        StaffClassMapping[] classes = new Gson().fromJson("[{\"ClassId\":8,\"ClassName\":\"VIII A\"}]", StaffClassMapping[].class);
        SaLiveClassesSettingsView screen = AppDriver.open(SaLiveClassesSettingsView.class, new Intent().putExtra("UniqueCode", "T1")
                .putExtra("ClassesList", (Serializable) new ArrayList<>(Arrays.asList(classes))).putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, ViewIds.newMeetingBtnField);
        AppDriver.settle();
        Dialog dialog = ((MeetingDetailsDialog) screen.getSupportFragmentManager().findFragmentByTag(MeetingDetailsDialog.class.getName())).getDialog();
        EditText link = dialog.findViewById(ViewIds.meeting_link_field);
        // Taken after the screen's own requests, so index before is the dialog's first request.
        int before = standIn.requests().size();

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Meeting link", String.valueOf(link.getError()));
        // Text that is not a URL passes the empty check but fails the link check.
        link.setText("meet at ten");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Invalid meeting link", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, standIn.requests().size());

        standIn.answerStatus("ZoomLoginNew", "success", "[{\"ID\":41}]");
        link.setText("https://meet.example.org/abc");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The request body escapes each slash of the link as \/, so the expected text carries the
        // backslashes.
        assertTrue(sent, sent.contains("\"Mode\":\"CreateZoomLoginNew\",\"OCODE\":\"ORG1\",\"ClassID\":8,\"TeacherID\":\"T1\",\"ClassName\":\"VIII A\",\"CreatedBy\":\"T1\"")
                && sent.contains("\"MeetingUrl\":\"https:\\/\\/meet.example.org\\/abc\""));
        assertEquals("Meeting link created successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // One row, matching the one meeting in the swapped answer.
        assertEquals(1, ((RecyclerView) screen.findViewById(ViewIds.meetingsListField)).getAdapter().getItemCount());
    }
}
