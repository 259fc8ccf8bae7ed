/*
 * Tests the other-documents screen under Robolectric, opened with one class, an organisation code
 * and a role id in its intent. Opening it sends a student lookup for that class, so each test
 * queues the GetStudentDetailsByOC answer before calling open. A success answer lets the add
 * button lead to a student list whose rows start the submit screen. A fail answer makes the view
 * button show a not-registered message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's other documents added, from a class chosen in SaOtherDocumentsView as SaDocumentsView opens it. */
@RunWith(RobolectricTestRunner.class)
public class OtherDocumentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Settles pending work once before each test, ahead of any stubs and screens.
        AppDriver.settle();
    }

    private SaOtherDocumentsView open() {
        ArrayList<Object> classes = new ArrayList<>();
        // The class is built from JSON, and its ClassId of 7 reappears in the lookup as the quoted
        // string "7".
        classes.add(new Gson().fromJson("{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class));
        Intent intent = new Intent();
        intent.putExtra("ClassesList", classes);
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaOtherDocumentsView.class, intent);
    }

    @Test
    public void aStudentOfTheClassIsChosenToAddDocuments() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}]");
        SaOtherDocumentsView screen = open();
        String request = standIn.requests().get(0);
        // Request 0 is sent on opening, carrying the organisation code as SCHOOLCode along with
        // the quoted class id.
        assertTrue(request, request.contains("\"SCHOOLCode\":\"ORG1\"") && request.contains("\"ClassId\":\"7\""));
        AppDriver.click(screen, R.id.add_documents_btn_field);

        Activity students = AppDriver.follow();
        ListView list = students.findViewById(R.id.students_list_view);
        // Clicking position 0 picks Asha, the only student in the stubbed answer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent submit = shadowOf(students).getNextStartedActivity();
        assertEquals(SaDocumentsSubmitView.class.getName(), submit.getComponent().getClassName());
        // The chosen student's StudentCode ST1 travels as StudentUniqueCode, and the screen's
        // OrganizationCode ORG1 travels on as OrganizationID.
        assertEquals("ST1", submit.getStringExtra("StudentUniqueCode"));
        assertEquals("ORG1", submit.getStringExtra("OrganizationID"));
    }

    @Test
    public void aClassWithoutStudentsIsTold() throws Exception {
        // A fail status with an empty message leaves the class with no students, so the dialog
        // text comes from the app's own string resource.
        standIn.answerStatus("GetStudentDetailsByOC", "fail", "");
        AppDriver.click(open(), R.id.view_documents_btn_field);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.students_not_yet_registered),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
