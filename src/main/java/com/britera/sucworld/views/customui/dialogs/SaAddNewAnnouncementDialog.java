/*
 * Builds an announcement from a title, a sender name, an optional description, a required drawn
 * signature and an optional cropped image, and posts it to the topics endpoint through Volley.
 * Clicks are routed by view id. The signature pad and the image chooser both reply through
 * onResult. Camera and gallery results come in through onActivityResult and go to a crop dialog,
 * and the cropped bitmap arrives in onBitmapLoaded. signatureBytes and imageBytes hold what those
 * callbacks gathered until submitAnnouncement encodes them. After the success OK, onOkClicked
 * closes the form and sends refresh to the listener.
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
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAddNewAnnouncementDialog extends DialogFragment implements View.OnClickListener, LoadListener, BitmapCallback {
    private ApiEndpoints apiEndpoints;
    /**
     * Both stay null until the signature pad or the crop callback fills them. Submit refuses a
     * null signature, while a null image just leaves IMAGES out.
     */
    private byte[] signatureBytes = null, imageBytes = null;
    private Button submitButton;
    private Dialog dialog;
    private EditText titleField, descriptionField, submittedByField;
    private ImageView signatureImageView, attachProofImageView;
    private Uri photoUri;
    private LoadListener listener;
    private String broadcastValue;
    private String organizationId;

    public static SaAddNewAnnouncementDialog newInstance(String organizationId, String broadcastValue) {
        SaAddNewAnnouncementDialog fragment = new SaAddNewAnnouncementDialog();
        Bundle bundle = new Bundle();
        bundle.putString("OrganizationID", organizationId);
        bundle.putString("BroadcastValue", broadcastValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the form, so a stray tap cannot discard the typed text and
        // captured images.
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.sa_add_new_announcement_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "SaAddNewAnnouncementFragment");
        Bundle bundle = getArguments();
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            broadcastValue = bundle.getString("BroadcastValue");
        }
        initViews(view);
        return dialog;
    }

    private void initViews(View view) {
        titleField = view.findViewById(R.id.title_edit_field);
        descriptionField = view.findViewById(R.id.description_edit_field);
        submittedByField = view.findViewById(R.id.submitted_by_edit_field);
        signatureImageView = view.findViewById(R.id.signature_image_field);
        submitButton = view.findViewById(R.id.submit_btn_field);
        attachProofImageView = view.findViewById(R.id.attach_proof_image_field);
        attachProofImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signatureImageView.setOnClickListener(this);
        apiEndpoints = ApiEndpoints.getInstance(getActivity());
        // launchCamera replaces this URI with a new photo file, and a gallery pick replaces it with
        // the picked content URI.
        photoUri = AppUtils.getPhotoFileUri(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than the three wired views are ignored.
        if (id != R.id.attach_proof_image_field) {
            if (id != R.id.signature_image_field) {
                if (id == R.id.submit_btn_field) {
                    submitAnnouncement();
                    return;
                }
                return;
            }
            showSignaturePad();
            return;
        }
        showAttachmentOptions();
    }

    private void showAttachmentOptions() {
        DialogUtils.showImageChooser(getActivity(), this);
    }

    private void submitAnnouncement() {
        String errorMessage;
        AppUtils.hideKeyboard(getActivity(), submitButton);
        // The checks run in this order and stop at the first failure: title, sender, signature,
        // then network. Description and image are optional.
        if (TextUtils.isEmpty(titleField.getText().toString().trim())) {
            titleField.setError(getString(R.string.title_cannot_be_empty));
            return;
        } else if (TextUtils.isEmpty(submittedByField.getText().toString().trim())) {
            submittedByField.setError(getString(R.string.submitted_by_cannot_be_empty));
            return;
        } else if (signatureBytes == null) {
            DialogUtils.showAlert(getActivity(), getString(R.string.signature_error));
            return;
        } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONArray topics = new JSONArray();
            JSONObject topic = new JSONObject();
            try {
                // organizationId fills both OCODE and LID.
                topic.put("OCODE", organizationId);
                topic.put("TID", String.valueOf(1401));
                topic.put("SCODE", "");
                topic.put("BCT", broadcastValue);
                topic.put("SENDER", submittedByField.getText().toString().trim());
                topic.put("LID", organizationId);
                topic.put("DESCRIPTION", descriptionField.getText().toString().trim());
                // One timestamp fills both PDATE and EDATE.
                String now = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
                topic.put("PDATE", now);
                topic.put("EDATE", now);
                topic.put("AID", titleField.getText().toString().trim());
                topic.put("CLASSID", "0000");
                topic.put("CLASSNAME", "0000");
                if (signatureBytes != null) {
                    // Base64.DEFAULT inserts a line break every 76 characters, and JSONObject
                    // escapes these as \n inside the string value.
                    topic.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                }
                if (imageBytes != null) {
                    topic.put("IMAGES", Base64.encodeToString(imageBytes, Base64.DEFAULT));
                }
                topics.put(topic);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("TopicsM", topics.toString());
                // HashMap.toString gives {TopicsM=[...]}, which org.json parses leniently into an
                // object whose TopicsM key holds the array.
                postAnnouncement(new JSONObject(requestMap.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    private void postAnnouncement(JSONObject request) {
        DebugLog.logInfo("Submit Announcement url", apiEndpoints.topicsPosted2Url);
        DebugLog.logInfo("Submit Announcement request", request.toString());
        // Each callback dismisses the loading dialog before doing anything else.
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.topicsPosted2Url, request,
                response -> {
                    String message;
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Submit Announcement Response", response.toString());
                        // Only an InsertTopicsMResult equal to success, ignoring case, counts as
                        // success. Any other value shows a generic retry message, and a missing
                        // key throws and shows the exception message.
                        if (!TextUtils.isEmpty(response.toString()) && response.getString("InsertTopicsMResult").equalsIgnoreCase("success")) {
                            showSuccessMessage();
                            return;
                        }
                        message = getString(R.string.please_try_after_some_time);
                    } catch (Exception e) {
                        DebugLog.logDebug("Submit Announcement Response Exception", e.getMessage());
                        message = e.getMessage();
                    }
                    showAlert(message);
                }, volleyError -> {
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(volleyError, getActivity());
            DebugLog.logDebug("Submit Announcement Response Error", errorMessage);
            // The alert is skipped once the fragment is no longer attached to its activity.
            if (getActivity() != null && isAdded()) {
                showAlert(errorMessage);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showSuccessMessage() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), "Announcement released successfully", this);
        }
    }

    private void showAlert(String message) {
        // Alerts are dropped when the activity is gone or finishing, because network callbacks may
        // arrive late.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), message);
        }
    }

    private void showSignaturePad() {
        if (!getActivity().isFinishing()) {
            DialogUtils.showSignaturePad(getActivity(), true, this);
        }
    }

    public void setListener(LoadListener loadListener) {
        this.listener = loadListener;
    }

    @Override
    public void onOkClicked() {
        dismissDialog();
        if (listener != null) {
            listener.onResult("refresh");
        }
    }

    @Override
    public void onResult(Object obj) {
        if (obj != null) {
            if (obj instanceof String) {
                String source = (String) obj;
                if (!TextUtils.isEmpty(source)) {
                    if (source.equalsIgnoreCase("camera")) {
                        launchCamera();
                        return;
                    } else if (source.equalsIgnoreCase("gallery")) {
                        pickImage();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (obj instanceof byte[]) {
                // The bytes are kept even when decoding fails, so submit still accepts them.
                signatureBytes = (byte[]) obj;
                Bitmap decodeBitmapBytes = CommonUtils.decodeBitmapBytes(signatureBytes);
                if (decodeBitmapBytes == null) {
                    return;
                }
                signatureImageView.setImageBitmap(decodeBitmapBytes);
                return;
            } else {
                return;
            }
        }
        showAlert(getString(R.string.please_try_after_some_time));
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void launchCamera() {
        // The output key is MediaStore.EXTRA_OUTPUT, so the camera writes the full image to a
        // fresh photoUri made for each capture, which onActivityResult then sends to cropping.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        photoUri = AppUtils.getPhotoFileUri(getActivity());
        intent.putExtra("output", photoUri);
        // When no camera app can handle the intent, nothing happens and no message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            // If no app can answer the chooser, the exception is swallowed and the user sees
            // nothing.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException unused) {
        }
    }

    // request code 0 is the camera, 1 the gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks do nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A camera reply keeps the URI set in launchCamera, while a gallery reply replaces it
            // with the data URI it returns.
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
        // A gallery reply without data leaves photoUri null, which ends here with a retry alert.
        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        CropImageDialog cropDialog = CropImageDialog.newInstance(photoUri.toString());
        // The crop dialog reports back through onBitmapLoaded on this fragment.
        cropDialog.setCropListener(this);
        cropDialog.show(beginTransaction, "Crop Image");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The scaled bitmap is both compressed to JPEG bytes for IMAGES and shown as the preview,
        // so the preview matches what is sent.
        Bitmap resizedBitmap = AppUtils.scaleBitmap(bitmap);
        imageBytes = CommonUtils.bitmapToJpegBytes(resizedBitmap);
        attachProofImageView.setImageBitmap(resizedBitmap);
    }
}
