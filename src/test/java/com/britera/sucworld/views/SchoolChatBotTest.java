/*
 * Checks the chat bot's answers for today. askForToday opens the bot for ORG7, waits out its
 * start, then presses a report button and Today. The test checks the request sent and the sentence
 * passed to text to speech. The absentee count is the number of rows returned, and the fee total
 * is read from the single returned row.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A school admin asks the chat bot for today's absentees and fees, as HomeScreenView's chat button opens SuperAdminChatBotView. */
@RunWith(RobolectricTestRunner.class)
public class SchoolChatBotTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Takes the id of the report button to press, so both tests share the same open, wait and
     * press order.
     */
    private Activity askForToday(int report) {
        Activity chat = AppDriver.open(SuperAdminChatBotView.class, new Intent().putExtra("OrganizationCode", "ORG7"));
        // Seven seconds pass before any button is pressed, so the bot is ready by the time the
        // report is asked for.
        AppDriver.wait(Duration.ofSeconds(7));
        AppDriver.click(chat, report);
        AppDriver.click(chat, R.id.today_btn_field);
        AppDriver.settle();
        AppDriver.wait(Duration.ofSeconds(1));
        return chat;
    }

    /** The bot's answer, as it is read out. */
    private static String spoken() {
        // The answer is read from the last TextToSpeech instance, so it reflects only the most
        // recent speech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void todaysAbsenteesAreCounted() throws Exception {
        // Two SID rows give a spoken count of 2.
        standIn.answer("GetDayAttendence", "{\"GetDayAttendenceResult\":\"[{\\\"SID\\\":1},{\\\"SID\\\":2}]\"}");
        Activity chat = askForToday(R.id.attendance_reports_btn_field);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OCODE\":\"ORG7\"") && standIn.requests().get(0).contains("\"MODE\":1"));
        assertEquals("Absent students for Today: 2", spoken());
    }

    @Test
    public void todaysFeesAreTotalled() throws Exception {
        // The SchoolFeesCollection value "25000" should be spoken unchanged in the sentence.
        standIn.answerStatus("SchoolFeesCollection", "success", "[{\"SchoolFeesCollection\":\"25000\"}]");
        Activity chat = askForToday(R.id.fees_reports_btn_field);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":2") && standIn.requests().get(0).contains("\"OCODE\":\"ORG7\""));
        assertEquals("Fees collected for Today: 25000", spoken());
    }
}
