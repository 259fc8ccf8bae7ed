/*
 * Collects a title and a signature image and lets the user pick a proof photo from the camera or
 * the gallery, which is then passed to a crop dialog. Taps go through onClick: the proof icon
 * opens an image-source chooser, the signature icon opens a signature pad, and submit checks the
 * title. The class is itself the LoadListener for those helpers, so onResult sorts their payloads
 * by type. Byte arrays are shown as the signature, and the strings "camera" or "gallery" start the
 * matching picker. Picker results come back in onActivityResult under request codes 0 and 1 and
 * reach openCropper through the shared imageUri.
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

public class ReleaseResultDialog extends DialogFragment implements View.OnClickListener,
        LoadListener, BitmapCallback {


    /**
     * Shared between the pickers and the cropper. openCamera sets it to the file the camera
     * writes, a gallery result replaces it with the picked content Uri, and openCropper passes it
     * on as a string.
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
     * Receives the submit outcome. It must be set through setCallback before the user submits,
     * because deliverResult calls it without a null check.
     */
    private LoadListener callback;

    private ImageView signatureImage;

    private EditText titleField;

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

        // The crop dialog reports back through onBitmapLoaded, because this class is registered as
        // its crop listener.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        CropImageDialog cropBitmap = CropImageDialog.newInstance(imageUri.toString());

        cropBitmap.setCropListener(this);

        cropBitmap.show(ft, "Crop Image");
    }


    private void bindViews(View view) {

        titleField = view.findViewById(R.id.title_edit_field);

        signatureImage = view.findViewById(R.id.signature_image_field);

        submitButton = view.findViewById(R.id.submit_btn_field);

        ImageView attachProofImage = view.findViewById(R.id.attach_proof_image_field);

        attachProofImage.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        signatureImage.setOnClickListener(this);

        // openCamera replaces this Uri with a new photo file. openCropper does nothing but show an
        // alert while it is null.
        imageUri = AppUtils.getPhotoFileUri(getActivity());

    }


    /**
     * Stores the organization and student ids in the arguments bundle under "OrganizationID" and
     * "StudentUniqueCode".
     */
    public static ReleaseResultDialog newInstance(int organizationId, int studentUniqueCode) {

        ReleaseResultDialog dialog = new ReleaseResultDialog();

        Bundle b = new Bundle();

        b.putInt("OrganizationID", organizationId);

        b.putInt("StudentUniqueCode", studentUniqueCode);

        dialog.setArguments(b);

        return dialog;
    }

    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fresh file Uri is made for each capture. The camera writes to that file, so case 0 of
        // onActivityResult can crop it without reading the returned intent.
        imageUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // If no app can take the picture, nothing starts and no result arrives.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            startActivityForResult(intent, 0);

        }

    }

    private void openGallery() {

        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {

            // Request code 1 sends the picked image to the gallery branch of onActivityResult. If
            // no app can handle the chooser, the exception is swallowed and the dialog stays as it
            // was.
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

        // The checks run in order. An empty or all-space title stops with an error on the field.
        // Only after that is the network checked, and with no network an alert is shown instead of
        // the result.
        if (TextUtils.isEmpty(title)) {

            titleField.setError("Title cannot be empty");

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

            byte[] imageBytes = (byte[]) payload;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(imageBytes);

            // A failed decode leaves the current signature image as it was.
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


    @Override
    public void onBitmapLoaded(Bitmap payload) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed pick returns here without opening the cropper.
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

        // Builds an untitled dialog that a touch outside does not close. bindViews then wires the
        // three click targets and makes the first imageUri.
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.sa_add_new_release_results_fragment_view, null);

        dialog.setContentView(view);

        bindViews(view);

        return dialog;
    }

}
