/*
 * Exercises the petty-cash statement reached through the date-selection screen. openStatement
 * submits the date choice with its default dates and follows to the statement. The tests check how
 * amounts are totalled by status and how an empty answer closes the screen. Through HomeMenu, they
 * also check that each accountant tile leading to a statement passes the chosen From date on and
 * sends no item number.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

/** A school's petty-cash statement between two dates, as SaPettyCashView opens the date choice. */
@RunWith(RobolectricTestRunner.class)
public class AccountStatementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openStatement() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("ItemWiseSelected", false);
        Activity dates = AppDriver.open(SaAccountStatementsDateSelectionView.class, intent);
        // The dates are left as the selection screen fills them in, so these tests check only the
        // shape of the From field, not its value.
        AppDriver.click(dates, R.id.submit_btn_field);
        return AppDriver.follow();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void approvedPendingAndRejectedAmountsAreSummed() throws Exception {
        // Rows with status 1 add up as approved (250 + 10 = 260), status 0 as pending (100) and
        // status 2 as rejected (40).
        standIn.answerStatus("PettyCashManagement", "success",
                "[{\"Amount\":100,\"IsApproved\":0},{\"Amount\":250,\"IsApproved\":1},{\"Amount\":40,\"IsApproved\":2},{\"Amount\":10,\"IsApproved\":1}]");
        Activity statement = openStatement();
        assertTrue(statement instanceof SaAccountStatementsView);
        String request = standIn.requests().get(0);
        // Mode 16 with UserType 1 and the organization code as UCODE is the statement query, and
        // the From value follows directly.
        assertTrue(request, request.contains("\"Mode\":16,\"UserType\":1,\"UCODE\":\"ORG1\",\"From\":\""));
        assertEquals("Rs 260", text(statement, R.id.approved_amount_field));
        assertEquals("Rs 100", text(statement, R.id.pending_amount_field));
        assertEquals("Rs 40", text(statement, R.id.rejected_amount_field));
    }

    @Test
    public void noTransactionsIsToldAndTheScreenCloses() throws Exception {
        standIn.answerStatus("PettyCashManagement", "fail", "none");
        Activity statement = openStatement();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No information available", shadowOf(alert).getMessage().toString());
        // The alert is dismissed through its positive button, then settling lets the queued work
        // run before isFinishing is read.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(statement.isFinishing());
    }

    /** Every way from the school accountant's menu to the statement goes through the date choice, which hands on its dates (and no item: all items). */
    @Test
    public void theAccountantsStatementCarriesTheChosenDates() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[{\"Amount\":250,\"IsApproved\":1}]");
        int statements = 0;
        // Signs in with role 103 and walks every tile the home menu offers; tiles that lead to
        // neither statement screen are skipped.
        for (Intent tile : HomeMenu.tapEach(HomeMenu.signIn("{\"UniqueCode\":\"AC01\",\"RoleID\":\"103\",\"OrganizationCode\":\"ORG1\"}"))) {
            String from = null;
            if (HomeMenu.opens(tile, SaAccountStatementsDateSelectionView.class)) {
                Activity dates = HomeMenu.open(tile);
                // The date screen's field is split on slashes, and the first two parts are
                // swapped, so parts a/b/c are expected in the request as b/a/c.
                String[] shown = text(dates, R.id.from_date_field).split("/");
                from = shown[1] + "/" + shown[0] + "/" + shown[2];
                AppDriver.click(dates, R.id.submit_btn_field);
                AppDriver.follow();
            } else if (HomeMenu.opens(tile, SaAccountStatementsView.class)) {
                HomeMenu.open(tile);
            } else {
                continue;
            }
            statements++;
            // The newest request belongs to the tile just opened; JSON may escape slashes as \/,
            // so they are unescaped before the date is matched.
            String request = standIn.requests().get(standIn.requests().size() - 1).replace("\\/", "/");
            assertTrue(request, request.contains("\"UCODE\":\"ORG1\",\"From\":\"" + from + "\",\"To\":\"") && !request.contains("ItemNo"));
        }
        // Guards against a menu with no statement tile, which would let the loop pass without
        // checking anything.
        assertTrue(statements > 0);
    }
}
