/*
 * One test drives AdminTransferMoneyView. Opening loads the executives' totals with two
 * ExecutiveTransaction requests, Mode 5 and Mode 6, and tapping a row opens an amount dialog. An
 * empty amount is refused with a field error, and a filled one is sent as a Mode 1 transaction,
 * followed by a success alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Money transferred to a sales executive from the list of their totals, as the Administration menu opens AdminTransferMoneyView. */
@RunWith(RobolectricTestRunner.class)
public class TransferMoneyTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anAmountIsTransferredToTheTappedExecutive() throws Exception {
        standIn.answerStatus("ExecutiveTransaction", "success", "[{\"ECode\":\"E7\",\"Name\":\"Ravi\",\"Count\":4,\"AmtTransfered\":100}]");
        // The transfer's LoginId is AD01, which is given here as both ExecutiveID and UniqueCode.
        Intent intent = new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01").putExtra("UniqueCode", "AD01");
        AdminTransferMoneyView screen = AppDriver.open(AdminTransferMoneyView.class, intent);
        String loads = standIn.requests().toString();
        assertTrue(loads, loads.contains("{\"ExecutiveTransaction\":[{\"Mode\":5}]}") && loads.contains("{\"ExecutiveTransaction\":[{\"Mode\":6}]}"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen).contains("Ravi"));

        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP, 50 ms apart, inside the first row's corner make a tap that the RecyclerView
        // passes to that row, which opens the amount dialog.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        Dialog amount = ShadowDialog.getLatestDialog();
        // With the amount empty, submit only sets an error on the field.
        amount.findViewById(R.id.submit_btn_field).performClick();
        assertEquals(screen.getString(R.string.amount_cannot_be_empty), ((EditText) amount.findViewById(R.id.amount_field)).getError().toString());
        ((EditText) amount.findViewById(R.id.amount_field)).setText("500");
        amount.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // Requests 0 and 1 were the two loads, so index 2 is the transfer, which means the refused
        // submit before it sent nothing.
        String sent = standIn.requests().get(2);
        // The amount goes as the typed string "500", and ECode is the tapped row's.
        assertTrue(sent, sent.contains("\"Mode\":1") && sent.contains("\"ECode\":\"E7\"") && sent.contains("\"AmountTransfered\":\"500\"")
                && sent.contains("\"LoginId\":\"AD01\""));
        assertEquals("Amount Transferred successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
