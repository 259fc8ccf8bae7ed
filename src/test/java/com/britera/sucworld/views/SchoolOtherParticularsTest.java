/*
 * Fills the head master's other particulars screen, with six choice lists and seven counts, and
 * checks either the WMS request in OtherParticulars mode or a refusal. openAndFill answers the
 * number of choice lists it is given, in CHOICES order, so leaving out only the last one exercises
 * the refusal. The screen opens with an empty GetWMS answer, so a submit's request is expected
 * second, at index 1.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master recording water, electricity and furniture. */
@RunWith(RobolectricTestRunner.class)
public class SchoolOtherParticularsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Choice lists in the order openAndFill answers them; the refusal test leaves the last one
     * unanswered.
     */
    private static final int[] CHOICES = {ViewIds.drinkingWaterSpinnerField, ViewIds.electricitySpinnerField,
            ViewIds.boundaryWallSpinnerField, ViewIds.hmChairTableAvailabilitySpinnerField,
            ViewIds.approxAssetValueSpinnerField, ViewIds.missionBhagirathaSpinnerField};
    /**
     * Count fields, each of which is typed with 3.
     */
    private static final int[] COUNTS = {ViewIds.teachingTablesField, ViewIds.longTablesAvailableField,
            ViewIds.dualDesksAvailableField, ViewIds.chairsAvailableField, ViewIds.noOfComputersAvailableField,
            ViewIds.noOfProjectorsAvailableField, ViewIds.almarahsAvailableField};

    /** Opened as TSchoolWorksMonitoringSystemView opens it; answers the first `chosen` choice lists with their first item. */
    private TSchoolOtherParticularsView openAndFill(int chosen) throws Exception {
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        TSchoolOtherParticularsView screen = AppDriver.open(TSchoolOtherParticularsView.class, intent);
        // Each chosen list is set to position 1. The tests expect that to send Available for
        // drinking water and Yes for the head master's chair and table.
        for (int i = 0; i < chosen; i++) {
            ((Spinner) screen.findViewById(CHOICES[i])).setSelection(1, false);
        }
        for (int id : COUNTS) {
            AppDriver.type(screen, id, "3");
        }
        // Submit is clicked inside the helper, so any WMS answer must be queued before calling it.
        AppDriver.click(screen, ViewIds.submitBtnField);
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theParticularsAreSentForTheSchool() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        openAndFill(CHOICES.length);

        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"OtherParticulars\"")
                && request.contains("\"DrinkingWater\":\"Available\"") && request.contains("\"HmAndChair\":\"Yes\"")
                && request.contains("\"NoOfChairsAvailable\":\"3\""));
        assertEquals("Information updated successfully", alert());
    }

    @Test
    public void anUnansweredChoiceIsAskedFor() throws Exception {
        // Every list except missionBhagirathaSpinnerField is answered, so the screen must ask for
        // that one.
        openAndFill(CHOICES.length - 1);
        assertEquals("Please select an item in this list", alert());
        // Only the GetWMS request from opening is recorded.
        assertEquals(1, standIn.requests().size());
    }
}
