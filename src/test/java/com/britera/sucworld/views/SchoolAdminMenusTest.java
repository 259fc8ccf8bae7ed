/*
 * Opens three school admin screens with the extras the home menu passes for role 3. Each test
 * presses one button and checks that the next screen's intent carries what it needs. For fees,
 * that includes the fee types fetched from GetStandardModule.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The school admin's "Fees", "Home Work" and "Leave Management" menu tiles, each leading on with what the next screen reads. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAdminMenusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's opener for the school admin (role 3) puts them. */
    private static Intent menu() {
        return new Intent().putExtra("OrganizationID", "A1").putExtra("UniqueCode", "A1")
                .putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School").putExtra("role_id", "3");
    }

    /**
     * Each call takes the next started intent from the application's queue, so a test reads them
     * in the order they were started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feesConcessionOpensWithTheSchoolsFeeTypes() throws Exception {
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Model School\"}]");
        // The raw answer nests the module list as an escaped JSON string inside
        // GetStandardModuleResult. One module, Tuition with ID 5, is given.
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[{\\\"ID\\\":5,\\\"ModuleName\\\":\\\"Tuition\\\"}]\"}");
        Activity fees = AppDriver.open(SaFeesView.class, menu());
        AppDriver.click(fees, R.id.fees_concession_btn_view);
        Intent concession = next();
        assertEquals(SaFeesConcessionApplyOrDeleteView.class.getName(), concession.getComponent().getClassName());
        assertEquals("ORG1", concession.getStringExtra("OrganizationCode"));
        // The single module in the answer should become a one-element FeesTypeList passed on to
        // the concession screen.
        assertEquals(1, ((List<?>) concession.getSerializableExtra("FeesTypeList")).size());
    }

    @Test
    public void homeWorkForOneStudentOpensTheAssignment() {
        Activity homeWork = AppDriver.open(SaHomeWorkView.class, menu());
        AppDriver.click(homeWork, R.id.individual_assign_work_btn_field);
        Intent assign = next();
        assertEquals(SaAssignHomeWorkView.class.getName(), assign.getComponent().getClassName());
        // The individual assign button marks the assignment as being for one student, and the role
        // and unique code from menu() are passed through.
        assertTrue(assign.getBooleanExtra("IndividualStudentSelected", false));
        assertEquals("3", assign.getStringExtra("role_id"));
        assertEquals("A1", assign.getStringExtra("UniqueCode"));
    }

    @Test
    public void leaveManagementOpensTheLeaveRequests() {
        Activity leave = AppDriver.open(SaLeaveManagementView.class, menu());
        AppDriver.click(leave, R.id.leave_requests_btn_field);
        Intent requests = next();
        assertEquals(SaLeaveRequestsListView.class.getName(), requests.getComponent().getClassName());
        assertEquals("ORG1", requests.getStringExtra("OrganizationCode"));
    }
}
