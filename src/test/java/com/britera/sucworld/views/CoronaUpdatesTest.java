/*
 * Tests of the state and district corona update forms, each reached by a button on
 * AdminCoronaUpdatesView. They check that a form with no figures is refused, the Mode and codes
 * each form sends, and the success alert. A single CoronaReport answer serves every request made
 * in a test.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** A state's or a district's corona figures updated, as the Administration menu opens AdminCoronaUpdatesView. */
@RunWith(RobolectricTestRunner.class)
public class CoronaUpdatesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Clicks the given button, follows to the screen it starts and runs pending work, so any load
     * made on opening has finished before the test goes on.
     */
    private Activity open(int button) {
        AppDriver.click(AppDriver.open(AdminCoronaUpdatesView.class, new Intent().putExtra("AdminID", "U1")), button);
        Activity screen = AppDriver.follow();
        AppDriver.settle();
        return screen;
    }

    /**
     * Reads the message of the most recent alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aStatesFiguresAreUpdated() throws Exception {
        standIn.answerStatus("CoronaReport", "success", "1");
        Activity screen = open(R.id.coronaStateBtnField);
        AppDriver.click(screen, R.id.submitBtnField);
        // Submitting with no figures is refused with an alert.
        assertEquals(screen.getString(R.string.please_enter_all_fields), alert());
        AppDriver.type(screen, R.id.confirmedField, "120");
        AppDriver.type(screen, R.id.activeField, "30");
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();
        // Index 0 is the update, so neither opening the state form nor the refused submit sent a
        // request.
        String sent = standIn.requests().get(0);
        // Only confirmed and active were typed, yet the update is sent; StateCode is 1 with no
        // state chosen, and Confirmed goes as the string "120".
        assertTrue(sent, sent.contains("\"Mode\":\"UpdateCoronaReport\"") && sent.contains("\"StateCode\":1") && sent.contains("\"Confirmed\":\"120\""));
        assertEquals(screen.getString(R.string.corona_details_updated_successfully), alert());
    }

    @Test
    public void aDistrictsFiguresAreUpdated() throws Exception {
        // The same answer is the district list when the form opens and the reply to the later
        // update.
        standIn.answerStatus("CoronaReport", "success", "[{\"Id\":1,\"DistrictCode\":501,\"District\":\"Guntur\"}]");
        Activity screen = open(R.id.coronaDistrictBtnField);
        // Opening the district form loads its districts with Mode GetDistrictsReport.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":\"GetDistrictsReport\""));
        // The one district in the answer becomes the only spinner entry.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.districtsSpinnerField)).getAdapter().getCount());
        AppDriver.type(screen, R.id.recoveredField, "12");
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();
        // The last request is the update, because the district load came first.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // The district code sent is that of the selected, and only, spinner entry, 501.
        assertTrue(sent, sent.contains("\"Mode\":\"DistrictWiseUpdateCoronaReport\"") && sent.contains("\"DistrictCode\":501"));
    }
}
