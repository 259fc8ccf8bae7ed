/*
 * Exercises the finance desk's two screens, each opened with FN01 in all four extras. The
 * approvals list has a row that opens a details screen. That screen checks the approver name and
 * the signature, plus comments for a rejection, before it posts. The new online clients list has a
 * row that opens a details screen which completes the Accounts step. Answers are JSON objects
 * whose Result member is itself a JSON array inside a string, which is why the inner quotes are
 * escaped twice.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The finance desk's payment approvals and new online clients, as the FinancialDept menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class FinancePaymentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static Intent opener() {
        return new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01")
                .putExtra("OrganizationID", "FN01").putExtra("OrganizationCode", "FN01");
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks the list's first item and returns the activity that the click started, by way of
     * AppDriver.follow.
     */
    private static Activity openRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        shadowOf(list).performItemClick(0);
        return AppDriver.follow();
    }

    @Test
    public void aPaymentAwaitingApprovalOpensAndNeedsASignature() throws Exception {
        // The single bill B12 for ORG7 gives the list exactly one row.
        standIn.answer("GetPaymentDetailsForApproval", "{\"GetPaymentDetailsForApprovalResult\":\"[{\\\"BILLNO\\\":\\\"B12\\\","
                + "\\\"OCODE\\\":\\\"ORG7\\\",\\\"ONAME\\\":\\\"Green Valley School\\\",\\\"AMOUNT\\\":5000}]\"}");
        Activity screen = AppDriver.open(FinDeptPaymentsApprovalsView.class, opener());
        assertEquals(1, ((ListView) screen.findViewById(R.id.approvals_list_view)).getAdapter().getCount());
        Activity details = openRow(screen, R.id.approvals_list_view);
        assertTrue(details instanceof FinDeptPaymentsApprovalsDetailsInfoView);
        assertTrue(AppDriver.texts(details).contains("Green Valley School"));
        // A submit with no approver name stops at the error on the name field, before the
        // signature is checked.
        AppDriver.click(details, R.id.submit_btn_field);
        assertEquals("Approved By Name cannot be empty.", ((android.widget.EditText) details.findViewById(R.id.approved_by_name_field)).getError().toString());
        AppDriver.type(details, R.id.approved_by_name_field, "Meena");
        // Once a name is typed, the missing signature is reported in an alert instead.
        AppDriver.click(details, R.id.submit_btn_field);
        assertEquals("Signature is mandatory", alert());
    }

    @Test
    public void aRejectedPaymentIsSentWithItsComments() throws Exception {
        standIn.answer("GetPaymentDetailsForApproval", "{\"GetPaymentDetailsForApprovalResult\":\"[{\\\"BILLNO\\\":\\\"B12\\\","
                + "\\\"OCODE\\\":\\\"ORG7\\\",\\\"ONAME\\\":\\\"Green Valley School\\\",\\\"AMOUNT\\\":5000}]\"}");
        Activity details = openRow(AppDriver.open(FinDeptPaymentsApprovalsView.class, opener()), R.id.approvals_list_view);
        android.widget.Spinner status = details.findViewById(R.id.payment_status_spinner_field);
        // Position 2 of the status spinner is Reject, which also asks for comments.
        status.setSelection(2);
        AppDriver.settle();
        assertEquals("Reject", status.getSelectedItem().toString());
        AppDriver.type(details, R.id.approved_by_name_field, "Meena");
        ((com.britera.sucworld.callbacks.LoadListener) details).onResult(new byte[]{1, 2, 3});
        AppDriver.click(details, R.id.submit_btn_field);
        // The comments are typed into the field with the id contact_person_name_field.
        assertEquals("Comments cannot be empty.", ((android.widget.EditText) details.findViewById(R.id.contact_person_name_field)).getError().toString());
        AppDriver.type(details, R.id.contact_person_name_field, "Amount does not match");
        AppDriver.click(details, R.id.submit_btn_field);
        // The last request is the submit, and it carries the Reject status along with the comment.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"APPROVALSTATUS\":\"Reject\"") && sent.contains("\"Comments\":\"Amount does not match\""));
    }

    @Test
    public void noPaymentsIsReported() throws Exception {
        // An empty array in the answer leads to the No Payments Found alert.
        standIn.answer("GetPaymentDetailsForApproval", "{\"GetPaymentDetailsForApprovalResult\":\"[]\"}");
        AppDriver.open(FinDeptPaymentsApprovalsView.class, opener());
        assertEquals("No Payments Found", alert());
    }

    @Test
    public void aNewOnlineClientsAccountsStepIsCompleted() throws Exception {
        standIn.answer("GetOrgRegOnline", "{\"GetOrgRegOnlineResult\":\"[{\\\"OrganizationCode\\\":\\\"ORG7\\\","
                + "\\\"OrganizationName\\\":\\\"Green Valley School\\\",\\\"PaymentBillNo\\\":\\\"TX9\\\"}]\"}");
        standIn.answer("CycAccountStatus", "{\"CycAccountStatusResult\":\"success\"}");
        Activity screen = AppDriver.open(FinDeptNewClientPaymentsView.class, opener());
        // The first request asks for online registrations with Ecode FN01 and Mode 10, sent as a
        // string.
        assertTrue(standIn.requests().get(0).contains("{\"OnlineReg\":[{\"Ecode\":\"FN01\",\"Mode\":\"10\"}]}"));
        Activity details = openRow(screen, R.id.list_view);
        assertTrue(AppDriver.texts(details).containsAll(java.util.Arrays.asList("Green Valley School", "TX9")));
        // Complete sends request 1 with EmpID, the row's OCode ORG7 and ProcessName Accounts; the
        // success answer then gives the completion alert.
        AppDriver.click(details, R.id.complete_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"EmpID\":\"FN01\"") && sent.contains("\"OCode\":\"ORG7\"") && sent.contains("\"ProcessName\":\"Accounts\""));
        assertEquals("Process Completed Successfully", alert());
    }
}
