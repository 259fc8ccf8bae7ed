/*
 * Exercises the finance department's rejected-cards form. Opening loads issues from RejectedCards
 * with Mode 3, typing an organization code looks up its school through GetSnamebycode, and submit
 * posts the record with Mode 2. Submit checks, in order, the code (toast), the quantity (field
 * error) and the photo (toast), and stops at the first missing one. The second test shows that the
 * school found for an earlier code does not carry over once an edited code's lookup fails.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rejected cards recorded against a school with a photo, as the FinancialDept menu opens FinDeptRejectedCardsUpdateView. */
@RunWith(RobolectricTestRunner.class)
public class RejectedCardsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns the message of the newest alert dialog, which Robolectric keeps as the latest one
     * shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rejectedCardsAreRecordedWithTheirPhoto() throws Exception {
        // One answer serves the issue list loaded on open (Mode 3) and the record posted (Mode 2).
        standIn.answerStatus("RejectedCards", "success",
                "[{\"Id\":4,\"IssueName\":\"Misprint\",\"IssueTypeName\":\"Student Unique Card\",\"IssueTypeId\":2,\"Amount\":50}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        FinDeptRejectedCardsUpdateView screen = AppDriver.open(FinDeptRejectedCardsUpdateView.class,
                new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01"));
        // Mode 3 is the issue-list request sent at open.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"RejectedCards\":[{\"Mode\":3}]}"));
        AppDriver.click(screen, R.id.submit_btn_field);
        // Nothing is typed yet, so the code check fails first.
        assertEquals(screen.getString(R.string.organization_code_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        // The settle lets the code lookup finish, so the school name is filled before submit.
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        // The missing quantity is reported as an error on the field, not as a toast.
        assertEquals(screen.getString(R.string.rejected_quantity_cannot_be_empty),
                ((EditText) screen.findViewById(R.id.rejected_quantity_field)).getError().toString());
        AppDriver.type(screen, R.id.rejected_quantity_field, "3");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals(screen.getString(R.string.photo_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // What the crop dialog hands back.
        screen.onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // With the bitmap loaded every check passes, so this submit posts.
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The post is the last request, after the issue list and the code lookup.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // Quantity is sent as the string "3" and CreatedBy as FN01 from the extras; only the
        // presence of the Photo key is checked.
        assertTrue(sent, sent.contains("\"Mode\":2") && sent.contains("\"OCODE\":\"ORG777\"") && sent.contains("\"Quantity\":\"3\"")
                && sent.contains("\"CreatedBy\":\"FN01\"") && sent.contains("\"Photo\""));
        assertEquals("Submitted Successfully", alert());
    }

    @Test
    public void anEditedCodeWhoseLookupFailsIsNotSentUnderTheOldSchoolsName() throws Exception {
        standIn.answerStatus("RejectedCards", "success",
                "[{\"Id\":4,\"IssueName\":\"Misprint\",\"IssueTypeName\":\"Student Unique Card\",\"IssueTypeId\":2,\"Amount\":50}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        FinDeptRejectedCardsUpdateView screen = AppDriver.open(FinDeptRejectedCardsUpdateView.class,
                new Intent().putExtra("ExecutiveID", "FN01").putExtra("UniqueCode", "FN01"));
        AppDriver.type(screen, R.id.organization_code_field, "ORG777");
        AppDriver.settle();
        // The edited code's lookup gets an answer that is not JSON, so the request fails.
        standIn.answer("GetSnamebycode", "not an answer");
        // The second code triggers a second lookup, which fails on the non-JSON answer.
        AppDriver.type(screen, R.id.organization_code_field, "ORG778");
        AppDriver.settle();
        AppDriver.type(screen, R.id.rejected_quantity_field, "3");
        screen.onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The three requests are the Mode 3 list and the two lookups; a fourth would mean the
        // record was posted.
        assertEquals(standIn.requests().toString(), 3, standIn.requests().size());
        // The failed lookup leaves the form as if no code were given, so the first check fails
        // even though ORG778 is typed.
        assertEquals(screen.getString(R.string.organization_code_cannot_be_empty), ShadowToast.getTextOfLatestToast());
    }
}
