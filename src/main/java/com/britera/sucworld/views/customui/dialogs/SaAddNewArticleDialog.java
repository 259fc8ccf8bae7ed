/*
 * Collects an article name and an author, and lets the user draw a signature and attach a cropped
 * image. On submit it only checks the input and connectivity before telling the listener and
 * closing. No request is sent here: submitArticle validates the two fields and confirms a network
 * is available, then notifyAndDismiss passes null to the listener set by setListener. The chooser,
 * camera, gallery and crop steps run as a callback chain through onResult, onActivityResult and
 * openCropDialog, ending in onBitmapLoaded.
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

public class SaAddNewArticleDialog extends DialogFragment implements View.OnClickListener, LoadListener, BitmapCallback {
    private byte[] imageBytes = null;
    private Dialog dialog;
    private EditText articleNameField, writtenByField;
    private ImageView signatureImageView, attachProofImageView;
    private Button submitButton;
    private LoadListener listener;
    private Uri photoUri;

    public static SaAddNewArticleDialog newInstance(int organizationId, int studentUniqueCode) {
        SaAddNewArticleDialog obj = new SaAddNewArticleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("OrganizationID", organizationId);
        bundle.putInt("StudentUniqueCode", studentUniqueCode);
        obj.setArguments(bundle);
        return obj;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not cancel the form, so a stray tap cannot discard it.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.sa_add_new_article_dialog_view, null);
        dialog.setContentView(view);
        initViews(view);
        return dialog;
    }

    private void initViews(View view) {
        articleNameField = view.findViewById(R.id.article_name_edit_field);
        writtenByField = view.findViewById(R.id.written_by_edit_field);
        signatureImageView = view.findViewById(R.id.signature_image_field);
        submitButton = view.findViewById(R.id.submit_btn_field);
        attachProofImageView = view.findViewById(R.id.attach_proof_image_field);
        attachProofImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signatureImageView.setOnClickListener(this);
        // launchCamera replaces this URI with a new photo file. A gallery pick replaces it too.
        photoUri = AppUtils.getPhotoFileUri(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than these three are ignored.
        if (id == R.id.attach_proof_image_field) {
            showAttachmentOptions();
        } else if (id == R.id.signature_image_field) {
            showSignaturePad();
        } else if (id == R.id.submit_btn_field) {
            submitArticle();
        }
    }

    private void showAttachmentOptions() {
        DialogUtils.showImageChooser(getActivity(), this);
    }

    private void submitArticle() {
        EditText emptyField;
        String error;
        AppUtils.hideKeyboard(getActivity(), submitButton);
        // The article name is checked first, and the author only when the name is filled. The
        // single setError at the end marks whichever field failed first.
        if (!TextUtils.isEmpty(articleNameField.getText().toString().trim())) {
            if (!TextUtils.isEmpty(writtenByField.getText().toString().trim())) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // No signature or image is required before this step.
                    notifyAndDismiss();
                } else {
                    DialogUtils.showAlert(getActivity(), getString(R.string.internet_fail));
                }
                return;
            }
            emptyField = this.writtenByField;
            error = "Written by cannot be empty";
        } else {
            emptyField = this.articleNameField;
            error = "Article Name cannot be empty";
        }
        emptyField.setError(error);
    }

    public void setListener(LoadListener loadListener) {
        this.listener = loadListener;
    }

    @Override
    public void onOkClicked() {
    }

    private void notifyAndDismiss() {
        // Reached only after both fields passed and a network is available. The listener receives
        // null, not the entered values.
        listener.onResult(null);
        dismissDialog();
    }

    @Override
    public void onResult(Object obj) {
        // A byte array is stored in imageBytes and shown in the signature view when it decodes.
        // Camera or gallery strings, ignoring case, start the matching capture. Null and other
        // values are ignored without an alert.
        if (obj != null) {
            if (obj instanceof byte[]) {
                imageBytes = (byte[]) obj;
                Bitmap decodeBitmapBytes = CommonUtils.decodeBitmapBytes(imageBytes);
                if (decodeBitmapBytes == null) {
                    return;
                }
                signatureImageView.setImageBitmap(decodeBitmapBytes);
            } else if (obj instanceof String) {
                String source = (String) obj;
                if (!TextUtils.isEmpty(source)) {
                    if (source.equalsIgnoreCase("camera")) {
                        launchCamera();
                    } else if (source.equalsIgnoreCase("gallery")) {
                        pickImage();
                    }
                }
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void launchCamera() {
        // The output key is MediaStore.EXTRA_OUTPUT, so the camera writes the image to a new
        // photoUri that onActivityResult later hands to the crop dialog.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        photoUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra("output", photoUri);
        // Without a matching camera app, nothing happens and no message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            // If no app can answer the chooser, ActivityNotFoundException is swallowed and nothing
            // is shown.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException unused) {
        }
    }

    // request code 0 is the camera, 1 the gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A gallery result replaces photoUri with the picked URI.
        if (resultCode == Activity.RESULT_OK) {
            // A camera reply keeps the URI set in launchCamera, and request codes other than 0 and
            // 1 are ignored.
            if (requestCode != 0) {
                if (requestCode == 1) {
                    photoUri = intent.getData();
                } else {
                    return;
                }
            }
            openCropDialog();
        }
    }

    private void openCropDialog() {
        // A null URI, as from a gallery reply without data, ends with a retry alert instead of a
        // crop.
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        CropImageDialog cropDialog = CropImageDialog.newInstance(photoUri.toString());
        // The cropped bitmap comes back through onBitmapLoaded.
        cropDialog.setCropListener(this);
        cropDialog.show(beginTransaction, "Crop Image");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The stored bytes come from a scaled copy compressed to JPEG, while the preview shows the
        // bitmap as the crop returned it.
        imageBytes = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(bitmap));
        attachProofImageView.setImageBitmap(bitmap);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    private void showSignaturePad() {
        // Passes this fragment as the pad's listener, so its reply arrives in onResult.
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }
}
