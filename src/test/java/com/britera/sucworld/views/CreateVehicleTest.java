/*
 * Tests of SaCreateVehiclesView. The fill helper types every field, hands in a photo and submits,
 * and the tests check what is posted or refused for two payment ids. The last test checks that
 * granting the start-up permissions does not by itself open a camera, even when a camera activity
 * is available.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering a school bus with its driver, route, payment and photo, as SaVehicleDetailsView opens the form. */
@RunWith(RobolectricTestRunner.class)
public class CreateVehicleTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Opens the form for ORG1, types every field with the given payment id, hands in a 20x20
     * bitmap as the photo and submits; the form is returned so its result can be checked.
     */
    private SaCreateVehiclesView fill(String paymentId) {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        SaCreateVehiclesView form = AppDriver.open(SaCreateVehiclesView.class, intent);
        AppDriver.type(form, R.id.driver_name_field, "Suresh");
        AppDriver.type(form, R.id.driver_mobile_number_field, "9876543210");
        AppDriver.type(form, R.id.route_name_field, "Main Road");
        AppDriver.type(form, R.id.route_no_field, "R1");
        AppDriver.type(form, R.id.speed_limit_field, "40");
        AppDriver.type(form, R.id.vehicle_no_field, "AP09X1234");
        AppDriver.type(form, R.id.vehicle_brand_company_name_field, "Tata");
        AppDriver.type(form, R.id.vehicle_seating_capacity_field, "40");
        AppDriver.type(form, R.id.payment_details_field, paymentId);
        AppDriver.type(form, R.id.mobile_no_one_field, "9000000001");
        form.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)); // what the crop dialog hands back
        AppDriver.click(form, R.id.submit_btn_field);
        return form;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aVehicleIsRegistered() throws Exception {
        standIn.answerStatus("VehicleTrackingSystem", "success", "registered");
        SaCreateVehiclesView form = fill("MOJO1234567890123456");
        // Index 0 is the registration, so the form sends nothing before submit.
        String post = standIn.requests().get(0);
        // Mode 5 registration: the seating capacity is sent as the number 40, while the speed
        // limit is sent as the string "40".
        assertTrue(post, post.contains("\"Mode\":5,\"OCODE\":\"ORG1\",\"VEHICLESEATING\":40,\"SPEEDLIMIT\":\"40\"")
                && post.contains("\"VEHICLENUMBER\":\"AP09X1234\"") && post.contains("\"PAYMENTID\":\"MOJO1234567890123456\""));
        assertEquals("Vehicle Registered Successfully", alert());
        // Dismissing the success alert with its neutral button ends the form with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aPaymentIdNotFromThePaymentGatewayIsRefused() throws Exception {
        // The accepted id above starts with MOJO and has 20 characters; this one has neither.
        fill("PAY12345");
        assertEquals("Please enter the valid Payment ID value", alert());
        // A refused payment id means no VehicleTrackingSystem request is made.
        assertFalse(standIn.requests().toString().contains("VehicleTrackingSystem"));
    }

    @Test
    public void grantingTheStartUpPermissionsOpensNoCamera() {
        SaCreateVehiclesView form = AppDriver.open(SaCreateVehiclesView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // The form starts an activity when it opens; it is cleared here so it is not mistaken for
        // a camera launch.
        shadowOf(form).clearNextStartedActivities(); // the start-up permission request
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE with the DEFAULT category, so a
        // capture intent would resolve; the null below therefore shows the form chose not to start
        // one.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // Request code 150 with both results 0, which is PackageManager.PERMISSION_GRANTED, for
        // camera and storage.
        form.onRequestPermissionsResult(150, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
