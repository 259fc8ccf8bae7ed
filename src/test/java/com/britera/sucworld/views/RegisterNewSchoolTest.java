package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registering a new school from the login screen's "New registration": the form needs a photo and a signature. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNewSchoolTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aPhotoAndASignatureAreGivenAndThePaymentOrderIsAskedFor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":1,\\\"StateName\\\":\\\"Andhra\\\"}]\"}");
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.click(codeScreen, R.id.newRegisterBtnField);
        RegisterNewSchoolFromLoginView form = (RegisterNewSchoolFromLoginView) AppDriver.follow();
        AppDriver.type(form, R.id.organization_name_field, "Star School");
        AppDriver.type(form, R.id.authorized_person_name_field, "Principal");
        AppDriver.type(form, R.id.contact_number_field, "9876543210");
        AppDriver.type(form, R.id.designation_field, "Head");
        AppDriver.type(form, R.id.email_id_field, "star@example.com");
        AppDriver.type(form, R.id.address_field, "Main Road");
        AppDriver.type(form, R.id.pincode_field, "522001");
        AppDriver.type(form, R.id.student_count_field, "400");
        // The photo spot opens the camera; the crop dialog hands the cropped photo back
        AppDriver.click(form, R.id.profile_image_field);
        form.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(form, R.id.signature_image_field);
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        AppDriver.click(form, R.id.pay_btn_field);
        // The payment order is asked for through Retrofit, off the Volley queue
        String sent = "";
        for (int i = 0; i < 300 && !sent.contains("GetOrderId"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = standIn.requests().get(standIn.requests().size() - 1);
        }
        assertTrue(sent, sent.contains("GetOrderId") && sent.contains("\"Amount\":\"202000\"") && sent.contains("\"MobileNo\":\"9876543210\""));
    }
}
