/*
 * Exercises the school admin's parent-details flow across three screens. A class is chosen on
 * SaParentsDetailsView, its students are listed on the screen that follows, and one student's
 * parent details are opened. The class-list tests open SaParentDetailsOneView directly with an
 * organization code and class id. That screen loads the blocking list and the class's students
 * before anything else. The asserted request indexes depend on this load order.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.CompoundButton;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's students, one opened for its parent details, as the school admin menu opens SaParentsDetailsView. */
@RunWith(RobolectricTestRunner.class)
public class ParentsDirectoryTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Settles queued work before each test, so the request indexes asserted count only what
        // this test's screens send.
        AppDriver.settle();
    }

    @Test
    public void aClassesStudentIsOpenedForItsParentDetails() throws Exception {
        // Replies for the services the flow calls: the staff's class mapping, the permission
        // check, the blocking list and the class's students.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("SchoolPermissionCheck", "success", "[{\"Flag\":true}]");
        standIn.answerStatus("StudentBlocking", "success", "[]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "U1");
        intent.putExtra("role_id", "3");
        SaParentsDetailsView classes = AppDriver.open(SaParentsDetailsView.class, intent);
        // Request 1 is the permission check, after the class mapping at index 0.
        assertTrue(standIn.requests().get(1).contains("/SchoolPermissionCheck/ORG1"));
        // The stored permission is shown, not sent back.
        assertTrue(((CompoundButton) classes.findViewById(R.id.edit_permission_switch_field)).isChecked());
        // Two requests at this point mean that opening the screen made no further call.
        assertEquals(2, standIn.requests().size());

        AppDriver.click(classes, R.id.submit_btn_field);
        Activity students = AppDriver.follow();
        // Index 3 is the students lookup: it follows the two opening requests and one more sent by
        // the students screen.
        String request = standIn.requests().get(3);
        assertTrue(request, request.contains("\"SCHOOLCode\":\"ORG1\"") && request.contains("\"ClassId\":7"));
        RecyclerView list = students.findViewById(R.id.students_list_view);
        // The first row's name view is the click target that starts the details screen.
        list.getChildAt(0).findViewById(ViewIds.student_name_field).performClick();
        Intent details = shadowOf(students).getNextStartedActivity();
        assertEquals(SaParentDetailsInformationView.class.getName(), details.getComponent().getClassName());
        // The chosen student travels as a serializable StudentInfo2 extra, so its code is read
        // back from the started intent.
        assertEquals("ST1", ((StudentInfo2) details.getSerializableExtra("SelectedStudent")).getStudentCode());
        assertFalse(standIn.requests().toString().contains("PhotoPermission"));
    }

    /** A student with no name in the class is passed over when the class is searched. */
    @Test
    public void theClassIsSearchedPastAStudentWithNoName() throws Exception {
        standIn.answerStatus("StudentBlocking", "success", "[]");
        // The second student has an initial but no StudentName, so the filter has to cope with a
        // missing name.
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"},{\"SNO\":2,\"StudentInitial\":\"K\",\"StudentCode\":\"ST2\"}]");
        Activity students = AppDriver.open(SaParentDetailsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("SelectedClassDetails", 7));
        ((SearchView) students.findViewById(R.id.search_view)).setQuery("as", false);
        // Waits half a second so that any delayed filtering of the query has finished before
        // counting.
        AppDriver.wait(Duration.ofMillis(500));
        // One item remains: only the first name contains the query, and the nameless student is
        // left out without breaking the filter.
        assertEquals(1, ((RecyclerView) students.findViewById(R.id.students_list_view)).getAdapter().getItemCount());
    }

    /** Deleting the selected students of a class sends only the selected one, not the whole class. */
    @Test
    public void onlyTheSelectedStudentIsDeleted() throws Exception {
        // The blocking reply lists ST2, and that student is the one the delete must carry.
        standIn.answerStatus("StudentBlocking", "success", "[{\"StudentCode\":\"ST2\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"},{\"SNO\":2,\"StudentName\":\"Bala\",\"StudentCode\":\"ST2\"}]");
        standIn.answer("DeleteStudent", "{\"DeleteStudentResult\":\"success\"}");
        Activity students = AppDriver.open(SaParentDetailsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("SelectedClassDetails", 7));
        AppDriver.click(students, R.id.delete_students_btn_field);
        // Confirms the delete in the dialog that the button raises.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Index 2 comes right after the two requests made on opening.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("/DeleteStudent") && request.contains("ST2") && !request.contains("ST1"));
    }

    /** A student's details saved and closed, the class list reloads with its blocked student still shown blocked. */
    @Test
    public void aBlockedStudentStaysBlockedAfterTheListReloads() throws Exception {
        standIn.answerStatus("StudentBlocking", "success", "[{\"StudentCode\":\"ST2\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"},{\"SNO\":2,\"StudentName\":\"Bala\",\"StudentCode\":\"ST2\"}]");
        Activity students = AppDriver.open(SaParentDetailsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("SelectedClassDetails", 7));
        RecyclerView list = students.findViewById(R.id.students_list_view);
        // Row 1 is the blocked student; tapping its name view opens the details screen.
        list.getChildAt(1).findViewById(ViewIds.student_name_field).performClick();
        // Handing back an OK result from the details screen is what triggers the list reload.
        shadowOf(students).receiveResult(shadowOf(students).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        AppDriver.settle();
        // The reloaded second row's switch must still be on, matching the blocking reply.
        assertTrue(((CompoundButton) list.getChildAt(1).findViewById(ViewIds.edit_permission_switch_field)).isChecked());
    }
}
