/*
 * Robolectric tests of the teacher particulars form, which is reached from the school strength
 * screen. Both tests start through open(). It serves an empty GetWMS answer, opens the strength
 * screen for one school as editable, follows the teacher particulars button and types three
 * sections. One test ticks English, fills the six staff counts and checks the POST /WMS body and
 * the success alert; the other submits with no medium ticked and checks that nothing is posted.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master entering the sections, mediums and staff of the school. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTeachersTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * recorded requests and its own canned answers.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sanctioned and working counts for teaching, non-teaching and Vidya volunteer staff, in the
     * order in which the test types 1 to 6 into them.
     */
    private static final int[] STAFF = {ViewIds.noOfTeachingSanctionedField, ViewIds.noOfTeachingWorkingField,
            ViewIds.noOfNonTeachingSanctionedField, ViewIds.noOfNonTeachingWorkingField,
            ViewIds.noOfVidyaVolunteersSanctionedField, ViewIds.noOfVidyaVolunteersWorkingField};

    /** The works screen's "school particulars" button, then "teacher particulars". */
    private Activity open() throws Exception {
        // The form's opening load asks GetWMS, and the empty list is its answer; that call becomes
        // request 0 in both tests.
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        TSchoolStrengthParticularsView strength = AppDriver.open(TSchoolStrengthParticularsView.class, intent);
        AppDriver.click(strength, ViewIds.teacherParticularsBtnField);
        // follow() returns the activity the button started, which here is the teacher particulars
        // form.
        Activity form = AppDriver.follow();
        AppDriver.type(form, ViewIds.noOfSectionsField, "3");
        return form;
    }

    @Test
    public void theStaffCountsAreSent() throws Exception {
        // Registered before open() so that the answer is already in place when submit posts to
        // WMS.
        standIn.answerStatus("WMS", "success", "Saved");
        Activity form = open();
        assertTrue(AppDriver.texts(form).containsAll(java.util.Arrays.asList("English medium", "Telugu medium", "Urdu medium")));
        AppDriver.click(form, ViewIds.englishMediumSelectionField);
        // Field i gets i + 1, so the last field, Vidya volunteers working, holds "6" as the
        // request check below expects.
        for (int i = 0; i < STAFF.length; i++) {
            AppDriver.type(form, STAFF[i], String.valueOf(i + 1));
        }
        AppDriver.click(form, ViewIds.submitBtnField);

        // Index 1 is used because index 0 is the GetWMS load made inside open().
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"SchoolTeacherParticulars\"")
                && request.contains("\"NoOfSections\":\"3\"") && request.contains("\"English\":true")
                && request.contains("\"Telugu\":false") && request.contains("\"VidyaVolunteersWorking\":\"6\""));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMediumMustBeTicked() throws Exception {
        Activity form = open();
        AppDriver.click(form, ViewIds.submitBtnField);

        assertEquals("Please select an item in this list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the GetWMS load was recorded, so the missing medium stopped the form before any WMS
        // post.
        assertEquals(1, standIn.requests().size());
    }
}
