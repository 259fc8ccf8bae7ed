package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school signing its data confidentiality agreement, from SaSchoolAgreementsView. */
@RunWith(RobolectricTestRunner.class)
public class DataConfidentialityAgreementTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaDataConfidentialityAgreementAcceptedView openSigning() {
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("Flag", 1).putExtra("FileType", 2)
                .putExtra("FileName", "Data Confidentiality Agreement");
        SaDataConfidentialityAgreementAcceptedView screen = AppDriver.open(SaDataConfidentialityAgreementAcceptedView.class, intent);
        AppDriver.type(screen, R.id.authorized_person_name_field, "Ravi");
        AppDriver.type(screen, R.id.designation_field, "Principal");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theAgreementOpensForTheSchoolAndLeadsToItsPages() throws Exception {
        standIn.answerStatus("SignedPDF", "success", "[]");
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School").putExtra("OrganizationAddress", "Main Road");
        Activity screen = AppDriver.open(SaDataConfidentialityAgreementView.class, intent);
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"MODE\":2") && request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"FileType\":2"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("Model School"));
        AppDriver.click(screen, R.id.next_btn_field);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaDataConfidentialityAgreementDetailsView.class.getName(), next.getComponent().getClassName());
        assertEquals("ORG1", next.getStringExtra("OrganizationCode"));
    }

    @Test
    public void theSealedAndSignedAgreementIsSent() throws Exception {
        standIn.answerStatus("SignedPDF", "success", "signed");
        SaDataConfidentialityAgreementAcceptedView screen = openSigning();
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        screen.onBitmapLoaded(image);
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, signature);
        screen.onResult(signature.toByteArray());
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"MODE\":1") && request.contains("\"SignatarePerson\":\"Ravi\"") && request.contains("\"StampedImage\""));
        assertEquals(screen.getString(R.string.agreement_signed_successfully), alert());
    }

    @Test
    public void anAgreementWithoutTheSealIsNotSent() throws Exception {
        SaDataConfidentialityAgreementAcceptedView screen = openSigning();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.upload_organization_seal), alert());
        assertEquals(0, standIn.requests().size());
    }
}
