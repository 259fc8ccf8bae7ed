/*
 * Tests the travel allowance claim screen. open passes the executive extras and types a kilometre
 * reading of 42. One test supplies a proof image and expects a post carrying the executive ID and
 * the kilometres, followed by the success alert. The other submits with no image and expects an
 * alert with no request recorded.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive claiming a trip's travel allowance, which needs a proof photo. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveTravelClaimTest {

    /**
     * Fresh for each test, so an empty request list in the second test means that test sent
     * nothing.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens it by class name. */
    private static ExeTAReportsView open() {
        // The same four extras the menu passes, all EX01; the claim reads its EXECUTIVEID from
        // them.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExeTAReportsView screen = AppDriver.open(ExeTAReportsView.class, intent);
        // The kilometres are typed in both tests, so only the proof image decides whether the
        // claim goes out.
        AppDriver.type(screen, R.id.bike_or_car_mode_of_travel_kms_field, "42");
        return screen;
    }

    @Test
    public void aClaimWithItsProofIsSent() throws Exception {
        // The reply's result is the plain string success.
        standIn.answer("TRAVELLINGALLOWANCE", "{\"TRAVELLINGALLOWANCEResult\":\"success\"}");
        ExeTAReportsView screen = open();
        // the proof photo as the crop dialog hands it back
        screen.onBitmapLoaded(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        // Submitting right after the image is handed over; the claim needs no other field set.
        AppDriver.click(screen, R.id.submit_btn_field);

        // Index 0 is the claim itself, since opening the screen sends nothing, as the second
        // test's empty list shows.
        String request = standIn.requests().get(0);
        // KMS goes out as the string 42, exactly as typed, and EXECUTIVEID is the intent's EX01.
        assertTrue(request, request.startsWith("POST /TRAVELLINGALLOWANCE ") && request.contains("\"EXECUTIVEID\":\"EX01\"")
                && request.contains("\"KMS\":\"42\""));
        assertEquals("Reports submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aClaimWithoutItsProofIsNotSent() throws Exception {
        ExeTAReportsView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);

        assertEquals("Please upload image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No recorded request, so the missing proof stops the claim before any call is made.
        assertTrue(standIn.requests().isEmpty());
    }
}
