/*
 * Tests the status controls on each row of DtOrganizationStatusListView, which is opened with
 * entries passed under "OrganizationsStatusList". The call and sale-progress tests open a support
 * DialogFragment from a row button and check that submitting without a choice is refused with no
 * request. They then pick one choice and check the "PreSales" request, that the dialog closes, and
 * the value kept on the school object. The courier and WhatsApp buttons use plain alerts instead.
 * The last test binds one row holder to the school and then to an entry that is not a school.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SchoolInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.DtOrganizationStatusListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call and sale progress status dialogs of a school row, as DtOrganizationStatusView opens the school list. */
@RunWith(RobolectricTestRunner.class)
public class SchoolStatusDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * One school with id S9 and an empty second number; this same object is passed to the list and
     * read back by the status tests.
     */
    private final SchoolInfo school = new Gson().fromJson("{\"SchoolId\":\"S9\",\"SchoolName\":\"Sun School\",\"MobileNo\":\"9876543210\",\"MobileNo2\":\"\"}", SchoolInfo.class);

    /** The school list as DtOrganizationStatusView opens it, with these entries. */
    private DtOrganizationStatusListView openList(Object... entries) throws Exception {
        // Entries of any type go into the list, which the last test uses to mix a school with a
        // string.
        return AppDriver.open(DtOrganizationStatusListView.class, new Intent().putExtra("UniqueCode", "DT01")
                .putExtra("OrganizationsStatusList", new ArrayList<>(Arrays.asList(entries))));
    }

    /**
     * Opening the list sends no request, as the empty check below shows, so request 0 is always
     * the dialog's own.
     */
    private Dialog open(int rowButton, String tag) throws Exception {
        standIn.answerStatus("PreSales", "success", "Updated");
        DtOrganizationStatusListView screen = openList(school);
        RecyclerView rows = screen.findViewById(ViewIds.statusListField);
        rows.getChildAt(0).findViewById(rowButton).performClick();
        AppDriver.settle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void submitWithoutAChoiceIsRefused(Dialog dialog) throws Exception {
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // Submit with nothing chosen raises an alert and sends nothing.
        assertEquals("Please select an item in this list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().isEmpty());
    }

    @Test
    public void aCallStatusIsChosenAndSent() throws Exception {
        Dialog dialog = open(ViewIds.call_status_field, "Show Call Status");
        submitWithoutAChoiceIsRefused(dialog);
        // Not lifting is sent as CallStatus 3, with SaleProgressStatus left at 0.
        dialog.findViewById(ViewIds.not_lifting_btn_field).performClick();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("{\"Mode\":\"PreSalesTransaction\",\"SchoolId\":\"S9\",\"ExecutiveCode\":\"DT01\",\"CallStatus\":3,\"SaleProgressStatus\":0"));
        assertFalse(dialog.isShowing());
        // The chosen call status is also kept on the school object the test passed in.
        assertEquals(3, school.getCallStatus());
    }

    @Test
    public void aSaleProgressStatusIsChosenAndSent() throws Exception {
        Dialog dialog = open(ViewIds.in_process_status_field, "Show In Process Status");
        submitWithoutAChoiceIsRefused(dialog);
        // Ready to register is sent as SaleProgressStatus 2, with CallStatus 0.
        dialog.findViewById(ViewIds.ready_to_register_btn_field).performClick();
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"SchoolId\":\"S9\",\"ExecutiveCode\":\"DT01\",\"CallStatus\":0,\"SaleProgressStatus\":2"));
        assertFalse(dialog.isShowing());
        assertEquals(2, school.getSaleProgressStatus());
    }

    @Test
    public void aDeclinedCourierChangeIsNotShownOnTheRow() throws Exception {
        standIn.answerStatus("PreSales", "success", "Updated");
        DtOrganizationStatusListView screen = openList(school);
        RecyclerView rows = screen.findViewById(ViewIds.statusListField);
        rows.getChildAt(0).findViewById(ViewIds.courier_status_field).performClick();
        // Courier is declined with the negative button and WhatsApp accepted with the positive
        // one, so the single request carries CourierStatus 0 and WhatsAppStatus 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rows.getChildAt(0).findViewById(ViewIds.whats_app_status_field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"CourierStatus\":0,\"WhatsAppStatus\":1"));
        // The declined courier button stays enabled, while the accepted WhatsApp button becomes
        // disabled.
        assertTrue(rows.getChildAt(0).findViewById(ViewIds.courier_status_field).isEnabled());
        assertFalse(rows.getChildAt(0).findViewById(ViewIds.whats_app_status_field).isEnabled());
    }

    /** A row that showed the school is bound to an entry of the list that is no school. */
    @Test
    public void aRowOfAnEntryThatIsNoSchoolKeepsNothingOfTheSchoolBefore() throws Exception {
        DtOrganizationStatusListView screen = openList(school, "Closed");
        RecyclerView rows = screen.findViewById(ViewIds.statusListField);
        // A holder is created and bound by hand, first to the school at position 0 and then to the
        // string at position 1, the way a recycled row gets rebound.
        RecyclerView.ViewHolder row = rows.getAdapter().onCreateViewHolder(rows, 0);
        rows.getAdapter().onBindViewHolder(row, 0);
        rows.getAdapter().onBindViewHolder(row, 1);
        // After the rebind, nothing from the first binding is left: no school name, no enabled
        // call icon and no courier alert.
        assertEquals("", ((TextView) row.itemView.findViewById(ViewIds.school_name_field)).getText().toString());
        assertFalse(row.itemView.findViewById(ViewIds.call_icon_one_field).isEnabled());
        row.itemView.findViewById(ViewIds.courier_status_field).performClick();
        // No alert was shown anywhere in this test, so the latest alert is still null.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
