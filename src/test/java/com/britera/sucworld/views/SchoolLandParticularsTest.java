/*
 * Fills the head master's land particulars screen and checks either the WMS request sent in
 * LandParticulars mode or the refusal of an unchosen ownership. open queues an empty GetWMS
 * answer, whose request is index 0, so a submit's request is the second, at index 1. Spinners are
 * set by position through choose. The tests expect ownership position 1 to send Government,
 * measurement position 1 to send Acres, and premises position 2 to send No.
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

/** A government school head master filling in the school's land particulars. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLandParticularsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As TSchoolWorksMonitoringSystemView's "land particulars" button opens it. */
    private TSchoolLandParticularsView open() throws Exception {
        // Answers the opening lookup with no rows.
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        return AppDriver.open(TSchoolLandParticularsView.class, intent);
    }

    /**
     * Sets the selection without animation, then settles so the selection listener runs before the
     * next step.
     */
    private static void choose(TSchoolLandParticularsView screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position, false);
        AppDriver.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theLandDetailsAreSentForTheSchool() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        TSchoolLandParticularsView screen = open();
        AppDriver.type(screen, ViewIds.totalLandAvailableValueField, "2");
        choose(screen, ViewIds.ownershipSpinnerField, 1);
        choose(screen, ViewIds.landMeasurementSpinnerField, 1);
        choose(screen, ViewIds.schoolsPremisesSpinnerField, 2);
        // Checks that the button reads Submit before it is clicked.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Submit"));
        AppDriver.click(screen, ViewIds.submitBtnField);

        // Index 1 is used because the GetWMS request from opening sits at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"LandParticulars\"")
                && request.contains("\"TotalLandAvailable\":\"2\"") && request.contains("\"Ownership\":\"Government\"")
                && request.contains("\"Measurement\":\"Acres\"") && request.contains("\"OtherSchoolsExist\":\"No\""));
        assertEquals("Information updated successfully", alert());
    }

    @Test
    public void anUnchosenOwnershipIsAskedForAndNothingIsSent() throws Exception {
        TSchoolLandParticularsView screen = open();
        AppDriver.type(screen, ViewIds.totalLandAvailableValueField, "2");
        // Ownership is left at its starting position, so the screen must ask for a choice.
        AppDriver.click(screen, ViewIds.submitBtnField);

        assertEquals("Please select an item in this list", alert());
        // Only the opening request is recorded.
        assertEquals(1, standIn.requests().size());
    }
}
