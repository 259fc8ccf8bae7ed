/*
 * Checks deleting a delivery challan or a payment from FinDeleteDCPaymentsView. deleteAs opens the
 * screen with an executive's extras, picks a spinner position, types a number and submits, and
 * settles after the selection and again after the submit. Position 1 sends a DeleteDC call with
 * DCCode, and position 2 sends a payment call with BILLNO. A request is sent only when an item is
 * chosen and a number is typed.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A delivery challan or a payment deleted by its number, as the FinancialDept menu opens FinDeleteDCPaymentsView. */
@RunWith(RobolectricTestRunner.class)
public class DeleteChallanPaymentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The spinner choice is an index: 0 leaves nothing chosen, 1 is a challan and 2 is a payment,
     * as the tests below show.
     */
    private Activity deleteAs(int choice, String number) {
        Activity screen = AppDriver.open(FinDeleteDCPaymentsView.class, new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01"));
        ((Spinner) screen.findViewById(R.id.selectSpinnerField)).setSelection(choice);
        // Lets the spinner's selection callback run before the number is typed, so the screen acts
        // on the chosen item.
        AppDriver.settle();
        AppDriver.type(screen, R.id.numberField, number);
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aChallanIsDeletedByItsCode() throws Exception {
        standIn.answerStatus("DeleteDC", "success", "1");
        deleteAs(1, "DC7");
        // The trailing space after DeleteDC keeps the check from matching a longer endpoint name
        // that starts the same way.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("/DeleteDC ") && standIn.requests().get(0).contains("\"DCCode\":\"DC7\""));
        assertEquals("Delivery challan deleted successfully", alert());
    }

    @Test
    public void aPaymentIsDeletedByItsBillNumber() throws Exception {
        standIn.answerStatus("DeletePaymentDetails", "success", "1");
        deleteAs(2, "B12");
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"BILLNO\":\"B12\""));
    }

    @Test
    public void noChoiceOrNoNumberSendsNothing() throws Exception {
        // Position 0 with a number still shows the selection alert.
        Activity screen = deleteAs(0, "DC7");
        assertEquals(screen.getString(R.string.please_select_an_item_in_this_list), alert());
        // An empty number is shown as an error on the number field, not as an alert.
        screen = deleteAs(1, "");
        assertEquals(screen.getString(R.string.number_cannot_be_empty),
                ((android.widget.EditText) screen.findViewById(R.id.numberField)).getError().toString());
        // Neither refused attempt sends a request.
        assertEquals(0, standIn.requests().size());
    }
}
