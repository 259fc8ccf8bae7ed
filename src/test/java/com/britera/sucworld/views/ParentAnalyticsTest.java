/*
 * Opens the analytics screen with the parent login intent. The screen fetches classes, then exam
 * types, then marks for the first exam type, and submit hands a SubjectMarks row to the
 * student-wise display. The second test gives an empty exam-type result, which must lead to a
 * dialog asking for exams to be created.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent comparing their child's marks in an exam with the class's. */
@RunWith(RobolectricTestRunner.class)
public class ParentAnalyticsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChildsMarksOpenForTheFirstExam() throws Exception {
        // One class (7) and one exam type (2) are returned. The marks reply has two rows: Ravi's
        // has no SubjectName, and Asha's is for Maths.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":2,\\\"ExamTypeName\\\":\\\"Unit Test\\\"}]\"}");
        standIn.answer("GetExaminationMarks", "{\"GetExaminationMarksResult\":\"[{\\\"StudentName\\\":\\\"Ravi\\\",\\\"MarksObtained\\\":40},"
                + "{\\\"StudentName\\\":\\\"Asha\\\",\\\"SubjectName\\\":\\\"Maths\\\",\\\"MarksObtained\\\":90}]\"}");
        Activity screen = AppDriver.open(PsAnalyticsView.class, ParentLogin.intent());
        // Settling ensures the marks request, the third one sent, has gone out before it is read.
        AppDriver.settle();
        // Backslashes are stripped because the body carries JSON as an escaped string, and the
        // contains checks need plain quotes.
        String marksRequest = standIn.requests().get(2).replace("\\", "");
        // ExamTypeId 2 and ClassId 7 are copied from the first two replies. ORG1 is not set
        // anywhere in this test, so it has to come from ParentLogin.intent().
        assertTrue(marksRequest, marksRequest.contains("\"ExamTypeId\":2") && marksRequest.contains("\"ClassId\":7") && marksRequest.contains("\"OrganisationId\":\"ORG1\""));
        AppDriver.click(screen, R.id.submit_btn_field);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaAnalyticsStudentsWiseDisplayView.class.getName(), next.getComponent().getClassName());
        // The row handed on is Asha's Maths row, the second in the reply, not the first.
        assertEquals("Maths", ((SubjectMarks) next.getSerializableExtra("SelectedStudent")).getSubjectName());
    }

    @Test
    public void noExamsAsksToCreateThemFirst() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[]");
        // The result here is an empty string rather than an empty array.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"\"}");
        Activity screen = AppDriver.open(PsAnalyticsView.class, ParentLogin.intent());
        assertEquals(screen.getString(R.string.please_create_exams_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
