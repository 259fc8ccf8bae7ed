/*
 * Opens the staff list from the staff menu and checks that a teacher's row can start the
 * live-classes screen for that teacher. The mapping, subject and schedule answers are registered
 * before openStaffList, because the screens behind it make those requests in turn. Request 1 and
 * the last request are checked for the organization code and the tapped teacher's code. A second
 * test shows that an empty teacher list ends in an alert instead of rows.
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The school's staff listed from the staff menu, and one teacher's scheduled live classes opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class StaffLiveClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openStaffList() throws Exception {
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":" + JSONObject.quote(
                "[{\"Name\":\"Lakshmi\",\"UCODE\":\"ST1\",\"Designation\":\"Teacher\"}]") + "}");
        Activity staff = AppDriver.open(SaStaffView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        AppDriver.click(staff, R.id.staff_details_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void aTeachersLiveClassesAreListed() throws Exception {
        // Class VIII A is mapped to ST1, which lets the live-class screen show it for that
        // teacher.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":8,\"ClassName\":\"VIII A\",\"StaffId\":\"ST1\"}]");
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":1,\"SubjectName\":\"Maths\"}]");
        // The schedule row's class name, VIII A, is the text later looked for on the live-classes
        // screen.
        standIn.answerStatus("ZoomLiveClassSchedulingNew", "success",
                "[{\"ID\":4,\"SubjectName\":\"Maths\",\"ClassName\":\"VIII A\",\"LiveClassDateandTime\":\"/Date(1600000000000)/\"}]");
        Activity list = openStaffList();
        assertTrue(AppDriver.texts(list).contains("Lakshmi"));

        RecyclerView rows = list.findViewById(R.id.staff_members_list);
        // findViewHolderForAdapterPosition reaches the first row's own live-class button. That row
        // holds Lakshmi with code ST1, whose code carries into the schedule request.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_class_btn_field).performClick();
        AppDriver.settle();
        // Request 1 must be the class-teachers lookup and must name the organization ORG1.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetClassTeachersList") && standIn.requests().get(1).contains("ORG1"));
        Activity live = AppDriver.follow();
        assertTrue(live instanceof SaStartLiveClassesView);
        // The schedule lookup is the latest request and must name the tapped teacher's code as
        // TeacherID.
        String schedules = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(schedules, schedules.contains("\"TeacherID\":\"ST1\""));
        assertTrue(AppDriver.texts(live).toString(), AppDriver.texts(live).contains("VIII A"));
    }

    @Test
    public void anEmptyStaffIsSaid() throws Exception {
        // An empty array, quoted as the result string, gives a list with no rows.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[]\"}");
        // This intent has no UniqueCode extra. The organization code and role are enough to reach
        // the empty list.
        Activity staff = AppDriver.open(SaStaffView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(staff, R.id.staff_details_btn_field);
        AppDriver.follow();
        assertEquals("No staff available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
