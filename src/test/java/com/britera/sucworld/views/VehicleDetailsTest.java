/*
 * Tests drive SaEditVehicleDetailsView, opened for one vehicle number, with open filling the form.
 * Submit checks the driver name and mobile numbers before sending a VehicleTrackingSystem update.
 * The answer's status then picks either a success alert, whose button closes the screen, or a
 * failure alert that leaves it open.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin correcting a bus's driver, route and contact numbers. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As SaSelectVehicleView opens it for the chosen vehicle. */
    private SaEditVehicleDetailsView open() {
        Intent intent = new Intent();
        intent.putExtra("SelectedVehicle", "TS09AB1234");
        // An empty VehicleInfo is passed, so the driver and route values checked later come from
        // what is typed.
        intent.putExtra("SelectedVehicleDetails", new VehicleInfo());
        SaEditVehicleDetailsView screen = AppDriver.open(SaEditVehicleDetailsView.class, intent);
        AppDriver.type(screen, R.id.driver_name_field, "Ravi");
        AppDriver.type(screen, R.id.route_name_field, "Kukatpally");
        AppDriver.type(screen, R.id.route_no_field, "7");
        AppDriver.type(screen, R.id.speed_limit_field, "40");
        AppDriver.type(screen, R.id.mobile_no_one_field, "9876543210");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theVehicleDetailsAreSentAndTheScreenCloses() throws Exception {
        standIn.answerStatus("VehicleTrackingSystem", "success", "Updated");
        SaEditVehicleDetailsView screen = open();
        AppDriver.type(screen, R.id.driver_mobile_number_field, "9123456780");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();

        String request = standIn.requests().get(0);
        // LOCATION carries what was typed as the route name, and VEHICLENUMBER carries the
        // SelectedVehicle extra.
        assertTrue(request, request.contains("\"VEHICLENUMBER\":\"TS09AB1234\"") && request.contains("\"DRIVERNAME\":\"Ravi\"")
                && request.contains("\"LOCATION\":\"Kukatpally\"") && request.contains("\"MobileNumber1\":\"9876543210\""));
        assertTrue(request, request.contains("\"DRIVERCONTACTNUMBER\":\"9123456780\""));
        assertEquals("Vehicle details updated successfully", alert());
        // Confirming the success alert is what finishes the screen; settle() lets that run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyDriverOrAShortNumberSendsNothing() throws Exception {
        SaEditVehicleDetailsView screen = open();
        // Typing an empty string clears the driver name that open filled in.
        AppDriver.type(screen, R.id.driver_name_field, "");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Driver Name Cannot be Empty", ((EditText) screen.findViewById(R.id.driver_name_field)).getError().toString());

        AppDriver.type(screen, R.id.driver_name_field, "Ravi");
        // Five digits make the second mobile number invalid; this is caught by an alert, not by a
        // field error like the empty name.
        AppDriver.type(screen, R.id.mobile_no_two_field, "98765");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Enter valid mobile no", alert());
        // Neither refused submit sent a request, and no answer was set for them.
        assertTrue(standIn.requests().isEmpty());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() throws Exception {
        // The alert shows the screen's own failure text, not the data that was answered.
        standIn.answerStatus("VehicleTrackingSystem", "fail", "Vehicle not found");
        SaEditVehicleDetailsView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();

        assertEquals("Vehicle details updated failed", alert());
        // Without the success alert's button, the screen is not finished.
        assertFalse(screen.isFinishing());
    }
}
