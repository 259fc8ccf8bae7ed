/*
 * Maps a school to a distance executive on one screen. The category list loads on open, typing a
 * school code fetches the school's name, and submit sends the mapping. Answers for all three
 * operations are queued before the screen opens. The test expects the requests in that order, so
 * the mapping request is the third, at index 2.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The distance team mapping a school, found by code, to a distance executive under a client category. */
@RunWith(RobolectricTestRunner.class)
public class SchoolMappingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFoundSchoolIsMappedToTheExecutive() throws Exception {
        // A single category with id 2, which the mapping request must carry as CatagoryId.
        standIn.answerStatus("ClientCategory", "success", "[{\"CategoryId\":2,\"CategoryName\":\"Premium\"}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("ClientOrderStatus", "success", "Mapped");
        // As HomeScreenView's distance team menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "DT01");
        ExecutiveSchoolMappingView screen = AppDriver.open(ExecutiveSchoolMappingView.class, intent);
        // The category name appearing on screen shows that the ClientCategory answer was loaded on
        // open.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Premium"));
        AppDriver.type(screen, ViewIds.organizationCodeField, "SUC123");
        // Settling after typing lets the name lookup for SUC123 be answered before the name is
        // checked.
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));
        AppDriver.type(screen, ViewIds.executiveCodeField, "DE07");
        AppDriver.click(screen, ViewIds.submitBtnField);

        String request = standIn.requests().get(2);
        // CatagoryId is spelled as the request has it. The id is sent as the string "2", although
        // the answer gave it as a number.
        assertTrue(request, request.startsWith("POST /ClientOrderStatus ") && request.contains("\"Mode\":\"DistanceSchoolMapping\"")
                && request.contains("\"DistanceExecutiveCode\":\"DE07\"") && request.contains("\"CatagoryId\":\"2\"")
                && request.contains("\"OrganizationCode\":\"SUC123\""));
        assertEquals("School mapped successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
