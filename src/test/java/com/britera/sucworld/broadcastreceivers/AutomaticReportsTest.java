/*
 * Tests the daily voice-report chain under Robolectric: a broadcast to AutoVoiceCallsReceiver
 * carrying an organization code and an alarm action, the job it schedules, that job run through
 * ServiceDriver, the server answer canned in StandIn, and the shadowed speech engine. alarmGoesOff
 * must run before runReport, since runReport needs the job the first returns. A cached LoginUser
 * decides whether the service fetches anything at all.
 */
package com.britera.sucworld.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.services.AutomaticReportsService;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.FakeRingerActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The daily voice reports: the alarm a report screen sets goes off, AutoVoiceCallsReceiver
 * schedules AutomaticReportsService, which fetches the day's figure, speaks it into a file and
 * hands the file to AutomaticReportsReceiver, which rings.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomaticReportsTest {

    /**
     * The rule is a fresh instance with each test; tests register canned answers on it before the
     * alarm fires and read the recorded request bodies from it afterwards.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The alarm as SaAutomaticReportsTimeSelectionView / SaAttendanceReportsDateSelectionView set it, going off. */
    private JobInfo alarmGoesOff(String action) throws Exception {
        Intent alarm = new Intent(app, AutoVoiceCallsReceiver.class);
        alarm.putExtra("OrganizationCode", "ORG1");
        alarm.putExtra("AlarmAction", action);
        // Sending the PendingIntent only queues the broadcast; idling the main looper is what
        // delivers it to the receiver, so the job list read next already holds the report job.
        PendingIntent.getBroadcast(app, 0, alarm, 0).send();
        shadowOf(Looper.getMainLooper()).idle();
        // With one alarm per test, the first scheduled job is the report job.
        return ServiceDriver.scheduledJobs().get(0);
    }

    /** Runs the job and lets the speech engine come up and finish; returns the engine. */
    private TextToSpeech runReport(JobInfo job) {
        ServiceDriver.runJob(job);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine reports the file written, as a real engine does when synthesis completes.
        shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        // Calling the init listener by hand plays the part of the engine finishing start-up; the
        // synthesis result set just before is what the engine then reports.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void feesAlarmSpeaksTheDaysFeesAndRings() throws Exception {
        // Without a login cached under this key the service fetches nothing, as the last test
        // shows.
        ObjectCache.saveObject("cache_login_information", app, new LoginUser(), 1);
        standIn.answerStatus("SchoolFeesCollection", "success", "[{\"SchoolFeesCollection\":\"125000\"}]");
        JobInfo job = alarmGoesOff(AppConstants.feesReportAction);
        assertEquals(AutomaticReportsService.class.getName(), job.getService().getClassName());
        assertEquals("ORG1", job.getExtras().getString("OrganizationCode"));

        TextToSpeech engine = runReport(job);
        // The request body carries the organization code taken from the alarm's extras.
        assertTrue(standIn.requests().get(0).contains("\"OCODE\":\"ORG1\""));
        // The server sends 125000 as text, and the spoken sentence groups it as 125,000.
        assertEquals("Fees collected today: 125,000 rupees.", shadowOf(engine).getLastSynthesizeToFileText());

        // Ten seconds of main-looper time pass before the ringer is checked, so a delayed hand-off
        // within that span runs; the idle after it runs anything that hand-off queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringer = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeRingerActivity.class.getName(), ringer.getComponent().getClassName());
        // The ringer gets the same File the engine wrote, under the AudioFilePath extra.
        assertEquals(shadowOf(engine).getLastSynthesizeToFile(), (File) ringer.getSerializableExtra("AudioFilePath"));
    }

    @Test
    public void absenteesReportSpeaksNothingAndFinishesWhenTheServerFails() throws Exception {
        ObjectCache.saveObject("cache_login_information", app, new LoginUser(), 1);
        // No canned answer is registered here, which is the failing-server case this test covers.
        JobService service = ServiceDriver.runJob(alarmGoesOff(AppConstants.attendanceReportAction));
        assertTrue(standIn.requests().get(0).contains("/GetDayAttendence"));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void feesAndAbsenteesAlarmsAtTheSameTimeScheduleBothReports() {
        for (String action : new String[] {AppConstants.feesReportAction, AppConstants.attendanceReportAction}) {
            Intent alarm = new Intent(app, AutoVoiceCallsReceiver.class);
            alarm.putExtra("OrganizationCode", "ORG1");
            alarm.putExtra("AlarmAction", action);
            // Calling onReceive directly skips the PendingIntent, so the job is scheduled at once;
            // two different actions give two jobs, neither replacing the other.
            new AutoVoiceCallsReceiver().onReceive(app, alarm);
        }
        assertEquals(2, ServiceDriver.scheduledJobs().size());
    }

    @Test
    public void nothingIsFetchedWithoutALoginAndNothingScheduledWithoutExtras() throws Exception {
        // No login is cached in this test.
        ServiceDriver.runJob(alarmGoesOff(AppConstants.feesReportAction));
        assertTrue(standIn.requests().isEmpty());

        new AutoVoiceCallsReceiver().onReceive(app, new Intent());
        // An intent without extras adds no job, so the count stays at the one from the alarm
        // above.
        assertEquals(1, ServiceDriver.scheduledJobs().size());
    }
}
