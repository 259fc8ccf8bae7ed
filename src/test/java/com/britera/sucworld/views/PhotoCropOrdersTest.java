/*
 * Drives the photo-crop desk's pending-orders list under Robolectric. openPending() first caches a
 * LoginUser, then opens the hub and follows its Pending button to the list screen, which loads
 * from GetCycle2Leve. One test lists an order and accepts it through MisProcessChain; the other
 * gets an empty result and expects the "No Orders Found" message. Answers must be registered on
 * StandIn before openPending(), because the list requests its data while it opens.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo-cropping desk's pending orders, as HomeScreenView's PhotoCrop menu opens PcoPhotoCropOrdersView. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropOrdersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openPending() {
        // Caches a signed-in user with UniqueCode EX01 and RoleID 18 under the key
        // cache_login_information, ahead of opening the hub.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"EX01\",\"RoleID\":\"18\"}", LoginUser.class), 1);
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        // The same EX01 value goes into both extras and the cached user, so the EmpID check holds
        // whichever source the screen uses.
        Activity hub = AppDriver.open(PcoPhotoCropOrdersView.class, intent);
        AppDriver.click(hub, R.id.pending_btn_field);
        Activity pending = AppDriver.follow();
        // Lets the list screen's request finish before the list or any dialog is inspected.
        AppDriver.settle();
        return pending;
    }

    @Test
    public void pendingOrdersAreListedAndOneIsAccepted() throws Exception {
        // The result is a JSON array encoded as a string inside the outer JSON, hence the double
        // escaping. Row 41 carries organization code ORG7, which is expected back in the accept
        // request.
        standIn.answer("GetCycle2Leve", "{\"GetCycle2LeveResult\":\"[{\\\"OrderID\\\":41,\\\"OCode\\\":\\\"ORG7\\\",\\\"CreatedOn\\\":\\\"/Date(1700000000000)/\\\"}]\"}");
        standIn.answer("MisProcessChain", "{\"MisProcessChainResult\":\"ok\"}");
        Activity pending = openPending();
        ListView list = pending.findViewById(R.id.pending_list_item);
        assertEquals(1, list.getAdapter().getCount());
        // The ListView creates no row views by itself in a test, so they are built here before the
        // row's text and accept button are read.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(pending).contains("41"));

        // Clicks the accept button inside the first row, not the row itself.
        list.getChildAt(0).findViewById(R.id.accept_btn_view).performClick();
        AppDriver.settle();
        // All requests are joined into one text, so the check does not depend on which index the
        // accept call has.
        String sent = String.join("\n", standIn.requests());
        assertTrue(sent.contains("\"OCode\":\"ORG7\"") && sent.contains("\"EmpID\":\"EX01\""));
        assertEquals("Order Accepted Successfully",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noOrdersShowsTheMessage() throws Exception {
        // An empty result string, rather than an empty array, is what produces the no-orders
        // message.
        standIn.answer("GetCycle2Leve", "{\"GetCycle2LeveResult\":\"\"}");
        openPending();
        assertEquals("No Orders Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
