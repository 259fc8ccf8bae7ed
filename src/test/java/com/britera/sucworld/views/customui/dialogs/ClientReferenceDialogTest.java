/*
 * Adds a referred school from ClientInfoReferencesListView, starting with an empty references
 * list. The dialog loads states, and selecting a state asks for that state's districts. With a
 * district chosen and the form filled, a five-digit contact number is refused with an alert and no
 * request. A ten-digit number sends the reference along with the organisation passed in the
 * intent. Dismissing the success alert closes the dialog, and the new reference becomes the list's
 * only row.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.ClientInfoReferencesListView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school a client refers, added from ClientInfoReferencesListView as CcClientsStatusView opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClientReferenceDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sets a field's text directly, without focus or key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aReferenceNeedsAValidContactAndIsAddedToTheList() throws Exception {
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":1,\\\"StateName\\\":\\\"Andhra\\\"}]\"}");
        standIn.answer("GetDistrict", "{\"GetDistrictResult\":\"[{\\\"Id\\\":5,\\\"District\\\":\\\"Guntur\\\"}]\"}");
        // The answer gives the new reference an ID and a coupon code, which lets it be added to
        // the list.
        standIn.answerStatus("SchoolReferences", "success", "[{\"ID\":9,\"OfferCouponCode\":77}]");
        ClientInfoReferencesListView screen = AppDriver.open(ClientInfoReferencesListView.class, new Intent().putExtra("ReferencesList", new ArrayList<>())
                .putExtra("UniqueCode", "CC01").putExtra("OrganizationCode", "SUC123").putExtra("OrganizationName", "Green Valley School"));
        AppDriver.click(screen, ViewIds.addReferenceField);
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(CreateClientReferenceDialog.class.getName())).getDialog();
        // The states spinner selects its first state by itself, which loads that state's districts.
        Spinner districts = dialog.findViewById(ViewIds.district_spinner_field);
        // The district listener is called directly for position 0, choosing the only district so
        // its Id can be sent.
        districts.getOnItemSelectedListener().onItemSelected(districts, null, 0, 0);
        // The second request is the district fetch for state Id 1, the first state in the answer.
        assertTrue(standIn.requests().toString(), standIn.requests().get(1).contains("GetDistrict/1"));
        // Requests are counted here, so the sent reference later sits at exactly this index.
        int before = standIn.requests().size();

        type(dialog, ViewIds.reference_organization_name_field, "Little Stars School");
        type(dialog, ViewIds.reference_authorized_person_field, "S Devi");
        // Five digits fail the contact number check.
        type(dialog, ViewIds.reference_contact_no_field, "98765");
        type(dialog, ViewIds.students_counts_field, "250");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please enter valid contact number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal adds no request to the log.
        assertEquals(before, standIn.requests().size());

        type(dialog, ViewIds.reference_contact_no_field, "9876500001");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // OrganisationCode and OrganisationName come from the intent; StateId 1 and DistrictId 5
        // come from the two answers.
        assertTrue(sent, sent.contains("\"OrganisationCode\":\"SUC123\",\"OrganisationName\":\"Green Valley School\",\"StateId\":1,\"DistrictId\":5,\"SchoolName\":\"Little Stars School\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // The new reference is added to the list that was passed in empty, so it holds exactly one
        // row.
        assertEquals(1, ((RecyclerView) screen.findViewById(ViewIds.referencesListField)).getAdapter().getItemCount());
    }
}
