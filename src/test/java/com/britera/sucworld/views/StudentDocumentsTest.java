/*
 * Covers both sides of a student's documents. The submit screen records a document from typed
 * fields, and a blank name is refused without any request. The list screen loads the student's
 * documents, then a tapped row opens a details screen that decodes its photo. The list and details
 * answers are registered before the list opens, because each screen requests its data as it
 * starts. openSubmit supplies the extras the submit screen reads, among them OrganizationID and
 * IsEditable.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's documents, recorded and then looked at, as SaStudentsListScreenView opens them for the chosen student. */
@RunWith(RobolectricTestRunner.class)
public class StudentDocumentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openSubmit() {
        // This screen takes the organization under the OrganizationID extra, unlike the screens
        // opened with OrganizationCode.
        Intent intent = new Intent().putExtra("StudentName", "Anu").putExtra("ClassName", "VI A").putExtra("StudentID", "1")
                .putExtra("ClassID", "7").putExtra("StudentUniqueCode", "S1").putExtra("OrganizationID", "ORG1").putExtra("IsEditable", false);
        return AppDriver.open(SaDocumentsSubmitView.class, intent);
    }

    @Test
    public void aDocumentIsRecordedForTheStudent() throws Exception {
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        Activity screen = openSubmit();
        AppDriver.type(screen, R.id.document_name_edit_field, "Birth certificate");
        AppDriver.type(screen, R.id.document_no_edit_field, "BC-42");
        AppDriver.type(screen, R.id.submitted_by_name_field, "Father");
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        // The document name goes out as AID and the class extra as CLASSID, keyed to student S1 by
        // SCODE.
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"AID\":\"Birth certificate\"") && request.contains("\"CLASSID\":\"7\""));
        assertEquals("Documents added successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDocumentWithoutANameIsNotSent() throws Exception {
        Activity screen = openSubmit();
        AppDriver.click(screen, R.id.submit_btn_field);
        // String.valueOf turns a missing error into the text "null", so the comparison fails with
        // a message instead of throwing.
        assertEquals("Document Name cannot be empty", String.valueOf(((EditText) screen.findViewById(R.id.document_name_edit_field)).getError()));
        assertEquals(0, standIn.requests().size());
    }

    @Test
    public void theStudentsDocumentsAreListedAndOneIsShown() throws Exception {
        // The result holds an array as a JSON string, hence the doubled escaping. SNO 12 is the id
        // the details request must send.
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"[{\\\"SNO\\\":12,\\\"AID\\\":\\\"Birth certificate\\\",\\\"DESCRIPTION\\\":\\\"BC-42\\\"}]\"}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG, Base64 encoded without line breaks, gives Photo1 decodable data so
        // the details screen can set an image. Photo2 is left empty.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String photo = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        standIn.answer("GetTopicPosted7", "{\"GetTopicPosted7Result\":\"[{\\\"Photo1\\\":\\\"" + photo + "\\\",\\\"Photo2\\\":\\\"\\\"}]\"}");
        Activity list = AppDriver.open(SaDocumentsListSelectionView.class, new Intent().putExtra("StudentUniqueCode", "S1").putExtra("OrganizationID", "ORG1"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCODE\":\"S1\""));
        ListView documents = list.findViewById(R.id.students_list_view);
        // populateItems makes the ListView build its rows, so their texts can be read before the
        // click.
        shadowOf(documents).populateItems();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Birth certificate"));

        shadowOf(documents).performItemClick(0);
        Activity details = AppDriver.follow();
        // The tapped document's SNO of 12 must be sent as LID in the details request.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"LID\":12"));
        // A drawable on the first image view shows that Photo1 was decoded and set.
        assertNotNull(((ImageView) details.findViewById(R.id.image_one)).getDrawable());
    }
}
