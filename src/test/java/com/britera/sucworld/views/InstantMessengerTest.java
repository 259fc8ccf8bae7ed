/*
 * Follows a school admin from a class's student list to one student's messages. A LoginUser is
 * cached first so the screen can read it. InstantMessengerUpdatesTwoView is then opened with the
 * class in the intent, and a tap on the first row opens the message view. The SUCMessenger answer
 * nests JSON strings several levels deep, so requests are compared only after their backslashes
 * are stripped.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school admin opening the messages exchanged with one student of a class. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessengerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTappedStudentsMessagesAreShown() throws Exception {
        // The login is saved before the screen opens, so it is already in the cache when the
        // screen starts.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"A1\",\"OrganizationCode\":\"ORG1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"U77\",\"StudentName\":\"Asha\"}]");
        // The messages sit as a string inside VALUE, which is itself inside the result string,
        // hence the doubled escaping. CreatedOn uses the /Date(...)/ form.
        standIn.answer("SUCMessenger", "{\"SUCMessengerResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"TOTALCOUNT\\\":\\\"1\\\","
                + "\\\"VALUE\\\":\\\"[{\\\\\\\"MessageId\\\\\\\":5,\\\\\\\"MessageTypeId\\\\\\\":1,\\\\\\\"Text\\\\\\\":\\\\\\\"Bring the library book\\\\\\\",\\\\\\\"CreatedOn\\\\\\\":\\\\\\\"/Date(1600000000000)/\\\\\\\"}]\\\"}]\"}");
        // As InstantMessengerUpdatesFragment.openMessengerTwo opens the class's students.
        ClassDetails vii = new Gson().fromJson("{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class);
        Activity students = AppDriver.open(InstantMessengerUpdatesTwoView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("SelectedClassDetails", vii));
        // Removing the backslashes turns escaped quotes into plain ones, so one contains check
        // works however deeply the body is escaped.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"SCHOOLCode\":\"ORG1\"") && request.contains("\"ClassId\":7"));
        // Lets 100 ms pass so the list has rows before getChildAt(0) is read.
        AppDriver.wait(Duration.ofMillis(100));
        RecyclerView list = students.findViewById(ViewIds.studentsListRecyclerField);
        View row = list.getChildAt(0);
        // A down event and an up event at the same instant, one pixel inside the row's top-left
        // corner, make a tap on row 0.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        Activity messages = AppDriver.follow();
        String messagesRequest = standIn.requests().get(1).replace("\\", "");
        // The tapped student's code U77 is sent together with ReceiverTypeId 4 and the class id 7.
        assertTrue(messagesRequest, messagesRequest.contains("\"StudentCode\":\"U77\"") && messagesRequest.contains("\"ReceiverTypeId\":4") && messagesRequest.contains("\"ClassId\":7"));
        AppDriver.wait(Duration.ofMillis(100));
        // The student's name and the message text must both appear on the messages screen.
        assertTrue(AppDriver.texts(messages).toString(), AppDriver.texts(messages).contains("Asha") && AppDriver.texts(messages).contains("Bring the library book"));
    }
}
