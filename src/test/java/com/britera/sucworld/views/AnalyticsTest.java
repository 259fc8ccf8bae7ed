/*
 * Checks the three buttons of the school admin's analytics hub. Each test registers canned replies
 * for the class list, exam types and marks, opens SaAnalyticsView with the admin's extras, taps
 * one button and follows the screen it starts. The replies must be in place before the hub opens,
 * since the selection screen already shows the class and exam names on opening. The subject-wise
 * and student-wise tests then press submit and check the marks request and the screen that opens
 * next.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class's exam marks analysed by subject and by student, from the school admin's Analytics tile. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Two Maths marks under SubjectId 1. The marks reply carries this array as a quoted JSON
     * string inside GetExaminationMarksResult, not as nested JSON.
     */
    private static final String MARKS = "[{\"SubjectId\":1,\"SubjectName\":\"Maths\",\"StudentName\":\"Ravi\",\"MarksObtained\":78},"
            + "{\"SubjectId\":1,\"SubjectName\":\"Maths\",\"StudentName\":\"Meena\",\"MarksObtained\":91}]";

    private Activity openAnalyticsAndTap(int button) throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        // Exam types also arrive as a JSON string inside the result, hence the escaped quotes. Id
        // 2 is the ExamTypeId the submit is expected to send.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":2,\\\"ExamTypeName\\\":\\\"Quarterly\\\"}]\"}");
        standIn.answer("GetExaminationMarks", "{\"GetExaminationMarksResult\":" + org.json.JSONObject.quote(MARKS) + "}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity hub = AppDriver.open(SaAnalyticsView.class, intent);
        AppDriver.click(hub, button);
        // Returns whichever activity the tap started, and each test checks it by type.
        return AppDriver.follow();
    }

    @Test
    public void subjectWiseMarksOfAClassAndExamOpenTheSubjectChoice() throws Exception {
        Activity selection = openAnalyticsAndTap(R.id.subject_wise_btn_field);
        assertTrue(selection instanceof SaAnalyticsClassWiseView);
        AppDriver.click(selection, R.id.submit_btn_field);
        // The last recorded request is taken as the marks request, so submit must issue it after
        // every other call.
        String marksRequest = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(marksRequest, marksRequest.contains("\"ExamTypeId\":2") && marksRequest.contains("\"ClassId\":7"));
        assertTrue(AppDriver.follow() instanceof SaSelectSubjectWiseView);
    }

    @Test
    public void aStudentsMarksAreShownAgainstTheClass() throws Exception {
        Activity selection = openAnalyticsAndTap(R.id.student_wise_btn_field);
        assertTrue(selection instanceof SaAnalyticsStudentsWiseView);
        AppDriver.click(selection, R.id.submit_btn_field);
        Activity display = AppDriver.follow();
        assertTrue(display instanceof SaAnalyticsStudentsWiseDisplayView);
        String texts = AppDriver.texts(display).toString();
        assertTrue(texts, texts.contains("Maths") && texts.contains("Marks"));
    }

    @Test
    public void classWiseOpensTheClassAndExamChoice() throws Exception {
        Activity selection = openAnalyticsAndTap(R.id.class_wise_btn_field);
        assertTrue(selection instanceof SaAnalyticsClassWiseView);
        assertTrue(AppDriver.texts(selection).toString(), AppDriver.texts(selection).containsAll(java.util.Arrays.asList("VII", "Quarterly")));
    }
}
