/*
 * Tests deleting one subject from a class's exam, and the refusal shown when a school has no
 * exams. openClassAndExamChoice answers exam types and classes, opens the exams settings screen,
 * presses its delete-subjects button and returns the choice screen that follows. The delete test
 * then submits class 7 and exam type 3, lists the subjects and long-presses the first one.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin removing a subject from a class's exam, from SaMarksSelectionReportsView's exams settings. */
@RunWith(RobolectricTestRunner.class)
public class ExamSubjectsDeleteTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openClassAndExamChoice() throws Exception {
        // This reply is a JSON object whose Result field holds an escaped JSON array as a string,
        // a different shape from the answerStatus replies.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":3,\\\"ExamTypeName\\\":\\\"Unit 1\\\"}]\"}");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("ExamsList", new ArrayList<>())
                .putExtra("UniqueCode", "ADM1").putExtra("role_id", "3");
        Activity settings = AppDriver.open(SaExamInsertAndUpdateView.class, intent);
        AppDriver.click(settings, R.id.delete_exam_subjects_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void aSubjectIsRemovedFromTheExam() throws Exception {
        standIn.answer("SubMaxMarksEdit", "{\"SubMaxMarksEditResult\":\"[{\\\"Id\\\":11,\\\"SubjectName\\\":\\\"Maths\\\",\\\"TotalMarks\\\":50}]\"}");
        standIn.answer("ExamSubDeletion", "{\"ExamSubDeletionResult\":\"success\"}");
        AppDriver.click(openClassAndExamChoice(), R.id.submit_btn_field);
        Activity subjects = AppDriver.follow();
        // The third request sent must name the class and exam type that were offered, Id 7 and Id
        // 3.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"ClassId\":7") && request.contains("\"ExamTypeId\":3"));
        ListView list = subjects.findViewById(R.id.list_view);
        // populateItems makes the ListView build its rows so their text can be read.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(subjects).toString(), AppDriver.texts(subjects).contains("Maths"));

        // Calling the long-click listener directly with position 0 targets the only subject, Id
        // 11, and brings up a confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The delete request carries the subject's Id as SubIds.
        assertTrue(standIn.requests().get(3), standIn.requests().get(3).contains("\"SubIds\":11"));
        assertEquals(subjects.getString(R.string.exam_subject_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noExamsAsksForThemFirst() throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[]\"}");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        // The update-or-delete screen is opened directly with type Delete; an empty exam list
        // makes it alert straight away.
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UpdateOrDeleteMaxMarksType", "Delete");
        Activity choice = AppDriver.open(SaExamsMarksUpdateView.class, intent);
        assertEquals(choice.getString(R.string.please_create_exams_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
