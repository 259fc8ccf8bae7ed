/*
 * Signs in with DISE code 36100100101, which posts GetOHUser. When that reply holds a head master,
 * the confirmation screen shows the record, and yes posts TSCHECK and opens the OTP screen with
 * the OTP from the reply. When the head master fields are empty, a GetWMS school lookup follows,
 * and yes sends a SchoolExist check before the head master form. That form posts WMS only with a
 * building photo and a location fix. Requests go out in the order GetOHUser, then GetWMS or
 * TSCHECK, then SchoolExist, then WMS, which the index checks rely on.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school's head master confirmed or entered at the first sign-in with the DISE code. */
@RunWith(RobolectricTestRunner.class)
public class HeadMasterRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** LoginScreenView's government schools button starts the screen without extras. */
    private Activity signIn() throws Exception {
        // The login screen is opened without extras.
        TSchoolLoginScreenView login = AppDriver.open(TSchoolLoginScreenView.class);
        AppDriver.type(login, ViewIds.diseCodeField, "36100100101");
        AppDriver.click(login, ViewIds.submitBtnField);
        return AppDriver.follow();
    }

    @Test
    public void theRecordedHeadMasterIsConfirmedWithAnOtp() throws Exception {
        // The head master fields are filled, so the confirmation screen is shown rather than the
        // school details.
        standIn.answerStatus("GetOHUser", "success", "[{\"HeadMasterName\":\"K Rao\",\"MobileNumber\":\"9876543210\",\"EmployeeID\":\"1234567\",\"Password\":\"\"}]");
        standIn.answerStatus("TSCHECK", "success", "[{\"OTP\":\"5678\",\"Password\":\"\",\"Management\":\"Zilla Parishad\"}]");
        Activity confirm = signIn();
        assertEquals(TSchoolHeadMasterDetailsByOrgView.class, confirm.getClass());
        // The name, employee id and mobile from the reply are all displayed for confirmation.
        assertTrue(AppDriver.texts(confirm).containsAll(java.util.Arrays.asList("K Rao", "1234567", "9876543210")));

        AppDriver.click(confirm, ViewIds.yesBtnField);
        // Index 1 is TSCHECK, sent after GetOHUser at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /TSCHECK ") && request.contains("\"DiseCode\":\"36100100101\""));
        Activity otp = AppDriver.follow();
        assertEquals(TSchoolLoginOtpView.class, otp.getClass());
        // The OTP from the TSCHECK reply is passed on as the OrganizationOTP extra.
        assertEquals("5678", otp.getIntent().getStringExtra("OrganizationOTP"));
    }

    /** From the sign-in of a school without a head master to the head master form. */
    private Activity newHeadMasterForm() throws Exception {
        standIn.answerStatus("GetOHUser", "success", "[{\"HeadMasterName\":\"\",\"MobileNumber\":\"\",\"EmployeeID\":\"\",\"Password\":\"\"}]");
        // IsExist is false, so yes leads to the new head master form.
        standIn.answerStatus("GetWMS", "success", "[{\"School\":\"ZPHS Wyra\",\"Management\":\"Zilla Parishad\",\"IsExist\":false}]");
        Activity school = signIn();
        AppDriver.click(school, ViewIds.yesBtnField);
        // The third request, after GetOHUser and GetWMS, is the SchoolExist check.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"Mode\":\"SchoolExist\""));

        Activity details = AppDriver.follow();
        assertEquals(TSchoolHeadMasterDetailsView.class, details.getClass());
        AppDriver.type(details, ViewIds.headMasterNameField, "K Rao");
        AppDriver.type(details, ViewIds.employeeIDField, "1234567");
        AppDriver.type(details, ViewIds.mobileNoField, "9876543210");
        return details;
    }

    /** The screen's permissions, granted. */
    private static void grantPermissions() {
        // Grants both location permissions, the camera and external storage reading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device's location fix, which the screen reads once its permissions are granted. */
    private static void deviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // Grants the permissions itself, so a test that calls deviceAt need not call
        // grantPermissions.
        grantPermissions();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps the photo spot and hands the building photo back as the crop dialog does. */
    private static void takeBuildingPhoto(Activity details) {
        AppDriver.click(details, ViewIds.schoolPhotoImageField);
        // Tapping the photo spot first shows the capture prompt.
        assertEquals("Please capture school building image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // OK closes the prompt. The 8×8 bitmap is then passed through the BitmapCallback
        // interface, as the crop dialog would deliver it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((com.britera.sucworld.callbacks.BitmapCallback) details).onBitmapLoaded(
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aNewHeadMasterIsSentWithTheBuildingPhoto() throws Exception {
        standIn.answerStatus("WMS", "success", "Saved");
        // The fix is placed before the form is reached, and 17.3 is the latitude the post is
        // expected to carry.
        deviceAt(17.3, 80.5);
        Activity details = newHeadMasterForm();
        takeBuildingPhoto(details);
        AppDriver.click(details, ViewIds.submitBtnField);

        // Index 3 is the WMS post, after GetOHUser, GetWMS and SchoolExist.
        String request = standIn.requests().get(3);
        assertTrue(request, request.startsWith("POST /WMS ") && request.contains("\"Mode\":\"HeadMasterParticulars\"")
                && request.contains("\"EmployeeID\":\"1234567\"") && request.contains("\"BuildingPhoto\":\"")
                && request.contains("\"Latitude\":17.3"));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewHeadMasterNeedsTheBuildingPhoto() throws Exception {
        Activity details = newHeadMasterForm();
        AppDriver.click(details, ViewIds.submitBtnField);
        assertEquals("Please upload building photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The three requests are the ones made on the way to the form; the photo check stopped the
        // post.
        assertEquals(3, standIn.requests().size());
    }

    @Test
    public void aNewHeadMasterWaitsForTheLocationFix() throws Exception {
        // The permissions are granted but no fix is set, so the form has a photo and no location.
        grantPermissions();
        Activity details = newHeadMasterForm();
        takeBuildingPhoto(details);
        AppDriver.click(details, ViewIds.submitBtnField);
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, standIn.requests().size());
    }
}
