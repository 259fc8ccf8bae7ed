/*
 * Shows a full-screen dialog where the user adds up to twenty subject-name rows and submits them
 * to the Questionar endpoint as one POST. onCreateDialog binds the views, reads the code passed to
 * newInstance, wires the add and submit buttons, and adds the first row. Submitting collects the
 * non-blank trimmed names into a JSON array. It sends the array through the application's shared
 * request queue and reports the result in a success or alert dialog. The success dialog calls back
 * onOkClicked, which tells the listener "update" and closes this dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminExaminationCreateSubjectsDialogView extends DialogFragment implements LoadListener {

    @BindView(R.id.add_new_subjects_layout_field)
    LinearLayout mAddSubjectsBtnLayoutField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    @BindView(R.id.subjects_layout_field)
    LinearLayout mAddMoreSubjectsLayoutField;

    /**
     * The dialog built in onCreateDialog, kept so dismissDialog can close it from the callbacks.
     */
    private Dialog dialog;
    private LoadListener listener;
    /**
     * Read from the "UniqueCode" argument and sent as both CreatedBy and OCODE for every subject.
     */
    private String uniqueCode;
    /**
     * Reused buffer of the names collected on each submit; created in setupViews.
     */
    private ArrayList<String> subjectNames;
    private ApiEndpoints config;

    /**
     * Inflates one subject row and appends it to the rows container. Only the row added to an
     * empty container has its delete button hidden, so the first row stays while later rows can be
     * removed.
     */
    private void addSubjectField() {

        final View addSubjectView = View.inflate(getActivity(), R.layout.add_subjects_items_view, null);

        final LinearLayout deleteSubjectBtnLayoutField = (LinearLayout) addSubjectView
                .findViewById(R.id.delete_subject_layout_field);

        // The first subject row cannot be removed
        if (mAddMoreSubjectsLayoutField.getChildCount() == 0) {
            deleteSubjectBtnLayoutField.setVisibility(View.GONE);
        }

        deleteSubjectBtnLayoutField.setOnClickListener(view -> {

            // Removes the delete button's direct parent, so the button must sit directly inside
            // the row's root view for the whole row to go.
            mAddMoreSubjectsLayoutField.removeView((View) view.getParent());
            // After a delete the count drops below 20, so this brings the add button back if it
            // was hidden.
            updateAddButtonVisibility();
        });

        addSubjectView.setTop(20);
        mAddMoreSubjectsLayoutField.addView(addSubjectView);
    }

    private void dismissDialog() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The code is stored in the fragment arguments rather than a field, so onCreateDialog can read
     * it back when the framework recreates the fragment.
     */
    public static synchronized AdminExaminationCreateSubjectsDialogView newInstance(String uniqueCode) {

        final AdminExaminationCreateSubjectsDialogView controller = new AdminExaminationCreateSubjectsDialogView();
        final Bundle extras = new Bundle();
        extras.putString("UniqueCode", uniqueCode);
        controller.setArguments(extras);
        return controller;
    }

    /**
     * Reached from the success dialog, which receives this fragment as its listener in
     * showSuccessMessage.
     */
    @Override
    public void onOkClicked() {

        if (listener != null) {
            listener.onResult("update");
        }

        dismissDialog();
    }

    @Override
    public void onResult(Object object) {

    }

    public void setListener(LoadListener listener) {

        this.listener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        final View layout = View.inflate(getActivity(), R.layout.admin_add_subjects_view, null);
        dialog.setContentView(layout);

        // Binding must come before setupViews and addSubjectField, which both use the bound
        // fields.
        ButterKnife.bind(this, layout);
        DebugLog.logInfo("DialogFragment", "AdminExaminationCreateSubjectsDialogView");

        final Bundle extras = getArguments();
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
        }

        setupViews();
        // Starts the form with one undeletable row.
        addSubjectField();

        return dialog;
    }

    private void setupViews() {

        // config and subjectNames are created here, so submitSubjects relies on onCreateDialog
        // having run.
        config = ApiEndpoints.getInstance(getActivity());
        subjectNames = new ArrayList<>();

        // Adds a row, then re-checks the cap. Example: with 19 rows a click makes 20 and hides the
        // add button, so this path cannot go past 20.
        mAddSubjectsBtnLayoutField.setOnClickListener(view -> {

            addSubjectField();
            updateAddButtonVisibility();
        });

        mSubmitBtnField.setOnClickListener(view -> submitSubjects());
    }

    private void showSuccessMessage() {

        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogUtils.showOkDialog(getActivity(),
                    "Subject Created Successfully", this);
        }
    }

    private void showErrorMessage(String message) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogUtils.showAlert(getActivity(), message);
        }
    }

    /**
     * Trims each row's text and skips blank rows. Example: rows "Math", "  " and " Physics " give
     * ["Math", "Physics"]. No rows, or only blank rows, lead to the "Please enter Subject Name"
     * alert. A missing network or a JSON failure shows an alert instead of sending.
     */
    private void submitSubjects() {

        AppUtils.hideKeyboard(getActivity(), mSubmitBtnField);

        if (mAddMoreSubjectsLayoutField.getChildCount() > 0) {

            // Cleared first so names from an earlier submit are not sent again.
            subjectNames.clear();

            for (int i = 0; i < mAddMoreSubjectsLayoutField.getChildCount(); i++) {

                final View subjectView = mAddMoreSubjectsLayoutField.getChildAt(i);
                final EditText subjectNameField = (EditText) subjectView
                        .findViewById(R.id.subject_name_field);
                final String subjectName = subjectNameField.getText().toString().trim();

                if (!TextUtils.isEmpty(subjectName)) {
                    subjectNames.add(subjectName);
                }
            }

            if (!subjectNames.isEmpty()) {

                String responseMessage;

                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    try {

                        JSONObject jSonRequest;
                        JSONArray jSonRequestArray = new JSONArray();
                        Map<String, String> map = new HashMap<>();

                        for (String name : subjectNames) {

                            jSonRequest = new JSONObject();
                            jSonRequest.put("SubjectName", name);
                            jSonRequest.put("Mode", "Subject");
                            jSonRequest.put("CreatedBy", uniqueCode);
                            jSonRequest.put("OCODE", uniqueCode);
                            jSonRequestArray.put(jSonRequest);
                        }

                        // Because the value is array text, the lenient parse below turns it back
                        // into a real JSON array under the "Questionar" key, not a quoted string.
                        map.put("Questionar", jSonRequestArray.toString());
                        // The map's "{key=value}" text is parsed leniently by JSONObject
                        JSONObject js = new JSONObject(map.toString());

                        sendSubjectsRequest(js);
                        // On this path the outcome is reported by the request callbacks, not by
                        // the alert below.
                        return;
                    } catch (Exception e) {

                        responseMessage = e.getMessage();
                    }
                } else {

                    responseMessage = getString(R.string.internet_fail);
                }

                showErrorMessage(responseMessage);
                return;
            }

        }

        showErrorMessage("Please enter Subject Name");
    }

    /**
     * Shows the loading dialog, then POSTs the body to config.questionarUrl. Both callbacks
     * dismiss the loading dialog before showing any message.
     */
    private void sendSubjectsRequest(JSONObject jsonObject) {

        DebugLog.logInfo("add new subjects URL ", config.questionarUrl);
        DebugLog.logInfo("add new subjects request ", jsonObject.toString());

        AppUtils.showLoadingDialog(getActivity());

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                config.questionarUrl, jsonObject,
                response -> {

                    AppUtils.dismissLoadingDialog();

                    try {

                        DebugLog.logInfo("add new subjects Response ",
                                response.toString());

                        // optString yields an empty string when the key is absent, and the reply
                        // is handed to CommonUtils.parseStatusResponse for the status and message.
                        final String responseString = response.optString("QuestionarResult");
                        final NamedValue namedValue = CommonUtils.parseStatusResponse(
                                getActivity(), responseString);
                        final String status = namedValue.getKey();
                        final String message = (String) namedValue.getValue();

                        // Any other status, in any case, shows the server's message as an alert.
                        // An exception while parsing shows the exception's message instead.
                        if (status.equalsIgnoreCase("success")) {

                            showSuccessMessage();

                        } else {

                            showErrorMessage(message);
                        }

                    } catch (Exception e) {

                        DebugLog.logDebug("add new subjects error", "" + e.getMessage());
                        showErrorMessage(e.getMessage());
                    }
                },
                error -> {

                    // Volley errors are turned into user text by ErrorMessages before being shown.
                    String message = ErrorMessages.getErrorMessage(error,
                            getActivity());

                    DebugLog.logDebug("add new subjects error", message);
                    AppUtils.dismissLoadingDialog();
                    showErrorMessage(message);
                }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Twenty rows is the cap: at 20 or more the add button is hidden, below that it is shown.
     */
    private void updateAddButtonVisibility() {

        if (mAddMoreSubjectsLayoutField.getChildCount() >= 20) {

            mAddSubjectsBtnLayoutField.setVisibility(View.GONE);

        } else {

            mAddSubjectsBtnLayoutField.setVisibility(View.VISIBLE);
        }
    }
}
