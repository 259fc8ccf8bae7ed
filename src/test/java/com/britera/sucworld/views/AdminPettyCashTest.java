/*
 * Tests the administration petty-cash screen and the screens it opens: the expense approvals, the
 * money recharge form and the department statement picker. open starts it with the admin and
 * executive codes, and its first request carries a LoginExec body. Its buttons then query expenses
 * or departments. Each test queues answers for the services its path reaches and checks requests
 * by their position in the recorded list, so adding or reordering calls on these screens shifts
 * the indexes asserted here.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The company's petty cash: expenses awaiting approval and recharges, as the Administration menu opens AdminPettyCashView. */
@RunWith(RobolectricTestRunner.class)
public class AdminPettyCashTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        return AppDriver.open(AdminPettyCashView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01"));
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void expensesAwaitingApprovalAreListed() throws Exception {
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"}]");
        // The answer is raw: the result array is a string inside the outer object, so its quotes
        // are escaped twice.
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[{\\\"ID\\\":3,\\\"ExecutiveName\\\":\\\"Ravi\\\","
                + "\\\"ItemName\\\":\\\"Fuel\\\",\\\"ExpendetureAmount\\\":450}]\"}");
        Activity screen = open();
        // The first request, sent when the screen opens, carries the executive code and not the
        // admin id.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"LoginExec\":[{\"UCODE\":\"AD01\"}]}"));
        AppDriver.click(screen, R.id.expenditure_approvals_btn_field);
        // Mode 10 is the expense-approval query; when it returns an empty array an alert is shown
        // instead, as the next test checks.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"PCM\":[{\"Mode\":10}]}"));
        Activity approvals = AppDriver.follow();
        assertTrue(approvals instanceof PettyCashExpenditureApprovalsView);
        // One returned row gives one recycler item showing the executive, the item and the amount.
        assertEquals(1, ((RecyclerView) approvals.findViewById(R.id.custom_recycler_view)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(approvals).containsAll(java.util.Arrays.asList("Ravi", "Fuel", "450")));
    }

    @Test
    public void noExpensesOrNoDepartmentsAreReported() throws Exception {
        // Both sources are empty here, and each button ends in its own alert, checked in turn on
        // the same screen.
        standIn.answerStatus("GetDepartments", "fail", "");
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[]\"}");
        Activity screen = open();
        AppDriver.click(screen, R.id.expenditure_approvals_btn_field);
        assertEquals("No Expenditures for Approval", alert());
        AppDriver.click(screen, R.id.money_recharge_btn_field);
        assertEquals(screen.getString(R.string.no_departments_found), alert());
    }

    @Test
    public void aDepartmentMemberIsRecharged() throws Exception {
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"}]");
        // Members come from a RoleId lookup; the recharge post needs only a success status, so its
        // payload is empty.
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX7\"}]");
        standIn.answerStatus("PettyCashManagement", "success", "");
        AppDriver.click(open(), R.id.money_recharge_btn_field);
        Activity recharge = AppDriver.follow();
        // The member lookup is request 1, right after the opening request, and asks for the first
        // department's RoleId 5 as a string.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("/GetExecutiveDetailsbyRoleid ")
                && standIn.requests().get(1).contains("\"RoleId\":\"5\""));
        AppDriver.click(recharge, R.id.submit_btn_field);
        // Submitting without an amount sets a field error; the other fields are filled next so
        // that the second submit gets through.
        assertEquals("Amount Cannot be empty", ((android.widget.EditText) recharge.findViewById(R.id.amount_field)).getError().toString());
        AppDriver.type(recharge, R.id.amount_field, "800");
        AppDriver.type(recharge, R.id.transfer_from_field, "Bank");
        AppDriver.type(recharge, R.id.transfer_to_field, "Ravi");
        AppDriver.type(recharge, R.id.comments_field, "Travel");
        AppDriver.click(recharge, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(2);
        // The post carries the typed amount, the selected member's code as GivenToCode and the
        // executive code as UCODE.
        assertTrue(sent, sent.contains("\"Amount\":\"800\"") && sent.contains("\"GivenToCode\":\"EX7\"") && sent.contains("\"UCODE\":\"AD01\""));
    }

    /** Every way from the Administration menu to the account statement hands it the departments: a member's statement opens. */
    @Test
    public void aDepartmentMembersStatementOpensFromTheMenu() throws Exception {
        // Signs in with role 9 and walks all home tiles; a tile may reach the picker through the
        // petty-cash screen's button or open it directly, and both kinds are collected.
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"}]");
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX7\"}]");
        List<Activity> picks = new ArrayList<>();
        for (Intent tile : HomeMenu.tapEach(HomeMenu.signIn("{\"UniqueCode\":\"AD01\",\"RoleID\":\"9\",\"UCODE\":\"U1\"}"))) {
            if (HomeMenu.opens(tile, AdminPettyCashView.class)) {
                AppDriver.click(HomeMenu.open(tile), R.id.accounts_statement_btn_field);
                picks.add(AppDriver.follow());
            } else if (HomeMenu.opens(tile, AdminAccountStatementView.class)) {
                picks.add(HomeMenu.open(tile));
            }
        }
        // At least one path must exist, otherwise the loop below checks nothing.
        assertTrue(!picks.isEmpty());
        for (Activity pick : picks) {
            assertTrue(pick instanceof AdminAccountStatementView);
            // A picker that is finishing or lacks the department and member names did not receive
            // the department list.
            assertTrue(!pick.isFinishing() && AppDriver.texts(pick).containsAll(java.util.Arrays.asList("Sales", "Ravi")));
            AppDriver.click(pick, R.id.submit_btn_field);
            Activity statement = AppDriver.follow();
            assertTrue(statement instanceof AccountStatementView);
            // Submitting the picker passes the selected member's UCODE on as ExecutiveID.
            assertEquals("EX7", statement.getIntent().getStringExtra("ExecutiveID"));
        }
    }

    @Test
    public void noRechargeGoesToTheFormerDepartmentsMember() throws Exception {
        // Two departments let the spinner move off the first one, and only the first member lookup
        // succeeds.
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"},{\"RoleID\":6,\"RoleName\":\"Transport\"}]");
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX7\"}]");
        AppDriver.click(open(), R.id.money_recharge_btn_field);
        Activity recharge = AppDriver.follow();
        // Replacing the answer after the form opens makes the lookup for the second department
        // fail, leaving no member for it.
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "fail", "");
        ((android.widget.Spinner) recharge.findViewById(R.id.select_department_spinner_field)).setSelection(1);
        // Settling lets the selection listener send the member lookup for RoleId 6 before the form
        // is filled in.
        AppDriver.settle();
        AppDriver.type(recharge, R.id.amount_field, "800");
        AppDriver.type(recharge, R.id.transfer_from_field, "Bank");
        AppDriver.type(recharge, R.id.transfer_to_field, "Ravi");
        AppDriver.type(recharge, R.id.comments_field, "Travel");
        AppDriver.click(recharge, R.id.submit_btn_field);
        AppDriver.settle();
        List<String> sent = standIn.requests();
        assertTrue(sent.toString(), sent.get(2).contains("\"RoleId\":\"6\""));
        // With no member for the chosen department, the submit must send no recharge, so no
        // PettyCashManagement path appears anywhere in the log.
        assertTrue(sent.toString(), !sent.toString().contains("/PettyCashManagement"));
    }
}
