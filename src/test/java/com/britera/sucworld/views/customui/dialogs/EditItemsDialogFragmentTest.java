/*
 * Drives EditItemsDialogFragment in a plain Activity, as the paid fees screen opens it with type 6
 * and one FeeReceipt, while StandIn answers the FeesEdit call. open shows the dialog through a
 * framework transaction, runs it at once and settles, then returns the live Dialog. The tests type
 * into the amount field and tap update. A valid amount must reach the request together with the
 * line's SNO, raise a success message, and after its OK hand back the edited FeeReceipt. A blank
 * amount must mark the field and send nothing.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing the amount of one paid fee line, as the paid fees screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditItemsDialogFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Null until the dialog calls onResult, which the blank-amount test checks.
     */
    private Object result;

    /** As SaFeesCollectionPaidFeesView.openEditFeesDialog: type 6 and the tapped FeeReceipt. */
    private Dialog open() {
        // SNO 4 and an amount of 1000: the field should show "1000", and the SNO key should appear
        // in the request.
        FeeReceipt line = new Gson().fromJson("{\"SNO\":4,\"TotalAmountPaid\":1000}", FeeReceipt.class);
        EditItemsDialogFragment dialog = EditItemsDialogFragment.newInstance(6, line);
        dialog.setListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getFragmentManager().beginTransaction(), "Edit Fees");
        // A committed transaction runs later, so executing it here makes the dialog exist before
        // settling.
        host.getFragmentManager().executePendingTransactions();
        AppDriver.settle();
        return dialog.getDialog();
    }

    @Test
    public void theNewAmountIsSentAndTheEditedLineHandedBack() throws Exception {
        standIn.answerStatus("FeesEdit", "success", "");
        Dialog dialog = open();
        EditText amount = dialog.findViewById(R.id.edit_type_value_field);
        assertEquals("1000", amount.getText().toString());

        amount.setText("1500");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();

        String request = standIn.requests().get(0);
        // The message argument prints the whole request if either the new amount or the SNO key is
        // missing.
        assertTrue(request, request.contains("1500") && request.contains("SNO"));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amount updated successfully", shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // getTotalAmountPaid is boxed, so a boxed 1500 is compared: the returned line carries the
        // typed amount instead of the original 1000.
        assertEquals(Integer.valueOf(1500), ((FeeReceipt) result).getTotalAmountPaid());
    }

    @Test
    public void anEmptyAmountIsRefusedOnTheField() throws Exception {
        Dialog dialog = open();
        EditText amount = dialog.findViewById(R.id.edit_type_value_field);
        // Two spaces, so the check has to treat whitespace as empty.
        amount.setText("  ");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();

        assertEquals("Value cannot be empty", String.valueOf(amount.getError()));
        // No answer is queued in this test, and an empty request list proves no call was
        // attempted.
        assertTrue(standIn.requests().isEmpty());
        assertNull(result);
    }
}
