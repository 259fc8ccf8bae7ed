/*
 * Robolectric tests that hand push payloads to the app's messaging service and check the outcome.
 * A visible message becomes a notification. A scheduled message becomes an alarm, then a job that
 * speaks its text. Broken payloads are dropped. A new token is registered only for a logged-in
 * user. push() and login() set up the two inputs the service reads: the message data, and the
 * cached login user whose code appears in the token request. The StandIn rule records each request
 * the app sends, so tests can inspect them.
 */
package com.britera.sucworld.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.HomeScreenView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Pushed messages, handed to the app's messaging service the way Google Play services would. */
@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {

    /**
     * Records the server requests made during a test; the token test reads them through
     * requests().
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The notification and alarm managers below are inspected through their Robolectric shadows
     * rather than used directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Puts the payload under the "message" data key, as the service expects. Delivering only
     * starts the service, so runNextStarted is needed to run it before any assertion.
     */
    private void push(String payload) {
        FirebaseMessagingService.deliver(app, new RemoteMessage.Builder("app").addData("message", payload).build());
        ServiceDriver.runNextStarted();
    }

    /**
     * Caches a LoginUser with UniqueCode EX01 under "cache_login_information". The
     * scheduled-message and token paths read it, and EX01 is what the token request is checked
     * for.
     */
    private void login() {
        ObjectCache.saveObject("cache_login_information", app,
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"3\"}", LoginUser.class), 1);
    }

    @Test
    public void visibleMessageIsShownAsANotificationThatOpensTheHomeScreen() {
        // A visible payload arrives as a JSON array of one object with Visibility true.
        push("[{\"Visibility\":true,\"Title\":\"Holiday\",\"Text\":\"School is closed on Monday\"}]");

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Holiday", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School is closed on Monday", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open HomeScreenView, read back from the PendingIntent's
        // saved intent.
        assertEquals(HomeScreenView.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void visibleMessageWithAnImageShowsTheImageAsItsLargeIcon() throws Exception {
        // Picasso accepts a singleton only once per JVM. The IllegalStateException is swallowed so
        // this test also runs after another one has set it.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this JVM
        }
        // Writes a real 8x8 PNG so Picasso has a loadable file behind the URL.
        File image = File.createTempFile("advert", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        push("[{\"Visibility\":true,\"Title\":\"Annual Day\",\"Text\":\"Tickets on sale\",\"URL\":\"" + Uri.fromFile(image) + "\"}]");

        // Polls up to 250 rounds of a 20 ms sleep plus 50 ms of main-looper time, stopping once
        // the large icon appears.
        for (int i = 0; i < 250 && shadowOf(notifications).getAllNotifications().get(0).getLargeIcon() == null; i++) {
            Thread.sleep(20); // Picasso loads on its own threads and hands the image back after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(shadowOf(notifications).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void scheduledMessageSetsAnAlarmThatStartsTheVoiceCall() {
        login();
        // Sets a time one hour ahead (3,600,000 ms), sent in the "/Date(ms)/" form. A scheduled
        // message is a single object with Visibility false, so no notification may appear.
        long at = System.currentTimeMillis() + 3_600_000L;
        push("{\"Visibility\":false,\"Title\":\"Reminder\",\"Text\":\"Bring your books\",\"OrganizationCode\":\"ORG1\",\"Datetime\":\"/Date(" + at + ")/\"}");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The alarm must fire at exactly the time sent. Firing it and idling the main looper lets
        // its receiver run and schedule the job.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The job's AlarmAction extra selects the voice-call path. Running the job creates a
        // TextToSpeech engine, and its init callback is invoked by hand with SUCCESS so that
        // synthesis to file starts.
        JobInfo job = ServiceDriver.scheduledJobs().get(0);
        assertEquals(AppConstants.smsVoiceCallsAction, job.getExtras().getString("AlarmAction"));
        ServiceDriver.runJob(job);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Bring your books", shadowOf(engine).getLastSynthesizeToFileText());
    }

    @Test
    public void aSecondScheduledMessageIsTheOneTheAlarmSpeaks() {
        login();
        long at = System.currentTimeMillis() + 3_600_000L;
        push("{\"Visibility\":false,\"Title\":\"Reminder\",\"Text\":\"Bring your books\",\"OrganizationCode\":\"ORG1\",\"Datetime\":\"/Date(" + at + ")/\"}");
        // The second message is one minute later. The alarm that comes up next carries its time,
        // and its text is the one spoken, so the second push has taken the first one's place.
        push("{\"Visibility\":false,\"Title\":\"Sports\",\"Text\":\"Wear the white uniform\",\"OrganizationCode\":\"ORG1\",\"Datetime\":\"/Date(" + (at + 60_000L) + ")/\"}");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at + 60_000L, alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        ServiceDriver.runJob(ServiceDriver.scheduledJobs().get(0));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Wear the white uniform", shadowOf(engine).getLastSynthesizeToFileText());
    }

    @Test
    public void brokenOrEmptyMessagesAreDropped() {
        // Four inputs that must produce neither a notification nor an alarm: a Datetime not in
        // "/Date(ms)/" form, text that is not JSON, an empty array, and a message with no data at
        // all.
        push("{\"Visibility\":false,\"Datetime\":\"soon\"}");
        push("{not json");
        push("[]");
        FirebaseMessagingService.deliver(app, new RemoteMessage.Builder("app").build());
        ServiceDriver.runNextStarted();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void newTokenIsRegisteredForTheLoggedInUserOnly() throws Exception {
        // Before login, the new token produces no request. After login, the request to
        // /PushNotificationRegId must carry both the new token and the cached code EX01.
        FirebaseMessagingService.deliverNewToken(app, "token-1");
        ServiceDriver.runNextStarted();
        assertTrue(standIn.requests().isEmpty());

        login();
        FirebaseMessagingService.deliverNewToken(app, "token-2");
        ServiceDriver.runNextStarted();
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("/PushNotificationRegId") && request.contains("token-2") && request.contains("EX01"));
    }
}
