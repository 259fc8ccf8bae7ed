/*
 * Opens the messenger screen after answering the organisation lookup with ORG1 and class 7, and
 * the topic details with one message. The second recorded request must carry OCODE ORG1, SCODE S1
 * and CLASSID 7. The recycler must then hold exactly one item whose description is shown. When the
 * topic details answer with status failure, the no-updates note must become visible.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent reading today's messages about their child (home work, marks, remarks...). */
@RunWith(RobolectricTestRunner.class)
public class ParentMessengerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void todaysMessagesAreListed() throws Exception {
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"OrganisationCode\":\"ORG1\",\"ClassId\":7}]");
        standIn.answerStatus("GetTopicdetails", "success", "[{\"TID\":800,\"DESCRIPTION\":\"Read chapter 2\",\"PDATE\":\"/Date(1600000000000)/\"}]");
        Activity screen = AppDriver.open(PsMessengerView.class, ParentLogin.intent());
        // Index 1, because the organisation lookup is recorded first.
        String request = standIn.requests().get(1).replace("\\", "");
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"SCODE\":\"S1\"") && request.contains("\"CLASSID\":7"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.custom_recycler_view)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Read chapter 2"));
    }

    @Test
    public void noMessagesShowTheEmptyNote() throws Exception {
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"OrganisationCode\":\"ORG1\",\"ClassId\":7}]");
        // The lookup still succeeds here, so only the topic details fail.
        standIn.answerStatus("GetTopicdetails", "failure", "");
        Activity screen = AppDriver.open(PsMessengerView.class, ParentLogin.intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_updates_found_field).getVisibility());
    }
}
