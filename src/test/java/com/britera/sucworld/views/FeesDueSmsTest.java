/*
 * Drives the fees-due SMS flow for one class under Robolectric. Canned answers for the class
 * names, the dues report and the SMS balance and send operations are registered on the StandIn
 * rule before any screen opens, since the screens request them while opening or settling. openDues
 * opens the class selection screen, submits it and follows to the dues screen. The tests then read
 * the totals shown and press the SMS button: with enough balance the reminder is sent and its
 * server message shown, and with too little the recharge message appears and nothing is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin reminding the parents of one class of the fees still due. */
@RunWith(RobolectricTestRunner.class)
public class FeesDueSmsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** These answers carry status and value in lower case, as the screen reads them. */
    private void answerLower(String op, String status, String value) throws Exception {
        // Builds the envelope these operations return: the row array is serialised to a string, so
        // the result field holds a JSON string, not an array. For example,
        // answerLower("FeesDueSMS", "success", "SMS sent to 2 parents") registers
        // {"FeesDueSMSResult":"[{\"status\":\"success\",\"value\":\"SMS sent to 2 parents\"}]"}.
        JSONObject row = new JSONObject().put("status", status).put("value", value);
        standIn.answer(op, new JSONObject().put(op + "Result", new JSONArray().put(row).toString()).toString());
    }

    /** As SaFeesView's "fees dues SMS" button opens the class choice, then its submit the class's dues. */
    private Activity openDues() throws Exception {
        // The single class has Id 5, which later shows up as ClassId 5 in the dues request.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":5,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        // Two students whose amounts add up to what the dues screen shows: total 5000 + 5000 =
        // 10000, paid 3000 + 4500 = 7500, due 2000 + 500 = 2500.
        answerLower("FeesDueReports", "success", "[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\",\"TotalAmount\":\"5000\",\"PaymentAmount\":\"3000\",\"DueAmount\":\"2000\",\"ConcessionAmount\":\"0\"},"
                + "{\"StudentCode\":\"S2\",\"StudentName\":\"Ravi\",\"TotalAmount\":\"5000\",\"PaymentAmount\":\"4500\",\"DueAmount\":\"500\",\"ConcessionAmount\":\"0\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("OrganizationName", "Model School");
        // The organisation code extra set above reaches the dues request, where the key is spelled
        // OrganisationCode.
        Activity classes = AppDriver.open(SaFeesDueSmsClassSelectionView.class, intent);
        AppDriver.settle();
        AppDriver.click(classes, R.id.submit_btn_field);
        // follow returns the screen started by the submit, and settle lets its dues load finish
        // before the totals are read.
        Activity dues = AppDriver.follow();
        AppDriver.settle();
        return dues;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, or NullPointerException if it is
     * absent from the screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theClassDuesAreTotalledAndTheSmsIsSent() throws Exception {
        // A balance of 100 with 10 used leaves 90, enough for the send to go ahead.
        answerLower("SMSPending", "success", "[{\"Total\":\"100\",\"Used\":\"10\"}]");
        answerLower("FeesDueSMS", "success", "SMS sent to 2 parents");
        Activity dues = openDues();

        // The second recorded request, the one after the class-name load, must be the dues report
        // for organisation ORG1 and class 5.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"OrganisationCode\":\"ORG1\"") && standIn.requests().get(1).contains("\"ClassId\":5"));
        // The sums are shown as doubles, so 10000 appears as "10000.0".
        assertEquals("10000.0", text(dues, R.id.total_fees_field));
        assertEquals("7500.0", text(dues, R.id.paid_fees_field));
        assertEquals("2500.0", text(dues, R.id.due_amount_field));

        AppDriver.click(dues, R.id.sms_layout_field);
        // The SMS button raises a confirmation, and its positive button starts the send; settle
        // lets the answered request be recorded before it is inspected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The fourth request must be the send, and the shown alert repeats the value of the
        // FeesDueSMS answer word for word.
        assertTrue(standIn.requests().get(3), standIn.requests().get(3).contains("\"FeeDueSMS\""));
        assertEquals("SMS sent to 2 parents", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tooFewSmsLeftAsksForARechargeAndSendsNothing() throws Exception {
        // 100 with 97 used leaves 3, which this screen treats as too few; no FeesDueSMS answer is
        // registered because none should be requested.
        answerLower("SMSPending", "success", "[{\"Total\":\"100\",\"Used\":\"97\"}]");
        Activity dues = openDues();
        AppDriver.click(dues, R.id.sms_layout_field);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        assertEquals(dues.getString(R.string.recharge_sms), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only three requests: the class names, the dues report and the balance check, with no
        // send after it.
        assertEquals(3, standIn.requests().size());
    }
}
