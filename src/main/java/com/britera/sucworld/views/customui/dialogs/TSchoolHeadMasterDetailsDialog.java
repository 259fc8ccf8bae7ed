/*
 * Shows a head master's name, employee ID and mobile number, plus a building photo loaded with
 * Picasso from the string it is given. The companion's newInstance stores the four strings as
 * arguments, and onCreateDialog reads them into fields before filling the views. Tapping the
 * mobile number row dials the number when it is not empty. Tapping the photo opens an
 * ImageViewerDialog preview of the same photo through the support fragment manager. The static
 * getters are how the anonymous click listeners read the stored fields.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class TSchoolHeadMasterDetailsDialog extends DialogFragment {

    public static final Companion companion = new Companion();
    /**
     * Cleared in onDestroyView. clearCache tolerates the null it starts as.
     */
    private HashMap cache;

    private String headMasterName;
    private String employeeId;
    private String mobileNumber;
    private String buildingPhoto;

    /**
     * Takes the dialog instance explicitly. The listeners below call it at click time, so they see
     * the values that onCreateDialog loaded.
     */
    public static final String getBuildingPhoto(TSchoolHeadMasterDetailsDialog dialog) {
        return dialog.buildingPhoto;
    }

    public static final String getMobileNumber(TSchoolHeadMasterDetailsDialog dialog) {
        return dialog.mobileNumber;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * These keys must match the ones read back in onCreateDialog, or the fields stay null.
         */
        public final TSchoolHeadMasterDetailsDialog newInstance(String headMasterName, String employeeId, String mobileNumber, String buildingPhoto) {
            TSchoolHeadMasterDetailsDialog fragment = new TSchoolHeadMasterDetailsDialog();
            Bundle args = new Bundle();
            args.putString("HeadMasterName", headMasterName);
            args.putString("EmployeeID", employeeId);
            args.putString("MobileNumber", mobileNumber);
            args.putString("BuildingPhoto", buildingPhoto);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View dialogLayout = View.inflate(getActivity(), R.layout.tschool_head_master_particulars_view, null);
        // DialogFragmentStyle dialog that is not closed by touches outside it.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        // The no-title feature has to be requested before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogLayout);
        DebugLog.logInfo("DialogFragment", "TSchoolViewHeadMasterDetailsDialogView");
        Bundle args = this.getArguments();
        if (null != args) {
            headMasterName = args.getString("HeadMasterName");
            employeeId = args.getString("EmployeeID");
            mobileNumber = args.getString("MobileNumber");
            buildingPhoto = args.getString("BuildingPhoto");
        }

        // The views are found through ViewIds. The three text views are null-checked before their
        // text is set.
        TextView headMasterNameView = dialogLayout.findViewById(ViewIds.head_master_name_field);
        TextView employeeIdView = dialogLayout.findViewById(ViewIds.employee_id_field);
        TextView mobileNumberView = dialogLayout.findViewById(ViewIds.mobile_number_field);
        ImageView buildingPhotoView = dialogLayout.findViewById(ViewIds.building_photo_image_field);

        if (null != headMasterNameView) {
            headMasterNameView.setText(this.headMasterName);
        }

        if (null != employeeIdView) {
            employeeIdView.setText(this.employeeId);
        }

        if (null != mobileNumberView) {
            mobileNumberView.setText(this.mobileNumber);
        }

        // Picasso runs only for a non-empty string and shows the launcher icon until the image
        // loads. Otherwise the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(this.buildingPhoto)) {
            RequestCreator photoRequest = Picasso.get().load(
                    this.buildingPhoto);
            photoRequest.placeholder(R.mipmap.ic_launcher);
            photoRequest.into(buildingPhotoView);
        }

        ((RelativeLayout) dialogLayout.findViewById(ViewIds.mobile_number_layout_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A null or empty number makes the tap do nothing. Otherwise AppUtils.dialPhone is
                // handed the number.
                if (!TextUtils.isEmpty(getMobileNumber(TSchoolHeadMasterDetailsDialog.this))) {
                    AppUtils.dialPhone(TSchoolHeadMasterDetailsDialog.this.getActivity(), getMobileNumber(TSchoolHeadMasterDetailsDialog.this));
                }

            }
        });
        buildingPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Uses the same non-empty check as above, so an empty photo string opens no
                // preview.
                if (!TextUtils.isEmpty(getBuildingPhoto(TSchoolHeadMasterDetailsDialog.this))) {
                    ImageViewerDialog.ImagePreviewFactory previewFactory = ImageViewerDialog.FACTORY;
                    String photoUrl = getBuildingPhoto(TSchoolHeadMasterDetailsDialog.this);
                    DialogFragment fragment = previewFactory.newInstance(photoUrl);
                    Activity activity = TSchoolHeadMasterDetailsDialog.this.getActivity();
                    Boolean isAtivityFinishing = null;

                    if (activity != null) {
                        isAtivityFinishing = activity.isFinishing();
                    }

                    // The preview is shown only while the host activity is not finishing.
                    if (!isAtivityFinishing) {
                        FragmentActivity hostActivity =
                                TSchoolHeadMasterDetailsDialog.this.getActivity();
                        FragmentManager fragmentManager;

                        if (hostActivity != null) {
                            fragmentManager = hostActivity.getSupportFragmentManager();
                        } else {
                            fragmentManager = null;
                        }

                        // Shown with the tag "Image Preview".
                        fragment.show(fragmentManager, "Image Preview");
                    }
                }
            }
        });
        return dialog;
    }

}
