/*
 * Opens customer care screens with canned answers, taps a status area on the first list row, and
 * works the dialog that appears. Each test checks the last request sent and that the dialog
 * closed. The client status tests share openClientStatus. It first proves that submitting with
 * nothing chosen raises an alert and sends nothing. It then registers an "Updated" answer for the
 * status change. The same staff code is passed under every extra, so CreatedBy and ExecutiveCode
 * come out as CC01.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.CcClientsStatusView;
import com.britera.sucworld.views.CcTodayTasksView;
import com.britera.sucworld.views.ClientInfoReferencesListView;
import com.britera.sucworld.models.SchoolRegistration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customer care's renewal, order and client type dialogs, opened from the rows of CcClientsStatusView and CcTodayTasksView. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCareStatusDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static Intent opener() {
        return new Intent().putExtra("ExecutiveID", "CC01").putExtra("UniqueCode", "CC01")
                .putExtra("OrganizationID", "CC01").putExtra("CustomerCareSelected", true);
    }

    /**
     * Reads the message of the most recently shown alert.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the clients' status list with one client and taps the given status of its row. */
    private Dialog openClientStatus(int rowLayout, String tag) throws Exception {
        // One category and one client row, ORG7, with both of its statuses at 2; the empty Action
        // answer serves the screen's other load.
        standIn.answerStatus("ClientCategory", "success", "[{\"CategoryId\":3,\"CategoryName\":\"Hot\"}]");
        standIn.answerStatus("ClientOrderStatus", "success",
                "[{\"OrganizationCode\":\"ORG7\",\"OrganizationName\":\"Green Valley School\",\"RenewalStatus\":2,\"OrderStatus\":2}]");
        standIn.answerStatus("Action", "success", "[]");
        AppCompatActivity screen = AppDriver.open(CcClientsStatusView.class, opener());
        AppDriver.settle();
        RecyclerView rows = screen.findViewById(ViewIds.clientsOrdersListField);
        rows.getChildAt(0).findViewById(rowLayout).performClick();
        AppDriver.settle();
        int before = standIn.requests().size();
        // The tapped status opens a support dialog fragment, looked up by the tag each test
        // passes.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please select an item in this list", alert());
        assertEquals(before, standIn.requests().size());
        // Registered only after the list has loaded and the empty submit was refused, so the
        // status change that follows is answered with "Updated".
        standIn.answerStatus("ClientOrderStatus", "success", "Updated");
        return dialog;
    }

    private String last() throws Exception {
        // The most recent request; it fails if none were made.
        return standIn.requests().get(standIn.requests().size() - 1);
    }

    @Test
    public void aClientsRenewalStatusIsChosenAndSent() throws Exception {
        Dialog dialog = openClientStatus(ViewIds.renewal_status_layout_field, "Change Renewal Status");
        dialog.findViewById(ViewIds.school_closed_btn_field).performClick();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // School closed is sent as renewal status 6. The order status goes as 0, so only the
        // chosen kind of status carries a value.
        assertTrue(last(), last().contains("{\"Mode\":\"TotalClientsOrderStatus\",\"OrganizationCode\":\"ORG7\",\"RenewalStatus\":6,\"OrderStatus\":0,\"CreatedBy\":\"CC01\"}"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClientsOrderStatusIsChosenAndSent() throws Exception {
        Dialog dialog = openClientStatus(ViewIds.order_status_one_layout_field, "Change Order Status");
        dialog.findViewById(ViewIds.order_received_btn_field).performClick();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // Order received is sent as order status 1, with renewal status 0.
        assertTrue(last(), last().contains("{\"Mode\":\"TotalClientsOrderStatus\",\"OrganizationCode\":\"ORG7\",\"RenewalStatus\":0,\"OrderStatus\":1,\"CreatedBy\":\"CC01\"}"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReferredSchoolsRegistrationStatusIsChosenAndSent() throws Exception {
        standIn.answerStatus("SchoolRegistrationStatus", "success", "Updated");
        SchoolRegistration[] references = new Gson().fromJson("[{\"Id\":1,\"SchoolName\":\"Little Stars School\",\"OfferCouponCode\":77,\"RegistrationStatus\":2}]", SchoolRegistration[].class);
        // As CcClientsStatusView's references action opens it.
        AppCompatActivity screen = AppDriver.open(ClientInfoReferencesListView.class, new Intent().putExtra("ReferencesList", new ArrayList<>(Arrays.asList(references)))
                .putExtra("UniqueCode", "CC01").putExtra("OrganizationCode", "SUC123").putExtra("OrganizationName", "Green Valley School"));
        RecyclerView rows = screen.findViewById(ViewIds.referencesListField);
        rows.getChildAt(0).findViewById(ViewIds.order_status_layout_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Change Order Status")).getDialog();
        dialog.findViewById(ViewIds.not_working_btn_field).performClick();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // Not working goes out as registration status 5 along with the reference's coupon code 77.
        assertTrue(last(), last().contains("{\"SchoolRegistrationStatus\":[{\"RegistrationStatus\":5,\"OfferCouponCode\":77}]}"));
        assertFalse(dialog.isShowing());
        // The status is expected on the test's own model object in the array, not only in the
        // request.
        assertEquals(5, references[0].getRegistrationStatus());
    }

    @Test
    public void aTodaysTasksClientTypeIsSent() throws Exception {
        standIn.answerStatus("DistanceField", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Green Valley School\",\"MobileNo\":\"9000000001\"}]");
        AppCompatActivity screen = AppDriver.open(CcTodayTasksView.class, opener());
        AppDriver.settle();
        RecyclerView rows = screen.findViewById(ViewIds.todayTasksListField);
        rows.getChildAt(0).findViewById(ViewIds.client_type_layout_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ChangeStatusDialog.class.getName())).getDialog();
        ((Spinner) dialog.findViewById(ViewIds.change_status_spinner_field)).setSelection(2);
        AppDriver.settle();
        // Registered after the task list loaded, so the update gets "Updated" rather than the
        // list.
        standIn.answerStatus("DistanceField", "success", "Updated");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertTrue(last(), last().contains("{\"Mode\":\"ColdHotWarm\",\"Schoolid\":\"S1\",\"ClientStatusCode\":3,\"CreatedBy\":\"CC01\",\"ExecutiveCode\":\"CC01\",\"ClientStatusName\":\"Cold\"}"));
        assertEquals("Status updated successfully", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The dialog closes only once OK on the success alert is pressed.
        assertFalse(dialog.isShowing());
    }
}
