/*
 * Checks the withdrawals screen for executive EX01. It posts two ExecutiveTransaction requests,
 * mode 8 for the eligibility summary and mode 9 for the transfer list, and shows eligibility and
 * the remaining limit. A details button opens a dialog with the amounts transferred. A fail status
 * on the summary must produce a retry message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive's withdrawal eligibility and the transfers made to him. */
@RunWith(RobolectricTestRunner.class)
public class SalesWithdrawalsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SalesExeWithDrawlsView open() {
        return AppDriver.open(SalesExeWithDrawlsView.class, new Intent().putExtra("ExecutiveID", "EX01"));
    }

    @Test
    public void eligibilityLimitAndTransfersAreShown() throws Exception {
        // Both modes post to ExecutiveTransaction: one row serves the summary and the transfer list.
        standIn.answerStatus("ExecutiveTransaction", "success",
                "[{\"Count\":5,\"AmtTransfered\":2000,\"AmountTransfered\":2000,\"CreatedDate\":\"/Date(1500000000000)/\"}]");
        SalesExeWithDrawlsView screen = open();
        // The first request is the mode 8 summary and carries the executive code as ECode. The
        // second is the mode 9 transfer list, so the request order is part of what is checked.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"ECode\":\"EX01\"") && standIn.requests().get(0).contains("\"Mode\":8"));
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Mode\":9"));
        // With Count 5 and AmtTransfered 2000 in the row, eligibility is expected to be 5000. The
        // limit of 3000 matches 5000 less the 2000 already transferred.
        assertEquals("5000", ((TextView) screen.findViewById(R.id.with_drawal_eligibility_field)).getText().toString());
        assertEquals("3000", ((TextView) screen.findViewById(R.id.with_drawal_limit_field)).getText().toString());

        // The details dialog is read through ShadowDialog because it is a plain Dialog rather than
        // an AlertDialog.
        AppDriver.click(screen, R.id.with_drawl_amount_details_btn_field);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Rs 2000", ((TextView) details.findViewById(R.id.total_fees_amount_field)).getText().toString());
        // Both the total and the per-type fields show the single row's AmountTransfered with an
        // "Rs " prefix.
        assertEquals("Rs 2000", ((TextView) details.findViewById(R.id.fees_type_amount_field)).getText().toString());
    }

    @Test
    public void aFailedSummaryIsTold() throws Exception {
        // Every ExecutiveTransaction request gets the fail answer, so the summary call fails
        // first.
        standIn.answerStatus("ExecutiveTransaction", "fail", "none");
        open();
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
