package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeeStatement;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reminding one student's parent of the fees due, as SaFeesDueSmsDetailsView's "fees details" opens the class's students. */
@RunWith(RobolectricTestRunner.class)
public class FeesDueStudentSmsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * total and used become the Total and Used strings of the balance answer, so each test picks
     * whether enough SMS remain.
     */
    private Activity tapSmsOfTheStudent(String total, String used) throws Exception {
        // Same envelope as the class-level test: an array of one status/value row, serialised to a
        // string under SMSPendingResult.
        JSONObject balance = new JSONObject().put("status", "success").put("value", "[{\"Total\":\"" + total + "\",\"Used\":\"" + used + "\"}]");
        standIn.answer("SMSPending", new JSONObject().put("SMSPendingResult", new JSONArray().put(balance).toString()).toString());
        FeeStatement[] dues = new Gson().fromJson("[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\",\"MobileNumber\":\"9876543210\",\"TotalAmount\":\"5000\","
                + "\"PaymentAmount\":\"3000\",\"DueAmount\":\"2000\",\"ConcessionAmount\":\"0\"}]", FeeStatement[].class);
        // The array is wrapped in an ArrayList so the list has a static type putExtra accepts;
        // SelectedClassID 5 later appears as ClassId 5.
        Intent intent = new Intent().putExtra("StudentDetailsList", new ArrayList<>(Arrays.asList(dues))).putExtra("SelectedClassID", 5).putExtra("OrganizationCode", "ORG1");
        Activity screen = AppDriver.open(SaFeesDueSmsStudentDetailsView.class, intent);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Measuring and laying out at 480 by 800 makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition(0) returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sms_btn_layout_field).performClick();
        AppDriver.settle();
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theParentIsSentTheDuesOfTheirChild() throws Exception {
        // The send is answered with a plain "success" string, not the status/value array the
        // balance check uses.
        standIn.answer("SMS999", "{\"SMS999Result\":\"success\"}");
        Activity screen = tapSmsOfTheStudent("100", "10");
        // Index 0 is the balance check, so the send is the second request; its message text
        // includes the DueAmount, "Due Amount is 2000".
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"StudentCode\":\"S1\"") && request.contains("\"ClassId\":5") && request.contains("\"ContactNo\":\"9876543210\"") && request.contains("Due Amount is 2000"));
        assertEquals(screen.getString(R.string.sms_submitted_successfully), alert());
    }

    @Test
    public void tooFewSmsLeftSendsNothing() throws Exception {
        Activity screen = tapSmsOfTheStudent("100", "97");
        assertEquals(screen.getString(R.string.recharge_sms), alert());
        // The balance check is the only request, so no SMS999 was made.
        assertEquals(1, standIn.requests().size());
    }
}
