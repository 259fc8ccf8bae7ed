/*
 * Opens the paid-fees screen with one receipt passed in its intent, long-presses that receipt's
 * row, confirms the dialog, and checks the delete request and the reply message. The list is built
 * only from the intent extras. The delete call is therefore the first request StandIn records.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's paid fee receipts, listed and one deleted by a long press, as SaFeesCollectionView's "paid fees" opens them. */
@RunWith(RobolectricTestRunner.class)
public class PaidFeesReceiptsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aReceiptIsListedAndDeleted() throws Exception {
        // The delete reply is registered before the screen opens. Its "success" status is what the
        // last assertion expects to be shown as "Fees deleted successfully".
        standIn.answerStatus("FeesEdit", "success", "deleted");
        // The receipt is parsed from JSON using the server's field names, so FeeReceipt's Gson
        // mapping is used as in the app. Receipt number 101 must appear in the list and in the
        // delete request.
        FeeReceipt[] paid = new Gson().fromJson("[{\"SNO\":1,\"MODULEID\":5,\"FEESMODULE\":\"Tuition\",\"FEESRECEIPTNO\":101,\"PayedAmount\":1500,"
                + "\"TotalAmountPaid\":1500,\"DATETIME\":\"/Date(1733140800000)/\"}]", FeeReceipt[].class);
        // These are the extras the screen reads on open. TotalFeesList is passed as an empty list,
        // and role_id is the string "3".
        Intent intent = new Intent().putExtra("PaidFeesList", new ArrayList<>(Arrays.asList(paid))).putExtra("OrganizationCode", "ORG1")
                .putExtra("SelectedStudent", new Gson().fromJson("{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}", StudentInfo2.class))
                .putExtra("SelectedClass", new Gson().fromJson("{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VI A\"}", ClassDetails.class))
                .putExtra("OrganizationName", "Model School").putExtra("TotalFeesList", new ArrayList<>()).putExtra("role_id", "3");
        Activity screen = AppDriver.open(SaFeesCollectionPaidFeesView.class, intent);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Measuring the list at exactly 480x800 and laying it out by hand makes it create and bind
        // its rows. Without this, texts would not find "101" and getChildAt(0) would have no row
        // to press.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("101"));

        View row = list.getChildAt(0);
        // Only ACTION_DOWN is sent, 5 pixels inside the first row's top-left corner, with no
        // ACTION_UP. The one-second wait then turns the held press into a long press, which brings
        // up the confirmation dialog.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        AppDriver.wait(Duration.ofSeconds(1));
        // The positive button confirms the delete. Settling afterwards lets the request go out and
        // its reply arrive before requests() is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"Mode\":\"Delete\"") && request.contains("\"FEESRECEIPTNO\":101"));
        // By now the latest dialog is the result message, not the confirmation that was clicked.
        assertEquals("Fees deleted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
