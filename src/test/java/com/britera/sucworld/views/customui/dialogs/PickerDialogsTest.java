/*
 * Opens AppointmentDialog on a bare framework Activity and walks its date and time pickers. After
 * each show or click the main looper is idled so the new dialog is shown and
 * ShadowDialog.getLatestDialog returns it. The cast of that result to DatePickerDialog or
 * TimePickerDialog therefore depends on the click just made. The tests check how picked values are
 * written back, that OK is refused with no date, and that a dialog given a non-empty string still
 * opens a date picker.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.britera.sucworld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** AppointmentDialog: the revisit a sales executive picks for a school, a date and a time. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

    /**
     * Built per test, since JUnit creates a fresh instance for each test method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs work posted to the main thread; fragment transactions and picker callbacks only take
     * effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As SalesExeNewRegistrationView asks for a revisit: with no time given yet. */
    private Dialog open() {
        AppointmentDialog.newInstance("").show(host.getFragmentManager().beginTransaction(), "Appointment");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDateAndTimePickedAreShown() {
        Dialog dialog = open();
        // Computed from the clock rather than fixed, so the expected text "14/03/<year>" follows
        // the run date.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        dialog.findViewById(R.id.select_date_field).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March and the field reads 14/03.
        date.updateDate(nextYear, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.select_time_field).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 16:05 on the 24-hour clock is shown as 04:05 PM: 16 minus 12 gives 4, padded to two
        // digits.
        time.updateTime(16, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("14/03/" + nextYear, ((TextView) dialog.findViewById(R.id.select_date_field)).getText().toString());
        assertEquals("04:05 PM", ((TextView) dialog.findViewById(R.id.select_time_field)).getText().toString());
    }

    @Test
    public void okWithoutADateIsRefused() {
        // No date was picked, so OK brings up an alert instead of accepting.
        open().findViewById(R.id.select_date_ok_btn).performClick();
        idle();
        assertEquals("Please Select Date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDialogGivenATimeOpensItsDatePicker() {
        // Given a non-empty string, the date field still opens a DatePickerDialog when tapped.
        AppointmentDialog.newInstance("2030-01-15").show(host.getFragmentManager().beginTransaction(), "Appointment");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_field).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }
}
