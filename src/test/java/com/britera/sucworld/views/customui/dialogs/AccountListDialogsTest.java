/*
 * Checks four list dialogs of a school's accounts under Robolectric. openDetails opens the account
 * information screen with answers for payment totals and rejected cards, submits, and follows to
 * the details activity. Each test taps one button there or on the SMS account screen. It checks
 * the request recorded for that tap and reads the texts of the dialog's rows, through the ListView
 * adapter or by creating and binding a recycler row. Answers that only a later tap needs are set
 * after openDetails and before that tap.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaAccountInformationView;
import com.britera.sucworld.views.SaSMSAccountView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The lists a school's accounts show on tap: challans, payments, waved-off cards, SMS recharges. */
@RunWith(RobolectricTestRunner.class)
public class AccountListDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openDetails() throws Exception {
        // Answers the details screen needs as it opens: challan and payment totals, then the
        // rejected cards list.
        standIn.answerStatus("GetSchoolPaymentDC", "success", "[{\"DeliveryChallanAmount\":\"5000\",\"PaymentAmount\":\"3000\"}]");
        standIn.answerStatus("RejectedCards", "success", "[{\"IssueName\":\"Torn card\",\"Amount\":500,\"Quantity\":5}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "AC1");
        // The submit on the account information screen, with ORG1 and AC1 as extras, starts the
        // details activity.
        AppDriver.click(AppDriver.open(SaAccountInformationView.class, intent), R.id.submit_btn_field);
        return AppDriver.follow();
    }

    /** The texts of the rows of the list dialog shown last. */
    private static List<String> rows() {
        // Rows come from the list in the dialog shown most recently, so this must run right after
        // the tap that opens it.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated through the adapter and its texts are gathered in view order.
            AppDriver.collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /** RejectedPaymentsDialog. */
    @Test
    public void theWavedOffCardsFetchedAreListed() throws Exception {
        AppDriver.click(openDetails(), R.id.wave_off_btn_field);
        // The first row's name, amount and quantity come first, in that order.
        assertEquals(List.of("Torn card", "500", "5"), rows().subList(0, 3));
    }

    /** DeliveryChallansDialogFragment. */
    @Test
    public void theChallansAreFetchedForTheSchoolAndListed() throws Exception {
        Activity details = openDetails();
        // Set after the details open, because only the tap below asks for challans.
        standIn.answerStatus("DeliveryChallen", "success",
                "[{\"DCCode\":\"DC7\",\"Productname\":\"ID cards\",\"Quantity\":40,\"TotlaPrice\":5000}]");
        AppDriver.click(details, R.id.delivery_challan_amount_details_btn_field);
        // The third recorded request must carry the DC array with mode 12 and the school code.
        assertTrue(standIn.requests().get(2).contains("\"DC\":[{\"Mode\":12,\"OCode\":\"ORG1\""));
        List<String> rows = rows();
        // Each row text joins a label with the matching answer field.
        assertTrue(rows.toString(), rows.containsAll(List.of("Delivery Challan No : DC7", "Product : ID cards",
                "Quantity : 40", "Total Price : 5000")));
    }

    /** PaymentsListDialog. */
    @Test
    public void thePaymentsReceivedAreFetchedForTheSchoolAndListed() throws Exception {
        Activity details = openDetails();
        standIn.answerStatus("PaymentList", "success",
                "[{\"BILLNO\":\"TX9\",\"AMOUNT\":3000,\"PAYMENTMODE\":\"Cheque\"}]");
        AppDriver.click(details, R.id.received_amount_btn_field);
        // The third recorded request must carry the PMTD array with mode 0 and the school code
        // under OCODE.
        assertTrue(standIn.requests().get(2).contains("\"PMTD\":[{\"Mode\":0,\"OCODE\":\"ORG1\""));
        // The rows must be these three texts exactly, in this order.
        assertEquals(List.of("Transaction ID : TX9", "Amount : 3000", "Transaction Mode : Cheque"), rows());
    }

    /** SmsRechargeDetailsDialog, from the school's SMS account. */
    @Test
    public void theSmsRechargesAreFetchedForTheSchoolAndListed() throws Exception {
        // Both answers are set before the SMS account screen opens, one for its summary and one
        // for the recharge list.
        standIn.answerStatus("SMSPending", "success", "[{\"Total\":\"500\",\"Used\":\"120\",\"StudentCount\":\"30\"}]");
        standIn.answerStatus("SmsRechargesDetails", "success", "[{\"RechargeDate\":\"1767225600000\",\"RechargeQty\":1000}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        AppDriver.click(AppDriver.open(SaSMSAccountView.class, intent), R.id.btn_recharge_details_field);
        // The second recorded request must send the school code under StuOC.
        assertTrue(standIn.requests().get(1).contains("\"StuOC\":[{\"OrganisationCode\":\"ORG1\"}]"));

        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_recycler_view);
        // The first row is created and bound by hand rather than by laying out the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        List<String> texts = new ArrayList<>();
        AppDriver.collect(row.itemView, texts);
        assertEquals(1, list.getAdapter().getItemCount());
        // The quantity is shown as given, and the date is shown as formatted text instead of the
        // raw number.
        assertTrue(texts.toString(), texts.contains("1000") && texts.toString().contains("/2026"));
    }
}
