/*
 * Tests the screen that schedules a marks voice call for a class and exam. open() registers the
 * class and exam answers before launching, so requests 0 and 1 are those two fetches and any
 * scheduling request is index 2. The first test sets a date and a time by calling the picker
 * fragments, found by their tags, the way a real pick would, and then submits. The second submits
 * with no date and expects a refusal with no third request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.DateRangePickerDialog;
import com.britera.sucworld.views.customui.dialogs.TimePickerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A voice call telling parents a class's exam marks, scheduled as SaMarksSelectionReportsView opens SaMarksVoiceCallsView. */
@RunWith(RobolectricTestRunner.class)
public class MarksVoiceCallsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMarksVoiceCallsView open() throws Exception {
        // One class and one exam, so each list holds a single entry that submit can use without a
        // pick.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":3,\\\"ExamTypeName\\\":\\\"Unit 1\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaMarksVoiceCallsView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aCallIsScheduledForTheChosenClassExamAndTime() throws Exception {
        standIn.answerStatus("TimeBasedNotifications", "success", "1");
        SaMarksVoiceCallsView screen = open();
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("VII", "Unit 1")));

        AppDriver.click(screen, ViewIds.selectDateLayoutField);
        ((DateRangePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Date Picker")).onDateSet(null, 2026, 11, 20);
        AppDriver.click(screen, ViewIds.selectTimeLayoutField);
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("Time Picker")).onTimeSet(null, 18, 30);
        assertEquals("06:30 PM", ((TextView) screen.findViewById(ViewIds.timeField)).getText().toString());
        AppDriver.click(screen, ViewIds.submitBtnField);

        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"ClassId\":7") && request.contains("\"ExamID\":3")
                && request.contains("\"DateTime\":\"12\\/20\\/2026 18:30"));
        assertEquals(screen.getString(R.string.voice_call_scheduled_successfully), alert());
    }

    @Test
    public void aCallNeedsADate() throws Exception {
        SaMarksVoiceCallsView screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals(screen.getString(R.string.date_cannot_be_empty), alert());
        // Two requests means only the class and exam fetches were sent.
        assertEquals(2, standIn.requests().size());
    }
}
