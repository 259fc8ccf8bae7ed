/*
 * Drives the voice calls screen under Robolectric through its announcement dialog and its marks
 * button. The first test submits the dialog empty and checks both the alert and that no request
 * was recorded. It then fills date, time and description by calling the picker fragments'
 * callbacks directly, submits again, and checks the request body and the success alert. The second
 * test follows the marks button to the next activity and checks the school code in its request and
 * the class name on screen. In each test the StandIn answers are set before the screen opens.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.DateRangePickerDialog;
import com.britera.sucworld.views.customui.dialogs.TimePickerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin scheduling a voice call announcement from the voice calls menu. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallAnnouncementTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Reads the message of the alert dialog raised most recently, so each check sees the alert
     * from the step just before it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theAnnouncementIsScheduledOnlyWithADateAndTime() throws Exception {
        // Set before anything is sent, so the final submit gets a success answer; the empty submit
        // before it must never reach the server.
        standIn.answerStatus("Questionar", "success", "Scheduled");
        AppCompatActivity screen = AppDriver.open(SaVoiceCallsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, ViewIds.announcementsBtnField);
        // The dialog is found through its fragment tag after the click, and its views are looked
        // up on the dialog rather than on the activity.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Voice Announcement")).getDialog();
        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Date cannot be empty", alert());
        // A missing date must stop the submit before any request is recorded.
        assertTrue(standIn.requests().isEmpty());

        dialog.findViewById(R.id.select_date_layout_field).performClick();
        // Settling after the click lets the picker fragment be found by its tag on the next line.
        AppDriver.settle();
        ((DateRangePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, 2030, 0, 15);
        dialog.findViewById(R.id.select_time_layout_field).performClick();
        AppDriver.settle();
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onTimeSet(null, 10, 30);
        ((android.widget.EditText) dialog.findViewById(R.id.description_edit_field)).setText("Exams from Monday");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // Passing the request as the assertion message prints the whole body if the Mode 2 field
        // is missing.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":2"));
        assertEquals("Voice call scheduled successfully", alert());
    }

    @Test
    public void marksOpensTheMarksVoiceCallForTheSchool() throws Exception {
        // The answer lists one class, VII, which the marks screen must show once it loads.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]");
        AppCompatActivity screen = AppDriver.open(SaVoiceCallsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, ViewIds.marksBtnField);
        // follow hands back the activity that the marks click started.
        android.app.Activity marks = AppDriver.follow();
        assertTrue(marks instanceof SaMarksVoiceCallsView);
        // The first request must carry the OrganizationCode extra, ORG1, as SCHOOLCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        assertTrue(AppDriver.texts(marks).toString(), AppDriver.texts(marks).contains("VII"));
    }
}
