/*
 * Collects a title, a description and a sender name, records a voice clip through
 * RecordVoiceDialog, and posts them with the organization code as one announcement through Volley.
 * The organization code comes in through the arguments set by newInstance and is read in
 * onCreateDialog, which also binds the views. The record button checks the title and sender, then
 * opens the recorder with this dialog as its LoadListener. A String the recorder passes to
 * onResult becomes audioFilePath and enables submit. Submit checks the fields again, then the file
 * and the network, and builds and posts the JSON request. A "success" reply shows an OK dialog
 * whose onOkClicked tells the outer listener "update" and closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Manages Voice Announcements
 *
 */

public class VoiceAnnouncementDialog extends DialogFragment implements View.OnClickListener, LoadListener {

    private String organizationCode;

    /**
     * Set only by onResult, with the file path passed back by the recorder.
     */
    private String audioFilePath = null;

    /**
     * Kept so that dismissDialog can close this dialog from the OK callback.
     */
    private Dialog dialog;
    /**
     * The caller's listener, told "update" once the announcement is accepted. Set it before
     * showing the dialog.
     */
    private LoadListener listener;

    private EditText titleEditText, descriptionEditText, submittedByEditText;
    private Button submitButton, recordVoiceButton;

    /**
     * Fetched in bindViews and read in postAnnouncement for the insert URL.
     */
    private ApiEndpoints apiConfig;

    public VoiceAnnouncementDialog() {

    }

    public static VoiceAnnouncementDialog newInstance(String organizationCode) {
        VoiceAnnouncementDialog dialog = new VoiceAnnouncementDialog();
        Bundle bundle = new Bundle();
        bundle.putString("OrganizationCode", organizationCode);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Makes the submit button fully opaque and clickable once a recording path has arrived.
     */
    private void enableSubmitButton() {
        submitButton.setAlpha(1.0f);
        submitButton.setEnabled(true);
    }

    private void bindViews(View view) {
        titleEditText = view.findViewById(R.id.title_edit_field);
        descriptionEditText = view.findViewById(R.id.description_edit_field);
        submittedByEditText = view.findViewById(R.id.submitted_by_edit_field);
        submitButton = view.findViewById(R.id.submit_btn_field);
        recordVoiceButton = view.findViewById(R.id.record_voice_btn_field);
        submitButton.setOnClickListener(this);
        recordVoiceButton.setOnClickListener(this);
        apiConfig = ApiEndpoints.getInstance(getActivity());
    }

    private void showRecordVoiceDialog() {
        AppUtils.hideKeyboard(getActivity(), recordVoiceButton);
        String title = titleEditText.getText().toString().trim();
        // The title and sender are checked here as well, so recording starts only once both have
        // text. The error shows on the field rather than in an alert.
        if (TextUtils.isEmpty(title)) {
            titleEditText.setError(getString(R.string.title_cannot_be_empty));
            return;
        }
        String submittedBy = submittedByEditText.getText().toString().trim();
        if (TextUtils.isEmpty(submittedBy)) {
            submittedByEditText.setError(getString(R.string.submitted_by_cannot_be_empty));
            return;
        }
        RecordVoiceDialog recordVoiceDialog = RecordVoiceDialog.newInstance();
        recordVoiceDialog.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The recorder is not shown while the activity is finishing.
        if (!getActivity().isFinishing())
            recordVoiceDialog.show(ft, "Audio Clip");
    }

    private void showAlert(String msg) {
        // Checks for a null or finishing activity, because the network callbacks can run after the
        // screen has gone.
        if (getActivity() != null && !getActivity().isFinishing())
            DialogUtils.showAlert(getActivity(), msg);
    }

    private void showSuccessMessage() {
        if (getActivity() != null && !getActivity().isFinishing())
            DialogUtils.showOkDialog(getActivity(),
                    getString(R.string.voice_announcements_released_successfully), VoiceAnnouncementDialog.this);
    }

    private void submitAnnouncement() {
        AppUtils.hideKeyboard(getActivity(), submitButton);
        String title = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEditText.setError(getString(R.string.title_cannot_be_empty));
            return;
        }
        String submittedBy = submittedByEditText.getText().toString().trim();
        if (TextUtils.isEmpty(submittedBy)) {
            submittedByEditText.setError(getString(R.string.submitted_by_cannot_be_empty));
            return;
        }
        // audioFilePath comes from the recorder. If that file no longer exists, submit stops with
        // an alert.
        File audioFile = new File(audioFilePath);
        if (!audioFile.exists()) {
            showAlert(getString(R.string.recorded_voice_file_not_foun));
            return;
        }
        String errorMessage;
        // With no network, or when reading the file or building the JSON throws, the message is
        // shown and nothing is sent. The return after posting skips that alert.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONArray jsonArray = new JSONArray();

                JSONObject fields = new JSONObject();
                // All fields go into one object, wrapped in a one-element array. The title is sent
                // as AID, the sender as SENDER and the trimmed description as DESCRIPTION.
                fields.put("OCODE", organizationCode);

                fields.put("TID", 2200);
                fields.put("SCODE", "");
                fields.put("BCT", "School");
                fields.put("SENDER", submittedBy);
                fields.put("LID", "");

                fields.put("DESCRIPTION", descriptionEditText.getText().toString().trim());
                fields.put("PDATE", "");
                fields.put("EDATE", "");
                fields.put("CLASSID", "0");
                fields.put("CLASSNAME", "0");
                fields.put("Request", "YES");
                fields.put("Response", "YES");
                fields.put("Status", "OPEN");
                fields.put("IMAGES", "");
                fields.put("AID", title);
                // The whole recorded file is read into memory and Base64-encoded into the
                // SIGNATURE field.
                fields.put("SIGNATURE", CommonUtils.encodeBytesBase64(FileUtils.readFileToByteArray(audioFile)));
                jsonArray.put(fields);
                Map<String, String> jParameters = new HashMap<>();
                // The request body has the single key TopicsM, built from the array's string form
                // and parsed again into a JSONObject.
                jParameters.put("TopicsM", jsonArray.toString());
                postAnnouncement(new JSONObject(jParameters.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    private void postAnnouncement(JSONObject jObject) {
        String url = apiConfig.insertTopicsMUrl;
        DebugLog.logInfo("insert voice announcements URL ", url);
        DebugLog.logInfo("insert voice announcements request ", jObject.toString());
        // Both the success and the error handler dismiss this loading dialog before doing anything
        // else.
        AppUtils.showLoadingDialog(getActivity());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("insert voice announcements Response ", response.toString());
                String result = response.getString("InsertTopicsMResult");
                // Only a result equal to "success", ignoring case, counts. Any other value, or a
                // missing key that makes getString throw, shows an alert.
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                    showSuccessMessage();
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("insert voice announcements error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Declares a JSON body in UTF-8 on the request headers.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Queued on the application-wide request queue from SucApplicationController.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK dialog after a successful post. The caller is told "update" before
        // this dialog closes.
        listener.onResult("update");
        dismissDialog();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object object) {
        // Null and non-String results are ignored, so the submit button stays as it was.
        if (object == null)
            return;
        if (object instanceof String) {
            audioFilePath = (String) object;
            enableSubmitButton();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Routes the two buttons bound in bindViews. Any other id does nothing.
        switch (viewId) {
            case R.id.submit_btn_field:
                submitAnnouncement();
                break;
            case R.id.record_voice_btn_field:
                showRecordVoiceDialog();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.sa_voice_announcements_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "SaAddNewVoiceAnnouncementFragment");
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.organizationCode = arguments.getString("OrganizationCode");
        }
        bindViews(view);
        return dialog;
    }
}
