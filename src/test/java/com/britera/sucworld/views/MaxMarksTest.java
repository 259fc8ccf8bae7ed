/*
 * Tests editing each subject's maximum marks for one class's exam. open(marks) registers the
 * subject-list answer and launches with class and exam objects; request 0 is that fetch. The first
 * test edits the first row through its dialog and presses update. The update request joins every
 * subject's id and max marks into comma lists, in list order. The second test gives an empty list
 * and expects the no-marks alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Changing an exam's maximum marks per subject, as SaExamsMarksUpdateView opens SaMarksChangeMaxMarksView. */
@RunWith(RobolectricTestRunner.class)
public class MaxMarksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMarksChangeMaxMarksView open(String marks) throws Exception {
        // JSONObject.quote escapes the array text so the result field holds the array as a JSON
        // string, the same shape as the other services' answers here.
        standIn.answer("SubMaxMarksEdit", "{\"SubMaxMarksEditResult\":" + org.json.JSONObject.quote(marks) + "}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("SelectedClass", new Gson().fromJson("{\"Id\":7,\"ClassName\":\"VII\"}", ClassDetails.class));
        intent.putExtra("SelectedExam", new Gson().fromJson("{\"Id\":3,\"ExamTypeName\":\"Unit 1\"}", ExamType.class));
        return AppDriver.open(SaMarksChangeMaxMarksView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aSubjectsMaxMarksAreChangedAndSent() throws Exception {
        standIn.answer("MaxMarksUpdate", "{\"MaxMarksUpdateResult\":\"success\"}");
        // Two subjects at 50 each; editing only the first to 80 should give TotalMarks 80,50.
        SaMarksChangeMaxMarksView screen = open("[{\"Id\":11,\"SubjectName\":\"Maths\",\"TotalMarks\":50},"
                + "{\"Id\":12,\"SubjectName\":\"Science\",\"TotalMarks\":50}]");
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"OrganisationId\":\"ORG1\"") && request.contains("\"ClassId\":7") && request.contains("\"ExamTypeId\":3"));

        ListView list = screen.findViewById(R.id.list_view);
        // Tapping a row's max marks field opens the edit dialog, which is then fetched as the
        // latest dialog.
        list.getChildAt(0).findViewById(R.id.max_marks_text_field).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.update_marks_field)).setText("80");
        // OK stores 80 for the first row only, while update sends every row.
        edit.findViewById(R.id.ok_btn_field).performClick();
        AppDriver.click(screen, R.id.update_btn_field);

        request = standIn.requests().get(1);
        // SubIds 11,12 and TotalMarks 80,50 pair up by position, so ids and marks must stay in the
        // same order.
        assertTrue(request, request.contains("\"SubIds\":\"11,12\"") && request.contains("\"TotalMarks\":\"80,50\""));
        assertEquals("Max marks updated successfully", alert());
    }

    @Test
    public void anExamWithoutSubjectsIsReported() throws Exception {
        open("[]");
        assertEquals("No marks available", alert());
    }
}
