/*
 * A Robolectric test of the holiday month picker. Submitting without touching the picker must
 * start SaHolidaysMonthlyView with the organization code and the current month.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The month whose holidays are set, chosen as SaAttendanceView opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class SetHolidaysTest {

    @Test
    public void theChosenMonthOpensItsHolidays() {
        // Only the two organization extras are given, since the picker needs nothing else to
        // submit.
        Activity picker = AppDriver.open(SaSetHolidaysView.class, new Intent().putExtra("OrganizationID", "ORG1").putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(picker, R.id.submit_btn_field);
        Intent month = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaHolidaysMonthlyView.class.getName(), month.getComponent().getClassName());
        assertEquals("ORG1", month.getStringExtra("OrganizationCode"));
        // Calendar.MONTH is zero-based, so the expected extra is the current month as Calendar
        // numbers it; -1 shows up if the extra is missing.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.getIntExtra("SelectedMonth", -1));
    }
}
