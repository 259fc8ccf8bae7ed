/*
 * Robolectric tests of the school bus screens that SaBusTrackingView opens. Most of them start
 * from buses(), an intent that carries one vehicle, TS09AB1234. They check each screen's request
 * to VehicleTrackingSystem or the location and vehicle number calls, then the screen it opens or
 * the list it fills. Canned answers come from standIn, and started activities and services are
 * read back through Robolectric shadows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's buses, as SaBusTrackingView hands them on: a bus's trips on a day, a bus chosen for editing or tracking, and a message to a bus. */
@RunWith(RobolectricTestRunner.class)
public class SchoolVehiclesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Builds the intent the bus screens expect: the organization code and a one-item list of
     * VehicleInfo parsed from JSON by Gson.
     */
    private static Intent buses() {
        VehicleInfo[] vehicles = new Gson().fromJson("[{\"VehicleNumber\":\"TS09AB1234\",\"DriverName\":\"Ravi\"}]", VehicleInfo[].class);
        // Copied into a java.util.ArrayList so that the extra deserializes as that class rather
        // than as the fixed-size list type returned by Arrays.asList.
        return new Intent().putExtra("OrganizationCode", "ORG1").putExtra("VehicleDetails", new java.util.ArrayList<>(Arrays.asList(vehicles)));
    }

    @Test
    public void aBusesTripsOnADayAreListed() throws Exception {
        // Two location points are given, and the test below expects them to become one trip row.
        standIn.answerStatus("VehicleTrackingSystem", "success", "[{\"LAT\":\"17.4\",\"LONG\":\"78.4\",\"DATETIME\":\"/Date(1600000000000)/\"},"
                + "{\"LAT\":\"17.5\",\"LONG\":\"78.5\",\"DATETIME\":\"/Date(1600001800000)/\"}]");
        Activity dates = AppDriver.open(SaTripHistorySelectDatesView.class, buses());
        // Submitting with the default dates sends the only bus's number with Mode 1 as request 0.
        AppDriver.click(dates, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"BUSNUMBER\":\"TS09AB1234\"") && request.contains("\"Mode\":1"));
        Activity trips = AppDriver.follow();
        // The adapter count, not the child count, is checked, so the test depends only on the data
        // and not on layout.
        assertEquals(1, ((RecyclerView) trips.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theChosenBusOpensForEditing() throws Exception {
        // The reply carries the full details of the chosen bus, including its driver name, for the
        // edit screen to show.
        standIn.answerStatus("VehicleTrackingSystem", "success", "[{\"VehicleNumber\":\"TS09AB1234\",\"DriverName\":\"Ravi\",\"RouteNumber\":\"7\"}]");
        Activity select = AppDriver.open(SaSelectVehicleView.class, buses());
        AppDriver.click(select, R.id.submit_btn_field);
        // The select screen sends the vehicle number under VEHICLENUMBER, not the BUSNUMBER key
        // used for trips.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"VEHICLENUMBER\":\"TS09AB1234\""));
        Activity edit = AppDriver.follow();
        assertTrue(edit instanceof SaEditVehicleDetailsView);
        // The driver name from the reply must appear among the edit screen's texts.
        assertTrue(AppDriver.texts(edit).toString(), AppDriver.texts(edit).contains("Ravi"));
    }


    @Test
    public void aTappedBusIsTrackedAtItsLocation() throws Exception {
        // JSONObject.quote turns the array into a JSON string, because the reply holds its rows as
        // a string value under ShowVehicleLocationResult.
        standIn.answer("ShowVehicleLocation", "{\"ShowVehicleLocationResult\":" + org.json.JSONObject.quote(
                "[{\"VehicleNumber\":\"TS09AB1234\",\"latitude\":\"17.4\",\"longitude\":\"78.4\",\"Status\":1}]") + "}");
        Activity buses = AppDriver.open(SaVehicleDetailsView.class, buses());
        android.widget.ListView list = buses.findViewById(R.id.vehicles_list_view);
        // Tapping row 0 asks for that bus's location; settle lets the answer arrive and the
        // tracking screen start.
        shadowOf(list).performItemClick(0);
        AppDriver.settle();
        // The vehicle number travels in the request path rather than in a JSON body.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("ShowVehicleLocation/TS09AB1234"));
        Intent track = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaTrackVehicleView.class.getName(), track.getComponent().getClassName());
        assertEquals("TS09AB1234", track.getStringExtra("VehicleNumber"));
        // The latitude string "17.4" from the reply must reach the tracking screen as a double;
        // 0.001 allows for floating point rounding.
        assertEquals(17.4, track.getDoubleExtra("Latitude", 0), 0.001);
    }

    @Test
    public void aBusCreatedForASchoolWithoutBusesIsListed() throws Exception {
        // This is the reload that the screen runs after a vehicle is created; it returns one bus.
        standIn.answer("GetVehicleNo", "{\"GetVehicleNoResult\":" + org.json.JSONObject.quote(
                "[{\"VehicleNumber\":\"TS09AB1234\",\"DriverName\":\"Ravi\"}]") + "}");
        Activity buses = AppDriver.open(SaVehicleDetailsView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("VehicleDetails", new java.util.ArrayList<VehicleInfo>()));
        AppDriver.click(buses, R.id.create_vehicle_btn_field);
        // The creation screen is not run; its start intent is answered directly with RESULT_OK,
        // which is what triggers the reload.
        shadowOf(buses).receiveResult(shadowOf(buses).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppDriver.settle();
        android.widget.ListView list = buses.findViewById(R.id.vehicles_list_view);
        // A null adapter counts as zero rows, so the assertion fails cleanly instead of throwing
        // if the list was never filled.
        assertEquals(1, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
    }

    @Test
    public void aMessageIsSentToABusesParents() throws Exception {
        standIn.answerStatus("VehicleTrackingSystem", "success", "sent");
        Activity sms = AppDriver.open(SaVehicleTrackingSMSView.class, buses());
        // The first send with an empty message must set a field error and send nothing.
        AppDriver.click(sms, R.id.send_sms_btn_field);
        assertEquals("compose message cannot be empty", ((android.widget.EditText) sms.findViewById(R.id.compose_message_field)).getError().toString());
        AppDriver.type(sms, R.id.compose_message_field, "Bus late by 20 minutes");
        AppDriver.click(sms, R.id.send_sms_btn_field);
        String request = standIn.requests().get(0);
        // The send uses Mode 13 and carries the vehicle number and the typed text.
        assertTrue(request, request.contains("\"Mode\":13") && request.contains("\"VEHICLENUMBER\":\"TS09AB1234\"") && request.contains("Bus late by 20 minutes"));
        assertEquals("Sms sent successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aStoppedBusIsShownOnTheMap() {
        // The tracking screen is opened directly with the extras that the location tap would pass.
        Intent intent = new Intent().putExtra("VehicleNumber", "TS09AB1234").putExtra("Latitude", 17.4).putExtra("Longitude", 78.4).putExtra("VehicleTrackStatus", 4);
        SaTrackVehicleView track = AppDriver.open(SaTrackVehicleView.class, intent);
        // Only the presence of the map fragment is checked; nothing about the marker or camera.
        assertTrue(track.getSupportFragmentManager().findFragmentById(R.id.map) != null);
    }
    @Test
    public void noTripsIsSaid() throws Exception {
        // A fail status for the trip query should give the "No information available" alert
        // instead of a trip list.
        standIn.answerStatus("VehicleTrackingSystem", "fail", "");
        AppDriver.click(AppDriver.open(SaTripHistorySelectDatesView.class, buses()), R.id.submit_btn_field);
        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
