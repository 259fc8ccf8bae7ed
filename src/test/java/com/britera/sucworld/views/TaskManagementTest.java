/*
 * Tests an employee's task hub, opened with AdminID and ExecutiveID extras. Opening the hub asks
 * GetExecutiveDetailsbyEcode for the executive's details, and the buttons afterwards depend on
 * that answer. My tasks and assigned tasks each post a TaskManager request with its own mode and
 * user field. The new-task form loads departments and people before it posts. Each test queues its
 * answers on standIn first and reads requests by position, with the hub's details request first.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An employee's assigned tasks, as the Administration menu opens TaskManagementView with ExecutiveID. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagementTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openHub() {
        return AppDriver.open(TaskManagementView.class, new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "EX01"));
    }

    @Test
    public void myTasksAreListed() throws Exception {
        // The second test uses a failed answer to this call to block the task screens, which is
        // why the other tests queue success here.
        standIn.answerStatus("GetExecutiveDetailsbyEcode", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX01\"}]");
        // TaskManagerResult is a string holding one task. Its title Visit school is checked on the
        // list, and its description Collect the order form on the details screen.
        standIn.answer("TaskManager", "{\"TaskManagerResult\":\"[{\\\"ID\\\":7,\\\"TicketId\\\":70,\\\"Title\\\":\\\"Visit school\\\",\\\"TaskDescription\\\":\\\"Collect the order form\\\","
                + "\\\"OwnerName\\\":\\\"Meena\\\",\\\"OwnerDateTime\\\":\\\"/Date(1700000000000)/\\\",\\\"DeadLine\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        Activity hub = openHub();
        // The hub's ExecutiveID is sent as EXECUTIVECode when the hub opens, before any click.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        AppDriver.click(hub, R.id.my_task_btn_field);
        Activity tasks = AppDriver.follow();
        assertTrue(tasks instanceof MyTaskManagementView);
        // My tasks use Mode 12 and name the executive as SlaveUserId, whereas the assigned-tasks
        // list below uses Mode 11 with OwnerUserId.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"TM\":[{\"Mode\":12,\"SlaveUserId\":\"EX01\"}]}"));
        ListView list = tasks.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems builds the rows as child views, which texts() and getChildAt(0) need; an
        // adapter count alone creates none.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(tasks).contains("Visit school"));

        // A cached login, UniqueCode EX01 with RoleID 9, is stored under cache_login_information
        // before the row is clicked, so it is in place when the details screen opens.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"9\"}", LoginUser.class), 1);
        list.getChildAt(0).performClick();
        Activity details = AppDriver.follow();
        assertTrue(details instanceof MyTaskManagementDetailsView);
        assertTrue(AppDriver.texts(details).contains("Collect the order form"));
    }

    @Test
    public void withoutTheExecutivesDetailsNoTasksOpen() throws Exception {
        // With a fail status the executive's details never arrive. Tapping my tasks then brings up
        // the webservice error dialog instead of a task list.
        standIn.answerStatus("GetExecutiveDetailsbyEcode", "fail", "");
        Activity hub = openHub();
        AppDriver.click(hub, R.id.my_task_btn_field);
        assertEquals(hub.getString(R.string.webservice_error_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theTasksIAssignedAreListedWithTheirStatus() throws Exception {
        standIn.answerStatus("GetExecutiveDetailsbyEcode", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX01\"}]");
        standIn.answer("TaskManager", "{\"TaskManagerResult\":\"[{\\\"ID\\\":8,\\\"TicketId\\\":80,\\\"Title\\\":\\\"Collect fees report\\\","
                + "\\\"OwnerDateTime\\\":\\\"/Date(1700000000000)/\\\",\\\"DeadLine\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        AppDriver.click(openHub(), R.id.task_status_btn_field);
        Activity status = AppDriver.follow();
        // Tasks the executive assigned use Mode 11 with OwnerUserId, sent as the second request
        // after the hub's details call.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("{\"TM\":[{\"Mode\":11,\"OwnerUserId\":\"EX01\"}]}"));
        ListView list = status.findViewById(R.id.custom_list_view);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(status).contains("Collect fees report"));
    }

    @Test
    public void aNewTaskIsAssignedToAPersonInADepartment() throws Exception {
        standIn.answerStatus("GetExecutiveDetailsbyEcode", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX01\"}]");
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"}]");
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[{\"Name\":\"Meena\",\"UCODE\":\"EX9\"}]");
        standIn.answer("TaskManager", "{\"TaskManagerResult\":\"success\"}");
        AppDriver.click(openHub(), R.id.new_task_btn_field);
        Activity task = AppDriver.follow();
        assertTrue(task instanceof NewTaskManagementView);
        // Submitting the empty form first shows that the title is checked on its field before any
        // TaskManager call.
        AppDriver.click(task, R.id.submit_btn_field);
        assertEquals("Task Title Cannot be empty", ((android.widget.EditText) task.findViewById(R.id.task_title_field)).getError().toString());
        AppDriver.type(task, R.id.task_title_field, "Visit school");
        AppDriver.type(task, R.id.task_description_field, "Collect the order form");
        AppDriver.click(task, R.id.submit_btn_field);
        AppDriver.settle();
        // The created task is the last request, sent after the department and people lookups. It
        // must carry the title and EX9, the person from GetExecutiveDetailsbyRoleid.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("/TaskManager ") && sent.contains("Visit school") && sent.contains("EX9"));
        assertEquals("Task Created Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewTaskWithoutAPersonStaysOpenToBeFixed() throws Exception {
        standIn.answerStatus("GetExecutiveDetailsbyEcode", "success", "[{\"Name\":\"Ravi\",\"UCODE\":\"EX01\"}]");
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":5,\"RoleName\":\"Sales\"}]");
        // An empty people list leaves no person to pick, so a titled submit is refused with a
        // dialog rather than a field error.
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[]");
        AppDriver.click(openHub(), R.id.new_task_btn_field);
        Activity task = AppDriver.follow();
        AppDriver.type(task, R.id.task_title_field, "Visit school");
        AppDriver.click(task, R.id.submit_btn_field);
        assertEquals("Name cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the positive button on that dialog must leave the form open rather than
        // finishing it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(task.isFinishing());
    }
}
