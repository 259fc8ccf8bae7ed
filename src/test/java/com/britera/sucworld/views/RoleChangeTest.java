/*
 * Tests the technical-support role change screen. Opening loads the departments, typing an
 * executive code looks up the executive through GetExecutiveDetails2, and submit posts the code
 * and the chosen role ID to ChangeRole. open primes the department answer for every test. Without
 * a found executive, submit stops with an alert and sends nothing beyond the department load.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Technical support moving an executive, found by code, to another department. */
@RunWith(RobolectricTestRunner.class)
public class RoleChangeTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's technical support menu opens it by class name. */
    private TsRoleChangeView open() throws Exception {
        // Two departments, with role IDs 5 and 3.
        standIn.answerStatus("GetDepartments", "success", "[{\"RoleID\":\"5\",\"RoleName\":\"Sales\"},{\"RoleID\":\"3\",\"RoleName\":\"Accounts\"}]");
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "TS01");
        intent.putExtra("UniqueCode", "TS01");
        intent.putExtra("OrganizationID", "TS01");
        intent.putExtra("OrganizationCode", "TS01");
        return AppDriver.open(TsRoleChangeView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aFoundExecutiveIsMovedToTheChosenDepartment() throws Exception {
        standIn.answer("GetExecutiveDetails2", "{\"GetExecutiveDetails2Result\":\"[{\\\"Name\\\":\\\"Ravi Kumar\\\"}]\"}");
        standIn.answer("ChangeRole", "{\"ChangeRoleResult\":\"success\"}");
        TsRoleChangeView screen = open();
        // The department load sends the logged-in UniqueCode TS01 inside LoginExec.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"LoginExec\":[{\"UCODE\":\"TS01\"}]"));
        AppDriver.type(screen, R.id.executive_code_field, "E123");
        // The settle lets the lookup started by typing finish before its request is read.
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("GET /GetExecutiveDetails2/E123 "));
        // The found executive's name and the Accounts department both show.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Ravi Kumar", "Accounts")));

        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(2);
        // RoleID 3 is the Accounts entry of the department answer, paired with the looked-up code
        // E123.
        assertTrue(request, request.startsWith("POST /ChangeRole ") && request.contains("{\"UCODE\":\"E123\",\"RoleID\":\"3\"}"));
        assertEquals("Role changed successfully", alert());
    }

    @Test
    public void nothingIsChangedWithoutAFoundExecutive() throws Exception {
        TsRoleChangeView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);

        // Submit is tapped with no code typed.
        assertEquals("Executive code cannot be empty", alert());
        // Only the department load was sent: neither the lookup nor the change was requested.
        assertEquals(1, standIn.requests().size());
    }
}
