/*
 * Drives the school admin's petty cash hub under Robolectric, checking what the screens request
 * from StandIn and what they then show. Each test registers its PettyCashManagement answer before
 * calling open(). open() also answers the GetTeachersList call that the hub makes as it opens.
 * That call is recorded as request 0, so each test's own requests start at index 1. A test clicks
 * through AppDriver, takes the screen that a click started from follow(), and reads outcomes from
 * alert().
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school's petty cash: expenditures waiting for approval and a bill booked, from SaPettyCashView in the school admin menu. */
@RunWith(RobolectricTestRunner.class)
public class PettyCashTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Runs before every test, ahead of any answer or screen that the test sets up.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaPettyCashView open() throws Exception {
        // The hub's first request is GetTeachersList, so it is answered here with an empty list
        // for every test. Without this answer the hub's opening call would get nothing.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[]\"}");
        Intent intent = new Intent();
        // Both extras carry ORG1, so the GetTeachersList path and the UCODE checks hold whichever
        // extra the screen reads.
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationID", "ORG1");
        return AppDriver.open(SaPettyCashView.class, intent);
    }

    /**
     * Returns the message of the most recent alert dialog, so it only tells what the last shown
     * dialog said.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theExpendituresWaitingForApprovalAreListed() throws Exception {
        // A one-row list for the approvals screen. The assertion at the end of this test expects
        // exactly that one item in its recycler.
        standIn.answerStatus("PettyCashManagement", "success", "[{\"ID\":1,\"Name\":\"Ravi\",\"ItemName\":\"Chalk\",\"ExpendetureAmount\":\"50\"}]");
        SaPettyCashView hub = open();
        // Index 0 is the hub's own opening call, made before any click.
        assertTrue(standIn.requests().get(0).contains("/GetTeachersList/ORG1"));
        AppDriver.click(hub, R.id.expenditure_approvals_btn_field);
        String request = standIn.requests().get(1);
        // The click sends the second request, with Mode 10 and the organization code as UCODE. The
        // request text is passed as the assertion message, so a failure prints what was actually
        // sent.
        assertTrue(request, request.contains("\"Mode\":10") && request.contains("\"UCODE\":\"ORG1\""));
        // The approvals screen is opened by the click only after the answer arrives, and follow()
        // picks it up.
        Activity approvals = AppDriver.follow();
        assertEquals(1, ((RecyclerView) approvals.findViewById(R.id.custom_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void noExpendituresIsTold() throws Exception {
        // A "fail" status with an empty value makes the hub report the empty case in a dialog and
        // not open a list.
        standIn.answerStatus("PettyCashManagement", "fail", "");
        AppDriver.click(open(), R.id.expenditure_approvals_btn_field);
        assertEquals("No Expenditures for Approval", alert());
    }

    @Test
    public void aBillIsBookedWithItsPhoto() throws Exception {
        // The category list offered on the booking screen. Its id of 4 is what the bill later
        // sends back as ItemNo.
        standIn.answerStatus("PettyCashManagement", "success", "[{\"id\":4,\"Category\":\"Printing\"}]");
        AppDriver.click(open(), R.id.expenditure_bookings_btn_field);
        SaPrintingExpenditureBookingsView booking = (SaPrintingExpenditureBookingsView) AppDriver.follow();
        // Request 1 is the Mode 13 call that the booking screen makes as it loads, before any
        // field is typed.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":13"));
        AppDriver.type(booking, R.id.amount_field, "120");
        AppDriver.type(booking, R.id.transfer_from_field, "Cash box");
        AppDriver.type(booking, R.id.transfer_to_field, "Print shop");
        AppDriver.type(booking, R.id.comments_field, "Report cards");
        AppDriver.click(booking, R.id.submit_btn_field);
        // Every text field is filled, but no photo has been given yet, so submit stops at this
        // alert and sends nothing.
        assertEquals("Please upload photo", alert());

        // Hands the screen an 8x8 bitmap the way a loaded photo arrives, which satisfies the photo
        // check.
        booking.onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        AppDriver.click(booking, R.id.submit_btn_field);
        // Request 2 is the submitted bill. It carries ItemNo 4 from the category answer, the
        // amount typed as the string "120", and ORG1 as UCODE.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"ItemNo\":4") && request.contains("\"Amount\":\"120\"")
                && request.contains("\"UCODE\":\"ORG1\""));
        assertEquals("Bill submitted Successfully", alert());
    }
}
