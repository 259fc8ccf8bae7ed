/*
 * Shows a fullscreen dialog that loads an image from a URI string into a CropImageView with a
 * rectangular crop frame, and hands the cropped Bitmap to a BitmapCallback. The image string comes
 * in through the arguments set by newInstance. onCreateDialog parses it and the view loads it
 * asynchronously. The save button asks the view for the crop, and the view calls back
 * onGetCroppedImageComplete, which either delivers the bitmap and closes or shows an error alert.
 * Set the callback with setCropListener before the user saves, or the crop is reported as failed.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.britera.imagecropping.CropImageView;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.utils.CropSettings;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.Objects;

/**
 * 
 * Crop image dialog
 *
 */

public class CropImageDialog extends DialogFragment
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {

    /**
     * The dialog built in onCreateDialog. dismissDialog closes it only while it is showing, so
     * calling it twice does nothing the second time.
     */
    private Dialog dialog;

    /**
     * Stays null when the argument is missing or empty.
     */
    private Uri imageUri = null;

    private CropImageView cropImageView;
    /**
     * Receives the cropped bitmap. When it is null, a finished crop is handled like a failed one
     * and the error alert is shown.
     */
    private BitmapCallback cropListener;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public static CropImageDialog newInstance(String selectedImage) {
        CropImageDialog dialog = new CropImageDialog();
        Bundle bundle = new Bundle();
        // The same key is read back in onCreateDialog.
        bundle.putString("SelectedImage", selectedImage);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void onCancelClicked() {
        dismissDialog();
    }

    private void onSaveClicked() {
        // The result arrives later through onGetCroppedImageComplete, which onCreateDialog
        // registered. requireNonNull throws at once if the view has no crop shape.
        cropImageView.getCroppedImageAsync(Objects.requireNonNull(cropImageView.getCropShape()));
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.dialog_message));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(getString(R.string.dialog_ok),
                (dialog, which) -> {
                    // The lambda parameter shadows the field, so this closes the alert, and
                    // dismissDialog then closes the crop dialog as well.
                    dialog.dismiss();
                    dismissDialog();
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A failed load is only logged. The dialog stays open and the save button still works.
        if (error != null) {
            DebugLog.logInfo("Cropped Image", "Failed to load image by URI " + error.getMessage());
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {

        if (error == null && cropListener != null) {
            cropListener.onBitmapLoaded(bitmap);
            dismissDialog();
        } else {
            showErrorDialog(getString(R.string.image_crop_failed));
        }
    }

    public void setCropListener(BitmapCallback listener) {
        this.cropListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.crop_image_dialog_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "CropImageDialogFragment");
        Bundle arguments = getArguments();
        if (arguments != null) {
            String selectedImage = arguments.getString("SelectedImage");
            if (!TextUtils.isEmpty(selectedImage))
                imageUri = Uri.parse(selectedImage);
            else
                showErrorDialog(getString(R.string.image_not_found));
        }

        cropImageView = view.findViewById(R.id.cropImageView);
        // Without the crop view, the dialog is returned after an alert, with no image loaded and
        // no button handlers.
        if (cropImageView == null) {
            DialogUtils.showAlert(getActivity(), getString(R.string.please_try_after_some_time));
            return dialog;
        }
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnGetCroppedImageCompleteListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClicked());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> onSaveClicked());

        // The current crop settings are read but not applied
        new CropSettings();

        cropImageView.getScaleType();
        cropImageView.getCropShape();
        cropImageView.getGuidelines();
        cropImageView.getAspectRatio();
        cropImageView.isFixAspectRatio();
        cropImageView.isShowCropOverlay();
        cropImageView.isShowProgressBar();

        // Devices whose manufacturer string matches this literal, ignoring case, get the load call
        // with an extra argument of 90. All others use the one-argument form.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            cropImageView.setImageUriAsync(imageUri, 90);
        } else {
            cropImageView.setImageUriAsync(imageUri);
        }

        return dialog;
    }
}
