/*
 * Collects a title, an added-by name, a signature image and a cropped proof photo. onClick sends
 * taps to the image-source chooser, the signature pad or submit. onResult sorts the helpers'
 * payloads: byte arrays become the signature, and the strings "camera" or "gallery" start a
 * picker. Picker results come back in onActivityResult under request codes 0 and 1 and reach
 * openCropper through the shared imageUri. The cropped bitmap returns in onBitmapLoaded, which
 * shows it as the proof preview. Signature bytes and crop output both write to the single
 * imageBytes field, so the later of the two is the one kept.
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

public class ReleaseResultProofDialog extends DialogFragment implements View.OnClickListener,
        LoadListener, BitmapCallback {

    /**
     * Set by openCamera to the file the camera writes and replaced by the content Uri of a gallery
     * pick. openCropper hands it to the crop dialog as a string.
     */
    private Uri imageUri;

    /**
     * Required by LoadListener; this dialog does nothing on it.
     */
    @Override
    public void onOkClicked() {

    }

    private Dialog dialog;

    /**
     * Holds the latest image as bytes. A signature in onResult and a cropped proof in
     * onBitmapLoaded both overwrite it, so it holds whichever arrived last.
     */
    private byte[] imageBytes = null;

    /**
     * Must be set through setCallback before submit succeeds, since deliverResult calls it without
     * a null check.
     */
    private LoadListener callback;

    private ImageView signatureImage, attachProofImage;

    private EditText titleField, addedByField;

    private Button submitButton;


    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openCropper() {

        if (imageUri == null) {

            showAlert(this.getString(R.string.please_try_after_some_time));

            return;
        }

        // Registering this class as the crop listener makes the cropped image come back through
        // onBitmapLoaded.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        CropImageDialog cropBitmap = CropImageDialog.newInstance(imageUri.toString());

        cropBitmap.setCropListener(this);

        cropBitmap.show(ft, "Crop Image");
    }


    private void bindViews(View view) {

        titleField = view.findViewById(R.id.title_edit_field);

        addedByField = view.findViewById(R.id.added_by_edit_field);

        signatureImage = view.findViewById(R.id.signature_image_field);

        submitButton = view.findViewById(R.id.submit_btn_field);

        ImageView image = view.findViewById(R.id.attach_proof_image_field);

        attachProofImage = image;

        image.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        signatureImage.setOnClickListener(this);

        // openCamera replaces this Uri with a new photo file for the camera to write to.
        // openCropper refuses to run while it is null.
        imageUri = AppUtils.getPhotoFileUri(getActivity());

    }


    /**
     * Stores the organization and student ids in the arguments bundle under "OrganizationID" and
     * "StudentUniqueCode".
     */
    public static ReleaseResultProofDialog newInstance(int organizationId, int studentUniqueCode) {

        ReleaseResultProofDialog dialog = new ReleaseResultProofDialog();

        Bundle b = new Bundle();

        b.putInt("OrganizationID", organizationId);

        b.putInt("StudentUniqueCode", studentUniqueCode);

        dialog.setArguments(b);

        return dialog;
    }

    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture gets a new file Uri. The camera writes to it, so case 0 of onActivityResult
        // crops it without reading the returned intent.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // With no camera app available, nothing starts and no result arrives.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            startActivityForResult(intent, 0);

        }

    }

    private void openGallery() {

        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {

            // Request code 1 selects the gallery branch of onActivityResult. If no app can handle
            // the chooser, the exception is swallowed.
            startActivityForResult(Intent.createChooser(intent,
                    "Complete action using"), 1);

        } catch (ActivityNotFoundException ex) {

            //Do nothing
        }

    }


    private void showAlert(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    private void showSignaturePicker() {
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }


    private void submit() {

        String title = titleField.getText().toString().trim();

        AppUtils.hideKeyboard(getActivity(), submitButton);

        // An empty or all-space title stops the submit with an error on that field.
        if (TextUtils.isEmpty(title)) {

            titleField.setError("Title cannot be empty");

            return;
        }


        String addedBy = addedByField.getText().toString().trim();


        // The added-by field is checked only after the title passes, so at most one field shows an
        // error per tap. The network is checked last.
        if (TextUtils.isEmpty(addedBy)) {

            addedByField.setError("Added by cannot be empty");

            return;
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            deliverResult();

        } else {

            DialogUtils.showAlert(getActivity(), getString(R.string.internet_fail));
        }

    }

    private void deliverResult() {

        // The listener gets null as its result, and the dialog then closes.
        callback.onResult(null);

        dismissDialog();
    }

    private void pickProof() {
        DialogUtils.showImageChooser(getActivity(), this);
    }


    public void setCallback(LoadListener callback) {

        this.callback = callback;
    }

    @Override
    public void onResult(Object payload) {

        // Null payloads are ignored, and so are strings other than "camera" or "gallery" in any
        // letter case.
        if (payload == null) {
            return;
        }

        if (payload instanceof byte[]) {

            // The bytes are stored before decoding, so even bytes that fail to decode replace the
            // earlier imageBytes, while the signature view keeps its old image.
            imageBytes = (byte[]) payload;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(imageBytes);

            if (bitmap == null) {
                return;
            }

            signatureImage.setImageBitmap(bitmap);

        } else if (payload instanceof String) {

            String actionType = (String) payload;

            if (!TextUtils.isEmpty(actionType)) {

                if (actionType.equalsIgnoreCase("camera")) {

                    openCamera();

                } else if (actionType.equalsIgnoreCase("gallery")) {

                    openGallery();
                }
            }
        }

    }


    /**
     * Cropper result. The stored bytes are a JPEG of the scaled bitmap, while the preview shows
     * the unscaled payload.
     */
    @Override
    public void onBitmapLoaded(Bitmap payload) {

        Bitmap bitmap = AppUtils.scaleBitmap(payload);

        imageBytes = CommonUtils.bitmapToJpegBytes(bitmap);

        attachProofImage.setImageBitmap(payload);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick returns without opening the cropper.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // camera capture, written to imageUri
            case 0: {

                openCropper();
                break;
            }

            // gallery pick
            case 1: {

                imageUri = data.getData();
                openCropper();
                break;
            }
        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.attach_proof_image_field: {

                pickProof();
                break;
            }

            case R.id.signature_image_field: {

                showSignaturePicker();
                break;
            }

            case R.id.submit_btn_field: {

                submit();
                break;
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Builds an untitled dialog that a touch outside does not close. bindViews wires the click
        // targets and makes the first imageUri.
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.sa_add_new_release_results_fragment_view, null);

        dialog.setContentView(view);

        bindViews(view);

        return dialog;
    }

}
