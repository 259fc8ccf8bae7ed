/*
 * Follows a pre-franchise registration across three screens. The interest screen leads to the
 * mobile number screen, which asks for an OTP. A confirmed number then opens the details form,
 * passing the number as its MobileNumber extra. The later tests open the details form directly
 * with that extra. They check that a complete form posts a Franchise request with the chosen state
 * and district ids, and that an empty name stops the form before any Franchise post. States and
 * districts come from answers whose Result member is a JSON array inside a string.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A pre-franchise user registering as a franchise: interest, a mobile number confirmed by OTP, then the details form. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aConfirmedNumberOpensTheDetailsForm() throws Exception {
        // The OTP answer 4321 matches the value typed into the OTP dialog later on.
        standIn.answerStatus("MOBILEOTP", "success", "[{\"OTP\":\"4321\"}]");
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":36,\\\"StateName\\\":\\\"Telangana\\\"}]\"}");
        // As HomeScreenView's pre-franchise menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "PF1");
        SfRegistrationOneView interest = AppDriver.open(SfRegistrationOneView.class, intent);
        AppDriver.click(interest, R.id.yes_am_interested_btn_field);
        // follow returns the mobile number screen that the yes click started.
        Activity mobile = AppDriver.follow();
        AppDriver.type(mobile, R.id.phone_no_field, "9876543210");
        AppDriver.click(mobile, R.id.submit_btn_field);
        // Request 0 is the OTP request, which carries the typed number.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("POST /MOBILEOTP ")
                && standIn.requests().get(0).contains("\"MobileNo\":\"9876543210\""));

        // Looks through every shown dialog and keeps the last one with an OTP field; if none has
        // one, otp stays null and the test fails with a NullPointerException at the next use.
        Dialog otp = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.one_time_password_field) != null) {
                otp = shown;
            }
        }
        ((EditText) otp.findViewById(R.id.one_time_password_field)).setText("4321");
        otp.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // The confirmed OTP starts the details screen, which carries the number and lists
        // Telangana from GetStates.
        Activity details = AppDriver.follow();
        assertEquals(SfRegistrationThreeView.class, details.getClass());
        assertEquals("9876543210", details.getIntent().getStringExtra("MobileNumber"));
        assertTrue(AppDriver.texts(details).toString(), String.join(",", AppDriver.texts(details)).contains("Telangana"));
    }

    @Test
    public void theDetailsAreSentWithTheDocuments() throws Exception {
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":36,\\\"StateName\\\":\\\"Telangana\\\"}]\"}");
        standIn.answer("GetDistrict", "{\"GetDistrictResult\":\"[{\\\"Id\\\":4,\\\"District\\\":\\\"Khammam\\\"}]\"}");
        standIn.answerStatus("Franchise", "success", "Registered");
        // As SfRegistrationTwoView opens it once the number is confirmed.
        SfRegistrationThreeView details = AppDriver.open(SfRegistrationThreeView.class, new Intent().putExtra("MobileNumber", "9876543210"));
        // fields and values are paired by index, with seven of each.
        int[] fields = {R.id.name_field, R.id.email_id_field, R.id.franchise_location_field, R.id.address_field,
                R.id.pin_code_field, R.id.highest_qualification_field, R.id.aadhaar_number_field};
        String[] values = {"S Devi", "devi@example.com", "Wyra", "Main Road", "507165", "B.Com", "123412341234"};
        for (int i = 0; i < fields.length; i++) {
            AppDriver.type(details, fields[i], values[i]);
        }
        // the Aadhaar card and the photo as the crop dialog hands them back, the signature as the pad does
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // For each image target, the click opens the Choose Image chooser, the gallery button is
        // pressed, and onBitmapLoaded then delivers the 8 by 8 bitmap.
        for (int target : new int[]{R.id.aadhaar_photo_image_field, R.id.photo_image_field}) {
            AppDriver.click(details, target);
            android.app.DialogFragment chooser = (android.app.DialogFragment) details.getFragmentManager().findFragmentByTag("Choose Image");
            AppDriver.click(chooser.getDialog().findViewById(R.id.pick_image_gallery_btn_field));
            details.onBitmapLoaded(image);
        }
        // The JPEG bytes of the same bitmap are given through onResult as the signature.
        details.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        AppDriver.click(details, R.id.submit_btn_field);

        // The last request is the submit; state 36 and district 4 are sent as numbers, using the
        // ids from the GetStates and GetDistrict answers.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.startsWith("POST /Franchise ") && request.contains("\"FranchiserName\":\"S Devi\"")
                && request.contains("\"FranchiserMobileNo\":\"9876543210\"") && request.contains("\"FranchiserDistrict\":4")
                && request.contains("\"FranchiserState\":36"));
        assertEquals("Franchise registration submitted successfully",
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theDetailsNeedAName() throws Exception {
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":36,\\\"StateName\\\":\\\"Telangana\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("MobileNumber", "9876543210");
        SfRegistrationThreeView details = AppDriver.open(SfRegistrationThreeView.class, intent);
        // Submitting the empty form stops at the name field.
        AppDriver.click(details, R.id.submit_btn_field);

        assertEquals("Name cannot be empty", ((EditText) details.findViewById(R.id.name_field)).getError().toString());
        // Only Franchise posts are ruled out, since the GetStates lookup may still be among the
        // requests.
        assertTrue(standIn.requests().toString(), standIn.requests().stream().noneMatch(r -> r.startsWith("POST /Franchise ")));
    }
}
