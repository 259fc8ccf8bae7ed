/*
 * Covers the administration communication screen's two branches: a text message broadcast and a
 * greeting. open starts the screen with admin identifiers, presses the given button and follows to
 * the activity it starts. The SMS tests check the empty-text error, that nothing is sent until the
 * confirmation is accepted, and the reported outcome. The greeting test checks that the title and
 * photo are required before any request is made.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** An SMS to every organization and a greeting, as the Administration menu opens AdminCommunicationView. */
@RunWith(RobolectricTestRunner.class)
public class AdminCommunicationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The button id picks the branch, so the same helper serves both the SMS and the greeting
     * screen.
     */
    private Activity open(int button) {
        Intent intent = new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01").putExtra("UniqueCode", "AD01");
        AppDriver.click(AppDriver.open(AdminCommunicationView.class, intent), button);
        return AppDriver.follow();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anSmsIsSentToAllOrganizationsAfterConfirming() throws Exception {
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        Activity sms = open(R.id.sms_btn_field);
        AppDriver.click(sms, R.id.submit_btn_field);
        // The first submit has no text, so the error is set on the message field and nothing is
        // sent.
        assertEquals("compose message cannot be empty", ((EditText) sms.findViewById(R.id.compose_message_field)).getError().toString());
        AppDriver.type(sms, R.id.compose_message_field, "Holiday on Friday");
        AppDriver.click(sms, R.id.submit_btn_field);
        // Submitting valid text only asks for confirmation, and the count of zero shows that the
        // send waits for the positive button.
        assertEquals(0, standIn.requests().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SmsText\":\"Holiday on Friday\""));
        assertEquals("Sms sent successfully", alert());
    }

    @Test
    public void aFailedSmsIsReported() throws Exception {
        // A fail result from the service is reported with a fixed message rather than the
        // service's text.
        standIn.answer("SMS999", "{\"SMS999Result\":\"fail\"}");
        Activity sms = open(R.id.sms_btn_field);
        AppDriver.type(sms, R.id.compose_message_field, "Holiday on Friday");
        AppDriver.click(sms, R.id.submit_btn_field);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("Sms sent failed", alert());
    }

    @Test
    public void aGreetingNeedsItsTitleMessageAndPhoto() throws Exception {
        Activity greeting = open(R.id.greetings_btn_field);
        assertTrue(greeting instanceof AdminGreetingsView);
        AppDriver.click(greeting, R.id.submit_btn_field);
        assertEquals(greeting.getString(R.string.message_title_cannot_be_empty),
                ((EditText) greeting.findViewById(R.id.message_title_field)).getError().toString());
        AppDriver.type(greeting, R.id.message_title_field, "Diwali");
        // With the title and greeting filled in, the photo is the only missing part, and it is
        // reported in an alert rather than on a field.
        AppDriver.type(greeting, R.id.message_greeting_field, "Happy Diwali");
        AppDriver.click(greeting, R.id.submit_btn_field);
        assertEquals(greeting.getString(R.string.photo_cannot_be_empty), alert());
        assertEquals(0, standIn.requests().size());
    }
}
