/*
 * Drives the HR SMS allotment screen in a Robolectric run. Each test opens it through open(),
 * which queues a school-name answer, starts the activity with an ExecutiveID extra and types an
 * organization code so the name lookup fires. The tests then check three things: the recharge
 * request the screen posts, the quantity and signature checks that stop a submit, and that a code
 * changed while offline is refused rather than sent under the school name looked up earlier.
 * Request order in standIn.requests() matters, because index 0 is always the name lookup made by
 * open().
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** HR allots SMS to a school, signed by the authorised person. */
@RunWith(RobolectricTestRunner.class)
public class HrSmsAllotmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Queues the name answer before the screen starts, then types the code and settles so the
     * lookup and its reply are complete before the caller acts on the screen.
     */
    private HrSmsAllotmentView open(String code) throws Exception {
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Sun School\"}]");
        HrSmsAllotmentView screen = AppDriver.open(HrSmsAllotmentView.class, new Intent().putExtra("ExecutiveID", "HR01"));
        AppDriver.type(screen, R.id.organization_code_field, code);
        AppDriver.settle();
        return screen;
    }

    @Test
    public void signedSmsAreAllotted() throws Exception {
        standIn.answer("SmsRecharges", "{\"SmsRechargesResult\":\"success\"}");
        HrSmsAllotmentView screen = open("ORG123");
        assertTrue(AppDriver.texts(screen).contains("Sun School"));
        AppDriver.type(screen, R.id.sms_alloted_field, "500");
        AppDriver.click(screen, R.id.signature_image_layout_field);
        // Saving the signature dialog is what gives the screen a signature. Without this step the
        // submit stops with the signature alert, as the next test shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 1 because request 0 is the name lookup from open().
        String sent = standIn.requests().get(1);
        // The typed code, the typed quantity and the ExecutiveID extra all reach the recharge
        // body.
        assertTrue(sent, sent.contains("\"OrganisationCode\":\"ORG123\"") && sent.contains("\"RechargeQty\":\"500\"")
                && sent.contains("\"CreatedBy\":\"HR01\""));
        assertEquals("SMS Recharged Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void quantityAndSignatureAreRequired() throws Exception {
        HrSmsAllotmentView screen = open("ORG123");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please enter valid SMS Allotted Value", ((EditText) screen.findViewById(R.id.sms_alloted_field)).getError().toString());
        AppDriver.type(screen, R.id.sms_alloted_field, "500");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload your Signature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the lookup from open() went out, so neither refused submit reached the server.
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aCodeEditedOfflineIsNotSentUnderTheOldSchoolsName() throws Exception {
        HrSmsAllotmentView screen = open("ORG123");
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network while the code is retyped, no lookup for ORG124 is sent, and the
        // screen still holds Sun School from ORG123.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.type(screen, R.id.organization_code_field, "ORG124");
        // The network is restored before the submit, so the refusal can only come from the
        // unverified code and not from being offline.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        AppDriver.type(screen, R.id.sms_alloted_field, "500");
        AppDriver.click(screen, R.id.signature_image_layout_field);
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // One request means only the ORG123 lookup was made and the submit sent nothing.
        assertEquals(standIn.requests().toString(), 1, standIn.requests().size());
        assertEquals("Please enter valid Organization Code.", ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
    }
}
