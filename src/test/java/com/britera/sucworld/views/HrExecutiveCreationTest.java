/*
 * Opens HrExecutiveCreationView for HR01 with a single Sales department (RoleID 1) answered. One
 * test picks the department, fills the form and checks the sent fields and the message giving the
 * new code. The other checks that an empty name and a short contact number are refused without any
 * request being sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HR creates an executive in a department and is told the new executive's code. */
@RunWith(RobolectricTestRunner.class)
public class HrExecutiveCreationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private HrExecutiveCreationView open() throws Exception {
        // The departments must be answered before the screen opens, as its first request, index 0,
        // loads them.
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":1,\"RoleName\":\"Sales\"}]");
        // Request 0 must carry this ID as UCODE.
        return AppDriver.open(HrExecutiveCreationView.class, new Intent().putExtra("ExecutiveID", "HR01").putExtra("OrganizationID", "HR01"));
    }

    /**
     * Fills every field except the department; the contact is a parameter so one test can pass an
     * invalid number.
     */
    private static void fill(HrExecutiveCreationView screen, String contact) {
        AppDriver.type(screen, R.id.executive_name_field, "Ravi Kumar");
        AppDriver.type(screen, R.id.contact_number_field, contact);
        AppDriver.type(screen, R.id.designation_field, "Executive");
        AppDriver.type(screen, R.id.email_id_field, "ravi@example.com");
        AppDriver.type(screen, R.id.address_field, "Main Road");
        AppDriver.type(screen, R.id.city_or_district_field, "Guntur");
        AppDriver.type(screen, R.id.state_field, "Andhra Pradesh");
        AppDriver.type(screen, R.id.country_field, "India");
    }

    @Test
    public void theNewExecutivesCodeIsTold() throws Exception {
        // The answer's result EX77 must appear at the end of the success message.
        standIn.answerStatus("ExecutiveRegSenapathi", "success", "EX77");
        HrExecutiveCreationView screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"UCODE\":\"HR01\""));
        Spinner departments = screen.findViewById(R.id.department_field);
        // Calling the listener directly selects position 0, "Sales", whose RoleID 1 must be sent
        // as the string "1".
        departments.getOnItemSelectedListener().onItemSelected(departments, null, 0, 0);
        fill(screen, "9876543210");
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 1 is the submit, sent after the departments request.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"Name\":\"Ravi Kumar\"") && sent.contains("\"Department\":\"Sales\"") && sent.contains("\"RoleID\":\"1\""));
        assertEquals("Executive created successfully and executive code is EX77",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyNameAndBadContactAreRefused() throws Exception {
        HrExecutiveCreationView screen = open();
        // With nothing typed, the first refusal is the error on the name field.
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Name cannot be empty", ((EditText) screen.findViewById(R.id.executive_name_field)).getError().toString());
        // A five-digit contact passes the name check but is refused with an alert.
        fill(screen, "12345");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please enter valid contact number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the departments request was sent, so neither refused submit reached the server.
        assertEquals(1, standIn.requests().size());
    }
}
