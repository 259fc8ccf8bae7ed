/*
 * Drives the school admin's curriculum form through its create, validation and failure paths.
 * openForm registers answers for the class, subject and teacher lookups, opens the tracker with
 * the admin's extras and follows its create button to the form. Each test then fills or skips
 * fields and checks the recorded requests and the latest alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Planning a class's curriculum for a subject and teacher, from the school admin's Curriculum Tracker tile. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumTrackerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Answers must be registered before the tracker opens, because the class and subject lists it
     * posts come from these payloads: the Id values 7 and 3 reappear later as ClassId and
     * SubjectId in the submitted plan.
     */
    private Activity openForm() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":3,\"SubjectName\":\"Maths\"}]");
        // GetTeachersList is answered without a status wrapper: its result field holds a JSON
        // array encoded as a string, so the inner quotes are escaped twice.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[{\\\"Name\\\":\\\"Ravi\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity tracker = AppDriver.open(SaCurriculumTrackerView.class, intent);
        // The create button starts a new activity; follow returns that started screen rather than
        // the tracker.
        AppDriver.click(tracker, R.id.create_curriculum_btn_field);
        return AppDriver.follow();
    }

    /**
     * Opens the date picker behind the given layout and accepts it with its preselected date, then
     * settles so the chosen date reaches the form before the next step.
     */
    private static void pickDate(Activity form, int layout) {
        AppDriver.click(form, layout);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void aCurriculumPlanIsCreated() throws Exception {
        standIn.answerStatus("SyllabusTracker", "success", "created");
        Activity form = openForm();
        assertTrue(form instanceof SaCreateCurriculumTrackerView);
        // The teacher list is requested with the OrganizationCode extra ORG1 in the path, not the
        // OrganizationID or UniqueCode extras.
        assertTrue(standIn.requests().toString().contains("GetTeachersList/ORG1"));
        pickDate(form, R.id.start_date_layout_field);
        pickDate(form, R.id.end_date_layout_field);
        AppDriver.type(form, R.id.no_of_teaching_days_field, "20");
        AppDriver.type(form, R.id.no_of_periods_field, "30");
        AppDriver.type(form, R.id.curriculum_field, "Algebra");
        AppDriver.click(form, R.id.submit_btn_field);
        // The submit is the most recent request, so it is read from the end of the list instead of
        // a fixed index.
        String post = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(post, post.contains("\"SyllabusTracker\"") && post.contains("\"ClassId\":7") && post.contains("\"SubjectId\":3")
                && post.contains("\"Syllabus\":\"Algebra\"") && post.contains("\"NoTeachingDays\":\"20\""));
        assertEquals("Curriculum created Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPlanWithoutStartDateIsNotSent() throws Exception {
        Activity form = openForm();
        AppDriver.click(form, R.id.submit_btn_field);
        assertEquals("Start Date cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Validation stops the submit before any request is made, so no SyllabusTracker request
        // appears among those recorded.
        assertFalse(standIn.requests().toString().contains("SyllabusTracker"));
    }

    @Test
    public void aFailedSubmitKeepsTheEnteredPlan() throws Exception {
        // No SyllabusTracker answer is registered here, so the filled-in submit ends in the retry
        // alert.
        Activity form = openForm();
        pickDate(form, R.id.start_date_layout_field);
        pickDate(form, R.id.end_date_layout_field);
        AppDriver.type(form, R.id.no_of_teaching_days_field, "20");
        AppDriver.type(form, R.id.no_of_periods_field, "30");
        AppDriver.type(form, R.id.curriculum_field, "Algebra");
        AppDriver.click(form, R.id.submit_btn_field);
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Dismissing the failure alert leaves the form open with its entries, unlike a successful
        // create.
        assertFalse(form.isFinishing());
    }
}
