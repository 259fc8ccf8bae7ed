/*
 * Tests the signed approval of a school's ID card layout. openFilled() starts
 * SaIDLayoutApprovalView with a ParcelData card (name, address, contact number, logo and signature
 * bytes) and an OrganizationID, then fills in the approver's name and number. One test supplies a
 * signature through onResult and checks the SCHOOLIDENTITYCARD request and the success alert. The
 * other leaves the signature out and checks that nothing is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school approving its ID card layout with a signature, as SaOrgIDPreviewLayoutView opens the approval. */
@RunWith(RobolectricTestRunner.class)
public class IdLayoutApprovalTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaIDLayoutApprovalView openFilled() {
        ParcelData card = new ParcelData();
        card.setOrganizationName("Model School");
        card.setAddressLine1("Main Road");
        card.setAddressLine2("Town");
        card.setContactNumber("9000000001");
        card.setLogo(new byte[] {1});
        card.setSignature(new byte[] {2});
        SaIDLayoutApprovalView screen = AppDriver.open(SaIDLayoutApprovalView.class, new Intent().putExtra("OrganizationInfo", card).putExtra("OrganizationID", "ORG1"));
        AppDriver.type(screen, R.id.approval_by_name_field, "Principal");
        AppDriver.type(screen, R.id.contact_no_field, "9000000002");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theSignedLayoutIsApproved() throws Exception {
        standIn.answer("SCHOOLIDENTITYCARD", "{\"SCHOOLIDENTITYCARDResult\":\"success\"}");
        SaIDLayoutApprovalView screen = openFilled();
        // Handing bytes to onResult gives the screen the approver's signature directly, without
        // going through the signature pad.
        screen.onResult(new byte[] {3, 4});
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(0);
        // OCODE comes from the OrganizationID extra and SchoolNameOnIdCard from the parcelled
        // card, so both inputs reach the request.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"NAME\":\"Principal\"") && request.contains("\"SchoolNameOnIdCard\":\"Model School\""));
        assertEquals("ID Layout created successfully", alert());
    }

    @Test
    public void anUnsignedApprovalIsNotSent() throws Exception {
        SaIDLayoutApprovalView screen = openFilled();
        // The organization code field stays hidden because the code arrives as an extra.
        assertFalse(screen.findViewById(R.id.organization_code_field).isShown());
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload signature", alert());
        // Zero requests: this screen makes no call on opening, and the unsigned submit sends
        // nothing either.
        assertEquals(0, standIn.requests().size());
    }
}
