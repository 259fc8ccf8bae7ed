package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent looking up the class's home work set between two dates. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeWorkByDatesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity submitDates() throws Exception {
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"ClassId\":5}]");
        Activity screen = AppDriver.open(PsHomeWorkSelectDatesView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theClassesHomeWorkBetweenTheDatesOpens() throws Exception {
        standIn.answer("GetTopicPosted20", "{\"GetTopicPosted20Result\":\"[{\\\"SNO\\\":9,\\\"DESCRIPTION\\\":\\\"Read chapter 2\\\"}]\"}");
        Activity screen = submitDates();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"StudentCode\":\"S1\""));
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"AID\":5") && request.contains("\"TID\":800") && request.contains("\"FROMDATE\":"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PsHomeWorkSelected.class.getName(), next.getComponent().getClassName());
        assertEquals("S1", next.getStringExtra("UniqueCode"));
    }

    @Test
    public void noHomeWorkBetweenTheDatesSaysSo() throws Exception {
        standIn.answer("GetTopicPosted20", "{\"GetTopicPosted20Result\":\"\"}");
        Activity screen = submitDates();
        assertEquals(screen.getString(R.string.no_homeworks_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
