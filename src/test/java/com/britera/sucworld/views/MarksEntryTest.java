/*
 * Drives the marks-entry screen for one student. open() builds the launch intent with class, exam
 * and student objects parsed from JSON, and the screen then fetches that student's subjects. Each
 * test registers the service answers on the standIn rule before opening, because the subject fetch
 * goes out while the screen opens. requests() then lists what was sent in order: index 0 is the
 * subject fetch and index 1 the save. The tests either type a mark and submit, or submit with
 * nothing typed.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** One student's marks entered subject by subject, as SaMarksInsertionTwoView opens SaMarksInsertionThreeView. */
@RunWith(RobolectricTestRunner.class)
public class MarksEntryTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMarksInsertionThreeView open() {
        Gson gson = new Gson();
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Green School");
        // ClassId 7 here and exam Id 3 on the next line come back in the save request as ClassId
        // and ExamTypeId, which the first test checks.
        intent.putExtra("SelectedClass", gson.fromJson("{\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class));
        intent.putExtra("SelectedExam", gson.fromJson("{\"Id\":3,\"ExamTypeName\":\"Unit 1\"}", ExamType.class));
        // StudentCode ST1 is what the subject fetch sends as StudentId.
        intent.putExtra("SelectedStudent", gson.fromJson("{\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}", StudentInfo2.class));
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaMarksInsertionThreeView.class, intent);
    }

    @Test
    public void theEnteredMarksAreSaved() throws Exception {
        // The result is a JSON string holding a JSON array, hence the double escaping; it has one
        // subject, so the screen builds exactly one row.
        standIn.answer("GetALLStudentsmarks", "{\"GetALLStudentsmarksResult\":\"[{\\\"Id\\\":1,\\\"SubjectId\\\":11,\\\"SubjectName\\\":\\\"Maths\\\",\\\"TotalMarks\\\":100,\\\"MarksObtained\\\":\\\"-1\\\"}]\"}");
        standIn.answer("ExamMarkSenapathi", "{\"ExamMarkSenapathiResult\":\"success\"}");
        SaMarksInsertionThreeView screen = open();
        assertTrue(standIn.requests().get(0).contains("\"StudentId\":\"ST1\""));
        ViewGroup subjects = screen.findViewById(R.id.add_more_subject_marks_layout_field);
        assertEquals(1, subjects.getChildCount());
        ((TextView) subjects.getChildAt(0).findViewById(R.id.marks_obtained_text_field)).setText("88");
        AppDriver.click(screen, R.id.submit_btn_field);

        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"MarksObtained\":\"88\"") && request.contains("\"SubjectId\":11")
                && request.contains("\"ExamTypeId\":3") && request.contains("\"ClassId\":7"));
        // After the success answer to the save, the notification section becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.send_notification_layout_field).getVisibility());
    }

    @Test
    public void noMarksEnteredIsRefused() throws Exception {
        standIn.answer("GetALLStudentsmarks", "{\"GetALLStudentsmarksResult\":\"[{\\\"Id\\\":1,\\\"SubjectId\\\":11,\\\"SubjectName\\\":\\\"Maths\\\",\\\"TotalMarks\\\":100,\\\"MarksObtained\\\":\\\"-1\\\"}]\"}");
        // No mark is typed before submit, so the screen answers with an alert.
        AppDriver.click(open(), R.id.submit_btn_field);
        assertEquals("Please select atleast one subject marks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the subject fetch was sent, so the refusal came before any save request.
        assertEquals(1, standIn.requests().size());
    }
}
