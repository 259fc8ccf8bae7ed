/*
 * Shows a read-only preview of organization details received as a ParcelData extra named
 * OrganizationInfo, filling the text fields and decoding the signature and logo images from raw
 * byte arrays. onCreate reads the extra first, then binds the views, and fills them only when the
 * extra was present; otherwise the layout's defaults remain. The Edit button finishes this screen
 * to return to the caller. The Next button passes the same ParcelData object, unchanged, to
 * ExeIDLayoutApprovalView under the same key.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.utils.DebugLog;

public class ExeOrgIDPreviewLayoutView extends Activity {

    private TextView mOrganizationName, mOrgAddressLineOne, mOrgAddressLineTwo, mOrgContactNo;
    private ImageView mSignatureImage, mLogoImage;

    private ParcelData mOrganizationInfo;

    /**
     * Looks up the layout's views and wires both buttons; it must run after setContentView,
     * because findViewById searches the inflated layout.
     */
    private void bindViews() {

        mOrganizationName = (TextView) findViewById(R.id.organization_name_field);
        mOrgAddressLineOne = (TextView) findViewById(R.id.organization_address_line_one_field);
        mOrgAddressLineTwo = (TextView) findViewById(R.id.organization_address_line_two_field);
        mOrgContactNo = (TextView) findViewById(R.id.organization_contact_no_field);
        mSignatureImage = (ImageView) findViewById(R.id.signature_image_field);
        mLogoImage = (ImageView) findViewById(R.id.organization_logo_image_field);

        // Edit button clicked
        findViewById(R.id.edit_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Next button clicked
        findViewById(R.id.next_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApprovalView();
            }
        });
    }

    private void openApprovalView() {
        Intent approvalIntent = new Intent(this, ExeIDLayoutApprovalView.class);
        // Forwards the object under the same OrganizationInfo key it arrived with; if no extra was
        // received, null is put here.
        approvalIntent.putExtra("OrganizationInfo", mOrganizationInfo);
        startActivity(approvalIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_org_id_preview_layout_view);
        DebugLog.logInfo("Activity", "ExeOrgIDPreviewLayoutView");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mOrganizationInfo = extras.getParcelable("OrganizationInfo");
        }

        bindViews();
        if(mOrganizationInfo != null) {
            // getOrganizationName() must not be null here, since it is upper-cased.
            mOrganizationName.setText(mOrganizationInfo.getOrganizationName().toUpperCase());
            mOrgAddressLineOne.setText(mOrganizationInfo.getAddressLine1());
            mOrgAddressLineTwo.setText(mOrganizationInfo.getAddressLine2());
            // The label is added in code, so a number 9876543210 shows as "Contact No :
            // 9876543210".
            mOrgContactNo.setText("Contact No : "+mOrganizationInfo.getContactNumber());

            if(mOrganizationInfo.getSignature() != null) {
                // Decodes the whole array from offset 0; decodeByteArray returns null for bytes
                // that are not a supported image, and then the view keeps the image from its
                // layout.
                Bitmap signBitmap = BitmapFactory.decodeByteArray(mOrganizationInfo.getSignature(), 0,
                        mOrganizationInfo.getSignature().length);
                if(signBitmap != null)
                    mSignatureImage.setImageBitmap(signBitmap);
            }

            if(mOrganizationInfo.getLogo() != null) {
                Bitmap logoBitmap = BitmapFactory.decodeByteArray(mOrganizationInfo.getLogo(), 0,
                        mOrganizationInfo.getLogo().length);
                if(logoBitmap != null)
                    mLogoImage.setImageBitmap(logoBitmap);
            }
        }
    }
}
