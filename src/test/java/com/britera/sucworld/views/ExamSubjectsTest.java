/*
 * Tests the form that adds subjects, maximum marks and a date range to an exam for a class. It
 * opens with one exam type passed as an extra and answers for the staff's classes and the school's
 * subjects. A submit without a from date is refused. Once both dates and one subject row with 100
 * marks are filled, the newest request must carry the exam, class, subject and marks, and a
 * success alert follows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An exam's subjects, maximum marks and dates set for a class, as SaExamInsertAndUpdateView opens the form. */
@RunWith(RobolectricTestRunner.class)
public class ExamSubjectsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks the date field to open its picker, then calls the picker's date-set callback
     * directly; month 2 is zero-based, so in Calendar terms it is March.
     */
    private static void pickDate(Activity screen, int id, int day) {
        AppDriver.click(screen, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2030, 2, day);
    }

    @Test
    public void theExamsSubjectsAreCreatedOnlyWithDates() throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":8,\"ClassId\":8,\"ClassName\":\"VIII A\",\"StaffId\":\"T1\"}]");
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":2,\"SubjectName\":\"Science\"}]");
        standIn.answer("ExamSubjectDalmoren", "{\"ExamSubjectDalmorenResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"\\\"}]\"}");
        // The exam list extra is parsed from JSON into ExamType objects, so the form receives
        // model instances as it would from its caller.
        ExamType[] exams = new Gson().fromJson("[{\"Id\":3,\"ExamTypeName\":\"Quarterly\"}]", ExamType[].class);
        Activity form = AppDriver.open(SaSelectExamSubjectView.class, new Intent().putExtra("OrganizationCode", "ORG1")
                .putExtra("ExamsList", new ArrayList<>(Arrays.asList(exams))).putExtra("role_id", "3").putExtra("UniqueCode", "U1"));

        AppDriver.click(form, R.id.submit_btn_field);
        assertEquals("From Date Cannot be Empty", alert());
        pickDate(form, R.id.from_date_layout_field, 10);
        pickDate(form, R.id.to_date_layout_field, 20);
        AppDriver.click(form, R.id.add_new_subject_layout_field);
        LinearLayout rows = form.findViewById(R.id.add_more_subjects_layout_field);
        ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.select_exam_marks_field)).setText("100");
        AppDriver.click(form, R.id.submit_btn_field);

        String request = standIn.requests().get(standIn.requests().size() - 1);
        // TotalMarks is sent as the string "100", while the ids are sent as numbers.
        assertTrue(request, request.contains("\"ExamTypeId\":3") && request.contains("\"ClassId\":8")
                && request.contains("\"SubjectId\":2") && request.contains("\"TotalMarks\":\"100\""));
        assertEquals("Exams Created Successfully", alert());
    }
}
