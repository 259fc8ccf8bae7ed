/*
 * Tests the school store's inward/outward entry screen, SaInwardOutwardView. openFilled() answers
 * the item read with one item, opens the screen with AD1 as both admin and executive, and fills in
 * quantity, recipient and comments. A bill photo delivered through onBitmapLoaded is what lets the
 * submit post. Without the photo the screen alerts, and the item read is the only request sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recording material that came in or went out of the school's store, from the outward team's "Inward Outward" menu tile. */
@RunWith(RobolectricTestRunner.class)
public class InwardOutwardTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaInwardOutwardView openFilled() throws Exception {
        standIn.answerStatus("SchoolInventoryManagement", "success", "[{\"ItemNo\":4,\"ItemName\":\"Chalk box\"}]");
        Intent menu = new Intent().putExtra("AdminID", "AD1").putExtra("ExecutiveID", "AD1").putExtra("OrganizationID", "ORG1");
        SaInwardOutwardView screen = AppDriver.open(SaInwardOutwardView.class, menu);
        AppDriver.type(screen, R.id.quantity_field, "10");
        AppDriver.type(screen, R.id.received_by_field, "Store keeper");
        AppDriver.type(screen, R.id.comments_field, "Term stock");
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anEntryWithItsBillPhotoIsRecorded() throws Exception {
        SaInwardOutwardView screen = openFilled();
        // The item read is keyed by UCODE, here the AD1 from the intent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"UCODE\":\"AD1\""));
        // Supplying the photo directly through onBitmapLoaded is what lets the submit go through.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(1);
        // The entry goes with Mode 2 and the only listed item, Chalk box, as its ItemName.
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"ItemName\":\"Chalk box\"") && request.contains("\"TransactionDoneTo\":\"Store keeper\""));
        assertEquals(screen.getString(R.string.report_submitted_successfully), alert());
    }

    @Test
    public void anEntryWithoutAPhotoIsNotSent() throws Exception {
        SaInwardOutwardView screen = openFilled();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Photo cannot be empty", alert());
        // One request means only the item read from openFilled went out.
        assertEquals(1, standIn.requests().size());
    }
}
