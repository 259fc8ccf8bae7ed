/*
 * Opens the staff menu with canned teacher and class-mapping answers, then follows it to the
 * access screen. There the test ticks the single listed class, submits, and checks both the
 * mapping request and the success alert. Requests are read by position, so the assertions rely on
 * call order: the access screen's class-teacher request is second and the submission is third.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher given access to a class, from the staff menu. */
@RunWith(RobolectricTestRunner.class)
public class StaffAccessTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTeacherIsGivenAClass() throws Exception {
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":" + JSONObject.quote("[{\"Name\":\"Lakshmi\",\"UCODE\":\"ST1\"}]") + "}");
        // StaffId is empty, so class 8 starts with no teacher. After the tap, the submission must
        // carry teacher Lakshmi's UCODE, ST1, as StaffId.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":8,\"ClassName\":\"VIII A\",\"StaffId\":\"\"}]");
        Activity staff = AppDriver.open(SaStaffView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        AppDriver.click(staff, R.id.staff_access_btn_field);
        Activity access = AppDriver.follow();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetClassTeachersList"));

        RecyclerView classes = access.findViewById(ViewIds.classesListRecyclerField);
        // One mapping row in the answer must give exactly one row in the class list.
        assertEquals(1, classes.getChildCount());
        // The click goes to the row's checkable layout, which marks class 8 before Submit sends
        // the mapping.
        classes.getChildAt(0).findViewById(ViewIds.class_checkable_layout_field).performClick();
        AppDriver.click(access, ViewIds.submitBtnField);
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("StaffClass") && request.contains("\"ClassId\":8") && request.contains("\"StaffId\":\"ST1\""));
        assertEquals("Staff access updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
