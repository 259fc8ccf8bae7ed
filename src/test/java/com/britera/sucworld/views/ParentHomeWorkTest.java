/*
 * openIndividual answers the class lookup, opens the home work menu with the student and
 * organisation codes, taps the individual button and follows to the started list. In the first
 * test the second recorded request, the per-student topic query, must carry SCODE S1 and TID 800,
 * and the list must show the answered description. The second test gives GetTopicPosted16Result as
 * an empty string and expects the literal alert message.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent reading the home work set for their child alone. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeWorkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** From the menu's home work screen (extras as HomeScreenView puts them), "individual home work". */
    private Activity openIndividual() throws Exception {
        // The lookup answer is set here, while each test sets the topic answer before calling this
        // helper.
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"ClassId\":5}]");
        Activity menu = AppDriver.open(PsHomeWorkView.class, new Intent().putExtra("UniqueCode", "S1").putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(menu, R.id.individual_assign_work_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void theChildsHomeWorkIsListed() throws Exception {
        standIn.answer("GetTopicPosted16", "{\"GetTopicPosted16Result\":\"[{\\\"SNO\\\":9,\\\"SubjectName\\\":\\\"Science\\\",\\\"DESCRIPTION\\\":\\\"Read chapter 2\\\"}]\"}");
        Activity list = openIndividual();
        // Index 1, because the class lookup is recorded first.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"TID\":800"));
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Read chapter 2"));
    }

    @Test
    public void noHomeWorkSaysSo() throws Exception {
        standIn.answer("GetTopicPosted16", "{\"GetTopicPosted16Result\":\"\"}");
        openIndividual();
        assertEquals("No homeworks found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
