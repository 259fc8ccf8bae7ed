/*
 * Opens the corona report from the login screen's corona updates button, picks a state in the
 * spinner, and checks both the request sent for that state and the figures shown.
 */
package com.britera.sucworld.corona.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.LoginScreenView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A state's corona figures, as the login screen's corona updates button opens them. */
@RunWith(RobolectricTestRunner.class)
public class CoronaStatusReportTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aChosenStatesFiguresAreShownUnderItsName() throws Exception {
        // The canned answer holds one row whose four figures the screen must show.
        standIn.answerStatus("CoronaReport", "success", "[{\"Confirmed\":120,\"Active\":30,\"Recovered\":85,\"Deceased\":5}]");
        AppDriver.click(AppDriver.open(LoginScreenView.class), ViewIds.coronaUpdatesField);
        Activity report = AppDriver.follow();
        // The title is hidden when the report is opened this way.
        assertFalse(report.findViewById(ViewIds.titleField).isShown());
        ((Spinner) report.findViewById(ViewIds.statesSpinnerField)).setSelection(2);
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        // Spinner position 2 sends StateCode 2 and titles the report Andhra Pradesh, so position
        // and state code match here.
        assertTrue(sent, sent.contains("\"Mode\":\"GetCoronaReport\"") && sent.contains("\"StateCode\":2"));
        // The collected texts are passed as the failure message, so a failing run lists what was
        // on screen.
        assertTrue(AppDriver.texts(report).toString(), AppDriver.texts(report).containsAll(
                java.util.Arrays.asList("Corona details of Andhra Pradesh", "120", "30", "85", "5")));
    }
}
