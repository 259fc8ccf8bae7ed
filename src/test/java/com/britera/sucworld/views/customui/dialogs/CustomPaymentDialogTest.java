/*
 * Drives the pay now dialog from two screens and checks the order request it sends. The first test
 * reaches the dialog through the account screen's button. The second builds it with a fee list and
 * shows it the way the fees screen would. The order request does not show up in time for a settle
 * to see it. orderRequest therefore polls the recorded requests for up to five seconds. Both tests
 * answer the order with a fail status and look only at what was sent.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.SaAccountInformationDetailsView;
import com.britera.sucworld.views.SaFeesCollectionView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The amount a school pays now, asked by the pay now button of SaAccountInformationDetailsView (as SaAccountInformationView opens it). */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anOtherAmountIsNeededWhenChosenAndItsOrderIsRequestedInPaise() throws Exception {
        // The order answer is a JSON string inside a string, so its quotes are escaped twice.
        standIn.answerStatus("RejectedCards", "success", "[]");
        standIn.answer("GetOrderId", "\"{\\\"status\\\":\\\"fail\\\"}\"");
        SaAccountInformationDetailsView screen = AppDriver.open(SaAccountInformationDetailsView.class, new Intent().putExtra("DeliveryChallanAmount", "5000")
                .putExtra("PaymentAmount", "3000").putExtra("AcademicYear", 2024).putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.pay_now_btn_field);
        AppDriver.settle();
        Dialog dialog = ((CustomPaymentDialog) screen.getSupportFragmentManager().findFragmentByTag(CustomPaymentDialog.class.getName())).getDialog();
        // The due amount 2000.0 matches the challan amount 5000 less the 3000 already paid.
        assertEquals("\u20b9 2000.0", ((TextView) dialog.findViewById(R.id.total_amount_due_field)).getText().toString());
        // No fee list was given on this path, so the fee spinner is not shown.
        assertFalse(dialog.findViewById(R.id.fees_details_spinner_field).isShown());

        dialog.findViewById(R.id.others_amount_radio_btn_field).performClick();
        dialog.findViewById(R.id.pay_amount_btn_field).performClick();
        EditText other = dialog.findViewById(R.id.others_amount_field);
        // Choosing the other amount makes its field required. Paying with it empty sets this error
        // and leaves the dialog open.
        assertEquals("Others amount cannot be empty", String.valueOf(other.getError()));
        assertTrue(dialog.isShowing());

        other.setText("1200.5");
        dialog.findViewById(R.id.pay_amount_btn_field).performClick();
        // Checked without settling: the dialog is expected to close as part of the click itself.
        assertFalse(dialog.isShowing());
        String sent = orderRequest();
        // Amounts are sent as whole paise in a string. For example, 1200.5 times 100 gives
        // "120050".
        assertTrue(sent, sent.contains("\"Amount\":\"120050\"") && sent.contains("\"OCODE\":\"ORG1\""));
    }

    @Test
    public void aParentsChosenFeeIsPaidInFull() throws Exception {
        standIn.answer("GetOrderId", "\"{\\\"status\\\":\\\"fail\\\"}\"");
        // The cached login supplies the student code; the request below is expected to carry its
        // UniqueCode S1 as SCODE.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"S1\",\"OrganizationCode\":\"ORG1\",\"classID\":7,\"ClassName\":\"VII\",\"RoleID\":\"4\"}", LoginUser.class), 1);
        ArrayList<FeeModule> fees = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"MODULEID\":1,\"FEESMODULENAME\":\"Tuition\",\"Amount\":500},"
                + "{\"MODULEID\":2,\"FEESMODULENAME\":\"Bus\",\"Amount\":300}]", FeeModule[].class)));
        // As PsFeesView opens the child's fees.
        SaFeesCollectionView screen = AppDriver.open(SaFeesCollectionView.class, new Intent().putExtra("FeesCollectionList", fees)
                .putExtra("OrganizationCode", "ORG1").putExtra("LoginType", "4").putExtra("role_id", "4"));
        // The screen's call from its pay now button, with what is left to pay.
        CustomPaymentDialog payment = CustomPaymentDialog.Companion.create(650.0, fees);
        payment.setListener(screen);
        payment.show(screen.getSupportFragmentManager(), CustomPaymentDialog.class.getName());
        AppDriver.settle();
        Dialog dialog = payment.getDialog();
        // With a fee list passed in, the fee details section is visible, unlike the first test.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fees_details_layout_field).getVisibility());
        ((Spinner) dialog.findViewById(R.id.fees_details_spinner_field)).setSelection(1);
        // Settling lets the spinner deliver its selection before pay is pressed.
        AppDriver.settle();
        dialog.findViewById(R.id.pay_amount_btn_field).performClick();
        assertFalse(dialog.isShowing());
        String sent = orderRequest();
        // The 650.0 passed to create goes out as 65000 paise.
        assertTrue(sent, sent.contains("\"Amount\":\"65000\"") && sent.contains("\"SCODE\":\"S1\""));
        // The second fee in the same list object the test passed in is expected to carry the 650.0
        // as its balance after paying.
        assertEquals(650.0, fees.get(1).getBalance(), 0);
    }

    /** The order request, sent to the payment service outside the app's request queue. */
    private String orderRequest() throws Exception {
        // Five seconds from now, checked every 20 ms. On timeout the error lists every recorded
        // request to show what was sent instead.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (String request : standIn.requests()) {
                if (request.contains("GetOrderId")) return request;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(standIn.requests().toString());
    }
}
