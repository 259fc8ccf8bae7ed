/*
 * Checks class voice call scheduling under Robolectric, reaching the screen the way a user does:
 * from the SMS menu through its voice calls button. open sets the class list answer and returns
 * the settled screen. pick fills date and time by calling the pickers' callbacks. One test checks
 * that a valid submit sends a TimeBasedNotifications request holding the text, class id and school
 * code, followed by the success alert. The other checks that an empty announcement and then a past
 * date each stop the submit without adding a request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.DatePickerFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerFragment;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin scheduling a voice call announcement for a class. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallScheduleTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The SMS menu as the home screen opens it, then its voice calls button. */
    private AppCompatActivity open() throws Exception {
        // This answer gives the screen one class, id 7, named "5th Class"; the tests later look
        // for both values.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"5th Class\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        SaSmsView menu = AppDriver.open(SaSmsView.class, intent);
        AppDriver.click(menu, ViewIds.voiceCallsBtnField);
        // follow returns the activity that the voice calls button started, so the cast holds only
        // if that activity is an AppCompatActivity.
        AppCompatActivity screen = (AppCompatActivity) AppDriver.follow();
        // Settling lets the class list arrive before the tests read the screen.
        AppDriver.settle();
        return screen;
    }

    /** Picks a date and time through the screen's pickers, as a person would. */
    private static void pick(AppCompatActivity screen, int year, int hour) {
        AppDriver.click(screen, R.id.selectDateLayoutField);
        ((DatePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, year, 0, 15);
        AppDriver.click(screen, R.id.selectTimeLayoutField);
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("Time Picker")).onTimeSet(null, hour, 30);
    }

    /**
     * Message of the alert dialog raised most recently.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theCallIsScheduledForTheClass() throws Exception {
        // Answer for the scheduling call, set before the screen opens.
        standIn.answerStatus("TimeBasedNotifications", "success", "Scheduled");
        AppCompatActivity screen = open();
        assertTrue(AppDriver.texts(screen).contains("5th Class"));
        AppDriver.type(screen, R.id.announcementField, "School closed tomorrow");
        // Next year at 10:30 is always in the future, so the date check passes.
        pick(screen, Calendar.getInstance().get(Calendar.YEAR) + 1, 10);
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();

        // The scheduling request is the last one recorded, because open has already sent the class
        // list request.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // All four parts must appear in the one request: endpoint name, typed text, class id 7
        // from the class answer, and the school code from the intent.
        assertTrue(request, request.contains("TimeBasedNotifications") && request.contains("School closed tomorrow")
                && request.contains("\"ClassId\":7") && request.contains("ORG1"));
        assertEquals("Voice call scheduled successfully", alert());
    }

    @Test
    public void anEmptyAnnouncementOrAPastDateSendsNothing() throws Exception {
        AppCompatActivity screen = open();
        // The count is taken after open, so only requests sent by the submits below would change
        // it.
        int sent = standIn.requests().size();
        AppDriver.click(screen, R.id.submitBtnField);
        // An empty announcement is reported as an error on the field, not as an alert.
        assertEquals("Announcement cannot be empty", ((EditText) screen.findViewById(R.id.announcementField)).getError().toString());

        AppDriver.type(screen, R.id.announcementField, "School closed tomorrow");
        // Last year is always in the past, so the date check must refuse it.
        pick(screen, Calendar.getInstance().get(Calendar.YEAR) - 1, 10);
        AppDriver.click(screen, R.id.submitBtnField);
        assertEquals("Please select future date", alert());
        // Neither refused submit may add a request.
        assertEquals(sent, standIn.requests().size());
    }
}
