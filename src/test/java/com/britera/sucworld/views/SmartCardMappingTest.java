/*
 * A Robolectric test of smart card mapping. The class selection submits a GetRfids request for the
 * only class, and the mapping screen lists its one student. The test presses update twice: once
 * with no card number, which gives an alert, and once with a number typed into the first student's
 * row. The second press sends a MappingIDs request with the card and student codes and gives the
 * success alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Smart-card numbers given to a class's students, as SaAutoAttendanceView opens the class selection. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardMappingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns the text of the latest alert dialog, which is where the screens report validation
     * and results.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aStudentsCardNumberIsSaved() throws Exception {
        // Class 8 is the only class, so the default selection submits it.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        // One student is served for the mapping screen to list; that student's code is expected as
        // StudentId in the save request.
        standIn.answerStatus("RFIDmapping", "success", "[{\"StudentCode\":\"S1\",\"StudentInitial\":\"K\",\"StudentName\":\"Anu\"}]");
        Activity classes = AppDriver.open(SaSmartClassMappingClassSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(classes, ViewIds.submitBtnField);
        Activity mapping = AppDriver.follow();
        // Index 1 follows the class lookup at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("GetRfids") && request.contains("\"ClassId\":8"));

        AppDriver.click(mapping, ViewIds.updateBtnField);
        // Updating while every card field is empty gives this alert.
        assertEquals("Please enter atleast smart card details", alert());
        // Each student row is a child of this layout, and each row holds its own card number
        // field.
        LinearLayout students = mapping.findViewById(ViewIds.studentsRollNoListLayoutField);
        ((EditText) students.getChildAt(0).findViewById(ViewIds.smart_card_no_field)).setText("0012345678");
        AppDriver.click(mapping, ViewIds.updateBtnField);
        // Index 2 is the save request that follows the GetRfids request.
        request = standIn.requests().get(2);
        assertTrue(request, request.contains("MappingIDs") && request.contains("\"RFID\":\"0012345678\"") && request.contains("\"StudentId\":\"S1\""));
        assertEquals("Smart card details updated successfully", alert());
    }
}
