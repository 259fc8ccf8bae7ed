/*
 * Drives AnnouncementDialog on a bare AppCompatActivity through its submit checks one field at a
 * time. Each press of submit before a field is filled raises an alert that names the first empty
 * field. So the test fills the date, then the time, each time accepting the value the picker
 * opened with. It ends on the description, which is flagged by an error on the field itself rather
 * than by an alert.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Scheduling a voice announcement, as SaVoiceCallsView opens it: date, then time, then text. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDialogTest {

    /**
     * Built and taken through setup when each test instance is created. JUnit makes a new instance
     * for every test method, so every test shows the dialog on a fresh, resumed host.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Runs the tasks queued on the main looper, so that a shown dialog or the handling posted by a
     * click takes effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the newest AlertDialog, so each call must come right after the step expected to
     * raise it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the picker the layout's row opens and takes the day or time it starts on. */
    private static void pickFrom(Dialog dialog, int rowId) {
        // The row's click opens a date or time picker, depending on which row id is passed.
        dialog.findViewById(rowId).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void eachMissingPartIsAskedForInTurn() {
        DialogFragment announcement = AnnouncementDialog.Companion.newInstance("ORG1");
        announcement.show(host.getSupportFragmentManager(), "Voice Announcement");
        idle();
        Dialog dialog = announcement.getDialog();

        dialog.findViewById(R.id.submit_btn_field).performClick();
        idle();
        assertEquals("Date cannot be empty", alert());

        pickFrom(dialog, R.id.select_date_layout_field);
        // The picker was accepted unchanged, so the date row must show today's date in the
        // day-month-year form DateUtils gives.
        assertEquals(DateUtils.INSTANCE.formatDmy(Calendar.getInstance()),
                ((TextView) dialog.findViewById(R.id.select_date_field)).getText().toString());
        dialog.findViewById(R.id.submit_btn_field).performClick();
        idle();
        assertEquals("Time in minutes cannot be empty", alert());

        pickFrom(dialog, R.id.select_time_layout_field);
        dialog.findViewById(R.id.submit_btn_field).performClick();
        idle();
        EditText description = dialog.findViewById(R.id.description_edit_field);
        // Unlike the date and time, an empty description is reported as an error on the EditText,
        // so the check reads getError instead of an alert.
        assertEquals("Description cannot be empty", String.valueOf(description.getError()));
    }
}
