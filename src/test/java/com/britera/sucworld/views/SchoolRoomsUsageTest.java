/*
 * Enters room-usage counts on the head master's rooms screen and checks the WMS request, the
 * marking of an empty field, and a refused save. fill types 1 to n into the first n COUNTS fields
 * in order and then submits. When all are filled, the last field, othersField, gets 7; with one
 * fewer, it stays empty. The screen opens with an empty GetWMS answer at index 0, so a submit's
 * request is at index 1. After a success, the alert's positive button closes the screen; after a
 * fail status, the screen stays open.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master recording how the school's existing rooms are used. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRoomsUsageTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The order matters because fill's values follow it: classWorkField gets 1 and othersField
     * gets 7.
     */
    private static final int[] COUNTS = {ViewIds.classWorkField, ViewIds.laboratoriesField, ViewIds.libraryField,
            ViewIds.artsAndCraftsField, ViewIds.staffField, ViewIds.hmAndAdminField, ViewIds.othersField};

    /** As TSchoolWorksMonitoringSystemView's "no of rooms" button opens it. */
    private TSchoolNoOfRoomsView open() throws Exception {
        standIn.answerStatus("GetWMS", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        return AppDriver.open(TSchoolNoOfRoomsView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void fill(TSchoolNoOfRoomsView screen, int count) {
        for (int i = 0; i < count; i++) {
            // Field i gets i + 1, so the counts run from 1 to 7.
            AppDriver.type(screen, COUNTS[i], String.valueOf(i + 1));
        }
        AppDriver.click(screen, ViewIds.submitBtnField);
    }

    @Test
    public void theRoomCountsAreSentForTheSchool() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        TSchoolNoOfRoomsView screen = open();
        fill(screen, COUNTS.length);

        String request = standIn.requests().get(1);
        // Classwork 1 and other 7 are the first and last of the values that fill typed.
        assertTrue(request, request.contains("\"Mode\":\"UsageOfExistingRooms\"") && request.contains("\"SchoolCode\":\"36100100101\"")
                && request.contains("\"NoOfRoomsForClasswork\":\"1\"") && request.contains("\"NoOfRoomsForOther\":\"7\""));
        assertEquals("Information updated successfully", alert());
        // Pressing the alert's positive button and settling is expected to finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyCountIsMarkedAndNothingIsSent() throws Exception {
        TSchoolNoOfRoomsView screen = open();
        fill(screen, COUNTS.length - 1);

        // The unfilled othersField is the one that carries the error.
        assertEquals("Please fill in this field", ((EditText) screen.findViewById(ViewIds.othersField)).getError().toString());
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() throws Exception {
        // The fail value is expected as the alert's message, exactly as given.
        standIn.answerStatus("WMS", "fail", "School code not found");
        TSchoolNoOfRoomsView screen = open();
        fill(screen, COUNTS.length);

        assertEquals("School code not found", alert());
        // A refused save must leave the screen open.
        assertFalse(screen.isFinishing());
    }
}
