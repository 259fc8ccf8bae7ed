/*
 * Opens the student-wise app-user screen with two unchecked students of class 7 and answers its
 * members query with only ST2. It then checks that the query names the class and that only that
 * student's row comes back checked.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which students of a class use the app, as SaAppUsersClassWiseView opens its student-wise report. */
@RunWith(RobolectricTestRunner.class)
public class AppUsersStudentWiseTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theClassStudentsWhoUseTheAppAreMarked() throws Exception {
        // Only ST2 is reported as having an account.
        standIn.answerStatus("Membersaccount", "success", "[{\"StudentCode\":\"ST2\"}]");
        StudentInfo2[] students = new Gson().fromJson(
                "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\",\"isChecked\":false},{\"StudentCode\":\"ST2\",\"StudentName\":\"Meena\",\"isChecked\":false}]", StudentInfo2[].class); // the class-wise screen unchecks every student
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        // The cast picks the Serializable putExtra overload; ArrayList is itself serializable.
        intent.putExtra("StudentsList", (Serializable) new ArrayList<>(Arrays.asList(students)));
        intent.putExtra("SelectedClassID", 7);
        SaAppUsersStudentWiseView screen = AppDriver.open(SaAppUsersStudentWiseView.class, intent);
        // The first request is the members query with Mode 5, the class id from SelectedClassID
        // and the school code.
        assertTrue(standIn.requests().get(0).contains("{\"Membersaccount\":[{\"Mode\":5,\"ClassId\":7,\"OrganisationCode\":\"ORG1\"}]}"));
        ListView rows = screen.findViewById(R.id.student_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            StudentInfo2 student = (StudentInfo2) rows.getAdapter().getItem(i);
            // Each row is checked exactly when its code is ST2: ST1 stays false and ST2 turns
            // true. Boolean.TRUE.equals counts a null flag as unchecked.
            assertEquals(student.getStudentCode().equals("ST2"), Boolean.TRUE.equals(student.getChecked()));
        }
        assertFalse(screen.isFinishing());
    }
}
