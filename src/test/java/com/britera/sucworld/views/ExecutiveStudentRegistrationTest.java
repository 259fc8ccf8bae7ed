package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sales executive finding a school by code, checking its ID card details and registering a student in it. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveStudentRegistrationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFoundSchoolsClassesAreOfferedForTheStudent() throws Exception {
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{\\\"OCODE\\\":\\\"SUC123\\\",\\\"SchoolNameOnIdCard\\\":\\\"GREEN VALLEY\\\",\\\"ADDRESS1\\\":\\\"Main Road\\\",\\\"CONTACT\\\":\\\"9876543210\\\"}]\"}");
        standIn.answer("GetClassBySchoolID", "{\"GetClassBySchoolIDResult\":\"[{\\\"Id\\\":7,\\\"ClassName\\\":\\\"Class 7\\\",\\\"ClassLevel\\\":7}]\"}");
        // As HomeScreenView's sales executive menu opens it by class name.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExeSelectOrgCodeView select = AppDriver.open(ExeSelectOrgCodeView.class, intent);
        AppDriver.type(select, R.id.organization_code_field, "SUC123");
        AppDriver.settle();
        assertTrue(AppDriver.texts(select).toString(), String.join(",", AppDriver.texts(select)).contains("Green Valley School"));
        AppDriver.click(select, R.id.submit_btn);

        Activity card = AppDriver.follow();
        assertEquals(ExeOrgSelectionLayoutView.class, card.getClass());
        assertEquals(12, card.getIntent().getIntExtra("OrganizationId", 0));
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("GET /GetSchoolResources/SUC123 "));
        assertTrue(AppDriver.texts(card).contains("GREEN VALLEY"));
        AppDriver.click(card, R.id.next_btn_field);

        Activity registration = AppDriver.follow();
        assertEquals(ExeStudentRegistrationView.class, registration.getClass());
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).startsWith("GET /GetClassBySchoolID/SUC123 "));
        assertTrue(AppDriver.texts(registration).toString(), String.join(",", AppDriver.texts(registration)).contains("Class 7"));
    }

    @Test
    public void theStudentsPhotoIsTakenFromItsSpotForThePreview() throws Exception {
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{\\\"OCODE\\\":\\\"SUC123\\\",\\\"SchoolNameOnIdCard\\\":\\\"GREEN VALLEY\\\"}]\"}");
        standIn.answer("GetClassBySchoolID", "{\"GetClassBySchoolIDResult\":\"[{\\\"Id\\\":7,\\\"ClassName\\\":\\\"Class 7\\\",\\\"ClassLevel\\\":7}]\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ExeSelectOrgCodeView select = AppDriver.open(ExeSelectOrgCodeView.class, new Intent().putExtra("ExecutiveID", "EX01")
                .putExtra("UniqueCode", "EX01").putExtra("OrganizationID", "EX01").putExtra("OrganizationCode", "EX01"));
        AppDriver.type(select, R.id.organization_code_field, "SUC123");
        AppDriver.settle();
        AppDriver.click(select, R.id.submit_btn);
        AppDriver.click(AppDriver.follow(), R.id.next_btn_field);
        ExeStudentRegistrationView registration = (ExeStudentRegistrationView) AppDriver.follow();

        AppDriver.click(registration, R.id.profile_image_field);
        // What the camera (none here) and the crop hand back.
        registration.onBitmapLoaded(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        AppDriver.type(registration, R.id.student_initial_name_field, "K");
        AppDriver.type(registration, R.id.student_name_field, "Anu");
        AppDriver.type(registration, R.id.father_name_field, "Ravi");
        AppDriver.type(registration, R.id.mobile_no_field, "9876543210");
        AppDriver.type(registration, R.id.address_field, "Main Road");
        AppDriver.click(registration, R.id.date_of_birth_field);
        ((AlertDialog) ((DialogFragment) registration.getFragmentManager().findFragmentByTag("Date Picker")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(registration, R.id.preview_btn_field);

        DialogFragment preview = (DialogFragment) registration.getFragmentManager().findFragmentByTag("Preview View Selected");
        assertTrue(((android.widget.TextView) preview.getDialog().findViewById(R.id.student_name_field)).getText().toString().contains("Anu"));
        assertTrue(((android.widget.ImageView) preview.getDialog().findViewById(R.id.profile_image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
