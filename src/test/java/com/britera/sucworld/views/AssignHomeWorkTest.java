/*
 * Opens the homework form for a whole class with the subject, class and insert replies ready,
 * types a description and submits. One test checks the posted topic and the screen after success;
 * the other checks that a blank description is refused.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Homework for a whole class in one subject, as SaHomeWorkView opens the form. */
@RunWith(RobolectricTestRunner.class)
public class AssignHomeWorkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The first subject and class in these replies end up in the post without being picked. The
     * form is returned so tests can inspect its views.
     */
    private SaAssignHomeWorkView openAndSubmit(String homework) throws Exception {
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":3,\"SubjectName\":\"Maths\"}]");
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("IndividualStudentSelected", false);
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationName", "Green Valley School");
        intent.putExtra("role_id", "3");
        SaAssignHomeWorkView form = AppDriver.open(SaAssignHomeWorkView.class, intent);
        AppDriver.type(form, R.id.description_edit_field, homework);
        AppDriver.click(form, R.id.submit_btn_field);
        return form;
    }

    @Test
    public void homeworkIsPostedForTheChosenClassAndSubject() throws Exception {
        SaAssignHomeWorkView form = openAndSubmit("Exercise 4.2");
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // The post carries the subject's name, not its id 3, in Status, the typed text in
        // DESCRIPTION, and the class id as a number.
        assertTrue(post, post.contains("\"TopicsM\"") && post.contains("\"TID\":\"800\"") && post.contains("\"Status\":\"Maths\"")
                && post.contains("\"DESCRIPTION\":\"Exercise 4.2\"") && post.contains("\"CLASSID\":7"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.send_notification_layout_field).getVisibility());
        // After a successful post the notification choices appear and submit is disabled.
        assertFalse(form.findViewById(R.id.submit_btn_field).isEnabled());
    }

    @Test
    public void emptyHomeworkIsNotPosted() throws Exception {
        // Two spaces count as empty: the field gets an error, nothing is posted and the SMS layout
        // stays hidden.
        SaAssignHomeWorkView form = openAndSubmit("  ");
        assertEquals("Homework cannot be empty", ((EditText) form.findViewById(R.id.description_edit_field)).getError().toString());
        assertFalse(standIn.requests().toString().contains("TopicsM"));
        assertFalse(form.findViewById(R.id.sms_layout_field).isShown());
    }
}
