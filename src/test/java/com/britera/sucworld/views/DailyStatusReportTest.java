/*
 * Checks a sales executive's daily status report screens for new, existing and rejecting
 * organisations. choose opens the report menu with EX01 as every id and follows one of its buttons
 * to a report form. Each test fills that form, supplies the photo and signature through the
 * screen's callbacks, submits and checks the recorded request and alert. Requests are read by
 * index, so which lookups run before the submit decides which index holds the report.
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
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** A sales executive reporting a newly visited organisation in the daily status report. */
@RunWith(RobolectricTestRunner.class)
public class DailyStatusReportTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens the report menu, then one of its buttons. */
    private static Activity choose(int button) {
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        // The menu receives the same EX01 code for every extra, so EXECUTIVECODE in any report
        // traces back to this intent.
        ExeDailyStatusReportView menu = AppDriver.open(ExeDailyStatusReportView.class, intent);
        AppDriver.click(menu, button);
        return AppDriver.follow();
    }

    /** The new-organisation form, filled in. */
    private Activity newOrganisationForm() throws Exception {
        // The state list is requested as the new form opens, so GetStates is always request 0 in
        // tests using this form.
        standIn.answer("GetStates", "{\"GetStatesResult\":\"[{\\\"Id\\\":36,\\\"StateName\\\":\\\"Telangana\\\"}]\"}");
        Activity report = choose(R.id.new_status_reports_btn_field);
        assertEquals(ExeNewDailyStatusReportsView.class, report.getClass());
        assertTrue(AppDriver.texts(report).contains("Telangana"));
        // Field ids and values are paired by index, so both arrays must stay the same length and
        // in the same order; a shorter values array would fail inside the loop.
        int[] fields = {R.id.organization_name_field, R.id.authorized_person_name_field, R.id.contact_number_field,
                R.id.designation_field, R.id.email_id_field, R.id.address_field, R.id.district_field,
                R.id.pincode_field, R.id.student_count_field};
        String[] values = {"Green Valley School", "K Rao", "9876543210", "Principal", "gv@example.com", "Main Road",
                "Khammam", "507001", "400"};
        for (int i = 0; i < fields.length; i++) {
            AppDriver.type(report, fields[i], values[i]);
        }
        return report;
    }

    @Test
    public void aNewOrganisationIsRegisteredUnderTheExecutive() throws Exception {
        standIn.answer("Organisations", "{\"OrganisationId\":\"4512\"}");
        ExeNewDailyStatusReportsView report = (ExeNewDailyStatusReportsView) newOrganisationForm();
        // the photo and signature as the crop and signature dialogs hand them back
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // onBitmapLoaded supplies the organisation photo and onResult the signature bytes; both
        // are given here as the crop and signature dialogs would.
        report.onBitmapLoaded(image);
        report.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        AppDriver.click(report, R.id.registration_btn_field);

        String request = standIn.requests().get(1);
        // A non-empty LogoPath shows the loaded photo was sent, and StateName is the only state
        // from the GetStates answer.
        assertTrue(request, request.startsWith("POST /Organisations ") && request.contains("\"OrganisationName\":\"Green Valley School\"")
                && request.contains("\"StateName\":\"Telangana\"") && request.contains("\"ExecutiveCode\":\"EX01\"")
                && request.contains("\"LogoPath\":\"") && !request.contains("\"LogoPath\":\"\""));
        assertEquals("Organization registered successfully. Password sent to your registered email and phone number",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewOrganisationNeedsItsPhotoBeforeItIsSent() throws Exception {
        Activity report = newOrganisationForm();
        AppDriver.click(report, R.id.registration_btn_field);
        // Without a photo the form stops at this alert before posting.
        assertEquals("Organization photo upload error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the GetStates request was sent, so the registration never went out.
        assertEquals(1, standIn.requests().size());
    }

    @Test
    public void aVisitToAKnownOrganisationIsReported() throws Exception {
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        standIn.answer("ExecutiveExistingOrg", "{\"ExecutiveExistingOrgResult\":\"success\"}");
        ExeExistingStatusReportsView report = (ExeExistingStatusReportsView) choose(R.id.existing_status_reports_btn_field);
        AppDriver.type(report, R.id.organization_code_field, "SUC123");
        // Typing the organisation code triggers the lookup, so after settling the screen shows the
        // organisation name from the answer.
        AppDriver.settle();
        assertTrue(AppDriver.texts(report).toString(), String.join(",", AppDriver.texts(report)).contains("Green Valley School"));
        AppDriver.type(report, R.id.details_field, "Demo given");
        AppDriver.type(report, R.id.served_to_name_field, "K Rao");
        AppDriver.type(report, R.id.contact_no_field, "9876543210");
        // the school photo and the signature as the crop dialog and the signature pad hand them back
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        report.onBitmapLoaded(image);
        report.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        AppDriver.click(report, R.id.submit_btn_field);

        // Index 1 is the report, after the organisation lookup at index 0.
        String request = standIn.requests().get(1);
        assertTrue(request, request.startsWith("POST /ExecutiveExistingOrg ") && request.contains("\"OCODE\":\"SUC123\"")
                && request.contains("\"EXECUTIVECODE\":\"EX01\"") && request.contains("\"DETAILS\":\"Demo given\""));
        assertEquals("Report submitted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRejectingSchoolIsReportedWithTheReason() throws Exception {
        standIn.answer("ExecutiveExistingOrg", "{\"ExecutiveExistingOrgResult\":\"success\"}");
        ExeRevisitOrRejectView report = (ExeRevisitOrRejectView) choose(R.id.revisit_or_reject_btn_field);
        int[] fields = {R.id.organization_name_field, R.id.authorized_person_name_field, R.id.contact_number_field,
                R.id.designation_field, R.id.student_count_field};
        String[] values = {"Green Valley School", "K Rao", "9876543210", "Principal", "400"};
        for (int i = 0; i < fields.length; i++) {
            AppDriver.type(report, fields[i], values[i]);
        }
        ((android.widget.Spinner) report.findViewById(R.id.revisit_or_reject_spinner)).setSelection(2);
        AppDriver.settle();
        AppDriver.type(report, R.id.reject_comments_field, "Has another vendor");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        report.onBitmapLoaded(image);
        report.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(image));
        AppDriver.click(report, R.id.submit_btn_field);

        // No lookup precedes this report, so it is request 0.
        String request = standIn.requests().get(0);
        // The typed organisation name is sent as OCODE, the comment is prefixed with Reject:, and
        // the last check requires that no JSON key ends with a space.
        assertTrue(request, request.startsWith("POST /ExecutiveExistingOrg ") && request.contains("\"DETAILS\":\"Reject:Has another vendor\"")
                && request.contains("\"OCODE\":\"Green Valley School\"") && request.contains("\"EXECUTIVECODE\":\"EX01\"")
                && request.contains("\"POSTEDDATE\":\"") && !request.contains(" \":"));
        assertEquals("Report submitted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
