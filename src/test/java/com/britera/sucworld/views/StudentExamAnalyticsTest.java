package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One student's marks in a chosen exam, as SaStudentsListScreenView opens the exam choice for the tapped student. */
@RunWith(RobolectricTestRunner.class)
public class StudentExamAnalyticsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both student codes are ST1 here, so these checks cannot tell which extra feeds the requests;
     * only the organization ID differs between the tests.
     */
    private Activity openAndSubmit(String organizationId) {
        Intent intent = new Intent();
        intent.putExtra("StudentUniqueCode", "ST1");
        intent.putExtra("StudentName", "Ravi");
        intent.putExtra("ClassName", "VII");
        intent.putExtra("StudentID", "ST1");
        intent.putExtra("OrganizationID", organizationId);
        Activity choice = AppDriver.open(SaAnalyticsExamSelectionView.class, intent);
        AppDriver.click(choice, R.id.submit_btn_field);
        return choice;
    }

    @Test
    public void theStudentsMarksInTheExamAreShown() throws Exception {
        // The result field holds a JSON array inside a string, so its quotes are escaped twice in
        // Java; Quarterly is the only exam offered, so submit picks it.
        standIn.answer("GetExamTypeBySTDID", "{\"GetExamTypeBySTDIDResult\":\"[{\\\"ExaminationName\\\":\\\"Quarterly\\\"}]\"}");
        standIn.answer("GetMarksbySUCIDExamname", "{\"GetMarksbySUCIDExamnameResult\":\"[{\\\"Subjects\\\":\\\"Maths\\\",\\\"MarksObtained\\\":\\\"78\\\",\\\"TotalMarks\\\":\\\"100\\\"}]\"}");
        Activity choice = openAndSubmit("ORG1");
        assertTrue(standIn.requests().get(0).contains("GetExamTypeBySTDID/ST1"));
        assertTrue(standIn.requests().get(1).contains("{\"Marks\":[{\"SUCID\":\"ST1\",\"ExamniationName\":\"Quarterly\"}]}"));
        Intent marks = shadowOf(choice).getNextStartedActivity();
        assertEquals(SaMarksDisplayView.class.getName(), marks.getComponent().getClassName());
        // The one subject row in the marks answer gives a StudentMarks list of size one, handed on
        // as a serializable extra together with the exam name.
        assertEquals(1, ((List<?>) marks.getSerializableExtra("StudentMarks")).size());
        assertEquals("Quarterly", marks.getStringExtra("ExamType"));
    }

    @Test
    public void theAssessmentSchoolWithoutMarksGetsTheAnalyticsDisplay() throws Exception {
        // With organization 304363 and empty answers from both services, submit still leads to the
        // analytics display, whose subject-wise button opens the next screen.
        standIn.answer("GetExamTypeBySTDID", "{\"GetExamTypeBySTDIDResult\":\"\"}");
        standIn.answer("GetMarksbySUCIDExamname", "{\"GetMarksbySUCIDExamnameResult\":\"\"}");
        openAndSubmit("304363");
        Activity display = AppDriver.follow();
        assertTrue(display instanceof SaAnalyticsDisplayView);
        AppDriver.click(display, R.id.subject_wise_btn_field);
        assertTrue(AppDriver.follow() instanceof SaAnalyticsDisplaySubjectWiseView);
    }
}
