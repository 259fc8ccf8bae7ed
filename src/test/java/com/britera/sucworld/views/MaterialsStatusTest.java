/*
 * Tests the material stock screen. open() launches it, the screen fetches the material names, and
 * submitting asks for the stock of the chosen material and shows it in an alert. Both calls use
 * the same service name, so one registered answer serves the list fetch and the stock check alike.
 * In the first test the item row therefore carries both ItemName and QuantityAvailable.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** How much of a school material is in stock, as HomeScreenView's admin menu opens SaMaterialsStatusView. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMaterialsStatusView open() {
        Intent intent = new Intent();
        intent.putExtra("AdminID", "AD1");
        intent.putExtra("ExecutiveID", "U1");
        intent.putExtra("OrganizationID", "AD1");
        intent.putExtra("UniqueCode", "U1");
        return AppDriver.open(SaMaterialsStatusView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theChosenMaterialsStockIsShown() throws Exception {
        standIn.answerStatus("SchoolInventoryManagement", "success",
                "[{\"ItemNo\":7,\"ItemName\":\"Chalk\",\"QuantityAvailable\":\"40\"}]");
        SaMaterialsStatusView screen = open();
        assertTrue(AppDriver.texts(screen).contains("Chalk"));

        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(1);
        // Mode 4 asks for the stock of ID 7, and the alert shows that item's QuantityAvailable,
        // 40.
        assertTrue(request, request.contains("\"Mode\":4") && request.contains("\"UCODE\":\"AD1\"") && request.contains("\"ID\":7"));
        assertEquals("Available Materials 40", alert());
    }

    @Test
    public void noMaterialsIsReportedAndAFailedCheckAsksToRetry() throws Exception {
        // A fail status first makes the list fetch report no information; the submit that follows
        // then gets the retry alert.
        standIn.answerStatus("SchoolInventoryManagement", "fail", "");
        SaMaterialsStatusView screen = open();
        assertEquals("No information available", alert());

        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please try after some time", alert());
    }
}
