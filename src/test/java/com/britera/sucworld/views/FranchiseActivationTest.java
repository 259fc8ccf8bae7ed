/*
 * Checks that technical support user TS01 can activate a franchiser's mobile number until a picked
 * date. It also checks that the screen refuses before sending anything when no date is picked.
 * open() types the number 9876543210 into the form after the screen starts, so each test only has
 * to add a date and a submit.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Technical support activating a franchiser's mobile number until a chosen date. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseActivationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's technical support menu opens it by class name. */
    private TsPostFranchiseActivationView open() {
        // All four extras carry TS01, which the request sends back as CreatedBy.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "TS01");
        intent.putExtra("UniqueCode", "TS01");
        intent.putExtra("OrganizationID", "TS01");
        intent.putExtra("OrganizationCode", "TS01");
        TsPostFranchiseActivationView screen = AppDriver.open(TsPostFranchiseActivationView.class, intent);
        AppDriver.type(screen, R.id.mobile_no_field, "9876543210");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theNumberIsActivatedUntilTheChosenDate() throws Exception {
        standIn.answerStatus("Franchise", "success", "Saved");
        TsPostFranchiseActivationView screen = open();
        AppDriver.click(screen, R.id.date_layout_field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Using the next year keeps the validity date later than now, whatever day the test runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Calendar.MARCH is month index 2, so the request shows 03/15/nextYear, with each slash
        // escaped as \/ in the JSON.
        picker.updateDate(nextYear, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);

        // The submit is the screen's only request, so it sits at index 0.
        String request = standIn.requests().get(0);
        assertTrue(request, request.startsWith("POST /Franchise ") && request.contains("\"FranchiserMobileNo\":\"9876543210\"")
                && request.contains("\"ValidityDate\":\"03\\/15\\/" + nextYear) && request.contains("\"CreatedBy\":\"TS01\""));
        assertEquals("Franchise approved successfully", alert());
    }

    @Test
    public void aValidityThatIsNotLaterThanNowIsRefused() throws Exception {
        TsPostFranchiseActivationView screen = open();
        // With no date picked, the submit is refused with the alert and the request list stays
        // empty.
        AppDriver.click(screen, R.id.submit_btn_field);

        assertEquals("Date Time Should be greater than Current Date and Time", alert());
        assertTrue(standIn.requests().isEmpty());
    }
}
