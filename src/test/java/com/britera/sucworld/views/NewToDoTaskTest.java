/*
 * Fills the new task form step by step. A submit with no date is refused with an alert, then the
 * date and time pickers are driven through their listeners and comments are typed. The second
 * submit must send a Mode 1 task that carries the title, the comments and the organization code,
 * and the answer's message must be shown.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A new task added to the school admin's to-do list, as the list's "add new" button opens the form. */
@RunWith(RobolectricTestRunner.class)
public class NewToDoTaskTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTaskWithDateTimeAndCommentsIsSaved() throws Exception {
        standIn.answerStatus("ToDoList", "success", "Task added");
        Activity form = AppDriver.open(SaToDoTaskDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("IsEditable", false));
        AppDriver.type(form, R.id.task_title_edit_field, "Order chalk");
        AppDriver.click(form, R.id.submit_btn_field);
        // A title alone is not enough; the date check fails first.
        assertEquals("Date Cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppDriver.click(form, R.id.date_layout_field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's listener directly; the month is zero-based, so 0 is January.
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(), 2030, 0, 15);
        AppDriver.click(form, R.id.time_layout_field);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, and the positive click hands 10:30 to the form as a user's
        // OK would.
        time.updateTime(10, 30);
        time.onClick(time, android.content.DialogInterface.BUTTON_POSITIVE);
        AppDriver.type(form, R.id.comments_edit_field, "Two boxes");
        AppDriver.click(form, R.id.submit_btn_field);

        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"Mode\":1") && request.contains("\"Task\":\"Order chalk\"")
                && request.contains("\"Description\":\"Two boxes\"") && request.contains("\"UCODE\":\"ORG1\""));
        // The alert shows the message from the answer, not a fixed string.
        assertEquals("Task added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
