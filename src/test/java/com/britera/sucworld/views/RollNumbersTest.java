/*
 * Tests changing roll numbers. openClass primes the staff class mapping and the class's student
 * list, opens the class selection with the organization and role extras, submits, and follows to
 * the student screen. The class ID from the mapping goes into the student list request, and each
 * student's row shows its current roll number. Update posts the numbers to StudentRollNoCreation,
 * and a fail result is reported with an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's roll numbers changed, as SaManualAttendanceView opens the class selection. */
@RunWith(RobolectricTestRunner.class)
public class RollNumbersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openClass() throws Exception {
        // One class mapped to staff T1, with ID 8.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":8,\"ClassId\":8,\"ClassName\":\"VIII A\",\"StaffId\":\"T1\"}]");
        // JSONObject.quote wraps the student array as a JSON string inside the result.
        standIn.answer("GetStudentDetailsRollNO", "{\"GetStudentDetailsRollNOResult\":" + JSONObject.quote(
                "[{\"StudentCode\":\"S1\",\"StudentInitial\":\"K\",\"StudentName\":\"Anu\",\"RollNo\":3}]") + "}");
        Activity classes = AppDriver.open(SaUpdateRollNoView.class, new Intent().putExtra("OrganizationID", "ORG1")
                .putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        AppDriver.click(classes, R.id.submit_btn_field);
        Activity students = AppDriver.follow();
        // Index 0 is the mapping load; index 1 must carry the class ID 8.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("GetStudentDetailsRollNO/8"));
        return students;
    }

    @Test
    public void aStudentsNewRollNumberIsSaved() throws Exception {
        standIn.answer("StudentRollNoCreation", "{\"StudentRollNoCreationResult\":\"success\"}");
        Activity students = openClass();
        LinearLayout rows = students.findViewById(R.id.students_roll_no_list_layout_field);
        // The first row, for the only student.
        EditText rollNo = rows.getChildAt(0).findViewById(R.id.student_roll_no_field);
        // The field is filled from the answer's RollNo of 3.
        assertEquals("3", rollNo.getText().toString());
        rollNo.setText("12");
        AppDriver.click(students, R.id.update_btn_field);
        String request = standIn.requests().get(2);
        // 12 is sent as a number, not a string, together with the student's code.
        assertTrue(request, request.contains("\"RollNo\":12") && request.contains("\"StudentCode\":\"S1\""));
        assertEquals("Roll Number Updated Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedUpdateIsSaid() throws Exception {
        standIn.answer("StudentRollNoCreation", "{\"StudentRollNoCreationResult\":\"fail\"}");
        Activity students = openClass();
        // Update is tapped with the roll number left at 3, so only the server's fail answer
        // decides the outcome.
        AppDriver.click(students, R.id.update_btn_field);
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
