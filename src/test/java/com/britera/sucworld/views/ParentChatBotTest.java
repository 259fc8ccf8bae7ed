/*
 * Drives the parent chat bot opened with an empty intent, after ParentLogin.cache() has stored the
 * login the bot reads its child from. Each test waits seven seconds for the greeting, then asks
 * about attendance (by handing a month back or through the month spinner) or about paid fees.
 * chat() then reads every message row through the adapter.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.MonthInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent asking the chat bot (home screen's chat button) for their child's attendance in a month. */
@RunWith(RobolectricTestRunner.class)
public class ParentChatBotTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Every row of the conversation, bound as the list binds it (the list shows only the latest rows). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String chat(Activity bot) {
        // Each position gets a new view holder of its own view type, which is then bound and
        // scanned for texts. Because this does not depend on layout, rows the list would not
        // display are still read.
        android.support.v7.widget.RecyclerView list = bot.findViewById(com.britera.sucworld.ViewIds.chatBotMessagesRecyclerField);
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            AppDriver.collect(holder.itemView, texts);
        }
        return texts.toString();
    }

    @Test
    public void theBotGreetsAndReportsTheMonthsAttendance() throws Exception {
        // One holiday row and two absent days (3 and 4) must be reported as "Total Holidays : 1"
        // and "Total Absent Days : 2".
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[{\\\"ID\\\":1,\\\"HDay\\\":5}]\"}");
        standIn.answer("GetMonthlyAbsenteesBySCODE", "{\"GetMonthlyAbsenteesBySCODEResult\":\"[{\\\"Day\\\":3},{\\\"Day\\\":4}]\"}");
        // The intent carries no extras, so the bot can only find the child and school in the cache
        // this call fills.
        ParentLogin.cache();
        // HomeScreenView's chat button opens it with no extras for role 4.
        Activity bot = AppDriver.open(PsChatBotView.class, new Intent());
        // The wait gives the bot's greeting time to appear before the chat is read.
        AppDriver.wait(Duration.ofSeconds(7));
        String chat = chat(bot);
        assertTrue(chat, chat.contains("Hi Asha") && chat.contains("How can i help you?"));
        // The month picker in the bot's attendance answer hands the chosen month back.
        ((LoadListener) bot).onResult(new Gson().fromJson("{\"MonthID\":1,\"MonthName\":\"January\",\"Year\":2021}", MonthInfo.class));
        AppDriver.settle();
        AppDriver.wait(Duration.ofMillis(100));
        // Request 1 carries the month query; AttMonth 1 is the MonthID handed back above.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"StudentCode\":\"S1\"") && request.contains("\"AttMonth\":1") && request.contains("\"OrganisationCode\":\"ORG1\""));
        chat = chat(bot);
        assertTrue(chat, chat.contains("Total Holidays : 1") && chat.contains("Total Absent Days : 2"));
    }

    @Test
    public void theAttendanceReportCountsTheDaysOfThePickedMonth() throws Exception {
        standIn.answer("GetHolidayByMonth", "{\"GetHolidayByMonthResult\":\"[{\\\"ID\\\":1,\\\"HDay\\\":5}]\"}");
        // Only one absent day is returned here; this test checks the month name and day count.
        standIn.answer("GetMonthlyAbsenteesBySCODE", "{\"GetMonthlyAbsenteesBySCODEResult\":\"[{\\\"Day\\\":3}]\"}");
        ParentLogin.cache();
        Activity bot = AppDriver.open(PsChatBotView.class, new Intent());
        AppDriver.wait(Duration.ofSeconds(7));
        // The attendance option shows the month spinner. The submit click below uses whichever
        // month is selected.
        AppDriver.click(bot, com.britera.sucworld.R.id.attendance_reports_btn_field);
        // April, in the picker that the attendance option shows
        ((android.widget.Spinner) bot.findViewById(com.britera.sucworld.R.id.select_month_spinner_field)).setSelection(3);
        // April is picked at index 3, so the list starts at January. "Total Days : 30" is April's
        // length, which shows the report counts the picked month rather than the current one.
        AppDriver.click(bot, com.britera.sucworld.R.id.submit_btn_field);
        AppDriver.wait(Duration.ofMillis(100));
        String chat = chat(bot);
        assertTrue(chat, chat.contains("for the month April") && chat.contains("Total Days : 30"));
    }

    @Test
    public void theFeesReportAnswersThePaidFeesChoice() throws Exception {
        // The paid-fees reply holds a total of 1500, which must appear as "Rs. 1500".
        standIn.answer("StudentFeeDetils", "{\"StudentFeeDetilsResult\":\"[{\\\"TotalAmountPaid\\\":1500}]\"}");
        ParentLogin.cache();
        Activity bot = AppDriver.open(PsChatBotView.class, new Intent());
        AppDriver.wait(Duration.ofSeconds(7));
        AppDriver.click(bot, com.britera.sucworld.R.id.fees_reports_btn_field);
        android.view.ViewGroup choices = bot.findViewById(com.britera.sucworld.R.id.details_list_layout_field);
        // Only the child tagged "Paid Fees" is clicked. If no child has that tag, nothing is
        // clicked and the assertion below fails.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if ("Paid Fees".equals(choices.getChildAt(i).getTag())) {
                AppDriver.click(choices.getChildAt(i));
            }
        }
        AppDriver.wait(Duration.ofMillis(100));
        String chat = chat(bot);
        assertTrue(chat, chat.contains("Rs. 1500"));
    }
}
