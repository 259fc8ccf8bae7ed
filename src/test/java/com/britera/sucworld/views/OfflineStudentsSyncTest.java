/*
 * Seeds the offline student store with rows through the content provider, opens the sync screen as
 * the school admin menu does, and waits for its per-class list. Tapping a class opens a dialog of
 * that class's students. In one case the dialog's submit uploads the students and requests the
 * class's registered records, ending in a success alert. In the other, a long press deletes one
 * student and the dialog stays open with the rest.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.database.StudentDatabaseHelper;
import com.britera.sucworld.database.SucContentProvider;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A school admin uploading the students registered offline, class by class. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStudentsSyncTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** A row as OfflineStudentPreviewDialog saves an approved student. */
    private static void save(String name) {
        // Column names come from the helper's companion object, so each row uses the names the
        // helper defines.
        StudentDatabaseHelper.Companion columns = StudentDatabaseHelper.Companion;
        ContentValues values = new ContentValues();
        values.put(columns.getStudentNameColumn(), name);
        values.put(columns.getStudentInitialNameColumn(), "K");
        values.put(columns.getOrganizationCodeColumn(), "ORG1");
        values.put(columns.getLoginUserIdColumn(), "SA01");
        // Both saved rows share class 3, so the sync list groups them into one class entry.
        values.put(columns.getClassIdColumn(), "3");
        values.put(columns.getClassNameColumn(), "Class 3");
        values.put(columns.getDateOfBirthColumn(), "01/02/2015");
        values.put(columns.getFatherNameColumn(), "Ravi");
        values.put(columns.getFatherAddressColumn(), "Main Road");
        values.put(columns.getFatherContactNumberColumn(), "9876543210");
        values.put(columns.getRollNumberColumn(), "1");
        // The profile column takes bytes; a tiny array fills it.
        values.put(columns.getUserProfileColumn(), new byte[]{1, 2, 3});
        // Goes through the content resolver, so the insert reaches SucContentProvider by its
        // content URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(SucContentProvider.getContentUri(), values);
    }

    @Test
    public void aClassesStudentsAreRegisteredOnTheServer() throws Exception {
        StudentDatabaseHelper.setInstance(null);
        save("Asha");
        save("Bala");
        // Answers both calls the submit makes: the per-student upload and the lookup of registered
        // records.
        standIn.answerStatus("MStudentCodeGenerationSenapathi", "success", "Registered");
        standIn.answer("GetStudentRecordsRegistered", "{\"GetStudentRecordsRegisteredResult\":\"[{\\\"ExtSNO\\\":1}]\"}");
        // As HomeScreenView's school admin menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationID", "101");
        intent.putExtra("OrganizationName", "Green Valley School");
        intent.putExtra("UniqueCode", "SA01");
        intent.putExtra("role_id", 3);
        TiSyncView screen = AppDriver.open(TiSyncView.class, intent);
        ListView classes = screen.findViewById(R.id.students_list_view);
        // The list loads asynchronously. The loop sleeps 50 ms and advances the driver by 1100 ms,
        // up to 50 times, until a row appears.
        for (int i = 0; i < 50 && classes.getCount() == 0; i++) {
            Thread.sleep(50);
            AppDriver.wait(Duration.ofMillis(1100));
        }
        // The class row reads the name, then the student count: two saved rows under Class 3 give
        // "Class 3 ( 2 ) ".
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Class 3 ( 2 ) "));

        shadowOf(classes).performItemClick(0);
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        // The first request is an upload and carries Bala, the second saved row.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("POST /MStudentCodeGenerationSenapathi ")
                && standIn.requests().get(0).contains("\"StudentName\":\"Bala\""));
        // The records lookup sends the organization code as ORGNAME, followed directly by the
        // class id 3.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"ORGNAME\":\"ORG1\",\"CLASSID\":\"3\""));
        assertEquals("Student registered successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aStudentDeletedFromTheClassLeavesTheOthersOpenToUpload() throws Exception {
        StudentDatabaseHelper.setInstance(null);
        save("Asha");
        save("Bala");
        TiSyncView screen = AppDriver.open(TiSyncView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "101")
                .putExtra("OrganizationName", "Green Valley School").putExtra("UniqueCode", "SA01").putExtra("role_id", 3));
        ListView classes = screen.findViewById(R.id.students_list_view);
        for (int i = 0; i < 50 && classes.getCount() == 0; i++) {
            Thread.sleep(50);
            AppDriver.wait(Duration.ofMillis(1100));
        }
        shadowOf(classes).performItemClick(0);
        AppDriver.settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView students = dialog.findViewById(R.id.students_list_view);
        // A long press on a student, as the dialog's list takes it.
        students.getOnItemLongClickListener().onItemLongClick(students, students.getChildAt(0), 0, 0);
        // Deleting asks for confirmation; the positive button removes the student.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // The dialog stays open and lists only the student who was not deleted, so the rest can
        // still be uploaded.
        assertTrue(dialog.isShowing());
        assertEquals(1, students.getCount());
    }
}
