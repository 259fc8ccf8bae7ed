/*
 * Starts the messaging, voice-call, payment and smart-attendance services the way screens do, then
 * checks the requests the StandIn rule records and the Bundle sent back. The
 * WorkCapturingJobScheduler shadow captures enqueued work, so ServiceDriver.runEnqueuedWork runs
 * it inside the test. receiver() builds a CallbackResultReceiver on the main looper whose callback
 * stores the returned Bundle in result. A result still null after a run means the service sent
 * nothing back.
 */
package com.britera.sucworld.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.ServiceDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The services that screens hand messages, calls and payment updates to, from the call the screens make. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceDriver.WorkCapturingJobScheduler.class)
public class MessagingServicesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a service reports back. JUnit makes a new instance for each test, so it starts
     * null every time.
     */
    private Bundle result;

    private CallbackResultReceiver receiver() {
        CallbackResultReceiver receiver = new CallbackResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setCallback((code, data) -> result = data);
        return receiver;
    }

    /**
     * The id of -1 is what a successful upload replaces with the server's id, 77 in the first
     * test.
     */
    private static Message2 message(String text) {
        Message2 message = new Message2();
        message.setMessageId(-1);
        message.setText(text);
        message.setExtra("");
        return message;
    }

    @Test
    public void messageToAStudentIsPostedAndComesBackWithTheServersId() throws Exception {
        standIn.answerStatus("SUCMessenger", "success", "[{\"MessageId\":\"77\"}]");
        // With student code ST01, the request must carry StudentCode ST01, the text, and
        // MessageTypeId 1.
        InstantMessengerUploadService.Companion.start(app, "ORG1", 0, "ST01", 4, message("Fees paid"), receiver());
        ServiceDriver.runEnqueuedWork();

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("/SUCMessenger") && request.contains("\"StudentCode\":\"ST01\"")
                && request.contains("\"Text\":\"Fees paid\"") && request.contains("\"MessageTypeId\":1"));
        // The server sends MessageId as the string "77". The message returned under
        // InstantMessengerDetails holds it as the number 77.
        assertEquals(77, ((Message2) result.getSerializable("InstantMessengerDetails")).getMessageId());
    }

    @Test
    public void messageGetsNoResultOnAFailureStatusOrOffline() throws Exception {
        // On a "fail" status the request still goes out, with ClassId 7 for class 7 and no
        // student, but no result is returned.
        standIn.answerStatus("SUCMessenger", "fail", "");
        InstantMessengerUploadService.Companion.start(app, "ORG1", 7, "", 2, message("Holiday"), receiver());
        ServiceDriver.runEnqueuedWork();
        assertTrue(standIn.requests().get(0).contains("\"ClassId\":7"));
        assertNull(result);

        // With no active network, the service must not send at all, so the request count stays at
        // 1.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InstantMessengerUploadService.Companion.start(app, "ORG1", 7, "", 2, message("Holiday"), receiver());
        ServiceDriver.runEnqueuedWork();
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void voiceCallIsScheduledOnTheServer() throws Exception {
        // The request is checked for three SelectionState fields: title becomes OrganisationCode,
        // dateText becomes Text, and selectedIndex 4 becomes PushToId 4.
        SelectionState state = new SelectionState();
        state.setTitle("ORG1");
        state.setSubtitle("Green Valley School");
        state.setDateText("School closed tomorrow");
        state.setSelectedId(7);
        state.setSelectedIndex(4);
        state.setCalendar(Calendar.getInstance());
        VoiceCallsScheduleService.Companion.enqueue(app, state, receiver());
        ServiceDriver.runEnqueuedWork();

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("/TimeBasedNotifications") && request.contains("\"OrganisationCode\":\"ORG1\"")
                && request.contains("\"Text\":\"School closed tomorrow\"") && request.contains("\"PushToId\":4"));
    }

    @Test
    public void paymentOrderUpdateIsPostedToThePaymentService() throws Exception {
        // Enqueued work posts through Retrofit on another thread, so the requests are polled up to
        // 100 times every 50 ms, about 5 s in all.
        UpdatedPaymentOrdersService.companion.start(app, "order_9", "pay_1", "success");
        ServiceDriver.runEnqueuedWork();

        List<String> requests = standIn.requests();
        for (int i = 0; i < 100 && requests.isEmpty(); i++) { // Retrofit posts on its own thread
            Thread.sleep(50);
            requests = standIn.requests();
        }
        String request = requests.get(0);
        assertTrue(request, request.contains("/PaymentService/getOrderid/PaymentDetailsOrder")
                && request.contains("\"OrderId\":\"order_9\"") && request.contains("\"TransactionStatus\":\"success\""));
    }

    /** As SaSmartAttendanceTwoView starts it for each scanned code: attendance, then the student's lookup, then a message home. */
    @Test
    public void smartAttendanceIsSubmittedAndTheStudentsParentIsMessaged() throws Exception {
        // The service is started and run, then settled so both network answers arrive. The order
        // is /SmartAttendance with UCode ST01, then /StudentInformation, then exactly one enqueued
        // messenger job.
        standIn.answer("SmartAttendance", "{\"SmartAttendanceResult\":\"ok\"}");
        standIn.answerStatus("StudentInformation", "success", "[{\"StudentCode\":\"ST01\",\"StudentName\":\"Asha\"}]");
        Intent intent = new Intent(app, SendSmartAttendanceService.class);
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("Receiver", receiver());
        intent.putExtra("AttendanceType", 0);
        intent.putExtra("UniqueCode", "ST01");
        app.startService(intent);
        ServiceDriver.runNextStarted();
        AppDriver.settle();

        List<String> requests = standIn.requests();
        assertTrue(requests.get(0), requests.get(0).contains("/SmartAttendance") && requests.get(0).contains("\"UCode\":\"ST01\""));
        assertTrue(requests.get(1), requests.get(1).contains("/StudentInformation"));
        assertEquals(1, ServiceDriver.enqueuedWorkCount());
        // The SUCMessenger answer is set up just before the enqueued job runs. The third request
        // must name the student returned by the lookup, Asha.
        standIn.answerStatus("SUCMessenger", "success", "[]");
        ServiceDriver.runEnqueuedWork();
        String message = standIn.requests().get(2);
        assertTrue(message, message.contains("/SUCMessenger") && message.contains("Asha"));
    }

    /** Two scans handled before the first one's answers came back: each is looked up and messaged home as its own. */
    @Test
    public void twoQuickScansAreEachMessagedForTheirOwnStudentAndType() throws Exception {
        standIn.answer("SmartAttendance", "{\"SmartAttendanceResult\":\"ok\"}");
        standIn.answerStatus("StudentInformation", "success", "[{\"StudentName\":\"Asha\"}]");
        standIn.answerStatus("SUCMessenger", "success", "[]");
        // A bare start yields the service instance. onHandleIntent is then called directly for two
        // scans, ST01 with type 0 and ST02 with type 1, before anything settles, so both are in
        // flight together.
        SendSmartAttendanceService service = (SendSmartAttendanceService) ServiceDriver.run(new Intent(app, SendSmartAttendanceService.class));
        for (String code : new String[]{"ST01", "ST02"}) {
            Intent intent = new Intent(app, SendSmartAttendanceService.class);
            intent.putExtra("OrganizationCode", "ORG1");
            intent.putExtra("AttendanceType", code.equals("ST01") ? 0 : 1);
            intent.putExtra("UniqueCode", code);
            service.onHandleIntent(intent);
        }
        AppDriver.settle();
        ServiceDriver.runEnqueuedWork();
        ServiceDriver.runEnqueuedWork();

        String requests = String.join("\n", standIn.requests());
        // Each scan's own student code must appear. The regex keeps [^\n]* within one joined
        // request, so "reached school" must sit in the same request as ST01, the type-0 scan.
        assertTrue(requests, requests.contains("\"StudentCode\":\"ST01\"}]") && requests.contains("\"StudentCode\":\"ST02\"}]"));
        assertTrue(requests, requests.matches("(?s).*\"StudentCode\":\"ST01\"[^\n]*reached school.*"));
    }
}
