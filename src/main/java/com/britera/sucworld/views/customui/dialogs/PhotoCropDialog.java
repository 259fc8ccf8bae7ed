/*
 * Lets the user pick an image from the camera or the gallery, crops it, and hands the cropped
 * bitmap to a listener. openCamera and openGallery start external activities with request codes 0
 * and 1. onActivityResult leaves the chosen image's URI in imageUri and calls handleCapturedImage,
 * which opens a CropImageDialog with this dialog as its callback. When the crop finishes,
 * onBitmapLoaded closes this dialog and passes the bitmap on. imageUri is the state shared by
 * these steps, so the camera path must store it before its activity starts.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class PhotoCropDialog extends DialogFragment implements LoadListener, BitmapCallback {

    private LoadListener listener;
    private Uri imageUri;

    /**
     * Shows an OK dialog, not a toast, and skips it when the activity is gone or finishing because
     * there is no window to attach it to. This dialog is passed as the callback, so pressing OK
     * reaches onOkClicked, which closes this chooser.
     */
    private void showErrorToast(String message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    private void handleCapturedImage() {
        // Get captured images
        if (imageUri == null) {
            String errorMessage = getString(R.string.please_try_after_some_time);
            showErrorToast(errorMessage);
            return;
        }
        DebugLog.logInfo("Image Captured URI", String.valueOf(imageUri));
        // The URI goes to CropImageDialog as a string through its factory method.
        CropImageDialog cropImageDialogFragment = CropImageDialog.newInstance(String.valueOf(imageUri));
        // The cropped result comes back to onBitmapLoaded on this dialog.
        cropImageDialogFragment.setCropListener(this);
        Activity activity = getActivity();
        cropImageDialogFragment.show(activity != null ? activity.getFragmentManager() : null, "Image Crop");
    }

    private void dismissProgress() {
        Dialog dialog = getDialog();
        // The isShowing check keeps a second callback from dismissing a dialog that is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setupButtons(View view) {
        // Bind views
        Button openCameraBtn = view.findViewById(ViewIds.open_camera_btn_field);
        openCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openCamera();
            }
        });
        Button pickImageGalleryBtn = view.findViewById(ViewIds.pick_image_gallery_btn_field);
        pickImageGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openGallery();
            }
        });
    }

    /**
     * The private constructor leaves FACTORY as the only Factory, so callers write
     * PhotoCropDialog.FACTORY.newInstance().
     */
    public static final class Factory {

        public final PhotoCropDialog newInstance() {
            return new PhotoCropDialog();
        }

        private Factory() {
        }
    }

    private HashMap cachedViews;
    public static final Factory FACTORY = new Factory();

    public void clearCachedViews() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    public final void openCamera() {
        // With this action and the "output" extra, the camera app writes the full image to the
        // given URI rather than returning it in the result Intent. That is why imageUri is stored
        // here and case 0 of onActivityResult reads the field instead of the data.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra("output", imageUri);
        // start the image capture Intent
        Activity activity = getActivity();
        PackageManager packageManager = activity != null ? activity.getPackageManager() : null;
        // resolveActivity returns null when no app can capture an image, and then the tap does
        // nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 0);
        }
    }

    public final void openGallery() {
        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction("android.intent.action.GET_CONTENT");
        try {
            // Request code 1 is routed to the gallery branch of onActivityResult.
            startActivityForResult(Intent.createChooser(intentGallery, "Complete action using"), 1);
        } catch (ActivityNotFoundException e) {
            // No app can pick an image
        }
    }

    public final void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns early and leaves imageUri unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                handleCapturedImage();
                break;
            case 1:
                // The gallery returns the picked content URI in the result Intent, and it replaces
                // any earlier camera URI. Missing data gives null and leads to the error dialog.
                imageUri = data != null ? data.getData() : null;
                handleCapturedImage();
                break;
        }
    }

    @Override
    public void onResult(Object data) {
    }

    @Override
    public void onOkClicked() {
        dismissProgress();
    }

    // On image crop
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // This chooser is closed before the bitmap is emitted, so the listener runs with only the
        // crop flow finished.
        dismissProgress();
        // Emit data
        if (listener != null) {
            listener.onResult(bitmap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getActivity(), R.layout.photo_crop_dialog_view, null);
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        // There is no title bar, and touches outside the dialog do not dismiss it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "PhotoCropDialogFragmentView");
        setupButtons(view);
        return dialog;
    }

}
