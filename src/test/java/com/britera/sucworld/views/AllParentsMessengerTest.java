/*
 * Tests the screen that lists today's messages to all parents and posts a new one. open starts it
 * with an organization code, which sends the Mode 2 topic query. The tests then submit a message
 * and check the post and the refresh that follows it. They also check that an empty text shows an
 * alert and sends nothing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Today's messages to all parents, listed and a new one posted, as SaMessengerView opens them. */
@RunWith(RobolectricTestRunner.class)
public class AllParentsMessengerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAllParentsMessengerView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaAllParentsMessengerView.class, intent);
    }

    @Test
    public void todaysMessagesAreListedAndANewOneIsPosted() throws Exception {
        // The count of three is one date header above two messages, so both timestamps fall under
        // a single header.
        standIn.answerStatus("GetTopicdetails", "success",
                "[{\"DESCRIPTION\":\"Holiday tomorrow\",\"PDATE\":\"/Date(1765843200000)/\",\"TID\":1401},"
                        + "{\"DESCRIPTION\":\"Fees due\",\"PDATE\":\"/Date(1765846800000)/\",\"TID\":600}]");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        SaAllParentsMessengerView screen = open();
        assertTrue(standIn.requests().get(0).contains("{\"Topicdetails\":[{\"Mode\":2,\"OCODE\":\"ORG1\""));
        // one date header and the two messages
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The screen's message field is set directly and not typed through AppDriver.
        screen.mMessageField.setText("Sports day on Friday");
        AppDriver.click(screen, R.id.submit_btn_field);
        String post = standIn.requests().get(1);
        // The post carries TID 1401, the first listed message's topic id, together with the typed
        // text.
        assertTrue(post, post.contains("\"TID\":1401") && post.contains("\"DESCRIPTION\":\"Sports day on Friday\""));
        // After a post the list is fetched again, so the third request is another topic query.
        assertTrue(standIn.requests().get(2).contains("\"Topicdetails\""));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        standIn.answerStatus("GetTopicdetails", "fail", "none");
        SaAllParentsMessengerView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Message cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The only request is the opening query; the empty text is caught before any post is made.
        assertEquals(1, standIn.requests().size());
    }
}
