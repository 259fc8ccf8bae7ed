/*
 * Opens the no cash policy agreement with an organization's code, name and address. Opening alone
 * must send the signed-document lookup, fill the header, and show the signature block taken from
 * the answer. Tapping next must start the details screen, handing on the organization code and the
 * signature read from the answer.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SignatureDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's no cash policy agreement and its signature, as SaSchoolAgreementsView opens SaNoCashPolicyAgreementView. */
@RunWith(RobolectricTestRunner.class)
public class NoCashPolicyTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Lets any queued driver work run before the test registers answers.
        AppDriver.settle();
    }

    @Test
    public void theSignedAgreementIsShownAndItsPagesOpenWithTheSignature() throws Exception {
        // One signature record; its signatory person is what the details screen must receive.
        standIn.answerStatus("SignedPDF", "success", "[{\"ID\":\"http://127.0.0.1:9/sign.png\",\"SignatarePerson\":\"R. Rao\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Green School");
        intent.putExtra("OrganizationAddress", "1 Main Road");
        SaNoCashPolicyAgreementView screen = AppDriver.open(SaNoCashPolicyAgreementView.class, intent);

        String request = standIn.requests().get(0);
        // The lookup is sent on open, with no tap, and names the document by a fixed FileName.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"FileName\":\"No Cash Policy Management\""));
        String header = ((TextView) screen.findViewById(R.id.header_title_field_field)).getText().toString();
        assertTrue(header, header.contains("Green School") && header.contains("1 Main Road"));
        // With a signature in the answer, the signature layout is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signature_layout_field).getVisibility());

        AppDriver.click(screen, R.id.next_btn_field);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaNoCashPolicyAgreementDetailsView.class.getName(), details.getComponent().getClassName());
        assertEquals("ORG1", details.getStringExtra("OrganizationCode"));
        // The signature model travels under the DataConfidentialModel key, and its SignatarePerson
        // field is read back as the signatory person.
        assertEquals("R. Rao", ((SignatureDetails) details.getSerializableExtra("DataConfidentialModel")).getSignatoryPerson());
    }
}
