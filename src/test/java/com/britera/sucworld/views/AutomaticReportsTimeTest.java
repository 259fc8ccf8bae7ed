/*
 * Drives the time pickers of the fees report screen and the absentees date screen, then inspects
 * the daily alarms they leave in the application's AlarmManager. pickTime and submit press through
 * the time dialog and the confirmation alert. fire replays an alarm's PendingIntent the way the
 * system would and reads which report the resulting job names. The tests check the alarm count,
 * hour and daily interval, and that a fees report set after the voice alerts are stopped still
 * reaches its job.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily time of the automatic fee reports, as SaFeesView opens the time choice, and of the
 * absentees report, as SaManualAttendanceView opens the date choice.
 */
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
        // 7:30 shows in twelve-hour form with a leading zero and AM.
        assertEquals("07:30 AM", ((TextView) screen.findViewById(ViewIds.automaticTimeField)).getText().toString());

        AppDriver.click(screen, ViewIds.submitBtnField);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Automatic time submitted", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Checked after the confirmation's OK and a settle, by which point an alarm has been set.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noTimeChosenIsTold() {
        SaAutomaticReportsTimeSelectionView screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        // Submitting with no time picked shows an error alert and sets no alarm.
        assertEquals("Automatic time error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /**
     * Works for either screen: both open a TimePickerDialog from the given layout, and it is the
     * latest dialog right after the click.
     */
    private static void pickTime(Activity screen, int layoutId, int hour, int minute) {
        AppDriver.click(screen, layoutId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Expects a confirmation alert to be up after the click, presses its OK, then settles.
     */
    private static void submit(Activity screen, int buttonId) {
        AppDriver.click(screen, buttonId);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Opens a new fees screen on each call.
     */
    private void setFeesReport(int hour, int minute) {
        SaAutomaticReportsTimeSelectionView screen = open();
        pickTime(screen, ViewIds.automaticTimeLayoutField, hour, minute);
        submit(screen, ViewIds.submitBtnField);
    }

    /**
     * Read from the application's AlarmManager, so alarms set by any screen are listed.
     */
    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The alarm goes off as Android delivers it; answers the report that the job it schedules makes, or null. */
    private static String fire(ScheduledAlarm alarm) throws Exception {
        // Cancelling all jobs first means the only job left after the send is the one this alarm
        // schedules, so get(0) is its own.
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        // Android delivers nothing to a receiver that is switched off.
        ComponentName receiver = shadowOf(alarm.operation).getSavedIntent().getComponent();
        // The receiver is the component of the intent wrapped in the alarm's PendingIntent.
        if (RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return null;
        }
        alarm.operation.send();
        // Idling the main looper lets the broadcast run and schedule its job before the jobs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> scheduled = ServiceDriver.scheduledJobs();
        // The report is named by the job's AlarmAction extra; with no job, the result is null.
        return scheduled.isEmpty() ? null : scheduled.get(0).getExtras().getString("AlarmAction");
    }

    private static int hourOf(ScheduledAlarm alarm) {
        Calendar time = Calendar.getInstance();
        // Hour of the trigger time in the default time zone, 0 to 23: 18:30 gives 18 and 9:15
        // gives 9.
        time.setTimeInMillis(alarm.getTriggerAtMs());
        return time.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void theFeesAndAbsenteesReportsEachKeepTheirAlarm() throws Exception {
        setFeesReport(18, 30);
        Activity absentees = AppDriver.open(SaAttendanceReportsDateSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        pickTime(absentees, R.id.automatic_time_layout_field, 9, 15);
        // The absentees screen submits its time with its own button id.
        submit(absentees, R.id.submit_time_btn_field);

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        List<String> reports = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            // Each alarm is paired with its hour and fired report, for example 18 with the fees
            // action, so the check holds in either alarm order.
            reports.add(hourOf(alarm) + " " + fire(alarm));
        }
        assertTrue(reports.toString(), reports.contains("18 " + AppConstants.feesReportAction)
                && reports.contains("9 " + AppConstants.attendanceReportAction));
    }

    @Test
    public void theFeesReportRepeatsOnceADay() {
        setFeesReport(7, 30);
        // Both reports repeat every day rather than firing once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
    }

    @Test
    public void theAbsenteesReportRepeatsOnceADay() {
        Activity absentees = AppDriver.open(SaAttendanceReportsDateSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        pickTime(absentees, R.id.automatic_time_layout_field, 9, 15);
        submit(absentees, R.id.submit_time_btn_field);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
    }

    @Test
    public void aReportSetAfterTheVoiceAlertsWereStoppedFires() throws Exception {
        setFeesReport(18, 30);
        SaAutomaticReportsTimeSelectionView stop = open();
        // Stopping the voice alerts removes every scheduled alarm.
        AppDriver.click(stop, ViewIds.stopVoiceAlertsBtnField);
        assertTrue(alarms().isEmpty());

        setFeesReport(19, 0);
        // fire returns null for a switched-off receiver, so getting the fees action here shows the
        // receiver is enabled and the job is scheduled.
        assertEquals(AppConstants.feesReportAction, fire(alarms().get(0)));
    }
}
