/*
 * Tests of the exam-type and subject create forms, each reached by the create button on its list
 * screen. They check the body each form posts, the alerts for a new or existing exam type, and
 * that dismissing the success alert ends the form with RESULT_OK.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding exam types and subjects from their lists (SaCreateExamsListView, SaCreateSubjectsListView). */
@RunWith(RobolectricTestRunner.class)
public class CreateExamsAndSubjectsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Reads the message of the most recent alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Gives the exam list one existing type, Final with Id 2, then opens the list for ORG1, goes
     * to the create form, types the name and submits; the form is returned so its result can be
     * checked.
     */
    private Activity openExamForm(String name) throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":2,\\\"ExamTypeName\\\":\\\"Final\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        Activity list = AppDriver.open(SaCreateExamsListView.class, intent);
        AppDriver.click(list, R.id.create_exams_btn_field);
        Activity form = AppDriver.follow();
        AppDriver.type(form, R.id.exam_name_field, name);
        AppDriver.click(form, R.id.submit_btn_field);
        return form;
    }

    @Test
    public void aNewExamTypeIsCreatedAndReturned() throws Exception {
        // The create call answers success with an empty VALUE.
        standIn.answer("ExamTypeSenapathi", "{\"ExamTypeSenapathiResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"\\\"}]\"}");
        Activity form = openExamForm("Quarterly");
        // The post is the last request, because the list load came before it.
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // The OrganizationCode extra is sent as OrganisationId, next to the typed name.
        assertTrue(post, post.contains("\"OrganisationId\":\"ORG1\",\"ExamTypeName\":\"Quarterly\""));
        assertEquals("Exams Created Successfully", alert());
        // Pressing the neutral button of the success alert is what ends the form; it is followed
        // by a settle so the result is in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void anExistingExamTypeIsNamed() throws Exception {
        // VALUE 2 matches the Id of the Final type in the list answer.
        standIn.answer("ExamTypeSenapathi", "{\"ExamTypeSenapathiResult\":\"[{\\\"STATUS\\\":\\\"exist\\\",\\\"VALUE\\\":\\\"2\\\"}]\"}");
        openExamForm("Final");
        // The typed name and the existing type's name are both Final here, so the test does not
        // tell which one the message uses.
        assertEquals("Final already exists", alert());
    }

    @Test
    public void aNewSubjectIsCreated() throws Exception {
        // The subject list is answered through answerStatus, while the exam list above uses a raw
        // Result string.
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":3,\"SubjectName\":\"Maths\"}]");
        standIn.answer("SubjectSenapathi", "{\"SubjectSenapathiResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        Activity list = AppDriver.open(SaCreateSubjectsListView.class, intent);
        AppDriver.click(list, R.id.create_subjects_btn_field);
        Activity form = AppDriver.follow();
        ((EditText) form.findViewById(R.id.subject_name_field)).setText("Science");
        AppDriver.click(form, R.id.submit_btn_field);
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // The subject post has the same shape as the exam post, with SubjectName in place of
        // ExamTypeName.
        assertTrue(post, post.contains("\"OrganisationId\":\"ORG1\",\"SubjectName\":\"Science\""));
        // With no message checked, the neutral button of the latest alert closes the form, as in
        // the exam test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
