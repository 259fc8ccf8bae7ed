package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent reading the school's events and holidays for a month. */
@RunWith(RobolectricTestRunner.class)
public class ParentSchoolCalendarTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity submitMonth() {
        Activity screen = AppDriver.open(PsSchoolCalendarView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void theMonthsEventsAreListed() throws Exception {
        standIn.answer("GetTopicPosted12", "{\"GetTopicPosted12Result\":\"[{\\\"SNO\\\":1,\\\"DESCRIPTION\\\":\\\"Annual day\\\"}]\"}");
        Activity list = submitMonth();
        String request = standIn.requests().get(0).replace("\\", "");
        Calendar now = Calendar.getInstance();
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"TID\":300")
                && request.contains("\"MONTH\":" + (now.get(Calendar.MONTH) + 1)) && request.contains("\"YEAR\":" + now.get(Calendar.YEAR)));
        shadowOf((ListView) list.findViewById(R.id.events_list)).populateItems();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Annual day"));
    }

    @Test
    public void aMonthWithoutEventsSaysSo() throws Exception {
        standIn.answer("GetTopicPosted12", "{\"GetTopicPosted12Result\":\"\"}");
        Activity list = submitMonth();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_events_found).getVisibility());
    }
}
