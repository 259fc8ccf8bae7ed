/*
 * Opens the SMS account screen from the SMS menu with a canned balance answer and checks the
 * available count that the screen derives from it. It also checks the recharge prompt shown when
 * usage exceeds the total. Two send paths are covered: a dialog that messages every selected
 * teacher, and the compose screen that messages the whole school once a language is picked.
 * openAccount must run after a test registers its own answers, because it opens the screens that
 * issue the requests. Assertions that read the request list by index depend on the order in which
 * those screens make their calls.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A school admin's SMS balance, and messages sent from it to the whole staff and to the whole school. */
@RunWith(RobolectricTestRunner.class)
public class SmsToStaffTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The SMS menu as the home screen opens it, then its SMS account screen. */
    private Activity openAccount(String used) throws Exception {
        // Only Used varies between tests. With a Total of 500, Used 120 leaves 380 available,
        // while Used 600 exceeds the total and leads to the recharge alert.
        standIn.answerStatus("SMSPending", "success", "[{\"Total\":\"500\",\"Used\":\"" + used + "\",\"StudentCount\":\"40\"}]");
        Activity menu = AppDriver.open(SaSmsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(menu, ViewIds.smsBtnField);
        return AppDriver.follow();
    }

    @Test
    public void theBalanceIsShownAndTheWholeStaffIsMessaged() throws Exception {
        // The teacher array travels as a JSON string inside the result field, so JSONObject.quote
        // escapes it as a string value instead of nesting a raw array.
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":" + JSONObject.quote(
                "[{\"Name\":\"Lakshmi\",\"ContactNo\":\"9000000001\"},{\"Name\":\"Ramesh\",\"ContactNo\":\"9000000002\"}]") + "}");
        standIn.answerStatus("SMSStaff", "success", "sent");
        Activity account = openAccount("120");
        // 380 is the Total of 500 minus the Used value of 120 from the balance answer.
        assertEquals("380", ((TextView) account.findViewById(R.id.available_sms_field)).getText().toString());

        AppDriver.click(account, R.id.send_sms_to_staff_btn_field);
        Activity staff = AppDriver.follow();
        AppDriver.click(staff, R.id.select_all_checkbox_field);
        AppDriver.click(staff, R.id.compose_message_btn_field);
        Dialog compose = ShadowDialog.getLatestDialog();
        EditText message = compose.findViewById(R.id.compose_message_field);
        // Submitting before any text is typed must only set the error on the message field. The
        // real send is checked after text is entered.
        compose.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Message cannot be empty", message.getError().toString());

        message.setText("Meeting at 4");
        compose.findViewById(R.id.submit_btn_field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Index 2 means two requests came before the send. The body carries the typed text with
        // the prefix "Dear Staff, " added by the screen.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"SmsText\":\"Dear Staff, Meeting at 4\"") && request.contains("\"OrganisationCode\":\"ORG1\""));
    }


    @Test
    public void theWholeSchoolIsMessagedInTheChosenLanguage() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":8,\"ClassName\":\"VIII A\"}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley\"}]");
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        Activity account = openAccount("120");
        AppDriver.click(account, R.id.compose_message_btn_field);
        Activity compose = AppDriver.follow();
        AppDriver.type(compose, R.id.compose_message_field, "School closed tomorrow");
        AppDriver.click(compose, R.id.next_btn_field);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Item 0 of the language list is the choice answered by the SMS999 entry registered above.
        // Item 1 goes to SMS999AllLanguages instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.settle();

        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.contains("School closed tomorrow") && request.contains("\"OrganisationCode\":\"ORG1\""));
        assertEquals("Sms submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
    @Test
    public void anOverdrawnBalanceAsksForARecharge() throws Exception {
        // Used 600 against a Total of 500 leaves a negative balance. The screen must show the
        // recharge alert and disable the staff send button, which is why no other answers are
        // registered for this test.
        Activity account = openAccount("600");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Recharge sms"));
        assertTrue(!account.findViewById(R.id.send_sms_to_staff_btn_field).isEnabled());
    }
}
