/*
 * Shows one executive trip, received as a serialized TripRecord, and lets the manager approve or
 * reject it. bindDetails fills the labels and loads the photo. Tapping the photo opens it enlarged
 * and, when the record's verification bit is 1, also reveals the approve and reject buttons.
 * Either button sets photoVerification and runs submitVerification, which builds the body that
 * postVerification sends. On success a dialog is shown whose callback writes the new bit into the
 * record and returns it to the caller with RESULT_OK.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.GlideApp;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.TripRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen displays an executive's travelling allowance trip, which the manager can approve or reject
 */
public class SmTravellingAllowanceDisplayView extends AppCompatActivity {

    private TextView nameText, timeText, modeText, fareText, addressText, tripStatusText;
    private ImageView photo;
    /**
     * The trip being shown and later returned; set only from the intent extra in onCreate.
     */
    private TripRecord executive;
    /**
     * Created once in initViews and reused for every submission.
     */
    private Dialog progressDialog;

    /**
     * Stays -1 until a button is pressed, then becomes 2 for approve or 3 for reject; it is both
     * sent to the server and written back into the record.
     */
    private int photoVerification = -1;
    private ApiEndpoints config;

    /**
     * This method is to submit the executive trip verification to server where the manager approves or rejects the
     * travelling allowance.
     */
    private void submitVerification() {
        String message;
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        // When offline or when building the JSON fails, the message is shown and nothing is
        // posted; the early return keeps a sent request from reaching showError.
        if (isConnected) {
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("PhotoVerification", photoVerification);
                json.put("ID", executive.getId());
                jsonArray.put(json);
                // The map text is parsed with '=' as the key separator, giving an object whose
                // TRAVELLINGALLOWANCEUPDATE key holds the array with PhotoVerification and ID.
                Map<String, String> params = new HashMap<String, String>();
                params.put("TRAVELLINGALLOWANCEUPDATE", jsonArray.toString());
                JSONObject reqArray = new JSONObject(params.toString());
                postVerification(reqArray);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    /**
     * Method to post the approve or reject verification details to server
     */
    private void postVerification(JSONObject reqArray) {
        progressDialog.show();
        String url = config.travellingAllowanceUpdateUrl;
        DebugLog.logInfo("approve or reject executive request url ", url);
        DebugLog.logInfo("approve or reject executive  request ", reqArray.toString());
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                reqArray,
                response -> {
                    progressDialog.dismiss();
                    try {
                        String result = response.getString("TRAVELLINGALLOWANCEUPDATEResult");
                        DebugLog.logInfo("approve or reject executive response ", result);
                        // Success is a case-insensitive match on TRAVELLINGALLOWANCEUPDATEResult;
                        // an empty or other value shows the no-information message.
                        if (!TextUtils.isEmpty(result) &&
                                result.toLowerCase().equals("success".toLowerCase())) {
                            // Picks the approved text for 2 and the rejected text otherwise, so 3
                            // shows rejected.
                            String message = photoVerification == 2 ? getString(R.string.approved_successfully) :
                                    getString(R.string.rejected_successfully);
                            showResultMessage(message);
                        } else {
                            showError(getString(R.string.no_information_available));
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                }, error -> {
            // ErrorMessages turns the Volley error into text, which is logged and shown after the
            // progress dialog closes.
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executive photo reports error", message);
            progressDialog.dismiss();
            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Method to show executive photo
     */
    private void showEnlargedPhoto() {
        DialogFragment imageViewer = ImageViewerDialog.FACTORY.newInstance(executive.getPhoto());
        if (!isFinishing()) {
            imageViewer.show(getSupportFragmentManager(), "Enlarge Image");
        }
    }

    /**
     * Method to return result when the allowance is approved or rejected by manager
     */
    private void returnResult() {
        Intent result = new Intent();
        // Stores the chosen 2 or 3 in the record, so the caller gets the updated trip under the
        // same ExecutiveDetails key it was sent with.
        executive.setPhotoVerificationBit(photoVerification);
        result.putExtra("ExecutiveDetails", executive);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Method to initialize views and variables
     */
    private void initViews() {
        // Loading dialog shared by every submission; the photo and label views it sets up here are
        // filled later by bindDetails.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        nameText = (TextView) findViewById(R.id.name_field);
        tripStatusText = (TextView) findViewById(R.id.trip_status_field);
        timeText = (TextView) findViewById(R.id.time_field);
        modeText = (TextView) findViewById(R.id.mode_of_travel_field);
        fareText = (TextView) findViewById(R.id.fare_or_kms_field);
        addressText = (TextView) findViewById(R.id.address_field);
        photo = (ImageView) findViewById(R.id.executive_photo_field);
        config = ApiEndpoints.getInstance(this);
        // 3 marks the trip as rejected, 2 as approved
        ((Button) findViewById(R.id.reject_btn_field)).setOnClickListener((view) -> {
            photoVerification = 3;
            submitVerification();
        });

        ((Button) findViewById(R.id.approve_btn_field)).setOnClickListener((view) -> {
            photoVerification = 2;
            submitVerification();
        });
    }

    /**
     * Method to show error when something went wrong during server processing
     */
    private void showError(String message) {
        // The alert is skipped once the activity is finishing, for example after returnResult.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Method to show success message when the allowance is approved or rejected by the manager
     */
    private void showResultMessage(String message) {
        if (!isFinishing()) {
            // The return to the caller happens in this dialog's onResult callback; its onOkClicked
            // does nothing here.
            DialogUtils.showSuccessDialog(this, message, new LoadListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object o) {
                    returnResult();
                }
            });
        }
    }

    /**
     * Method to bind executive data in views
     */
    private void bindDetails() {
        nameText.setText(executive.getExecutiveName());
        tripStatusText.setText(executive.getTripStatus());
        timeText.setText(executive.getStartTime());
        modeText.setText(executive.getModeOfTravel());
        // Shows the fare when present, otherwise the distance, so a kms of 12 shows 12 KMS.
        if (!TextUtils.isEmpty(executive.getFare())) {
            fareText.setText(executive.getFare());
        } else {
            String kms = executive.getKms() + " KMS";
            fareText.setText(kms);
        }
        // CommonUtils turns the trip coordinates into an address; an empty result hides the
        // address row.
        String address = CommonUtils.getAddressFromCoordinates(this, executive.getLatitude(), executive.getLongitude());
        if (!TextUtils.isEmpty(address)) {
            addressText.setText(address);
        } else {
            addressText.setVisibility(View.GONE);
        }
        photo.setOnClickListener((view) -> {
            // The buttons appear only for a trip whose verification bit is 1; for other values the
            // tap only opens the photo.
            if (executive.getPhotoVerificationBit() == 1) {
                findViewById(R.id.buttons_layout_field).setVisibility(View.VISIBLE);
            }
            showEnlargedPhoto();
        });
        // The launcher icon is shown while the photo loads and if loading fails.
        GlideApp.with(this).load(executive.getPhoto()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(photo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_travelling_allowance_display_view);
        DebugLog.logInfo("Activity", "SmTravellingAllowanceDisplayView");
        // executive must be set here before initViews and bindDetails, which read it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executive = (TripRecord) bundle.getSerializable("ExecutiveDetails");
        }
        initViews();
        bindDetails();
    }
}
