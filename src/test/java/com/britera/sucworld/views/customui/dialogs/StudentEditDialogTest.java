/*
 * Drives a school manager's approval of one pending student under Robolectric. The class spinner
 * and submit on SaManageApprovalsOneView lead to SaManageApprovalsTwoView, whose first row opens
 * the "Preview Screen" dialog and then the "Edit Student" StudentEditDialog. The test checks that
 * the form is prefilled from the registered answers, and that three rejected approvals (empty
 * name, short mobile, no photo) add no request. It then checks that a valid approval sends the
 * edited student and the ratings, and that closing the success alert reopens the list for the same
 * class.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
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

/** Editing a registered student before approval: the edit button of the school manager's preview (SaManageApprovalsTwoView's list). */
@RunWith(RobolectricTestRunner.class)
public class StudentEditDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns the message of the most recently shown AlertDialog, so each call must come after the
     * action whose alert is being checked.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anEditedStudentIsCheckedThenGivenACodeAndRegistered() throws Exception {
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"RoleID\":\"3\"}", LoginUser.class), 1);
        // The only class, VII with Id 7, is what spinner index 0 selects; its Id 7 is what later
        // appears as ClassId in the approval request.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{}]\"}");
        // One student with IsApproved 0 gives the list a single row at index 0; the complete
        // details add the parent fields that the edit form is prefilled with.
        standIn.answerStatus("GetStuDetailsByOC", "success", "[{\"RollNo\":1,\"StudentName\":\"Asha\",\"IsApproved\":0}]");
        standIn.answerStatus("GetStuCompleteDetails", "success", "[{\"RollNo\":1,\"StudentName\":\"Asha\",\"ParentName\":\"Ramesh\","
                + "\"PContactNo\":\"9000000001\",\"PAddress\":\"2 Hill Road\",\"DOB\":\"2015-03-01T00:00:00\"}]");
        standIn.answerStatus("StudentCodeGenerationSenapathi", "success", "ST77");
        standIn.answerStatus("StuApproval", "success", "");
        SaManageApprovalsOneView first = AppDriver.open(SaManageApprovalsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        ((Spinner) first.findViewById(R.id.select_class_spinner_field)).setSelection(0);
        AppDriver.settle();
        AppDriver.click(first, R.id.submit_btn_field);
        // follow hands back the activity started by the submit, cast to the second approvals
        // screen.
        SaManageApprovalsTwoView list = (SaManageApprovalsTwoView) AppDriver.follow();
        ListView rows = list.findViewById(R.id.approvals_list_view);
        // Clicking row 0 opens the student's preview, which is then found by its tag Preview
        // Screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppDriver.settle();
        ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("Preview Screen")).getDialog().findViewById(R.id.edit_btn_field).performClick();
        AppDriver.settle();
        // The edit form is its own fragment, looked up by tag on the same fragment manager as the
        // preview.
        StudentEditDialog edit = (StudentEditDialog) list.getFragmentManager().findFragmentByTag("Edit Student");
        Dialog dialog = edit.getDialog();
        EditText name = dialog.findViewById(R.id.student_name_field);
        EditText mobile = dialog.findViewById(R.id.mobile_no_field);
        // The name and father name come from GetStuCompleteDetails (StudentName, ParentName), and
        // the class name VII comes from the class list.
        assertEquals("Asha", name.getText().toString());
        assertEquals("Ramesh", ((EditText) dialog.findViewById(R.id.father_name_field)).getText().toString());
        assertEquals("VII", ((android.widget.TextView) dialog.findViewById(R.id.class_name_field)).getText().toString());
        // This count lets the checks below prove that the rejected approvals sent nothing, and it
        // indexes the requests sent by the valid approval.
        int before = standIn.requests().size();

        // An empty name is reported as an error on the name field, not as an alert.
        name.setText("");
        dialog.findViewById(R.id.approve_btn_field).performClick();
        assertEquals("Student name cannot be empty", String.valueOf(name.getError()));
        name.setText("Asha Devi");
        // A five digit mobile gets past the name check but fails the mobile check, which is shown
        // as an alert.
        mobile.setText("12345");
        dialog.findViewById(R.id.approve_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Enter valid mobile no", alert());
        // With a ten digit number, the missing photo is the only remaining failure.
        mobile.setText("9000000002");
        dialog.findViewById(R.id.approve_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please upload profile image", alert());
        assertEquals(before, standIn.requests().size());

        // What the crop dialog hands back once a photo is taken.
        edit.onBitmapLoaded(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // With a photo set, approving leads to the Rating Pop up dialog; the three clicks pick 2
        // for photo quality, 3 for within time and 1 for complete address.
        dialog.findViewById(R.id.approve_btn_field).performClick();
        AppDriver.settle();
        Dialog rating = ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("Rating Pop up")).getDialog();
        rating.findViewById(R.id.photo_quality_two_view).performClick();
        rating.findViewById(R.id.with_in_time_three_view).performClick();
        rating.findViewById(R.id.complete_address_one_view).performClick();
        rating.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The first request after the count holds the edited student: name Asha Devi, mobile
        // 9000000002 and ClassId 7 from the class list. The next request carries the three ratings
        // as strings.
        String code = standIn.requests().get(before);
        assertTrue(code, code.contains("\"StudentName\":\"Asha Devi\"") && code.contains("\"PContactNo\":\"9000000002\"") && code.contains("\"ClassId\":7"));
        assertTrue(standIn.requests().get(before + 1).contains("\"PhotoQuality\":\"2\",\"WithinTime\":\"3\",\"FullDetails\":\"1\""));
        assertEquals("Student registered successfully.", alert());
        // Pressing OK on the success alert restarts SaManageApprovalsTwoView with the chosen
        // class, VII, passed as SelectedClassInfo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SaManageApprovalsTwoView.class.getName(), next.getComponent().getClassName());
        assertEquals("VII", ((ClassDetails) next.getSerializableExtra("SelectedClassInfo")).getClassName());
    }
}
