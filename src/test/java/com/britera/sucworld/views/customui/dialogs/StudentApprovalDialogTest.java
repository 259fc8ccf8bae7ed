/*
 * Drives the school manager's approval flow for one registered student: choosing a class on
 * SaManageApprovalsOneView, following it to SaManageApprovalsTwoView's list, and opening the
 * student's preview dialog. openPreview stores a cached login with role 3 and queues the class,
 * resource, student list and student detail replies before anything opens. It keeps the list
 * screen in a field so that tests can find later dialogs in its fragment manager. The tests reject
 * with and without comments, cancel a rejection, approve with the three marks, and check that a
 * failed code generation leaves approval open. Request counts taken after openPreview show which
 * requests each action sent.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.SaManageApprovalsOneView;
import com.britera.sucworld.views.SaManageApprovalsTwoView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The school manager's preview of a registered student, opened from SaManageApprovalsTwoView's list. */
@RunWith(RobolectricTestRunner.class)
public class StudentApprovalDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by openPreview; the rating dialog is looked up through this screen's fragment manager.
     */
    private SaManageApprovalsTwoView list;

    /** SaManageApprovalsOneView's class, its students, and a tap on the student waiting for approval. */
    private Dialog openPreview() throws Exception {
        // The cached login gives role 3 before the first screen opens.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"RoleID\":\"3\"}", LoginUser.class), 1);
        // A single class, VII, with id 7; the code-generation request later carries ClassId 7.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{}]\"}");
        // One student, Asha, with roll number 1 and IsApproved 0.
        standIn.answerStatus("GetStuDetailsByOC", "success", "[{\"RollNo\":1,\"StudentName\":\"Asha\",\"IsApproved\":0}]");
        // The complete details supply the parent's name that the preview must show.
        standIn.answerStatus("GetStuCompleteDetails", "success", "[{\"RollNo\":1,\"StudentName\":\"Asha\",\"ParentName\":\"Ramesh\","
                + "\"PContactNo\":\"9000000001\",\"DOB\":\"2015-03-01T00:00:00\"}]");
        SaManageApprovalsOneView first = AppDriver.open(SaManageApprovalsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        ((Spinner) first.findViewById(R.id.select_class_spinner_field)).setSelection(0);
        AppDriver.settle();
        AppDriver.click(first, R.id.submit_btn_field);
        // follow returns the screen started by the submit tap, here the approvals list.
        list = (SaManageApprovalsTwoView) AppDriver.follow();
        ListView rows = list.findViewById(R.id.approvals_list_view);
        // Tapping row 0 opens the preview, which is then found under the "Preview Screen" tag.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppDriver.settle();
        Dialog preview = ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("Preview Screen")).getDialog();
        java.util.List<String> texts = new java.util.ArrayList<>();
        // collect gathers the texts under the preview's decor view; the parent's name and the
        // class name must both be among them.
        AppDriver.collect(preview.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Ramesh") && texts.contains("VII"));
        return preview;
    }

    @Test
    public void aRejectionNeedsCommentsAndIsSentThenTheListReloaded() throws Exception {
        standIn.answer("StuReject", "{\"StuRejectResult\":\"success\"}");
        Dialog preview = openPreview();
        // The requests made so far are counted, so later checks index only what the rejection
        // sends.
        int before = standIn.requests().size();

        preview.findViewById(R.id.reject_btn_field).performClick();
        Dialog reject = ShadowDialog.getLatestDialog();
        // OK with empty comments must show an alert and send nothing.
        reject.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Comments Cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, standIn.requests().size());

        ((EditText) reject.findViewById(R.id.reject_comments_field)).setText("Wrong class");
        reject.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.settle();
        // The first request after the baseline is the rejection, carrying the StuApp marker, the
        // student's name and the comment.
        String sent = standIn.requests().get(before);
        assertTrue(sent, sent.contains("StuApp") && sent.contains("\"Name\":\"Asha\"") && sent.contains("\"Comment\":\"Wrong class\""));
        assertEquals("Student Rejected successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertFalse(preview.isShowing());
        // Closing the success alert with its neutral button sends one more request, making two
        // after the baseline in all.
        assertEquals(before + 2, standIn.requests().size());
    }
    @Test
    public void cancellingTheRejectionLeavesTheButtonsUsable() throws Exception {
        Dialog preview = openPreview();
        preview.findViewById(R.id.reject_btn_field).performClick();
        // Cancelling the rejection must leave the approve button enabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn_field).performClick();
        assertTrue(preview.findViewById(R.id.approved_btn_field).isEnabled());
    }
    @Test
    public void anApprovalNeedsTheMarksThenGivesTheStudentACodeAndRegistersIt() throws Exception {
        // Code generation replies with ST77; registration replies with success and an empty
        // message.
        standIn.answerStatus("StudentCodeGenerationSenapathi", "success", "ST77");
        standIn.answerStatus("StuApproval", "success", "");
        Dialog preview = openPreview();
        int before = standIn.requests().size();
        preview.findViewById(R.id.approved_btn_field).performClick();
        AppDriver.settle();
        Dialog rating = ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("Rating Pop up")).getDialog();

        // Submitting with no marks asks for the photo quality mark first.
        rating.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please enter Photo Quality marks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Picks 2, 3 and 1 for photo quality, within time and complete address; the request sends
        // them as the strings "2", "3" and "1".
        rating.findViewById(R.id.photo_quality_two_view).performClick();
        rating.findViewById(R.id.with_in_time_three_view).performClick();
        rating.findViewById(R.id.complete_address_one_view).performClick();
        rating.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        // The first request after the baseline generates the code from the student's name and
        // class id 7; the second registers the student with the marks.
        assertTrue(standIn.requests().get(before), standIn.requests().get(before).contains("\"StudentName\":\"Asha\"") && standIn.requests().get(before).contains("\"ClassId\":7"));
        String sent = standIn.requests().get(before + 1);
        assertTrue(sent, sent.contains("\"PhotoQuality\":\"2\",\"WithinTime\":\"3\",\"FullDetails\":\"1\""));
        assertEquals("Student registered successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertFalse(preview.isShowing());
    }
    @Test
    public void aFailedCodeGenerationLeavesTheApprovalToTryAgain() throws Exception {
        // Code generation fails with a message that must be shown exactly as given.
        standIn.answerStatus("StudentCodeGenerationSenapathi", "failure", "Roll number taken");
        Dialog preview = openPreview();
        preview.findViewById(R.id.approved_btn_field).performClick();
        AppDriver.settle();
        Dialog rating = ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("Rating Pop up")).getDialog();
        rating.findViewById(R.id.photo_quality_two_view).performClick();
        rating.findViewById(R.id.with_in_time_three_view).performClick();
        rating.findViewById(R.id.complete_address_one_view).performClick();
        rating.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Roll number taken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the approve button is still enabled, so the approval can be tried
        // again.
        assertTrue(preview.findViewById(R.id.approved_btn_field).isEnabled());
    }
}
