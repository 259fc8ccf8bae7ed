/*
 * Drives the school-admin class screens through AppDriver, with answers queued on the standIn
 * rule, then checks both the requests sent and what the screens show. openList queues the
 * class-name answer before it opens the list, so each test must queue its own answers before
 * calling the helper whose click sends that request. openCreateForm builds on openList to reach
 * the form. The tests cover a class being created, a form refused for an empty student count, and
 * a deleted row that leaves one of two rows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's classes, listed, one created and one deleted, as SaClassesView opens them. */
@RunWith(RobolectricTestRunner.class)
public class SchoolClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Queues two classes, ids 7 and 8, for GetClassNamesbycode before opening, because the list
     * requests them as it opens. The intent's OrganizationCode is what the create request is
     * expected to carry as OrganizationID.
     */
    private SaCreateClassesListView openList() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\"},{\"Id\":8,\"ClassName\":\"VIII\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Green Valley School");
        return AppDriver.open(SaCreateClassesListView.class, intent);
    }

    /**
     * Reads only the most recent alert dialog's message, so it must be called before any other
     * dialog opens.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Goes from the list to the create form through its button, then fills the name and count and
     * submits. AppDriver.follow returns the activity the click started, and the form is returned
     * so a test can check whether it closes.
     */
    private Activity openCreateForm(String name, String count) throws Exception {
        SaCreateClassesListView list = openList();
        AppDriver.click(list, R.id.create_class_btn_field);
        Activity form = AppDriver.follow();
        AppDriver.type(form, R.id.select_class_name_field, name);
        AppDriver.type(form, R.id.student_count_field, count);
        AppDriver.click(form, R.id.submit_btn_field);
        return form;
    }

    @Test
    public void aNewClassIsCreated() throws Exception {
        // The answer holds a STATUS/VALUE array as an escaped string under ClassSenapathiLResult.
        // It must be queued before openCreateForm, which submits the form.
        standIn.answer("ClassSenapathiL", "{\"ClassSenapathiLResult\":\"[{\\\"STATUS\\\":\\\"success\\\",\\\"VALUE\\\":\\\"Class created\\\"}]\"}");
        Activity form = openCreateForm("IX", "40");
        // The create request is the last one recorded, after the class-name request made when the
        // list opened.
        String post = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(post, post.contains("\"OrganizationID\":\"ORG1\"") && post.contains("\"ClassName\":\"IX\"") && post.contains("\"ClassCount\":\"40\""));
        assertEquals("Class created", alert());
        // The neutral button of the success alert is pressed and the looper settled before the
        // form is checked for finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aClassWithoutStudentCountIsNotSent() throws Exception {
        // No ClassSenapathiL answer is queued, because with an empty count the form must stop
        // before sending anything.
        Activity form = openCreateForm("IX", "");
        assertEquals("Student Count cannot be empty.", ((EditText) form.findViewById(R.id.student_count_field)).getError().toString());
        assertFalse(standIn.requests().toString().contains("ClassSenapathiL"));
    }

    @Test
    public void aClassIsDeleted() throws Exception {
        standIn.answerStatus("MClassDelete", "success", "deleted");
        SaCreateClassesListView list = openList();
        ListView rows = list.findViewById(R.id.class_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second row, class VIII with id 8, which is the CLASSID the delete
        // request must carry.
        rows.performItemClick(null, 1, 1);
        list.onResult("Delete"); // the option the edit-or-delete dialog hands back
        // The positive button confirms the delete, and settling lets the MClassDelete request and
        // its answer complete before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().toString().contains("\"CLASSID\":8,\"Mode\":0,\"Status\":1"));
        assertEquals("Class deleted successfully", alert());
        // The row count is checked only after the success alert is dismissed and the looper
        // settled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(1, rows.getAdapter().getCount());
    }
}
