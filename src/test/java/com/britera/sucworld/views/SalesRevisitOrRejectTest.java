/*
 * Checks the revisit-or-reject report reached from the executive menu. openFilled sets a GPS fix,
 * picks position 2, which is sent as Reject, fills the school fields, and adds a photo and a
 * signature, but types no comments. The first test adds comments and checks the reject request.
 * The second types comments, switches to revisit, picks a date and checks that no reason is sent.
 * The third checks that the date field is hidden for a rejection and that empty comments block the
 * submit.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive reports a school that rejected the offer, with his location, a photo and a signature. */
@RunWith(RobolectricTestRunner.class)
public class SalesRevisitOrRejectTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Because no comments are typed here, each test decides whether comments are present.
     */
    private SalesExeRevisitOrRejectView openFilled() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(16.3);
        fix.setLongitude(80.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SalesExeView menu = AppDriver.open(SalesExeView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        AppDriver.click(menu, R.id.revisit_or_reject_btn_field);
        SalesExeRevisitOrRejectView screen = (SalesExeRevisitOrRejectView) AppDriver.follow();
        AppDriver.wait(Duration.ofMillis(1100));
        Spinner visit = screen.findViewById(R.id.revisit_or_reject_spinner);
        // Position 2 is the choice sent as Visit Reject; the listener is called directly because
        // setSelection does not fire it.
        visit.setSelection(2);
        visit.getOnItemSelectedListener().onItemSelected(visit, null, 2, 2);
        AppDriver.type(screen, R.id.organization_name_field, "Moon School");
        AppDriver.type(screen, R.id.authorized_person_name_field, "Principal");
        AppDriver.type(screen, R.id.contact_number_field, "9876543210");
        AppDriver.type(screen, R.id.designation_field, "Head");
        AppDriver.type(screen, R.id.student_count_field, "250");
        // The crop dialog hands the cropped camera photo back; the signature comes from the pad.
        screen.onBitmapLoaded(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        AppDriver.click(screen, R.id.signature_image_field);
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        return screen;
    }

    @Test
    public void aRejectionIsReportedWithItsComments() throws Exception {
        standIn.answerStatus("OanizationRegSenapathi", "success", "1");
        SalesExeRevisitOrRejectView screen = openFilled();
        AppDriver.type(screen, R.id.reject_comments_field, "Already has a vendor");
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 0 is the submission, because filling the screen makes no requests.
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"Visit\":\"Reject\"") && sent.contains("\"Reason\":\"Already has a vendor\"")
                && sent.contains("\"Organizationname\":\"Moon School\"") && sent.contains("\"ExecutiveCode\":\"EX01\""));
        assertEquals("Report submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRevisitSendsNoRejectComments() throws Exception {
        standIn.answerStatus("OanizationRegSenapathi", "success", "1");
        SalesExeRevisitOrRejectView screen = openFilled();
        // Comments are typed while Reject is chosen and the choice is then switched to position 1,
        // Revisit. The empty Reason sent afterwards shows the comments are dropped for a revisit.
        AppDriver.type(screen, R.id.reject_comments_field, "Already has a vendor");
        Spinner visit = screen.findViewById(R.id.revisit_or_reject_spinner);
        visit.setSelection(1);
        visit.getOnItemSelectedListener().onItemSelected(visit, null, 1, 1);
        // Tapping the date field opens a DatePickerDialog, and its positive button accepts the
        // date already set in it. settle lets the chosen date reach the screen before submitting.
        AppDriver.click(screen, R.id.select_date_field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.contains("\"Visit\":\"Revisit\"") && sent.contains("\"Reason\":\"\""));
    }

    @Test
    public void aRejectionNeedsComments() throws Exception {
        SalesExeRevisitOrRejectView screen = openFilled();
        // With Reject chosen, the revisit date field is not shown.
        assertFalse(screen.findViewById(R.id.select_date_field).isShown());
        AppDriver.click(screen, R.id.submit_btn_field);
        // Empty comments are reported as an error on the comments field rather than in a dialog,
        // and no request is sent.
        assertEquals("Comments cannot be Empty.", ((EditText) screen.findViewById(R.id.reject_comments_field)).getError().toString());
        assertTrue(standIn.requests().isEmpty());
    }
}
