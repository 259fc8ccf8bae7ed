/*
 * Drives an executive's petty cash screens from PrintingExpenditureView under Robolectric. open()
 * starts the hub with the admin and executive extras, clicks the given button, and returns the
 * screen that the click started. The statement tests answer PettyCashManagement and check the
 * request and the figures shown, or the empty-case dialog. The bill test registers no answer at
 * all, because validation must stop it before any request is made.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An executive's petty cash statement and expenditure bills, as the Administration menu opens PrintingExpenditureView. */
@RunWith(RobolectricTestRunner.class)
public class PrintingExpenditureTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Takes the id of the hub button to press, so each test reaches its own sub-screen through the
     * same path.
     */
    private Activity open(int button) {
        Intent intent = new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01");
        AppDriver.click(AppDriver.open(PrintingExpenditureView.class, intent), button);
        return AppDriver.follow();
    }

    @Test
    public void theAccountStatementShowsTheBalance() throws Exception {
        // A one-row statement with four amounts, again a JSON array carried as an escaped string.
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[{\\\"AmountReacharged\\\":\\\"5000\\\","
                + "\\\"AmountForApproval\\\":\\\"700\\\",\\\"AmountApproved\\\":\\\"1200\\\",\\\"AmountRejected\\\":\\\"300\\\"}]\"}");
        Activity statement = open(R.id.accounts_statement_btn_field);
        // The statement request is expected to send Mode 21 with ReciverCode taken from the EX01
        // extras.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"PCM\":[{\"Mode\":21,\"ReciverCode\":\"EX01\"}]}"));
        // The four amounts must appear as they came. 3800 is not in the answer; it equals 5000
        // minus the 1200 approved, so this also checks the figure the screen works out.
        assertTrue(AppDriver.texts(statement).containsAll(java.util.Arrays.asList("5000", "700", "1200", "300", "3800")));
    }

    @Test
    public void anEmptyStatementIsReported() throws Exception {
        // An empty array, rather than an empty string, leads to the no_information_available
        // message, which is read from resources for comparison.
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[]\"}");
        Activity statement = open(R.id.accounts_statement_btn_field);
        assertEquals(statement.getString(R.string.no_information_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBillNeedsItsFieldsAndAPhoto() throws Exception {
        // Submitting the empty form flags the expenditure_for field first, as an error on that
        // field rather than a dialog.
        Activity bill = open(R.id.expenditure_booking_btn_field);
        AppDriver.click(bill, R.id.submit_btn_field);
        assertEquals("Expenditure for Cannot be empty", ((EditText) bill.findViewById(R.id.expenditure_for_field)).getError().toString());
        AppDriver.type(bill, R.id.expenditure_for_field, "Ink");
        AppDriver.type(bill, R.id.amount_field, "450");
        AppDriver.type(bill, R.id.transfer_from_field, "Office");
        AppDriver.type(bill, R.id.transfer_to_field, "Printer shop");
        AppDriver.type(bill, R.id.comments_field, "Cartridges");
        // Every field is now filled but no photo has been given, so the photo alert is the
        // remaining refusal.
        AppDriver.click(bill, R.id.submit_btn_field);
        assertEquals("Please upload photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal sent anything, so no request was recorded.
        assertEquals(0, standIn.requests().size());
    }
}
