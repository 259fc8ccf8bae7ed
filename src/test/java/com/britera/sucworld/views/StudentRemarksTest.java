package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A remark or a review written for one student of a class, as the school admin menu opens
 * SaRemarksSelectionView and SaReviewsSelectionView, and a student's remarks read back.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentRemarksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    /**
     * Returns the text of the most recent alert dialog, where the success and empty-list messages
     * appear.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks the class, presses the add button, taps the student and fills in the form. */
    private Activity writeFor(Class<? extends Activity> selection, int addButton, int descField) throws Exception {
        // ClassId 7 from this mapping must reach both the student lookup and the insert; the
        // insert sends it as the string "7".
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}]");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        Activity screen = AppDriver.open(selection, intent);
        AppDriver.click(screen, addButton);
        // The pattern accepts ClassId 7 with or without quotes in the request made after the add
        // button.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).matches(".*\"ClassId\":\"?7.*"));

        Activity students = AppDriver.follow();
        ListView list = students.findViewById(R.id.students_list_view);
        // Tapping row 0 picks Asha, whose StudentCode ST1 becomes SCODE in the insert.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity form = AppDriver.follow();
        AppDriver.type(form, descField, "Neat handwriting");
        AppDriver.type(form, R.id.reviewed_by_name_field, "Mrs Rao");
        // The signature pad hands back the drawn signature (a review needs one).
        ((com.britera.sucworld.callbacks.LoadListener) form).onResult(new byte[]{1, 2, 3});
        AppDriver.click(form, R.id.submit_btn_field);
        String request = standIn.requests().get(2);
        // SCODE comes from the tapped student, CLASSID from the mapping and OCODE from the
        // OrganizationCode extra; UniqueCode and role_id are passed in but not checked.
        assertTrue(request, request.contains("\"SCODE\":\"ST1\"") && request.contains("\"CLASSID\":\"7\"")
                && request.contains("\"DESCRIPTION\":\"Neat handwriting\"") && request.contains("\"OCODE\":\"ORG1\""));
        return form;
    }

    @Test
    public void aRemarkIsWrittenForAStudent() throws Exception {
        writeFor(SaRemarksSelectionView.class, R.id.add_remarks_btn_field, R.id.add_remarks_desc_field);
        // TID 1800 marks a remark; the review test below expects 1801 on the same insert.
        assertTrue(standIn.requests().get(2).contains("\"TID\":\"1800\""));
        assertEquals("Remark added successfully", alert());
    }

    @Test
    public void aReviewIsWrittenForAStudent() throws Exception {
        writeFor(SaReviewsSelectionView.class, R.id.add_reviews_btn_field, R.id.reviews_desc_field);
        assertTrue(standIn.requests().get(2).contains("\"TID\":\"1801\""));
    }

    @Test
    public void aStudentsRemarksAreListed() throws Exception {
        standIn.answer("GetTopicPosted", "{\"GetTopicPostedResult\":\"[{\\\"SNO\\\":41,\\\"DESCRIPTION\\\":\\\"Neat handwriting\\\","
                + "\\\"SENDER\\\":\\\"Mrs Rao\\\",\\\"PDATE\\\":\\\"/Date(1600000000000)/\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("StudentName", "Asha");
        intent.putExtra("ClassName", "VII");
        intent.putExtra("StudentUniqueCode", "ST1");
        intent.putExtra("OrganizationID", "ORG1");
        Activity remarks = AppDriver.open(SaRemarksListSelectionView.class, intent);
        // The list request puts the student code, TID 1800 and the Student kind together in one
        // semicolon-separated path segment.
        assertTrue(standIn.requests().get(0).contains("/GetTopicPosted/ST1;1800;Student"));
        // The one posted entry gives one row; its PDATE uses the /Date(milliseconds)/ form.
        assertEquals(1, ((ListView) remarks.findViewById(R.id.students_list_view)).getAdapter().getCount());
    }

    @Test
    public void noClassesIsTold() throws Exception {
        // A fail status with an empty body ends in the no_classes_found alert as soon as the
        // screen opens.
        standIn.answerStatus("StaffClassMapping", "fail", "");
        Activity screen = AppDriver.open(SaRemarksSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        assertEquals(screen.getString(R.string.no_classes_found), alert());
    }
}
