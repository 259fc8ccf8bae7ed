package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.f_2;
import android.support.v4.app.h_2;
import android.support.v4.app.l_2;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.t;
import com.squareup.picasso.x;
import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

/**
 * Shows a head master's name, employee ID, mobile number and building photo. Tapping the number
 * dials it, and tapping the photo opens a preview.
 */
public final class TSchoolHeadMasterDetailsDialog extends f_2 {

    public static final Companion companion = new Companion();
    private HashMap cache;

    private String headMasterName;
    private String employeeId;
    private String mobileNumber;
    private String buildingPhoto;

    /**
     * Used by the click listeners below, which read the field at click time rather than when the
     * listener was created.
     */
    public static final String getBuildingPhoto(TSchoolHeadMasterDetailsDialog $this) {
        return $this.buildingPhoto;
    }

    public static final String getMobileNumber(TSchoolHeadMasterDetailsDialog $this) {
        return $this.mobileNumber;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * These keys must match the ones read back in y1, or the fields stay null.
         */
        public final TSchoolHeadMasterDetailsDialog newInstance(String headMasterName, String employeeId, String mobileNumber, String buildingPhoto) {
            TSchoolHeadMasterDetailsDialog fragment = new TSchoolHeadMasterDetailsDialog();
            Bundle args = new Bundle();
            args.putString("HeadMasterName", headMasterName);
            args.putString("EmployeeID", employeeId);
            args.putString("MobileNumber", mobileNumber);
            args.putString("BuildingPhoto", buildingPhoto);
            fragment.i1(args);
            return fragment;
        }
    }

    /**
     * Null-checked because the map may never have been created.
     */
    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void n0() {
        super.n0();
        this.clearCache();
    }

    @Override
    public Dialog y1(Bundle savedInstanceState) {
        super.y1(savedInstanceState);
        View dialogLayout = View.inflate(k(), R.layout.tschool_head_master_particulars_view, null);
        h_2 hostActivity = this.k();
        Dialog dialog = new Dialog(hostActivity, R.style.DialogFragmentStyle);
        // 1 is Window.FEATURE_NO_TITLE, the constant the other dialogs name. It has to be
        // requested before setContentView below.
        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogLayout);
        DebugLog.logInfo("DialogFragment", "TSchoolViewHeadMasterDetailsDialogView");
        Bundle args = this.s();
        // Without arguments, every field stays null and the views show no text.
        if (null != args) {
            headMasterName = args.getString("HeadMasterName");
            employeeId = args.getString("EmployeeID");
            mobileNumber = args.getString("MobileNumber");
            buildingPhoto = args.getString("BuildingPhoto");
        }

        TextView headMasterNameView = (TextView) dialogLayout.findViewById(ViewIds.head_master_name_field);
        TextView employeeIdView = (TextView) dialogLayout.findViewById(ViewIds.employee_id_field);
        TextView mobileNumberView = (TextView) dialogLayout.findViewById(ViewIds.mobile_number_field);
        ImageView buildingPhotoView = (ImageView) dialogLayout.findViewById(ViewIds.building_photo_image_field);

        if (null != headMasterNameView) {
            headMasterNameView.setText(this.headMasterName);
        }

        if (null != employeeIdView) {
            employeeIdView.setText(this.employeeId);
        }

        if (null != mobileNumberView) {
            mobileNumberView.setText(this.mobileNumber);
        }

        // Loading starts only for a non-empty URL. Without one, the view keeps its layout image.
        if (!TextUtils.isEmpty(this.buildingPhoto)) {
            x photoRequest = t.h().k(
                    this.buildingPhoto);
            photoRequest.j(R.mipmap.ic_launcher);
            photoRequest.e(buildingPhotoView);
        }

        ((RelativeLayout) dialogLayout.findViewById(ViewIds.mobile_number_layout_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A null or empty number is ignored, so nothing is dialled.
                if (!TextUtils.isEmpty(getMobileNumber(TSchoolHeadMasterDetailsDialog.this))) {
                    AppUtils.dialPhone(TSchoolHeadMasterDetailsDialog.this.k(), getMobileNumber(TSchoolHeadMasterDetailsDialog.this));
                }

            }
        });
        buildingPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The preview opens only for a non-empty URL and only while the host activity is
                // not finishing.
                if (!TextUtils.isEmpty(getBuildingPhoto(TSchoolHeadMasterDetailsDialog.this))) {
                    ImagePreviewFactory.Companion previewFactory = ImagePreviewFactory.FACTORY;
                    String photoUrl = getBuildingPhoto(TSchoolHeadMasterDetailsDialog.this);
                    f_2 fragment = previewFactory.newInstance(photoUrl);
                    Activity activity = TSchoolHeadMasterDetailsDialog.this.k();
                    Boolean isAtivityFinishing = null;

                    if (activity != null) {
                        isAtivityFinishing = activity.isFinishing();
                    }

                    if (!isAtivityFinishing) {
                        h_2 hostActivity =
                                TSchoolHeadMasterDetailsDialog.this.k();
                        l_2 fragmentManager;

                        if (hostActivity != null) {
                            fragmentManager = hostActivity.y();
                        } else {
                            fragmentManager = null;
                        }

                        // Shown under the tag "Image Preview".
                        fragment.B1(fragmentManager, "Image Preview");
                    }
                }
            }
        });
        return dialog;
    }

}
