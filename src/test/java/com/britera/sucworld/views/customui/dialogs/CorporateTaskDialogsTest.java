/*
 * Drives the department, task and task-update dialogs of the corporate task screens. All of them
 * post to CorporateTaskManagement, and each test answers with a success status. The open helper
 * presses a screen's button and fetches the framework DialogFragment tagged "Show Dialog". The
 * submit helper presses the dialog's submit button, settles and returns the newest alert's
 * message. Most tests first submit with a required field empty to read the refusal, then fill it
 * and find the sent body by its position in standIn's request log. One test recreates the screen
 * while the department is being sent and checks that no alert appears.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.AdminCorporateTaskManagementOneView;
import com.britera.sucworld.views.AdminCorporateTaskManagementView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Creating a department and a department's task, from the Administration menu's corporate task screens. */
@RunWith(RobolectricTestRunner.class)
public class CorporateTaskDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * All three dialogs are shown under the same tag, so this helper serves them alike; a screen
     * that used another tag would return null here.
     */
    private static Dialog open(Activity screen, int button) {
        AppDriver.click(screen, button);
        return ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
    }

    /**
     * Returns the newest alert, whether a refusal or a success, so a caller needs one submit for
     * each message it expects.
     */
    private static String submit(Dialog dialog) {
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aDepartmentNeedsANameAndIsCreated() throws Exception {
        standIn.answerStatus("CorporateTaskManagement", "success", "[{\"DepId\":4,\"DeptName\":\"Sales\"}]");
        Activity screen = AppDriver.open(AdminCorporateTaskManagementView.class,
                new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01").putExtra("ExecutiveID", "AD01"));
        Dialog dialog = open(screen, R.id.add_department_btn_field);
        // The department and task dialogs share field ids, and only the task dialog shows the dead
        // line row.
        assertFalse(dialog.findViewById(R.id.dead_line_date_layout_field).isShown());

        assertEquals("Department name cannot be empty", submit(dialog));
        // Only the screen's first load is in the log: the empty name sent nothing.
        assertEquals(1, standIn.requests().size());
        ((EditText) dialog.findViewById(R.id.department_or_task_value_field)).setText("Accounts");
        assertEquals("Department Created Successfully", submit(dialog));
        // Description goes out as an empty string, since no field for it was filled, and CreatedBy
        // carries the AD01 code from the intent.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"Mode\":\"Department\",\"DeptName\":\"Accounts\",\"Description\":\"\",\"CreatedBy\":\"AD01\"}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Dismissing the success alert leads to a third request.
        assertEquals(3, standIn.requests().size());
    }

    /** The screen is turned while the new department is being sent; the answer reaches no screen. */
    @Test
    public void theScreenTurnedWhileADepartmentIsSentShowsNoAnswer() throws Exception {
        standIn.answerStatus("CorporateTaskManagement", "success", "[{\"DepId\":4,\"DeptName\":\"Sales\"}]");
        Activity screen = AppDriver.open(AdminCorporateTaskManagementView.class,
                new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01").putExtra("ExecutiveID", "AD01"));
        Dialog dialog = open(screen, R.id.add_department_btn_field);
        ((EditText) dialog.findViewById(R.id.department_or_task_value_field)).setText("Accounts");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        // Recreating before settling means the send is still under way when the screen that
        // started it is destroyed.
        screen.recreate();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"DeptName\":\"Accounts\""));
        // The request still went out, but its answer raises no alert anywhere.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aTaskNeedsADeadLineAndIsCreatedForTheDepartment() throws Exception {
        standIn.answerStatus("CorporateTaskManagement", "success", "[{\"TaskId\":9,\"TaskName\":\"Quarterly targets\"}]");
        Activity screen = AppDriver.open(AdminCorporateTaskManagementOneView.class,
                new Intent().putExtra("UniqueCode", "AD01").putExtra("SelectedDepartment", 4));
        // The task's body is later read at this index, so opening the dialog and the refused
        // submit must not add a request.
        int before = standIn.requests().size();
        Dialog dialog = open(screen, R.id.add_task_btn_field);
        ((EditText) dialog.findViewById(R.id.department_or_task_value_field)).setText("Year end audit");

        assertEquals("Dead Line date cannot be empty", submit(dialog));
        dialog.findViewById(R.id.dead_line_date_layout_field).performClick();
        AppDriver.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is sent as 12 in the month/day/year dead
        // line, and the body escapes each slash as \/.
        picker.updateDate(2030, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        assertEquals("Task Created Successfully", submit(dialog));
        String sent = standIn.requests().get(before);
        // DepId 4 comes from the intent's SelectedDepartment.
        assertTrue(sent, sent.contains("\"Mode\":\"Tasks\",\"TaskName\":\"Year end audit\",\"DepId\":4") && sent.contains("\"DeadLine\":\"12\\/31\\/2030\""));
    }
    @Test
    public void aTasksStatusAndCommentsAreSentAndTheUpdatesReloaded() throws Exception {
        standIn.answerStatus("CorporateTaskManagement", "success", "[{\"TaskId\":9,\"Comments\":\"Half done\"}]");
        Activity screen = AppDriver.open(com.britera.sucworld.views.AdminCorporateTaskManagementTwoView.class,
                new Intent().putExtra("UniqueCode", "AD01").putExtra("SelectedDepartment", 4).putExtra("SelectedDepartmentTask", 9));
        int before = standIn.requests().size();
        Dialog dialog = open(screen, R.id.update_or_complete_tasks_btn_field);
        ((android.widget.Spinner) dialog.findViewById(R.id.status_spinner_field)).setSelection(1);
        AppDriver.settle();
        ((EditText) dialog.findViewById(R.id.comments_field)).setText("All done");

        assertEquals("Task Updated Successfully", submit(dialog));
        String sent = standIn.requests().get(before);
        // TaskId 9 and DepId 4 come from the intent, and CreatedBy from its UniqueCode.
        assertTrue(sent, sent.contains("{\"Mode\":\"CorporateTaskManagement\",\"Comments\":\"All done\",\"Status\":2,\"TaskId\":9,\"DepId\":4,\"CreatedBy\":\"AD01\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // The update and one more request made after the alert is dismissed make two over the
        // count taken before.
        assertEquals(before + 2, standIn.requests().size());
    }
}
