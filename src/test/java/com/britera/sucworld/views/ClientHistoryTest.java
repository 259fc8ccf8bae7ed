/*
 * Tests of customer care flows that start from ClientInfoUpdateView. One flow looks up a school by
 * code, lists its call history and opens the add-call screen with the codes passed along. The
 * other lists an executive's follow-up calls and opens one call's details. A single GetHstory
 * answer, CALLS, serves the history list, the follow-up list and the details screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer care reading a client's call history and following up on calls, from the client info menu. */
@RunWith(RobolectricTestRunner.class)
public class ClientHistoryTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * One call record, SNO 5, for the school with code SUC123. Its SNO and Comments are what the
     * details test later checks in the request and on screen.
     */
    private static final String CALLS = "{\"GetHstoryResult\":\"[{\\\"SNO\\\":5,\\\"OrganizationName\\\":\\\"Green Valley School\\\","
            + "\\\"OCODE\\\":\\\"SUC123\\\",\\\"Comments\\\":\\\"Asked for a demo\\\",\\\"ContactPerson\\\":\\\"K Rao\\\","
            + "\\\"Calltype\\\":\\\"Outgoing\\\",\\\"DateTime\\\":\\\"/Date(1700000000000)/\\\"}]\"}";

    /** As HomeScreenView's customer care menu opens it by class name. */
    private ClientInfoUpdateView open() {
        // All three id extras are CC01, so any of them could be the source of the executive code
        // and UniqueCode checked later.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "CC01");
        intent.putExtra("UniqueCode", "CC01");
        intent.putExtra("OrganizationID", "CC01");
        intent.putExtra("CustomerCareSelected", true);
        return AppDriver.open(ClientInfoUpdateView.class, intent);
    }

    @Test
    public void aSchoolsCallHistoryIsListedAndANewCallCanBeAdded() throws Exception {
        // The name this lookup answers with is what appears once a code is typed on the select
        // screen.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answer("GetHstory", CALLS);
        AppDriver.click(open(), R.id.client_history_btn_field);
        Activity select = AppDriver.follow();
        AppDriver.type(select, R.id.organization_code_field, "SUC123");
        // The school name only shows after the typed code has been looked up, so pending work is
        // run before the texts are read.
        AppDriver.settle();
        assertTrue(AppDriver.texts(select).contains("Green Valley School"));
        AppDriver.click(select, R.id.submit_btn_field);
        // This is the second request because the name lookup made while typing is the first; the
        // history request is a POST that carries the typed code.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("POST /GetHstory ")
                && standIn.requests().get(1).contains("\"organizationCode\":\"SUC123\""));

        Activity history = AppDriver.follow();
        assertEquals(ClientInfoHistoryListView.class, history.getClass());
        // The single record in CALLS becomes the single item in the history list.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) history.findViewById(ViewIds.historyListField)).getAdapter().getItemCount());
        AppDriver.click(history, ViewIds.addHistoryField);
        Activity update = AppDriver.follow();
        assertEquals(ClientInfoUpdateNewView.class, update.getClass());
        // The typed code and the UniqueCode from the opening intent are both handed on to the
        // add-call screen.
        assertEquals("SUC123", update.getIntent().getStringExtra("OrganizationCode"));
        assertEquals("CC01", update.getIntent().getStringExtra("UniqueCode"));
    }

    @Test
    public void aFollowUpCallsDetailsAreShown() throws Exception {
        standIn.answer("GetHstory", CALLS);
        AppDriver.click(open(), R.id.follow_up_btn_field);
        Activity followUp = AppDriver.follow();
        // Submitting without entering anything still sends a request.
        AppDriver.click(followUp, R.id.submit_btn_field);
        // The follow-up request uses Mode 3 and the executive code CC01 from the opening extras.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":3,\"EXECUTIVECode\":\"CC01\""));

        Activity calls = AppDriver.follow();
        assertEquals(ClientInfoFollowUpHistoryListView.class, calls.getClass());
        android.support.v7.widget.RecyclerView list = calls.findViewById(R.id.custom_recycler_view);
        android.view.View row = list.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A tap on the first row is made from a down event and an up event, each placed 5 px
            // inside the row's top-left corner and stamped 50 ms after the down time.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        AppDriver.settle();
        Activity details = AppDriver.follow();
        assertEquals(ClientInfoHistoryDetailsView.class, details.getClass());
        // The details are fetched by the tapped call's SNO 5, with Mode 2.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"SNO\":5,\"Mode\":2"));
        // The call's Comments from CALLS appear on the details screen.
        assertTrue(AppDriver.texts(details).toString(), AppDriver.texts(details).contains("Asked for a demo"));
    }
}
