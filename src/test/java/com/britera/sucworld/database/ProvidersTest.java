/*
 * Exercises two content providers through the app's ContentResolver: student rows are inserted
 * through SucContentProvider's content uri, counted through its raw-query uri, queried with a
 * selection and read and deleted through StudentDatabaseHelper. Unknown uris and incomplete rows
 * are refused, and SucFileContentProvider serves a stored photo. freshDatabase resets the helper
 * singleton before each test.
 */
package com.britera.sucworld.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.AppConstants;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline students table behind SucContentProvider, and the photo file SucFileContentProvider serves. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void freshDatabase() {
        // Clearing the shared instance makes the helper get built again instead of being reused
        // from an earlier test.
        StudentDatabaseHelper.setInstance(null);
    }

    /** A row as OfflineStudentPreviewDialog saves an approved student. */
    private Uri save(String organization, String classId, String name) {
        // Column names come from the Kotlin companion's getters, so the test follows any change of
        // name there.
        StudentDatabaseHelper.Companion columns = StudentDatabaseHelper.Companion;
        ContentValues values = new ContentValues();
        values.put(columns.getStudentNameColumn(), name);
        values.put(columns.getStudentInitialNameColumn(), "K");
        values.put(columns.getOrganizationCodeColumn(), organization);
        values.put(columns.getLoginUserIdColumn(), "EX01");
        values.put(columns.getClassIdColumn(), classId);
        values.put(columns.getClassNameColumn(), "Class " + classId);
        values.put(columns.getDateOfBirthColumn(), "01/02/2015");
        values.put(columns.getFatherNameColumn(), "Ravi");
        values.put(columns.getFatherAddressColumn(), "Main Road");
        values.put(columns.getFatherContactNumberColumn(), "9876543210");
        values.put(columns.getRollNumberColumn(), "1");
        // Returns the new row's uri, or null when the row is refused, as the incomplete-row test
        // shows.
        return resolver.insert(SucContentProvider.getContentUri(), values);
    }

    @Test
    public void savedStudentsAreCountedPerClassAndReadBackByClass() {
        save("ORG1", "3", "Asha");
        save("ORG1", "3", "Bala");
        save("ORG1", "4", "Chitra");
        // ORG1 gets two rows in class 3 and one in class 4; the ORG2 row in class 3 must not be
        // counted in ORG1's figures.
        save("ORG2", "3", "Deepa");

        // TiSyncView's loader: the class counts of one organization, through the raw-query uri
        try (Cursor counts = resolver.query(SucContentProvider.getRawQueryUri(), null, AppConstants.buildClassCountQuery("ORG1"), null, null)) {
            // Two groups for ORG1 (classes 3 and 4), with class 3 first and holding 2 rows.
            assertEquals(2, counts.getCount());
            counts.moveToFirst();
            assertEquals("3", counts.getString(counts.getColumnIndexOrThrow("key_class_id")));
            assertEquals(2, counts.getInt(counts.getColumnIndexOrThrow("count")));
        }
        // The ? is bound to "Chitra", which matches exactly one row.
        try (Cursor rows = resolver.query(SucContentProvider.getContentUri(), null, "key_student_name = ?", new String[]{"Chitra"}, null)) {
            assertEquals(1, rows.getCount());
        }

        StudentDatabaseHelper helper = StudentDatabaseHelper.Companion.getInstance(app);
        List<StudentRecord3> students = helper.getStudentsInClass("ORG1", "3");
        assertEquals(2, students.size());
        assertEquals("Asha", students.get(0).getStudentName());
        // Deletion takes the id as text together with organization and class, leaving Bala alone
        // in class 3.
        helper.deleteStudentById(String.valueOf(students.get(0).getId()), "ORG1", "3");
        assertEquals(1, helper.getStudentsInClass("ORG1", "3").size());
    }

    @Test
    public void unknownUrisAndIncompleteRowsAreRefused() {
        Uri unknown = Uri.parse("content://com.britera.sucworld.database.SucContentProvider/other");
        try {
            resolver.query(unknown, null, null, null, null);
            // An unknown uri gives SQLException on query but IllegalArgumentException on delete.
            fail("query of an unknown uri");
        } catch (SQLException expected) {
        }
        try {
            resolver.delete(unknown, null, null);
            fail("delete of an unknown uri");
        } catch (IllegalArgumentException expected) {
        }
        ContentValues nameOnly = new ContentValues();
        nameOnly.put(StudentDatabaseHelper.Companion.getStudentNameColumn(), "Asha");
        // A row with only a name is refused by a null result rather than an exception.
        assertNull(resolver.insert(SucContentProvider.getContentUri(), nameOnly));
    }

    @Test
    public void fileProviderServesTheStoredPhotoForAnyJpegPath() throws Exception {
        Uri photo = Uri.parse("content://com.britera.sucworld/captured.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));
        Files.write(new File(app.getFilesDir(), "suc.jpg").toPath(), new byte[]{1, 2, 3});
        try (InputStream in = resolver.openInputStream(photo)) {
            // The uri asks for captured.jpg, yet the three bytes come from suc.jpg in the files
            // directory, so an 8-byte read returns 3.
            assertEquals(3, in.read(new byte[8]));
        }
        try {
            resolver.query(photo, null, null, null, null);
            fail("the file provider answers no queries");
        } catch (RuntimeException expected) {
            // The file provider refuses queries with a RuntimeException whose message says "not
            // supported".
            assertTrue(expected.getMessage().contains("not supported"));
        }
    }
}
