/*
 * Opens the documents menu with a school's extras and presses generate hall ticket to reach the
 * class and exam choice. That choice is filled from the class, staff-mapping and exam-type
 * replies. Submitting asks for the chosen exam's subjects: a non-empty list opens the tickets
 * screen listing them, and an empty list shows an alert and opens nothing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin generating a class's hall tickets for an exam, from the home menu's "Documents". */
@RunWith(RobolectricTestRunner.class)
public class HallTicketGenerationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openClassAndExamChoice() throws Exception {
        // Class 7 is the only class, so it is the one the later subject request carries.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]");
        // The exam types come back as a JSON string nested inside the result field, which is why
        // the inner quotes are escaped twice.
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":3,\\\"ExamTypeName\\\":\\\"Unit 1\\\"}]\"}");
        Intent menu = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ADM1").putExtra("UniqueCode", "ADM1")
                .putExtra("OrganizationName", "Model School").putExtra("role_id", "3");
        Activity documents = AppDriver.open(SaDocumentsView.class, menu);
        AppDriver.click(documents, R.id.generate_hall_ticket_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void theExamSubjectsOfTheClassAreListedForTheTickets() throws Exception {
        // HeldOn uses the /Date(milliseconds)/ form.
        standIn.answerStatus("ExamSubjectDates", "success", "[{\"SubjectName\":\"Maths\",\"HeldOn\":\"/Date(1733140800000)/\"}]");
        Activity choice = openClassAndExamChoice();
        AppDriver.click(choice, ViewIds.submitBtnField);
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // Only one class (Id 7) and one exam type (Id 3) were offered, so these are the ids that
        // go out.
        assertTrue(request, request.contains("GetExamSubjectDetails") && request.contains("\"ClassId\":7") && request.contains("\"ExamTypeId\":3"));
        Activity tickets = AppDriver.follow();
        RecyclerView list = tickets.findViewById(ViewIds.examSubjectsListField);
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView bind its rows, so
        // Maths appears among the screen texts.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(tickets).toString(), AppDriver.texts(tickets).contains("Maths"));
    }

    @Test
    public void anExamWithoutSubjectsOpensNothing() throws Exception {
        standIn.answerStatus("ExamSubjectDates", "success", "[]");
        Activity choice = openClassAndExamChoice();
        AppDriver.click(choice, ViewIds.submitBtnField);
        assertEquals(choice.getString(R.string.no_subjects_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null from follow means submit started no screen.
        assertEquals(null, AppDriver.follow());
    }
}
