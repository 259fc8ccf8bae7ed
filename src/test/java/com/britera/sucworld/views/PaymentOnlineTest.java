/*
 * Tests the online registration payment screen. Opening it loads the states, then the districts of
 * the first state. Submitting sends the chosen state and district ids to PaymentLink. A successful
 * reply opens a screen whose web view loads the returned link, and a fail status shows the
 * no-information alert instead.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Paying the registration online for a state and district, as RegisterStepsView opens SaPaymentOnlineOneView. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOnlineTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        // Settles queued work first, so request 0 in each test is this screen's states lookup.
        AppDriver.settle();
    }

    @Test
    public void theDistrictsPaymentPageOpens() throws Exception {
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":5,\\\"StateName\\\":\\\"Kerala\\\"}]\"}");
        standIn.answer("GetDistrict", "{\"GetDistrictResult\":\"[{\\\"Id\\\":9,\\\"District\\\":\\\"Kollam\\\"}]\"}");
        standIn.answerStatus("PaymentLink", "success", "[{\"PaymentLink\":\"http://127.0.0.1:9/pay\"}]");
        SaPaymentOnlineOneView screen = AppDriver.open(SaPaymentOnlineOneView.class, new Intent());
        // The first state's Id, 5, is used at once to fetch its districts as request 1.
        assertTrue(standIn.requests().get(1).contains("/GetDistrict/5"));
        AppDriver.click(screen, ViewIds.submitBtnField);

        String request = standIn.requests().get(2);
        // The ids are those of the only state and district returned, 5 and 9.
        assertTrue(request, request.contains("\"StateID\":5") && request.contains("\"DistrictID\":9"));
        Activity payment = AppDriver.follow();
        // The returned link is loaded unchanged into the web view of the screen that follows.
        assertEquals("http://127.0.0.1:9/pay", shadowOf((WebView) payment.findViewById(R.id.live_support_web_view)).getLastLoadedUrl());
    }

    @Test
    public void noLinkIsTold() throws Exception {
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":5,\\\"StateName\\\":\\\"Kerala\\\"}]\"}");
        standIn.answer("GetDistrict", "{\"GetDistrictResult\":\"[{\\\"Id\\\":9,\\\"District\\\":\\\"Kollam\\\"}]\"}");
        // A fail status with an empty value is the case that produces the alert.
        standIn.answerStatus("PaymentLink", "fail", "");
        SaPaymentOnlineOneView screen = AppDriver.open(SaPaymentOnlineOneView.class, new Intent());
        AppDriver.click(screen, ViewIds.submitBtnField);
        assertEquals(screen.getString(R.string.no_information_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
