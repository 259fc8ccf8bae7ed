package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The daily time of the automatic fee reports, as SaFeesView opens the time choice. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticReportsTimeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAutomaticReportsTimeSelectionView open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaAutomaticReportsTimeSelectionView.class, intent);
    }

    @Test
    public void aChosenTimeSchedulesTheDailyReport() {
        SaAutomaticReportsTimeSelectionView screen = open();
        AppDriver.click(screen, ViewIds.automaticTimeLayoutField);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("07:30 AM", ((TextView) screen.findViewById(ViewIds.automaticTimeField)).getText().toString());

        AppDriver.click(screen, ViewIds.submitBtnField);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Automatic time submitted", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noTimeChosenIsTold() {
        SaAutomaticReportsTimeSelectionView screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals("Automatic time error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
