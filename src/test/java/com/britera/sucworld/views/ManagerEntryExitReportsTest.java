/*
 * Runs the sales manager's entry/exit report flow. The screen first fetches the manager's
 * executives and fills a spinner with them. The user then picks an executive and a from-date, and
 * on submit a report request is sent for that executive. The started report screen lists the
 * places checked into. Request 0 is always the executive lookup made on open, so the report
 * request is at index 1.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales manager's view of where an executive checked in and out on a chosen day. */
@RunWith(RobolectricTestRunner.class)
public class ManagerEntryExitReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sets a single executive, EX02, as the answer to the lookup the screen makes when it opens.
     * The answer must be set before the open call.
     */
    private SmExecutiveEntryExitDatesSelectionView open() throws Exception {
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        return AppDriver.open(SmExecutiveEntryExitDatesSelectionView.class, new Intent().putExtra("ExecutiveID", "SM01"));
    }

    /**
     * Position 1 is selected rather than 0, because the submit assertion expects EX02 to be sent;
     * the spinner therefore holds one entry ahead of the listed executive. The listener is then
     * called directly with that same position.
     */
    private static void pickExecutive(Activity screen) {
        Spinner spinner = screen.findViewById(R.id.executives_spinner_field);
        spinner.setSelection(1);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
    }

    @Test
    public void theDaysEntriesAndExitsAreListed() throws Exception {
        // PhotoVerficationBit and the /Date(ms)/ timestamp use the server's own spelling and
        // format. Only OrganizationName is checked on the report.
        standIn.answerStatus("ExecutiveLogouts", "success",
                "[{\"SNO\":1,\"OrganizationName\":\"Sunrise School\",\"CreatedDate\":\"/Date(1500000000000)/\",\"Visit\":\"Entry\",\"PhotoVerficationBit\":1}]");
        SmExecutiveEntryExitDatesSelectionView screen = open();
        pickExecutive(screen);
        // Opens the date picker and confirms it with its preset date, so the test depends on no
        // particular day. settle() then lets the screen process the choice.
        AppDriver.click(screen, R.id.from_date_layout_field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 1, because index 0 is the executive lookup sent on open.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"EXECUTIVECode\":\"EX02\""));
        Activity reports = AppDriver.follow();
        assertTrue(AppDriver.texts(reports).toString(), AppDriver.texts(reports).contains("Sunrise School"));
    }

    @Test
    public void executiveAndDateAreRequired() throws Exception {
        // Validation runs in a fixed order: executive first, then from-date. Each missing field is
        // reported with its own alert.
        SmExecutiveEntryExitDatesSelectionView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please Select Executive", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pickExecutive(screen);
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please Select From Date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the lookup from opening was sent; neither failed submit reached the network.
        assertEquals(1, standIn.requests().size());
    }
}
