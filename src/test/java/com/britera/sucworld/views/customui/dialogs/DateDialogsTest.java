/*
 * Shows the date range dialog and the time picker on a bare AppCompatActivity and checks what each
 * hands back through its listener. Idling the main looper after show commits the fragment and
 * builds the dialog. It does the same after a click, letting any alert appear. Range texts go in
 * as month first, with or without a time. The dialog shows them day first and hands them back
 * month first without the time.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.ItemListener;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The date range dialog of the analytics and home work screens, and the time picker. */
@RunWith(RobolectricTestRunner.class)
public class DateDialogsTest {

    /**
     * An AppCompatActivity gives the support fragment manager the dialogs are shown with.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Null until the range dialog hands back a value, so a refused range leaves it null.
     */
    private Object result;

    private final LoadListener listener = new LoadListener() {
        @Override public void onOkClicked() { }
        @Override public void onResult(Object value) { result = value; }
    };

    /** As DtWorkAnalyticsView opens it: type 1 and its start and end date texts. */
    private Dialog openRange(String from, String to) {
        DateRangeDialog dialog = DateRangeDialog.Companion.newInstance(1, from, to);
        dialog.setLoadListener(listener);
        dialog.show(host.getSupportFragmentManager(), "Custom Dates");
        // Runs the pending show so getDialog returns the built dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog();
    }

    @Test
    public void theRangeGivenIsShownAndHandedBack() {
        Dialog dialog = openRange("03/01/2026 08:00:00", "03/10/2026 23:59:00");
        // The text "03/01/2026 08:00:00" is shown as "01/03/2026": the month and day change places
        // and the time is dropped.
        assertEquals("01/03/2026", ((TextView) dialog.findViewById(R.id.from_date_field)).getText().toString());
        assertEquals("10/03/2026", ((TextView) dialog.findViewById(R.id.to_date_field)).getText().toString());

        dialog.findViewById(R.id.submit_btn_field).performClick();

        NamedValue range = (NamedValue) result;
        assertEquals("Date Selection", range.getKey());
        assertEquals("03/01/2026", range.getValue());
        // The range comes back as a NamedValue keyed "Date Selection", holding the from date as
        // its value and the to date as its label, both month first.
        assertEquals("03/10/2026", range.getLabel());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aToDateBeforeTheFromDateIsRefused() {
        // Read month first, the to date, March 1, falls before the from date, March 10.
        Dialog dialog = openRange("03/10/2026", "03/01/2026");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result);
        // The range is refused with an alert: the dialog stays open and nothing is handed back.
        assertTrue(dialog.isShowing());
        assertEquals("To date should greater than or equal to from date",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** As CreateMeetingDetailsDialog opens it: the hour and minute of its calendar. */
    @Test
    public void theTimePickedGoesBackAsHourOfDayMinuteAndHalfOfDay() {
        // One-element arrays let the anonymous listener store what it receives.
        int[] picked = new int[2];
        String[] half = new String[1];
        TimePickerFragment picker = new TimePickerFragment();
        Bundle args = new Bundle();
        // 14:05, as an hour of the day from 0 to 23.
        args.putInt("hour", 14);
        args.putInt("minute", 5);
        picker.setArguments(args);
        picker.setListener(new ItemListener() {
            @Override public void onItemChanged(int hourOfDay, int minute, String amOrPm) {
                picked[0] = hourOfDay;
                picked[1] = minute;
                half[0] = amOrPm;
            }
            @Override public void onItemSelected(int year, int month, int day) { }
        });
        picker.show(host.getSupportFragmentManager(), "Time Picker");
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment shows a framework TimePickerDialog, taken as the last dialog shown.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirmed without changing the time, so the hour and minute given come straight back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(14, picked[0]);
        assertEquals(5, picked[1]);
        // Hour 14 falls in the afternoon, so the half of day comes back as "PM".
        assertEquals("PM", half[0]);
    }
}
