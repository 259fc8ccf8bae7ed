/*
 * Exercises the school-admin ID hub, SaOrgIDLayoutView, which open() starts with ORG1 as both
 * OrganizationCode and OrganizationID, and follows each hub button to the screen it starts.
 * AppDriver.follow() moves to the activity just started, so a test chains hub, form, preview and
 * approval in that order. The queued answers choose the branch: an empty GetSchoolResources result
 * lets a new layout be made, while a non-empty one blocks it. The lanyard, registration status,
 * payments and order flows are each checked by the request they send and by what they show.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's ID cards and lanyards, from the hub that the school admin menu opens (SaOrgIDLayoutView). */
@RunWith(RobolectricTestRunner.class)
public class IdCardsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Runs AppDriver.settle() once before each test begins.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaOrgIDLayoutView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationID", "ORG1");
        return AppDriver.open(SaOrgIDLayoutView.class, intent);
    }

    /**
     * Reads the message of the newest alert dialog, which is how these screens report both
     * outcomes and validation errors.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theIdCardLayoutIsFilledInPreviewedAndSentForApproval() throws Exception {
        // An empty result means no layout exists yet, so the hub lets the form open. The lookup
        // puts the organization code in the path.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"\"}");
        AppDriver.click(open(), R.id.create_id_layout_btn_field);
        assertTrue(standIn.requests().get(0).contains("/GetSchoolResources/ORG1"));

        Activity form = AppDriver.follow();
        AppDriver.type(form, R.id.organization_name_field, "Green School");
        AppDriver.type(form, R.id.address_line_one_field, "1 Main Road");
        AppDriver.type(form, R.id.contact_no_field, "9876543210");
        AppDriver.click(form, R.id.preview_btn_field);
        Activity preview = AppDriver.follow();
        // The preview upper-cases the name and puts a label before the number: "Green School"
        // becomes "GREEN SCHOOL" and "9876543210" becomes "Contact No : 9876543210".
        assertEquals("GREEN SCHOOL", ((TextView) preview.findViewById(R.id.organization_name_field)).getText().toString());
        assertEquals("Contact No : 9876543210", ((TextView) preview.findViewById(R.id.organization_contact_no_field)).getText().toString());

        AppDriver.click(preview, R.id.next_btn_field);
        // The approval screen is checked only as the next started intent and is not followed. It
        // carries the OrganizationID that was given to the hub.
        Intent approval = shadowOf(preview).getNextStartedActivity();
        assertEquals(SaIDLayoutApprovalView.class.getName(), approval.getComponent().getClassName());
        assertEquals("ORG1", approval.getStringExtra("OrganizationID"));
    }

    @Test
    public void aLongContactNumberStopsThePreview() throws Exception {
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"\"}");
        AppDriver.click(open(), R.id.create_id_layout_btn_field);
        Activity form = AppDriver.follow();
        AppDriver.type(form, R.id.organization_name_field, "Green School");
        AppDriver.type(form, R.id.address_line_one_field, "1 Main Road");
        // Eleven digits, one more than the ten accepted in the test above, so the preview is
        // refused with the mobile-number alert and no activity starts.
        AppDriver.type(form, R.id.contact_no_field, "98765432100");
        AppDriver.click(form, R.id.preview_btn_field);
        assertEquals(form.getString(R.string.mobile_no_empty_error), alert());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aLayoutIsMadeOnlyOnce() throws Exception {
        // A result holding one record means a layout already exists, so the hub shows
        // id_created_already instead of opening the form.
        standIn.answer("GetSchoolResources", "{\"GetSchoolResourcesResult\":\"[{}]\"}");
        AppDriver.click(open(), R.id.create_id_layout_btn_field);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.id_created_already), alert());
    }

    @Test
    public void theLanyardSizesAreSubmitted() throws Exception {
        // An empty GETTAGNAMEANDSIZES18 result leaves the lanyard form blank. That read is request
        // 0, so the submit becomes request 1.
        standIn.answer("GETTAGNAMEANDSIZES18", "{\"GETTAGNAMEANDSIZES18Result\":\"\"}");
        standIn.answer("TAGNAMEANDSIZES18", "{\"TAGNAMEANDSIZES18Result\":\"success\"}");
        AppDriver.click(open(), R.id.neck_lanyard_info_btn_field);
        Activity lanyard = AppDriver.follow();
        AppDriver.type(lanyard, R.id.name_on_lanyard_field, "GREEN SCHOOL");
        AppDriver.type(lanyard, R.id.seventy_cm_field, "40");
        AppDriver.click(lanyard, R.id.submit_btn_field);

        String request = standIn.requests().get(1);
        // Only the 70 cm size was typed, and it is sent as the number 40 rather than a string.
        // COLOUR goes as Black even though the test never picks a colour.
        assertTrue(request, request.contains("\"TAGNAME\":\"GREEN SCHOOL\"") && request.contains("\"TAGSIZE70CM\":40")
                && request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"COLOUR\":\"Black\""));
        assertEquals("Lanyard Information Submitted Successfully.", alert());
    }

    @Test
    public void theRegistrationStepsDoneAndThePaymentsAreShown() throws Exception {
        // Two process records come back, with ids 7 and 10, and the status screen shows 40%
        // completion for them.
        standIn.answer("GetProcessStatusReportByOcode", "{\"GetProcessStatusReportByOcodeResult\":\"[{\\\"Process_Id\\\":\\\"7\\\"},{\\\"Process_Id\\\":\\\"10\\\"}]\"}");
        standIn.answer("GetPAYMENTDETAILSSchool", "{\"GetPAYMENTDETAILSSchoolResult\":\"[{\\\"BILLNO\\\":\\\"B1\\\",\\\"AMOUNT\\\":\\\"500\\\"}]\"}");
        SaOrgIDLayoutView hub = open();
        AppDriver.click(hub, R.id.new_registration_status_btn_field);
        Activity status = AppDriver.follow();
        assertTrue(standIn.requests().get(0).contains("\"OCode\":\"ORG1\""));
        assertEquals("40%", ((TextView) status.findViewById(R.id.process_completion_value_field)).getText().toString());

        // The hub is reused after following the status screen, so the payments lookup becomes
        // request 1.
        AppDriver.click(hub, R.id.payment_details_btn_field);
        Activity payments = AppDriver.follow();
        assertTrue(standIn.requests().get(1).contains("/GetPAYMENTDETAILSSchool/ORG1"));
        assertEquals(1, ((ListView) payments.findViewById(R.id.payments_list_view)).getAdapter().getCount());
        // The one payment record becomes one list row, with its BILLNO shown after the "Invoice No
        // : " label.
        assertTrue(AppDriver.texts(payments).contains("Invoice No : B1"));
    }

    @Test
    public void cardsAreOrderedForTheSchool() throws Exception {
        AppDriver.click(open(), R.id.place_order_btn_field);
        Activity order = AppDriver.follow();
        AppDriver.click(order, R.id.student_unique_card_orders_btn_field);
        // The order screen's student-cards button passes the hub's OrganizationCode on to
        // StudentUniqueCardsOrdersView.
        Intent cards = shadowOf(order).getNextStartedActivity();
        assertEquals(StudentUniqueCardsOrdersView.class.getName(), cards.getComponent().getClassName());
        assertEquals("ORG1", cards.getStringExtra("OrganizationCode"));
    }
}
