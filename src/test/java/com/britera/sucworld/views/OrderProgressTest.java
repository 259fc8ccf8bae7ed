/*
 * Drives the order status screen under Robolectric with stubbed account and process-report
 * answers, then reads the completion percentage and each step's status from the rendered texts.
 * Both tests answer the same two service calls before the screen opens. They differ only in
 * whether the report row carries a StatusId, and the assertions tie that to the photo step and a
 * ten-point change in completion.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How far a school's card order has got through the production steps, as SucStatusProcessView opens an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderProgressTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theClearedAndFinishedStepsMakeTheCompletion() throws Exception {
        // Both answers are queued before the screen opens. Each result is a JSON string holding a
        // JSON array, hence the doubled escaping.
        standIn.answer("GetAccountCycle2ByOcode", "{\"GetAccountCycle2ByOcodeResult\":\"[{\\\"Root1\\\":2}]\"}");
        standIn.answer("GetProcessStatusReportCycle2ByOcode", "{\"GetProcessStatusReportCycle2ByOcodeResult\":\"[{\\\"RoleID\\\":18,\\\"StatusId\\\":2}]\"}");
        Activity status = AppDriver.open(SaSucStatusView.class, new Intent().putExtra("OrderID", 42));

        // The first recorded request must carry the OrderID extra, so the order number given in
        // the intent reaches the service as the number 42.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OrderID\":42"));
        assertEquals("15%", ((TextView) status.findViewById(R.id.process_completion_value_field)).getText().toString());
        java.util.List<String> texts = AppDriver.texts(status);
        // Each step's status is read as the second text after its label, so these checks depend on
        // the order in which a row's texts are laid out.
        assertEquals("Completed", texts.get(texts.indexOf("Accounts Clearance") + 2));
        assertEquals("Completed", texts.get(texts.indexOf("Photo Quality Improvement") + 2));
        assertEquals("Pending", texts.get(texts.indexOf("Embossing") + 2));
    }

    @Test
    public void aStepWithoutAStatusStaysPending() throws Exception {
        standIn.answer("GetAccountCycle2ByOcode", "{\"GetAccountCycle2ByOcodeResult\":\"[{\\\"Root1\\\":2}]\"}");
        // This is the same report row as the first test but with no StatusId, so completion falls
        // from 15% to 5% and the photo step reads Pending.
        standIn.answer("GetProcessStatusReportCycle2ByOcode", "{\"GetProcessStatusReportCycle2ByOcodeResult\":\"[{\\\"RoleID\\\":18}]\"}");
        Activity status = AppDriver.open(SaSucStatusView.class, new Intent().putExtra("OrderID", 42));

        assertEquals("5%", ((TextView) status.findViewById(R.id.process_completion_value_field)).getText().toString());
        java.util.List<String> texts = AppDriver.texts(status);
        assertEquals("Pending", texts.get(texts.indexOf("Photo Quality Improvement") + 2));
    }
}
