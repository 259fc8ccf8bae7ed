/*
 * Drives the list of parent-teacher meeting requests under Robolectric. The screen is opened
 * directly with an organization code and loads its list from GetTopicPosted10. A test either sees
 * the listed students and classes or, for an empty result, the no-requests dialog.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The parent-teacher meeting requests waiting for the school, as SaPtmManagementView opens the list. */
@RunWith(RobolectricTestRunner.class)
public class PtmRequestsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Runs before every test, ahead of the answer and screen that each test sets up.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    /**
     * Only OrganizationCode is given; it is what the request later sends as OCODE.
     */
    private SaPTMRequestsListView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaPTMRequestsListView.class, intent);
    }

    @Test
    public void theRequestsAreListedByStudentAndClass() throws Exception {
        // Two requests, each with a student code, a name and a class name, carried as an escaped
        // JSON string.
        standIn.answer("GetTopicPosted10", "{\"GetTopicPosted10Result\":\"[{\\\"SCODE\\\":\\\"S1\\\",\\\"StudentName\\\":\\\"Asha\\\","
                + "\\\"CLASSNAME\\\":\\\"VII\\\"},{\\\"SCODE\\\":\\\"S2\\\",\\\"StudentName\\\":\\\"Bala\\\",\\\"CLASSNAME\\\":\\\"VIII\\\"}]\"}");
        SaPTMRequestsListView screen = open();

        String request = standIn.requests().get(0);
        // The list request is the first one recorded. It carries the organization code as OCODE
        // and the fixed TID of 101.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"TID\":101"));
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.toString(), texts.contains("Asha") && texts.contains("VII") && texts.contains("Bala"));
    }

    @Test
    public void anEmptyAnswerIsReported() throws Exception {
        // An empty result string, rather than an empty array, gives the no-requests message.
        standIn.answer("GetTopicPosted10", "{\"GetTopicPosted10Result\":\"\"}");
        open();
        assertEquals("No ptm requests found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
