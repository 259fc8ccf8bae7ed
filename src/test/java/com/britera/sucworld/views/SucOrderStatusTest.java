/*
 * Opens a school's order list with its OrganizationCode and checks the request, the rows and the
 * status screen that a row opens. Each test answers GetOrderlistbyschool before the screen opens:
 * two orders fill two rows, and an empty array ends in an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's card orders and the status of one, as SaOrgIDLayoutView opens SucStatusProcessView with OrganizationCode. */
@RunWith(RobolectricTestRunner.class)
public class SucOrderStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aSchoolsOrdersAreListedAndOneOpensItsStatus() throws Exception {
        standIn.answer("GetOrderlistbyschool", "{\"GetOrderlistbyschoolResult\":\"[{\\\"OrderID\\\":41},{\\\"OrderID\\\":42}]\"}");
        Activity screen = AppDriver.open(SucStatusProcessView.class, new Intent().putExtra("OrganizationCode", "ORG7"));
        // The organization code reaches the request as OCode.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"OCode\":\"ORG7\""));
        ListView list = screen.findViewById(R.id.custom_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second order, so the status screen gets OrderID 42 rather than 41.
        shadowOf(list).performItemClick(1);
        // The started activity is read from the application's shadow rather than the screen's.
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaSucStatusView.class.getName(), status.getComponent().getClassName());
        assertEquals(42, status.getIntExtra("OrderID", 0));
    }

    @Test
    public void noOrdersIsReported() throws Exception {
        // An empty JSON array as the result ends in this alert, with no rows shown.
        standIn.answer("GetOrderlistbyschool", "{\"GetOrderlistbyschoolResult\":\"[]\"}");
        AppDriver.open(SucStatusProcessView.class, new Intent().putExtra("OrganizationCode", "ORG7"));
        assertEquals("No Orders Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
