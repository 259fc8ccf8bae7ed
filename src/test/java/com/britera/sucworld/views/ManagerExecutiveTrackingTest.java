/*
 * Runs the sales manager's tracking screen. It loads the manager's executives, an executive is
 * picked through the spinner listener, and submit asks for that executive's location points. With
 * points the screen starts the map screen and hands it the list as a serializable extra. With none
 * it shows an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Location2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales manager tracks where a chosen executive was on a day; the points go to the map. */
@RunWith(RobolectricTestRunner.class)
public class ManagerExecutiveTrackingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Request 0 is the executive lookup carrying the manager's UCODE, and request 1 the tracking
     * call carrying the picked executive.
     */
    private SmExecutiveTrackingDetailsView openAndSubmit() throws Exception {
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        SmExecutiveTrackingDetailsView screen = AppDriver.open(SmExecutiveTrackingDetailsView.class,
                new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"UCODE\":\"SM01\""));
        Spinner spinner = screen.findViewById(R.id.select_executive_spinner_field);
        // Here EX02 is at spinner position 0. Unlike the entry/exit screen, no entry comes before
        // the executives.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        AppDriver.click(screen, R.id.submit_btn_field);
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"EXECUTIVECode\":\"EX02\""));
        return screen;
    }

    @Test
    public void theDaysPointsOpenTheMap() throws Exception {
        // The points are a JSON array inside a JSON string inside the JSON answer, hence the three
        // levels of escaping. Latitude and longitude are plain numbers.
        standIn.answer("GetEcodeLatlong", "{\"GetEcodeLatlongResult\":\"[{\\\"ECode\\\":\\\"EX02\\\",\\\"Latitude\\\":17.4,\\\"Longitude\\\":78.5}]\"}");
        SmExecutiveTrackingDetailsView screen = openAndSubmit();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmExecutiveTrackingDetailsMapView.class.getName(), map.getComponent().getClassName());
        // The map screen receives the points as a List<Location2> under ExecutiveTrackInfo. The
        // cast is unchecked, so the list type is only confirmed when an element is read.
        @SuppressWarnings("unchecked")
        List<Location2> points = (List<Location2>) map.getSerializableExtra("ExecutiveTrackInfo");
        // A 1e-9 tolerance compares doubles without requiring bit-exact equality after
        // serialization.
        assertEquals(17.4, points.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void noPointsIsTold() throws Exception {
        // An empty array must end in the "No location detected" alert rather than a map screen.
        standIn.answer("GetEcodeLatlong", "{\"GetEcodeLatlongResult\":\"[]\"}");
        openAndSubmit();
        assertEquals("No location detected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
