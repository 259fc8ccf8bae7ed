/*
 * Drives the admin push-message screen under Robolectric. send() opens a fresh screen on every
 * call, fills the login ID and the message, submits, and returns that screen for checks. A result
 * of "1" from PushToMobile gives the success dialog, whose positive button closes the screen; any
 * other result tested gives the failure message. Empty fields are refused on the fields
 * themselves, before any request is made.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A push message to one login ID, as the Administration menu opens AdminPushNotificationsView. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Each call opens a new screen, so errors read afterwards belong to that call only.
     */
    private AdminPushNotificationsView send(String userId, String message) {
        Intent intent = new Intent();
        intent.putExtra("AdminID", "U1");
        AdminPushNotificationsView screen = AppDriver.open(AdminPushNotificationsView.class, intent);
        AppDriver.type(screen, R.id.user_id_field, userId);
        AppDriver.type(screen, R.id.message_field, message);
        AppDriver.click(screen, R.id.submit_btn_field);
        // Lets the push request and its answer finish before the caller checks dialogs.
        AppDriver.settle();
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theMessageIsPushedAndTheScreenCloses() throws Exception {
        // "1" is the result that counts as sent.
        standIn.answer("PushToMobile", "{\"PushToMobileResult\":\"1\"}");
        AdminPushNotificationsView screen = send("SCH01", "Fees due tomorrow");
        assertTrue(standIn.requests().get(0).contains("{\"REGID\":[{\"LoginID\":\"SCH01\",\"MESSAGE\":\"Fees due tomorrow\"}]}"));
        assertEquals("Message Sent Successfully", alert());
        // Pressing OK on the success dialog is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedAndAnErrorAnswerIsReported() throws Exception {
        // An empty login ID is refused as an error on the user_id field.
        AdminPushNotificationsView screen = send("", "Hello");
        assertEquals("User ID cannot be empty", ((EditText) screen.findViewById(R.id.user_id_field)).getError().toString());
        // A message of a single space is refused like an empty one.
        screen = send("SCH01", " ");
        assertEquals("Message cannot be empty", ((EditText) screen.findViewById(R.id.message_field)).getError().toString());
        // Neither refused send reached the network.
        assertEquals(0, standIn.requests().size());

        // An error text as the result, rather than "1", makes the screen report a failed send.
        standIn.answer("PushToMobile", "{\"PushToMobileResult\":\"Error: no device\"}");
        send("SCH01", "Hello");
        assertEquals("Message Sent Failed", alert());
    }
}
