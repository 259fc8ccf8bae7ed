/*
 * Exercises four approve-or-reject dialogs by opening the real list screens with answers
 * registered on standIn, tapping the first row and pressing the dialog's buttons. Each test then
 * checks the request bodies standIn recorded, found by position or by a count taken just before
 * the action. It also checks the alert the screen raises and what becomes of the tapped row. The
 * helpers share one pattern: read the newest alert, press one of its buttons, and tap a
 * RecyclerView at a point inside its first row.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.AdminPettyCashView;
import com.britera.sucworld.views.SaPTMRequestsListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The approve-or-reject dialogs opened from a list of pending requests. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDialogsTest {

    /**
     * A JUnit rule, so it takes part in the setup and teardown of each test method, and the
     * answers and recorded requests of one test do not reach the next.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Reads the message of the most recent alert only; earlier alerts are not reachable through
     * it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses a button on the newest alert and settles the app, so any request or screen change
     * the button starts is done before the next assertion.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppDriver.settle();
    }

    private static void tap(RecyclerView list) {
        // A RecyclerView has no row views until it is measured and laid out, so it is sized to
        // exactly 480 by 800 and placed at the origin first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // A down and an up at point (5, 5), 50 ms apart, land inside the first row and are read as
        // a tap on it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.settle();
    }

    /** AdminPettyCashView's approvals list, a tap on the expense, and its accept button. */
    @Test
    public void anExpenseIsShownApprovedAndLeavesTheList() throws Exception {
        // The admin screen also asks for departments; an empty success answer lets it load with
        // none.
        standIn.answerStatus("GetDepartments", "success", "[]");
        // The list, the details (Mode 11) and the approval (Mode 12) all post to PettyCashManagement.
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[{\\\"ID\\\":3,\\\"ExecutiveName\\\":\\\"Ravi\\\","
                + "\\\"ItemName\\\":\\\"Fuel\\\",\\\"ExpendetureAmount\\\":450,\\\"TransactionDoneTo\\\":\\\"Bunk\\\","
                + "\\\"DateTime\\\":\\\"2026-03-01T10:00:00\\\",\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"Approved\\\"}]\"}");
        // AdminID and ExecutiveID come from the intent the screen reads; the approvals button then
        // starts the list screen that AppDriver.follow returns.
        Activity admin = AppDriver.open(AdminPettyCashView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01"));
        AppDriver.click(admin, R.id.expenditure_approvals_btn_field);
        Activity approvals = AppDriver.follow();
        RecyclerView list = approvals.findViewById(R.id.custom_recycler_view);
        tap(list);

        // The third recorded request, at index 2, must be the detail fetch for the tapped row,
        // carrying Mode 11 and that row's ID of 3.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"Mode\":\"11\",\"ID\":3"));
        // These dialogs are framework DialogFragments, not support ones, so they are looked up
        // through getFragmentManager by the tag the screen gives them.
        Dialog dialog = ((android.app.DialogFragment) approvals.getFragmentManager().findFragmentByTag("Show Fragment")).getDialog();
        // On failure the message lists the texts on the screen, which helps tell whether the
        // dialog showed at all.
        assertTrue(AppDriver.texts(approvals).toString(), texts(dialog).contains("Fuel") && texts(dialog).contains("450") && texts(dialog).contains("Bunk"));
        dialog.findViewById(R.id.accept_btn_field).performClick();
        AppDriver.settle();
        // The fourth request is the approval for the same ID, with IsApprove set to 1.
        assertTrue(standIn.requests().get(3), standIn.requests().get(3).contains("\"Mode\":\"12\",\"ID\":3,\"IsApprove\":1"));
        // The alert shows "Approved", the same text as the VALUE in the canned answer.
        assertEquals("Approved", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // Once the alert is dismissed the adapter holds no rows, so the approved expense has left
        // the list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** As above, with the network gone when the expense is tapped. */
    @Test
    public void anExpenseOpenedOfflineIsToldAndStaysInTheList() throws Exception {
        standIn.answerStatus("GetDepartments", "success", "[]");
        // This answer has no STATUS or VALUE, because the tap is not meant to get as far as a
        // detail fetch.
        standIn.answer("PettyCashManagement", "{\"PettyCashManagementResult\":\"[{\\\"ID\\\":3,\\\"ExecutiveName\\\":\\\"Ravi\\\","
                + "\\\"ItemName\\\":\\\"Fuel\\\",\\\"ExpendetureAmount\\\":450}]\"}");
        Activity admin = AppDriver.open(AdminPettyCashView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "AD01"));
        AppDriver.click(admin, R.id.expenditure_approvals_btn_field);
        Activity approvals = AppDriver.follow();
        RecyclerView list = approvals.findViewById(R.id.custom_recycler_view);
        // The active network is cleared after the list has loaded, so only the tap meets the lost
        // connection, and it is answered with the internet_fail string.
        shadowOf((ConnectivityManager) approvals.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(list);

        assertEquals(approvals.getString(R.string.internet_fail), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // The row is still there after the alert is dismissed, so the count stays at one.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Gathers the texts of all views under the dialog's decor view through AppDriver.collect, so
     * assertions can look for field values without knowing their ids.
     */
    private static java.util.List<String> texts(Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        AppDriver.collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** SaPTMRequestsListView's list, a tap on the request, and its reject button. */
    @Test
    public void aRejectionNeedsCommentsThenIsSentTextedAndLeavesTheList() throws Exception {
        standIn.answer("GetTopicPosted10", "{\"GetTopicPosted10Result\":\"[{\\\"SNO\\\":7,\\\"SCODE\\\":\\\"S1\\\",\\\"OCODE\\\":\\\"ORG1\\\","
                + "\\\"StudentName\\\":\\\"Asha\\\",\\\"CLASSNAME\\\":\\\"VII\\\",\\\"ContactNo\\\":\\\"9000000001\\\"}]\"}");
        standIn.answer("ApproveSystem", "{\"ApproveSystemResult\":\"success\"}");
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        SaPTMRequestsListView screen = AppDriver.open(SaPTMRequestsListView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        ListView list = screen.findViewById(R.id.custom_list_view);
        // The shadow builds the ListView's row views from its adapter, which performItemClick
        // needs before it can click position 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        AppDriver.settle();
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Leave Request Screen")).getDialog();
        assertTrue(texts(dialog).toString(), texts(dialog).contains("Asha") && texts(dialog).contains("VII"));

        // The reject button opens a second dialog for comments, which is then the latest dialog;
        // its ok button is pressed at once while the comments are still empty.
        dialog.findViewById(R.id.reject_btn_field).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        reject.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Comments Cannot be empty", alert());
        // Only the list fetch has been recorded, so the empty comments stopped the rejection from
        // being sent.
        assertEquals(1, standIn.requests().size());

        ((EditText) reject.findViewById(R.id.reject_comments_field)).setText("Teacher on leave");
        reject.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.settle();
        // The second recorded request is the rejection. It joins the student's SCODE, the row's
        // SNO of 7 as AID, the status and the typed comments as Request.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"SCODE\":\"S1\"") && sent.contains("\"AID\":7") && sent.contains("\"Status\":\"Rejected\",\"Request\":\"Teacher on leave\""));
        press(AlertDialog.BUTTON_POSITIVE);
        // Pressing the first alert's button sends a text message as the third request. Its body
        // holds the reason and the row's ContactNo.
        sent = standIn.requests().get(2);
        assertTrue(sent, sent.contains("is Rejected and the reason is Teacher on leave") && sent.contains("\"ContactNo\":\"9000000001\""));
        press(AlertDialog.BUTTON_POSITIVE);
        // The second alert's dismissal leaves the ListView's adapter empty, so the rejected
        // request has left the list.
        assertEquals(0, list.getAdapter().getCount());
    }
    /** SmEntryExitVerificationView's reports list, a tap on a report with a photo to verify, and its approve button. */
    @Test
    public void aVisitPhotoIsApprovedAndTheReportMarked() throws Exception {
        standIn.answerStatus("PSExecutive", "success", "Updated");
        // The report starts with PhotoVerification 1 and is handed to the screen in the intent's
        // list.
        com.britera.sucworld.models.SchoolPhotoRecord report = new com.google.gson.Gson().fromJson(
                "{\"Id\":12,\"SchoolName\":\"Sun School\",\"PhotoVerification\":1,\"SchoolPhoto\":\"http://127.0.0.1:9/p.jpg\"}",
                com.britera.sucworld.models.SchoolPhotoRecord.class);
        java.util.ArrayList<Object> reports = new java.util.ArrayList<>();
        reports.add(report);
        android.support.v7.app.AppCompatActivity screen = AppDriver.open(com.britera.sucworld.views.SmExecutivesDailyStatusReportsListView.class,
                new Intent().putExtra("UniqueCode", "SM01").putExtra("ExecutivesDailyStatusList", reports));
        // This screen's view ids come from ViewIds rather than R.
        tap(screen.findViewById(com.britera.sucworld.ViewIds.dailyStatusReportsListField));
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Show Dialog")).getDialog();

        dialog.findViewById(com.britera.sucworld.ViewIds.approve_btn_field).performClick();
        AppDriver.settle();
        // The approval is read as the last recorded request, which keeps the check independent of
        // how many requests came before it.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // The approval sends PhotoVerficationbit 2 with the report's Id of 12.
        assertTrue(sent, sent.contains("{\"PSExecutive\":[{\"Mode\":\"PSEntryExitUpdate\",\"PhotoVerficationbit\":2,\"ID\":12}]}"));
        assertEquals("Status updated successfully", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!dialog.isShowing());
        // The report object handed in through the intent must read 2 afterwards, the same flag the
        // approval sent.
        assertEquals(2, report.getPhotoVerification());
    }
    /** A class teacher's look at a handed-in home work page, as PsHomeWorkSelected opens the submissions. */
    @Test
    public void aHandedInPageNeedsAStatusAndIsRejectedWithComments() throws Exception {
        // The one attachment starts with Results 0, and its Id of 3 is the one the update must
        // name.
        standIn.answerStatus("HomeworkAttachements", "success", "[{\"Id\":3,\"Attachment\":\"http://127.0.0.1:9/page1.png\",\"Results\":0}]");
        com.britera.sucworld.models.Notice homeWork = new com.google.gson.Gson().fromJson("{\"SNO\":9,\"DESCRIPTION\":\"Read chapter 2\"}", com.britera.sucworld.models.Notice.class);
        android.support.v7.app.AppCompatActivity screen = AppDriver.open(com.britera.sucworld.views.PsHomeWorkSubmissionTwoView.class, new Intent()
                .putExtra("UniqueCode", "T1").putExtra("Details", homeWork).putExtra("SelectedStudentDetails", "S1").putExtra("role_id", "14"));
        tap(screen.findViewById(com.britera.sucworld.ViewIds.homeWorksListField));
        // This dialog is a support DialogFragment, tagged with the name of its own class.
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(HomeWorksApprovalsDialog.class.getName())).getDialog();
        // Requests are counted here, so the submission later sits at exactly this index in the
        // log.
        int before = standIn.requests().size();

        dialog.findViewById(com.britera.sucworld.ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please select status", alert());
        // With no status radio checked, submit only shows the alert, and the count is unchanged.
        assertEquals(before, standIn.requests().size());
        ((android.widget.RadioButton) dialog.findViewById(R.id.reject_radio_btn_field)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.comments_field)).setText("Page 2 missing");
        dialog.findViewById(com.britera.sucworld.ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // Choosing reject sends Results 2, with the typed comment and the attachment's Id.
        assertTrue(sent, sent.contains("{\"HomeworkAttachements\":[{\"Mode\":\"HomeworkUpdates\",\"Id\":3,\"Comment\":\"Page 2 missing\",\"Results\":2}]}"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Dismissing the success alert also closes the approval dialog.
        assertTrue(!dialog.isShowing());
    }
}
