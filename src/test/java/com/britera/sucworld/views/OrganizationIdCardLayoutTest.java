/*
 * Walks the ID card layout flow under Robolectric. A draft screen is filled with text, a logo and
 * a signature, then taken through the preview to the approval form and submitted against stubbed
 * services. The helpers build on each other: filledDraft feeds approval, and approve sends the
 * final request. The approval form needs the organisation lookup to have answered before submit,
 * so answerTheApproval runs first in the tests that expect a submission. Requests are recorded in
 * order, the lookup first and the layout submission second.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive drafting a school's ID card layout, previewing it and taking it to approval. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationIdCardLayoutTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** The draft opened from HomeScreenView's sales executive menu tile, filled in. */
    private ExeOrgIDLayoutView filledDraft() {
        // Every extra is given the same value here, so no assertion in this file tells them apart.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExeOrgIDLayoutView draft = AppDriver.open(ExeOrgIDLayoutView.class, intent);
        AppDriver.type(draft, R.id.organization_name_field, "Green Valley School");
        AppDriver.type(draft, R.id.address_line_one_field, "Main Road");
        AppDriver.type(draft, R.id.address_line_two_field, "Khammam");
        AppDriver.type(draft, R.id.contact_no_field, "9876543210");
        // the logo (picked from the gallery) and the principal's signature as the crop dialog and signature pad hand them back
        draft.onResult("gallery");
        // The order matters: the string result comes first, then the loaded bitmap, then the JPEG
        // bytes.
        draft.onBitmapLoaded(IMAGE);
        draft.onResult(CommonUtils.bitmapToJpegBytes(IMAGE));
        return draft;
    }

    /** From the draft through its preview to the approval form. */
    private Activity approval() throws Exception {
        AppDriver.click(filledDraft(), R.id.preview_btn_field);

        Activity preview = AppDriver.follow();
        assertEquals(ExeOrgIDPreviewLayoutView.class, preview.getClass());
        // The preview upper-cases the organisation name, so "Green Valley School" shows as "GREEN
        // VALLEY SCHOOL". The address lines keep their case, and the number sits behind a "Contact
        // No : " label.
        assertTrue(AppDriver.texts(preview).toString(), AppDriver.texts(preview).containsAll(
                java.util.Arrays.asList("GREEN VALLEY SCHOOL", "Main Road", "Khammam", "Contact No : 9876543210")));
        AppDriver.click(preview, R.id.next_btn_field);
        Activity approval = AppDriver.follow();
        assertEquals(ExeIDLayoutApprovalView.class, approval.getClass());
        return approval;
    }

    /**
     * One blank 8 by 8 bitmap serves as every picture the screens are given: the logo, the
     * principal's signature and the approver's signature.
     */
    private static final Bitmap IMAGE = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    /** The school's approver fills in the approval form and submits it; the request sent. */
    private String approve(ExeIDLayoutApprovalView approval) throws Exception {
        AppDriver.type(approval, R.id.organization_code_field, "SUC123");
        // Settling lets the lookup for the typed code answer before the rest is filled in. Without
        // a found school the form refuses submit, as anApprovalNeedsAFoundSchool shows.
        AppDriver.settle();
        AppDriver.type(approval, R.id.approval_by_name_field, "K Rao");
        AppDriver.type(approval, R.id.contact_no_field, "9876543210");
        approval.onResult(CommonUtils.bitmapToJpegBytes(IMAGE));
        AppDriver.click(approval, R.id.submit_btn_field);
        // Index 1 is the second recorded request, the layout submission, since index 0 is the
        // organisation lookup.
        return standIn.requests().get(1);
    }

    private void answerTheApproval() throws Exception {
        // Both answers are queued before any screen opens: the lookup for the code typed on the
        // approval form, and the reply to the submission.
        standIn.answer("GetOrgnasationByOId", "{\"GetOrgnasationByOIdResult\":\"[{\\\"SNO\\\":12,\\\"OrganizationName\\\":\\\"Green Valley School\\\"}]\"}");
        standIn.answer("SCHOOLIDENTITYCARD", "{\"SCHOOLIDENTITYCARDResult\":\"success\"}");
    }

    @Test
    public void thePreviewedLayoutIsApprovedByTheSchool() throws Exception {
        answerTheApproval();
        String request = approve((ExeIDLayoutApprovalView) approval());
        // The submission must go to SCHOOLIDENTITYCARD and carry the typed code, the name from the
        // draft and the approver's name.
        assertTrue(request, request.startsWith("POST /SCHOOLIDENTITYCARD ") && request.contains("\"OCODE\":\"SUC123\"")
                && request.contains("\"SchoolNameOnIdCard\":\"Green Valley School\"") && request.contains("\"APPROVEDBY\":\"K Rao\""));
        // A "success" reply leads to this confirmation dialog, whose text comes from the app
        // rather than the stub.
        assertEquals("ID Layout created successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void submitTakesTheDraftStraightToTheApproval() throws Exception {
        answerTheApproval();
        // Submit on the draft skips the preview and opens the approval form directly, yet both
        // address lines still reach the request.
        AppDriver.click(filledDraft(), R.id.submit_btn_field);
        Activity approval = AppDriver.follow();
        assertEquals(ExeIDLayoutApprovalView.class, approval.getClass());
        String request = approve((ExeIDLayoutApprovalView) approval);
        assertTrue(request, request.startsWith("POST /SCHOOLIDENTITYCARD ") && request.contains("\"ADDRESS2\":\"Khammam\"")
                && request.contains("\"ADDRESS1\":\"Main Road\""));
    }

    @Test
    public void anEditedCodeIsNotSentUnderTheOldSchoolsName() throws Exception {
        answerTheApproval();
        ExeIDLayoutApprovalView approval = (ExeIDLayoutApprovalView) approval();
        AppDriver.type(approval, R.id.organization_code_field, "SUC123");
        AppDriver.settle();
        // The code is changed after the lookup for SUC123 has answered, and without settling
        // again, so the found school belongs to the old code.
        AppDriver.type(approval, R.id.organization_code_field, "SUC1234");
        AppDriver.type(approval, R.id.approval_by_name_field, "K Rao");
        AppDriver.type(approval, R.id.contact_no_field, "9876543210");
        approval.onResult(CommonUtils.bitmapToJpegBytes(IMAGE));
        AppDriver.click(approval, R.id.submit_btn_field);
        // Only the lookup was recorded: the submission was held back, and the field shows an error
        // instead.
        assertEquals(1, standIn.requests().size());
        assertEquals("Please enter valid Organization Code", ((EditText) approval.findViewById(R.id.organization_code_field)).getError().toString());
    }

    @Test
    public void anApprovalNeedsAFoundSchool() throws Exception {
        // No service is stubbed and no code is typed, so the form never has a found school.
        Activity approval = approval();
        AppDriver.click(approval, R.id.submit_btn_field);
        assertEquals("Please enter valid Organization Code", ((EditText) approval.findViewById(R.id.organization_code_field)).getError().toString());
        // The request list stays empty, because submit is refused before anything is sent.
        assertTrue(standIn.requests().isEmpty());
    }
}
