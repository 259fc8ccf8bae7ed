/*
 * Runs a student's marks report through SaMarksDetailsView and into SaMarksDetailsTwoView. The
 * first screen loads exam types, the staff's classes, the class's students and the school details.
 * Submitting then asks for the chosen student's marks in the chosen exam. The second screen lists
 * each subject and shows the total obtained and the percentage. With no exam types, the first
 * screen shows an alert instead.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** One student's marks in one exam with the totals, as SaMarksSelectionReportsView opens SaMarksDetailsView. */
@RunWith(RobolectricTestRunner.class)
public class MarksDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Runs pending work before each test, so each test starts its requests from a settled state.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    /**
     * The extras set the organisation, the user's code and role_id 3, which the screen reads when
     * it opens.
     */
    private SaMarksDetailsView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaMarksDetailsView.class, intent);
    }

    @Test
    public void aStudentsMarksAreShownWithTheTotals() throws Exception {
        // Every answer is set before open, because the screen makes its lookups while opening; the
        // marks answer is used later, on submit.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":3,\\\"ExamTypeName\\\":\\\"Unit 1\\\"}]\"}");
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}]");
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{}]");
        standIn.answer("GetALLStudentsmarks", "{\"GetALLStudentsmarksResult\":\"[{\\\"Id\\\":1,\\\"SubjectId\\\":1,\\\"SubjectName\\\":\\\"Maths\\\",\\\"TotalMarks\\\":100,\\\"MarksObtained\\\":\\\"80\\\"},"
                + "{\\\"Id\\\":2,\\\"SubjectId\\\":2,\\\"SubjectName\\\":\\\"Science\\\",\\\"TotalMarks\\\":100,\\\"MarksObtained\\\":\\\"70\\\"}]\"}");
        SaMarksDetailsView screen = open();
        // Request 2 asks for the students of ClassId 7, the class from the StaffClassMapping
        // answer.
        assertTrue(standIn.requests().get(2).contains("\"ClassId\":7"));
        AppDriver.click(screen, R.id.submit_btn_field);

        SaMarksDetailsTwoView marks = (SaMarksDetailsTwoView) AppDriver.follow();
        // Request 4 is the marks request. It carries the exam type Id 3 and the student code ST1
        // from the earlier answers.
        String request = standIn.requests().get(4);
        assertTrue(request, request.contains("\"ExamTypeId\":3") && request.contains("\"StudentId\":\"ST1\""));
        assertEquals("Asha", ((TextView) marks.findViewById(R.id.student_name_field)).getText().toString());
        assertEquals(2, ((ListView) marks.findViewById(R.id.list_view)).getAdapter().getCount());
        // Obtained marks add up as 80 + 70 = 150, shown as "150.0"; the percentage is 150 / (100 +
        // 100) × 100 = 75, shown as "75.0%".
        assertEquals("150.0", ((TextView) marks.findViewById(R.id.marks_obtained_field)).getText().toString());
        assertEquals("75.0%", ((TextView) marks.findViewById(R.id.total_percentage_field)).getText().toString());
    }

    @Test
    public void noExamsAsksForThemFirst() throws Exception {
        // An empty exam-type array makes the screen ask for exams to be created first.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[]\"}");
        open();
        assertEquals(getString(R.string.please_create_exams_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Reads the expected message from the application's string resources, so the assertion uses
     * the same text the screen shows.
     */
    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
