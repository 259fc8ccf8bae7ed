/*
 * Robolectric tests of the SMS delivery report. Submitting the date screen posts an SMSDetails
 * request for the organization, in Mode 1 and with a from date. On success a list screen opens
 * showing each message and its total count; on a fail status, nothing opens.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school admin checking which SMS went out to parents in the last week. */
@RunWith(RobolectricTestRunner.class)
public class SmsDeliveryReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theWeeksMessagesAreListed() throws Exception {
        // One message of 120 SMS, each using 2 units, is the case that the total line is checked
        // against.
        standIn.answerStatus("SMSDetails", "success", "[{\"SmsText\":\"School closed tomorrow\",\"SMSCount\":120,\"SMSChar150\":2,\"CreatedOn\":\"/Date(1733140800000)/\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        Activity screen = AppDriver.open(SaDeliveryReportsView.class, intent);
        AppDriver.click(screen, R.id.submit_btn_field);
        // Settle lets the answer be handled before the request and the started list are read.
        AppDriver.settle();

        String request = standIn.requests().get(0);
        // Only the presence of FromDate is checked, because its value depends on the day the test
        // runs.
        assertTrue(request, request.contains("\"OrganisationId\":\"ORG1\"") && request.contains("\"FromDate\"") && request.contains("\"Mode\":1"));
        Activity list = AppDriver.follow();
        AppDriver.settle();
        // The total shown is 120 × 2 = 240, so the count is multiplied by SMSChar150.
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Message : School closed tomorrow") && AppDriver.texts(list).contains("Total sms deducted : 240"));
    }

    @Test
    public void aFailureAnswerOpensNoList() throws Exception {
        standIn.answerStatus("SMSDetails", "fail", "Invalid organisation");
        Activity screen = AppDriver.open(SaDeliveryReportsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();

        // follow() gives null when no activity was started, so a fail status opens no list.
        assertEquals(null, AppDriver.follow());
    }
}
