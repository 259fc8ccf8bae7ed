/*
 * Drives the school admin's compose screen through AppDriver and checks two things: what the
 * screen shows, and the request bodies standIn recorded. Each test registers its canned answers
 * before opening a screen, because the compose screen asks for class names and the school name as
 * soon as it starts. The first test reaches the compose screen from the SMS menu and follows the
 * activity that the menu starts. The second test opens the compose screen directly, with only the
 * organization code, and goes through confirmation and a language choice to the send.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin composing an SMS or notification for the school's classes, from the SMS menu. */
@RunWith(RobolectricTestRunner.class)
public class SmsOrNotificationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theSchoolIsNamedAndAnEmptyMessageIsRefused() throws Exception {
        // These answers must be in place before the menu opens, because the compose screen's first
        // request goes out as the screen starts; that request is the school-code lookup checked
        // below.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley\"}]");
        Activity menu = AppDriver.open(SaSmsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(menu, ViewIds.smsOrNotificationBtnField);
        Activity compose = AppDriver.follow();

        // Request 0 is the first call the compose screen makes. The ORG1 intent extra must reach
        // it under the key SCHOOLCode, not OrganisationCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        assertEquals("Green Valley", ((TextView) compose.findViewById(ViewIds.organizationNameField)).getText().toString());
        // The message is still blank here, so pressing the class-selection control must leave the
        // error on the message field.
        AppDriver.click(compose, ViewIds.classesSelectedField);
        assertEquals("compose message cannot be empty", ((EditText) compose.findViewById(ViewIds.composeMessageField)).getError().toString());
    }

    /** Confirmed for the whole school in the regional language, the SMS goes to that language's endpoint. */
    @Test
    public void theSchoolIsMessagedInTheChosenLanguage() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley\"}]");
        standIn.answer("SMS999AllLanguages", "{\"SMS999AllLanguagesResult\":\"success\"}");
        Activity compose = AppDriver.open(SaSmsOrNotificationView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.type(compose, ViewIds.composeMessageField, "PTM on Friday");
        AppDriver.click(compose, ViewIds.nextBtnField);
        // The positive button confirms the send. settle runs the queued work, which brings up the
        // language list read as the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Item 1 is the choice that, by the assertion below, sends through SMS999AllLanguages.
        // SmsToStaffTest picks item 0 and sends through SMS999.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.settle();

        // The send is the last request recorded, so it is read from the end of the list rather
        // than at a fixed index that would shift if the screen made more lookups first.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.contains("/SMS999AllLanguages") && request.contains("PTM on Friday") && request.contains("\"OrganisationCode\":\"ORG1\""));
        assertEquals("Sms submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
