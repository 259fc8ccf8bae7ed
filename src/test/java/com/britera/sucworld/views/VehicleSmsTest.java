/*
 * Tests drive BdVehicleTrackingSMSView. A typed message is sent as a Mode 13 VehicleTrackingSystem
 * request for the intent's vehicle number and is followed by a success alert, while an empty
 * message only sets a field error.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A bus driver's message posted for the vehicle, as the BusDriver menu opens BdVehicleTrackingSMSView. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSmsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        // The vehicle number, given as both VehicleNumber and OrganizationID, reaches the request
        // with its space intact; Latitude and Longitude go as doubles and DriverSpeedLimit as an
        // int, and no assertion checks them.
        Intent intent = new Intent().putExtra("VehicleNumber", "AP07 1234").putExtra("OrganizationID", "AP07 1234")
                .putExtra("Latitude", 16.3).putExtra("Longitude", 80.4).putExtra("DriverSpeedLimit", 40);
        return AppDriver.open(BdVehicleTrackingSMSView.class, intent);
    }

    @Test
    public void theMessageIsPostedForTheVehicle() throws Exception {
        standIn.answerStatus("VehicleTrackingSystem", "success", "1");
        Activity screen = open();
        AppDriver.type(screen, R.id.compose_message_field, "Bus delayed by 10 minutes");
        AppDriver.click(screen, R.id.send_sms_btn_field);
        // settle() lets the request and its answer finish before request 0 and the alert are read.
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"Mode\":13") && sent.contains("\"VEHICLENUMBER\":\"AP07 1234\"") && sent.contains("\"MESSAGE\":\"Bus delayed by 10 minutes\""));
        assertEquals("Sms sent successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        // No answer is set, since the empty message is expected to be stopped on the field and the
        // count below must stay zero.
        Activity screen = open();
        AppDriver.click(screen, R.id.send_sms_btn_field);
        assertEquals("compose message cannot be empty", ((EditText) screen.findViewById(R.id.compose_message_field)).getError().toString());
        assertEquals(0, standIn.requests().size());
    }
}
