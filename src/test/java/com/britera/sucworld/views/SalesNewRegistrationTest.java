/*
 * Checks registration of a new school. openFilled sets a GPS fix and answers the state and
 * district lookups. It opens the registration screen from the executive menu, picks the one state
 * and district offered, fills every field with the given payment id, and adds a photo and a
 * signature. The two tests differ only in that id: MOJO1234 is accepted and its request and the
 * returned organization id are checked, while PAY1234 is refused with no request sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive registers a new school with its paid registration, location, photo and signature. */
@RunWith(RobolectricTestRunner.class)
public class SalesNewRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Every field except the payment id is fixed, so the payment check is the only thing the two
     * tests vary.
     */
    private SalesExeNewRegistrationView openFilled(String paymentId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.3);
        fix.setLongitude(80.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Each answer is a JSON object whose result member holds the JSON array as a string, which
        // is why the inner quotes are escaped twice.
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":1,\\\"StateName\\\":\\\"Andhra\\\"}]\"}");
        standIn.answer("GetDistrict", "{\"GetDistrictResult\":\"[{\\\"Id\\\":5,\\\"District\\\":\\\"Guntur\\\"}]\"}");
        SalesExeView menu = AppDriver.open(SalesExeView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        AppDriver.click(menu, R.id.new_status_reports_btn_field);
        SalesExeNewRegistrationView screen = (SalesExeNewRegistrationView) AppDriver.follow();
        AppDriver.wait(Duration.ofMillis(1100));
        Spinner states = screen.findViewById(R.id.state_spinner_field);
        // Position 0 is the only state, with Id 1, which the request later carries as StateID 1.
        // settle then lets the district list load for that state before a district is picked.
        states.getOnItemSelectedListener().onItemSelected(states, null, 0, 0);
        AppDriver.settle();
        Spinner districts = screen.findViewById(R.id.district_field);
        // Position 0 is the single district Guntur, expected as SchoolDistrict in the request.
        districts.getOnItemSelectedListener().onItemSelected(districts, null, 0, 0);
        AppDriver.type(screen, R.id.organization_name_field, "Star School");
        AppDriver.type(screen, R.id.authorized_person_name_field, "Principal");
        AppDriver.type(screen, R.id.contact_number_field, "9876543210");
        AppDriver.type(screen, R.id.designation_field, "Head");
        AppDriver.type(screen, R.id.email_id_field, "star@example.com");
        AppDriver.type(screen, R.id.address_field, "Main Road");
        AppDriver.type(screen, R.id.pincode_field, "522001");
        AppDriver.type(screen, R.id.student_count_field, "400");
        AppDriver.type(screen, R.id.payment_id_field, paymentId);
        // The crop dialog hands the cropped camera photo back; the signature comes from the pad.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.signature_image_field);
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        return screen;
    }

    @Test
    public void theSchoolIsRegisteredAndItsIdTold() throws Exception {
        standIn.answerStatus("OanizationRegSenapathiOL", "success", "ORG99");
        SalesExeNewRegistrationView screen = openFilled("MOJO1234");
        AppDriver.click(screen, R.id.registration_btn_field);
        // The last request is taken because the state and district lookups come before the
        // registration.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"Organizationname\":\"Star School\"") && sent.contains("\"SchoolDistrict\":\"Guntur\"")
                && sent.contains("\"StateID\":1") && sent.contains("\"PaymentBillNo\":\"MOJO1234\"") && sent.contains("\"ExecutiveCode\":\"EX01\""));
        // The organization id ORG99 returned by the service is appended to the success message.
        assertEquals("Organization registered successfully and Organization ID is ORG99", message());
    }

    @Test
    public void aPaymentIdNotFromThePaymentGatewayIsRefused() throws Exception {
        SalesExeNewRegistrationView screen = openFilled("PAY1234");
        // The count is taken before the click, so equal counts afterwards prove the refused click
        // sent nothing.
        int sent = standIn.requests().size();
        AppDriver.click(screen, R.id.registration_btn_field);
        assertEquals("Please enter the valid Payment ID value", message());
        assertEquals(sent, standIn.requests().size());
    }
}
