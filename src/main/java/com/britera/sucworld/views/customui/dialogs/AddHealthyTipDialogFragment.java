/*
 * Shows a form for adding a health tip with title and added-by text fields, a signature pad and a
 * proof image. Tapping the proof image opens an image chooser; a "camera" or "gallery" string
 * arriving in onResult starts the matching source, onActivityResult passes the image URI to a crop
 * dialog, and the cropped bitmap comes back to onBitmapLoaded as a preview. Tapping the signature
 * field opens a signature pad whose byte[] result is decoded and shown. The shared imageUri field
 * links the camera launch, the activity result and the cropper. Submitting checks the fields and
 * the network, then notifies the listener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

/**
 * This Dialog used for adding New Health tip
 * */
public class AddHealthyTipDialogFragment extends DialogFragment implements View.OnClickListener, LoadListener,  BitmapCallback {

    /**
     * Set in onCreateDialog and kept so dismissDialog can close the same window later.
     */
    private Dialog dialog;
    private Uri imageUri;
    /**
     * Holds the most recent bytes from the signature pad, replaced on each new signature.
     */
    private byte[] signatureBytes = null;
    private EditText  titleEdit, addedByEdit;
    private Button submitButton;
    private ImageView signatureImage, proofImage;
    private LoadListener listener;

    /*Dismiss the Dialog*/
    private void dismissDialog() {
        // Skips the call when the dialog was never created or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * imageUri comes from AppUtils.getPhotoFileUri in captureFromCamera or from the gallery result;
     * without it the user is told to retry and no cropper opens.
     */
    private void openCropper() {
        if (imageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        // The cropper opens as a separate dialog with this fragment as its listener, so the form
        // stays open under it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog imageDialog = CropImageDialog.newInstance(imageUri.toString());
        imageDialog.setCropListener(this);
        imageDialog.show(ft, "Crop Image");
    }

    /*bind all views*/
    private void bindViews(View view) {
        titleEdit = view.findViewById(R.id.title_edit_field);
        addedByEdit = view.findViewById(R.id.added_by_edit_field);
        signatureImage = view.findViewById(R.id.signature_image_field);
        submitButton = view.findViewById(R.id.submit_btn_field);
        proofImage = view.findViewById(R.id.attach_proof_image_field);
        proofImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        // captureFromCamera replaces this URI with a new photo file, the camera's output target,
        // which is reused as the crop source after a camera result.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
    }

    /**
     * Stores the ids under the keys "OrganizationID" and "StudentUniqueCode" in the fragment
     * arguments.
     */
    public static AddHealthyTipDialogFragment newInstance(int organizationId,
                                                          int studentUniqueCode) {
        AddHealthyTipDialogFragment fragmentDialog = new AddHealthyTipDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("OrganizationID", organizationId);
        bundle.putInt("StudentUniqueCode", studentUniqueCode);
        fragmentDialog.setArguments(bundle);
        return fragmentDialog;
    }

    /*This method launches camera*/
    private void captureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh photo URI is made on each launch, so the camera writes to a new file, and
        // openCropper later reads this same field after a request-0 result.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Starts only when some app can handle the capture intent; otherwise nothing happens and
        // no message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    /*This method launch Gallery*/
    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 1 tells onActivityResult to take the picked URI from the returned
            // intent, not from imageUri.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException e) {
            // Ignored when no app can pick an image
        }
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    private void openSignaturePad() {
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }

    private void submit() {
        AppUtils.hideKeyboard(getActivity(), submitButton);
        // Fields are checked in order and only the first empty one gets an error; trimming makes a
        // whitespace-only entry count as empty.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
           titleEdit.setError("Title cannot be empty");
        } else if (TextUtils.isEmpty(addedByEdit.getText().toString().trim())) {
            addedByEdit.setError("Added by cannot be empty");
        } else {

            // When offline, an alert is shown and the dialog stays open, so the typed text is
            // kept.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                saveAndFinish();
            } else {
                DialogUtils.showAlert(getActivity(), getString(R.string.internet_fail));
            }
        }
    }


    private void saveAndFinish() {
        // The listener gets null as its result and must be set through setListener before submit
        // runs.
        listener.onResult(null);
        dismissDialog();
    }

    @Override
    public void onOkClicked() {

    }

    private void openAttachmentPicker() {
        DialogUtils.showImageChooser(getActivity(), this);
    }


    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        // A null result from the chooser or the pad is ignored.
        if (result == null) {
            return;
        }
        if (result instanceof byte[]) {
            signatureBytes = (byte[]) result;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            // signatureBytes has already been replaced at this point; only the preview update is
            // skipped when decoding fails.
            if (bitmap == null) {
                return;
            }
            signatureImage.setImageBitmap(bitmap);
        } else if (result instanceof String) {
            String status = (String) result;
            if (!TextUtils.isEmpty(status)) {
                // Status strings match without regard to case, so "Camera" also starts the camera;
                // any other string does nothing.
                if (status.equalsIgnoreCase("camera")) {
                    captureFromCamera();
                } else if (status.equalsIgnoreCase("gallery")) {
                    pickFromGallery();
                }
            }
        }
    }

    /*Get Bitmap from Cropped Image*/
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Only the preview is set; submit sends no image, so no bytes are kept.
        proofImage.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns early and leaves imageUri and the preview
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
            case 1:
                // For the gallery (1), the URI comes from the returned data. For the camera (0),
                // imageUri keeps the file set in captureFromCamera, which the camera wrote into.
                // Other request codes fall through and do nothing.
                if (requestCode == 1) {
                    imageUri = data.getData();
                }
                openCropper();
                break;
        }
    }

    /*Click Events*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*Attach Proof Image*/
            case R.id.attach_proof_image_field:
                openAttachmentPicker();
                break;
            /*Sign Pad Invoking operation*/
            case R.id.signature_image_field:
                openSignaturePad();
                break;
             /*Submit Button*/
            case R.id.submit_btn_field:
                submit();
                break;
            default:
                break;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the form, so entered text is not lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.sa_add_new_healthy_tip_view, null);
        dialog.setContentView(view);
        // Views are bound only after setContentView, and the click listeners are registered here
        // before the dialog is shown.
        bindViews(view);
        return dialog;
    }

}
