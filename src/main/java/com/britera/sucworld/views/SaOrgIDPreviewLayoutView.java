/*
 * Displays a read-only preview of an organization's name, address, contact number, signature and
 * logo, all taken from the ParcelData in the launching intent's extras. Edit closes the preview,
 * and Next passes the same organization data and ID on to SaIDLayoutApprovalView. onCreate reads
 * the extras first, then binds the views, then fills them, because the view fields stay null until
 * bindViews has run.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;

public class SaOrgIDPreviewLayoutView extends Activity  {

    private TextView organizationNameText;
    private TextView addressLineOneText;
    private TextView addressLineTwoText;
    private TextView contactNoText;
    private ImageView logoImage;
    private ImageView signatureImage;

    private ParcelData organizationInfo;
    private String organizationId;

    /**
     * Looks up every view in the layout set by onCreate, so it must run after setContentView. It
     * also attaches the listeners for both buttons.
     */
    private void bindViews() {
        organizationNameText = (TextView) findViewById(R.id.organization_name_field);
        addressLineOneText = (TextView) findViewById(R.id.organization_address_line_one_field);
        addressLineTwoText = (TextView) findViewById(R.id.organization_address_line_two_field);
        contactNoText = (TextView) findViewById(R.id.organization_contact_no_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        logoImage = (ImageView) findViewById(R.id.organization_logo_image_field);
        findViewById(R.id.edit_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this preview from the back stack and shows whichever activity
                // lies beneath it, with no result sent back.
                finish();
            }
        });
        findViewById(R.id.next_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApprovalScreen();
            }
        });
    }

    /**
     * Forwards both values exactly as this screen received them, so either may be null when the
     * extras were missing. This screen is not finished, so pressing Back on the approval screen
     * returns here.
     */
    private void openApprovalScreen() {
        Intent goto_list_screen  = new Intent(this,SaIDLayoutApprovalView.class);
        goto_list_screen.putExtra("OrganizationInfo", organizationInfo);
        goto_list_screen.putExtra("OrganizationID", organizationId);
        startActivity(goto_list_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_org_id_preview_layout_view);
        DebugLog.logInfo("Activity", "SaOrgIDPreviewLayoutView");
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            organizationInfo = extraData.getParcelable("OrganizationInfo");
            organizationId =  extraData.getString("OrganizationID");
        }
        bindViews();
        // With no ParcelData, every view keeps its layout default.
        if (organizationInfo != null) {
            organizationNameText.setText(organizationInfo.getOrganizationName().toUpperCase());
            addressLineOneText.setText(organizationInfo.getAddressLine1());
            addressLineTwoText.setText(organizationInfo.getAddressLine2());
            // The label is added in code, so a number of 12345 is shown as "Contact No : 12345".
            contactNoText.setText("Contact No : " + organizationInfo.getContactNumber());
            // If decoding gives null, the image keeps its layout default.
            Bitmap signBmp =   CommonUtils.decodeBitmapBytes  (organizationInfo.getSignature());
            if (signBmp != null) {
                signatureImage.setImageBitmap(signBmp);
            }
            Bitmap orgLogoBmp = CommonUtils.decodeBitmapBytes (organizationInfo.getLogo());
            if (orgLogoBmp != null) {
                logoImage.setImageBitmap(orgLogoBmp);
            }
        }
    }

}
