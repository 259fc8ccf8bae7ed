/*
 * Tests of SaCreateTimeTableView, opened with one class and given one subject and one teacher. One
 * test picks start and end times through the time picker dialogs, types a room and checks the
 * TimeTable post and the success alert. The other checks that an end time before the start is
 * refused and that nothing is then posted.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A period of a class's time table (day, hours, subject, teacher, room), as SaTimeTableView opens the form. */
@RunWith(RobolectricTestRunner.class)
public class CreateTimeTableTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Gives the form one subject (Id 3) and one teacher, and passes one class with Id 7 as
     * ClassesList.
     */
    private Activity open() throws Exception {
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":3,\"SubjectName\":\"Maths\"}]");
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[{\\\"Name\\\":\\\"Ravi\\\"}]\"}");
        ClassDetails[] classes = new Gson().fromJson("[{\"Id\":7,\"ClassName\":\"VII\"}]", ClassDetails[].class);
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        // The cast picks the putExtra overload that takes a Serializable, since Arrays.asList is
        // typed only as a List.
        intent.putExtra("ClassesList", (Serializable) Arrays.asList(classes));
        return AppDriver.open(SaCreateTimeTableView.class, intent);
    }

    /**
     * Clicks the given time layout, takes the dialog it opens as a TimePickerDialog, sets the hour
     * and minute, presses OK and runs pending work so the chosen time is applied.
     */
    private static void pickTime(Activity form, int layout, int hour, int minute) {
        AppDriver.click(form, layout);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPeriodIsAddedToTheTimeTable() throws Exception {
        standIn.answerStatus("TimeTable", "success", "saved");
        Activity form = open();
        // The teacher list is asked for with the organization code in the path.
        assertTrue(standIn.requests().toString(), standIn.requests().toString().contains("GetTeachersList/ORG1"));
        pickTime(form, R.id.start_time_layout_field, 9, 0);
        // A 45-minute period, from 9:00 to 9:45.
        pickTime(form, R.id.end_time_layout_field, 9, 45);
        AppDriver.type(form, R.id.room_details_field, "Room 4");
        AppDriver.click(form, R.id.submit_btn_field);
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // With no spinner touched, the only class (7) and the only subject (3) are sent, along
        // with Mode 1 and the typed room.
        assertTrue(post, post.contains("\"TimeTable\":[{\"Mode\":1,\"OrgaizationCode\":\"ORG1\",\"ClassId\":7")
                && post.contains("\"SubjectId\":3") && post.contains("\"RoomNO\":\"Room 4\""));
        assertEquals("Time Table Submitted Successfully", alert());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        Activity form = open();
        // The start is 10:00 and the end 9:00, so the end comes first.
        pickTime(form, R.id.start_time_layout_field, 10, 0);
        pickTime(form, R.id.end_time_layout_field, 9, 0);
        // The form refuses the end time as soon as it is picked, before any submit.
        assertEquals("End time should greater than from time", alert());
        AppDriver.click(form, R.id.submit_btn_field);
        // Submitting then reports an empty end time, so the refused value was not kept.
        assertEquals("End Time Cannot be empty", alert());
        // No TimeTable post was made.
        assertFalse(standIn.requests().toString().contains("TimeTable\""));
    }
}
