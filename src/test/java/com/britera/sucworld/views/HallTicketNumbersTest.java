/*
 * Covers the admission number screen. It is reached from the class and number choice, either
 * opened directly with a class list or through the documents menu. The students screen loads its
 * rows with a GetHallTicketAdmissions request. Pressing update posts the typed numbers in
 * MappingIDs mode, with the student code, class name and organization name. With no number typed,
 * it alerts and sends nothing more.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Entering a class's admission numbers, as SaDocumentsView opens the class and number choice. */
@RunWith(RobolectricTestRunner.class)
public class HallTicketNumbersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Picks the first class and "Admission no", then follows to the class's students. */
    private Activity openStudents() {
        // Gson builds the one class from JSON. Arrays.asList is cast to Serializable so the
        // Serializable putExtra overload is chosen.
        ClassDetails[] classes = new Gson().fromJson("[{\"Id\":7,\"ClassName\":\"VII\"}]", ClassDetails[].class);
        Intent intent = new Intent();
        intent.putExtra("ClassesList", (Serializable) Arrays.asList(classes));
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "2");
        Activity choice = AppDriver.open(SaAdmissionOrHallTicketOneView.class, intent);
        // Submitting the choice opens the class's students, so follow returns that screen.
        AppDriver.click(choice, ViewIds.submitBtnField);
        return AppDriver.follow();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anAdmissionNumberIsSentForTheStudentItWasEnteredFor() throws Exception {
        // The student has no admission number yet and Exist is false, so the row starts empty.
        standIn.answerStatus("HallTicketAdmissionNumber", "success",
                "[{\"StudentCode\":\"U1\",\"StudentName\":\"Asha\",\"StudentInitial\":\"K\",\"AdmissionNumber\":\"\",\"Exist\":false}]");
        Activity students = openStudents();
        // The first request asks for the admission numbers of class 7.
        assertTrue(standIn.requests().get(0).contains("{\"HallTicketAdmissionNumber\":[{\"ClassId\":7,\"Mode\":\"GetHallTicketAdmissions\"}]}"));

        LinearLayout rows = students.findViewById(ViewIds.studentsRollNoListLayoutField);
        // One row per student in the reply, so a single student gives one row.
        assertEquals(1, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(ViewIds.admission_or_hall_ticket_no_field)).setText("A-101");
        AppDriver.click(students, ViewIds.updateBtnField);

        // Index 1 is the update, sent after the list request at index 0.
        String update = standIn.requests().get(1);
        assertTrue(update, update.contains("\"Mode\":\"MappingIDs\"") && update.contains("\"AdmissionNumber\":\"A-101\"")
                && update.contains("\"StudentCode\":\"U1\"") && update.contains("\"ClassName\":\"VII\""));
        assertEquals("Admissions updated successfully", alert());
    }

    @Test
    public void theSchoolsNameFromTheDocumentsMenuIsSentAsTheOrganizationName() throws Exception {
        // The documents menu is given a class list reply, from which the choice screen offers
        // class VII.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("HallTicketAdmissionNumber", "success",
                "[{\"StudentCode\":\"U1\",\"StudentName\":\"Asha\",\"AdmissionNumber\":\"\",\"Exist\":false}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        // This school name is what the update later sends as OrganizationName.
        intent.putExtra("OrganizationName", "Riverside Public School");
        intent.putExtra("role_id", "3");
        Activity documents = AppDriver.open(SaDocumentsView.class, intent);
        AppDriver.click(documents, ViewIds.admission_or_hall_ticket_info_btn_field);
        Activity choice = AppDriver.follow();
        AppDriver.click(choice, ViewIds.submitBtnField);
        Activity students = AppDriver.follow();
        LinearLayout rows = students.findViewById(ViewIds.studentsRollNoListLayoutField);
        ((EditText) rows.getChildAt(0).findViewById(ViewIds.admission_or_hall_ticket_no_field)).setText("A-101");
        AppDriver.click(students, ViewIds.updateBtnField);

        // The update is the last request, since the class and student lists were fetched first.
        String update = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(update, update.contains("\"OrganizationName\":\"Riverside Public School\""));
    }

    @Test
    public void nothingIsSentWithoutANumber() throws Exception {
        // This reply has no AdmissionNumber key at all, so the row stays empty.
        standIn.answerStatus("HallTicketAdmissionNumber", "success",
                "[{\"StudentCode\":\"U1\",\"StudentName\":\"Asha\",\"Exist\":false}]");
        Activity students = openStudents();
        AppDriver.click(students, ViewIds.updateBtnField);
        assertEquals("Please enter atleast hall ticket or admission no", alert());
        // Only the list request was sent; the empty update went nowhere.
        assertEquals(1, standIn.requests().size());
    }
}
