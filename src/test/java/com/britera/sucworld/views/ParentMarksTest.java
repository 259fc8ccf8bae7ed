/*
 * Opens the marks screen with ParentLogin's extras. Its first request must carry the organisation
 * code, and tapping submit with the answered exam list starts the marks details screen. The
 * started intent must hold the chosen ExamType and a StudentInfo2 for student S1. When the exam
 * result is an empty string, the alert must say examinations are not yet updated. When the screen
 * is opened with only a role id, the alert must say no information is available.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent opening their child's marks in a chosen exam. */
@RunWith(RobolectricTestRunner.class)
public class ParentMarksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChildsMarksOpenForTheChosenExam() throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":2,\\\"ExamTypeName\\\":\\\"Unit Test\\\"}]\"}");
        Activity screen = AppDriver.open(PsMarksReportsView.class, ParentLogin.intent());
        // OrganisationId must be ORG1, the organisation code found in both the extras and the
        // cached login, not the OrganizationID extra, which holds S1.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OrganisationId\":\"ORG1\""));
        AppDriver.click(screen, R.id.submit_btn_field);
        // getNextStartedActivity only reads the recorded intent, so the details screen itself
        // never runs in this test.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaMarksDetailsTwoView.class.getName(), next.getComponent().getClassName());
        assertEquals("Unit Test", ((ExamType) next.getSerializableExtra("SelectedExam")).getExamTypeName());
        // The student in the intent is built by the marks screen, and its code must be the login's
        // S1.
        assertEquals("S1", ((StudentInfo2) next.getSerializableExtra("SelectedStudent")).getStudentCode());
    }

    @Test
    public void noExamsSaySo() throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"\"}");
        Activity screen = AppDriver.open(PsMarksReportsView.class, ParentLogin.intent());
        assertEquals(screen.getString(R.string.examinations_details_not_yet_updated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void openedWithoutALoginSaysNoInformation() throws Exception {
        Activity screen = AppDriver.open(PsMarksReportsView.class, new Intent().putExtra("role_id", "4"));
        assertEquals(screen.getString(R.string.no_information_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
