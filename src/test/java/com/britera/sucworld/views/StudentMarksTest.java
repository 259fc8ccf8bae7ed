/*
 * Opens the exam choice for a student, submits the one exam offered and checks the marks screen
 * that follows, including the totals it computes. The shared open helper answers the exam list,
 * checks the first request and presses submit. Each test therefore sets the marks answer before
 * calling it, and that answer decides whether the marks screen or the error alert follows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** A student's marks in one exam, as SaStudentsListScreenView opens SaMarksExamSelectionView. */
@RunWith(RobolectricTestRunner.class)
public class StudentMarksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMarksExamSelectionView open() throws Exception {
        standIn.answer("GetExamTypeBySTDID", "{\"GetExamTypeBySTDIDResult\":\"[{\\\"ExaminationName\\\":\\\"Unit 1\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("StudentName", "Asha");
        intent.putExtra("StudentID", "S77");
        intent.putExtra("ClassName", "VII");
        intent.putExtra("ClassID", "7");
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("StudentUniqueCode", "U77");
        SaMarksExamSelectionView screen = AppDriver.open(SaMarksExamSelectionView.class, intent);
        // The exam list is fetched with the StudentUniqueCode U77, while the marks request made
        // later carries the StudentID S77 as SUCID.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("GET /GetExamTypeBySTDID/U77"));
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenExamsMarksAreTotalled() throws Exception {
        standIn.answer("GetMarksbySUCIDExamname", "{\"GetMarksbySUCIDExamnameResult\":\"[{\\\"Subjects\\\":\\\"Maths\\\","
                + "\\\"MarksObtained\\\":45,\\\"TotalMarks\\\":50},{\\\"Subjects\\\":\\\"Science\\\",\\\"MarksObtained\\\":30,\\\"TotalMarks\\\":50}]\"}");
        open();
        // Request 1 is the marks lookup made on submit, carrying the exam chosen from the list.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"SUCID\":\"S77\"") && request.contains("\"ExamniationName\":\"Unit 1\""));

        Activity marks = AppDriver.follow();
        assertEquals("Unit 1", text(marks, R.id.examinations_field));
        // Totals are summed over the subjects: marks 45 + 30 = 75 out of 50 + 50 = 100, so the
        // percentage is 75 / 100, shown with two decimals as 75.00%.
        assertEquals("100", text(marks, R.id.total_marks_field));
        assertEquals("75", text(marks, R.id.marks_obtained_field));
        assertEquals("75.00%", text(marks, R.id.percentage_field));
        assertTrue(AppDriver.texts(marks).contains("Maths"));
    }

    @Test
    public void halfMarksAreKeptInTheTotal() throws Exception {
        standIn.answer("GetMarksbySUCIDExamname", "{\"GetMarksbySUCIDExamnameResult\":\"[{\\\"Subjects\\\":\\\"Maths\\\","
                + "\\\"MarksObtained\\\":44.5,\\\"TotalMarks\\\":50},{\\\"Subjects\\\":\\\"Science\\\",\\\"MarksObtained\\\":30,\\\"TotalMarks\\\":50}]\"}");
        open();

        Activity marks = AppDriver.follow();
        // A half mark is kept in the sum: 44.5 + 30 = 74.5 of 100, shown as 74.5 and as 74.50%.
        assertEquals("74.5", text(marks, R.id.marks_obtained_field));
        assertEquals("74.50%", text(marks, R.id.percentage_field));
    }

    @Test
    public void noMarksIsReported() throws Exception {
        // An empty result string for the marks ends in the generic web service alert instead of
        // the marks screen.
        standIn.answer("GetMarksbySUCIDExamname", "{\"GetMarksbySUCIDExamnameResult\":\"\"}");
        open();
        assertEquals("Webservice error found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
