/*
 * Opens the child's fees from the parent screen. Submit sends the fee-standards request with the
 * login's school, class, and student, then starts the fees-collection screen with the returned
 * modules. Further tests cover the paid amount still showing when the concessions call gets no
 * answer, a failure status, and opening with no login data.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A parent opening their child's fees. */
@RunWith(RobolectricTestRunner.class)
public class ParentFeesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChildsFeesOpen() throws Exception {
        // One fee module worth 500 is returned, so one entry must reach the collection screen.
        standIn.answerStatus("GetFeesStandards", "success", "[{\"MODULEID\":1,\"FEESMODULENAME\":\"Tuition\",\"Amount\":500}]");
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Hill View School\"}]");
        Activity screen = AppDriver.open(PsFeesView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        // Request 0 is the fee-standards call. OCODE, CLASSID, and SCODE come from
        // ParentLogin.intent().
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"CLASSID\":7") && request.contains("\"SCODE\":\"S1\""));
        Activity collection = AppDriver.follow();
        assertEquals(SaFeesCollectionView.class, collection.getClass());
        assertEquals(1, ((java.util.List<?>) collection.getIntent().getSerializableExtra("FeesCollectionList")).size());
        // the collection screen asks for the child's class's concessions
        String concessions = standIn.requests().stream().filter(r -> r.startsWith("POST /GetFeesDiscountStandards ")).findFirst().orElse("").replace("\\", "");
        // If no concessions request was sent, the filter yields an empty string and this check
        // fails on its first condition.
        assertTrue(concessions, concessions.startsWith("POST /GetFeesDiscountStandards ") && concessions.contains("\"CLASSID\":7"));
    }

    @Test
    public void whenTheConcessionsFailThePaidAmountIsStillShown() throws Exception {
        standIn.answerStatus("GetFeesStandards", "success", "[{\"MODULEID\":1,\"FEESMODULENAME\":\"Tuition\",\"Amount\":500}]");
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Hill View School\"}]");
        // No reply is set for GetFeesDiscountStandards. The 200 paid for module 1 must still
        // appear in the paid total.
        standIn.answer("StudentFeeDetils", "{\"StudentFeeDetilsResult\":\"[{\\\"MODULEID\\\":1,\\\"TotalAmountPaid\\\":200}]\"}");
        Activity screen = AppDriver.open(PsFeesView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        Activity collection = AppDriver.follow();
        assertEquals("Rs 200", ((TextView) collection.findViewById(R.id.total_fees_paid_field)).getText().toString());
    }

    @Test
    public void aFailureStatusSaysFeesAreNotAvailable() throws Exception {
        // A "failure" status with an empty body must show the fees-not-available dialog instead of
        // opening the collection screen.
        standIn.answerStatus("GetFeesStandards", "failure", "");
        Activity screen = AppDriver.open(PsFeesView.class, ParentLogin.intent());
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.fees_info_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void openedWithoutALoginTheRequestFailureIsShown() throws Exception {
        // Only role_id is passed, with no login details. The click must send nothing and still
        // show a dialog.
        Activity screen = AppDriver.open(PsFeesView.class, new Intent().putExtra("role_id", "4"));
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(0, standIn.requests().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
