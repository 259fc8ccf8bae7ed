/*
 * Tests the inward desk hub, InwardInventoryManagementView. open() starts it with AdminID,
 * ExecutiveID and OrganizationID, clicks one button and follows to the screen that button starts.
 * The InventoryManagement answer feeds the materials list, the status screen's default item and
 * the entry screen, and an empty list ends in an alert. The entry test checks that a photo is
 * required and that the posted record carries the chosen item, the quantity, the recipient and the
 * AdminID as creator.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inward desk's materials and their stock, as the Inward menu opens InwardInventoryManagementView with AdminID. */
@RunWith(RobolectricTestRunner.class)
public class InwardInventoryTest {

    /**
     * Two items with Lanyards first. The status screen's query names Lanyards without any pick
     * being made.
     */
    private static final String MATERIALS = "{\"InventoryManagementResult\":\"[{\\\"ItemNo\\\":1,\\\"ItemName\\\":\\\"Lanyards\\\"},"
            + "{\\\"ItemNo\\\":2,\\\"ItemName\\\":\\\"PVC Cards\\\"}]\"}";

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open(int button) {
        Intent intent = new Intent().putExtra("AdminID", "U1").putExtra("ExecutiveID", "IN01").putExtra("OrganizationID", "IN01");
        AppDriver.click(AppDriver.open(InwardInventoryManagementView.class, intent), button);
        return AppDriver.follow();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theMaterialsAreListed() throws Exception {
        standIn.answer("InventoryManagement", MATERIALS);
        Activity names = open(R.id.materials_list_btn_field);
        // The materials read is sent as Mode "01" inside an IM array.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"IM\":[{\"Mode\":\"01\"}]}"));
        assertEquals(2, ((RecyclerView) names.findViewById(R.id.materials_list_view)).getAdapter().getItemCount());
        assertTrue(AppDriver.texts(names).contains("PVC Cards"));
    }

    @Test
    public void theStockOfAChosenColourOfLanyardsIsShown() throws Exception {
        standIn.answer("InventoryManagement", MATERIALS);
        standIn.answerStatus("GetInventortTransact", "success", "[{\"Remaining\":\"25\"}]");
        Activity status = open(R.id.materials_status_btn_field);
        // The colour spinner is shown on the status screen.
        assertEquals(View.VISIBLE, status.findViewById(R.id.color_spinner_layout_field).getVisibility());
        // Submitting without choosing anything queries the first listed item, which becomes
        // request 1.
        AppDriver.click(status, R.id.submit_btn_field);
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"ItemName\":\"Lanyards\""));
        // The Remaining value, 25, is shown after "Available Materials ".
        assertEquals("Available Materials 25", alert());
    }

    @Test
    public void noMaterialsIsReported() throws Exception {
        standIn.answer("InventoryManagement", "{\"InventoryManagementResult\":\"[]\"}");
        open(R.id.materials_status_btn_field);
        // An empty list stops the status screen with an alert.
        assertEquals("No Materials Available", alert());
    }

    @Test
    public void anInwardEntryWithItsPhotoIsRecorded() throws Exception {
        // One answer serves the materials list and the posted entry's status.
        standIn.answer("InventoryManagement", "{\"InventoryManagementResult\":\"[{\\\"ItemNo\\\":2,\\\"ItemName\\\":\\\"PVC Cards\\\","
                + "\\\"STATUS\\\":\\\"success\\\"}]\"}");
        // The cast to InwardOutwardView lets the test call onBitmapLoaded on the entry screen.
        InwardOutwardView entry = (InwardOutwardView) open(R.id.inward_or_outward_btn_field);
        AppDriver.type(entry, R.id.quantity_field, "500");
        AppDriver.type(entry, R.id.received_by_field, "Store keeper");
        AppDriver.type(entry, R.id.comments_field, "New stock");
        AppDriver.click(entry, R.id.submit_btn_field);
        assertEquals("Photo cannot be empty", alert());
        // What the crop dialog hands back.
        entry.onBitmapLoaded(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        AppDriver.click(entry, R.id.submit_btn_field);
        AppDriver.settle();
        // The post is read as the last request sent.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // CreatedBy is the AdminID U1, not the ExecutiveID IN01.
        assertTrue(sent, sent.contains("\"ItemName\":\"PVC Cards\"") && sent.contains("\"Quantity\":\"500\"") && sent.contains("\"CreatedBy\":\"U1\"")
                && sent.contains("\"TransactionDoneTo\":\"Store keeper\""));
        assertEquals(entry.getString(R.string.report_submitted_successfully), alert());
    }
}
