/*
 * Lets the user pick a new status and enter a comment for one corporate task, then posts the
 * change to the task management endpoint. onCreateDialog reads the department id, task id and
 * unique code from the arguments, binds the views and runs setupViews. setupViews fills the status
 * spinner and wires the submit button to updateTask. updateTask builds the JSON, and submitRequest
 * posts it and shows either a success dialog or an error. The spinner's choice is held in the
 * status field until submit.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that changes the status of one corporate task and adds a comment. The listener receives
 * "update" when the dialog closes through onOkClicked.
 */
public class UpdateCorporateTasksDialogView extends DialogFragment implements LoadListener {

    private Dialog dialog;
    private LoadListener listener;
    /**
     * One-based status from the spinner. It stays -1, and is sent as -1, if no selection event has
     * fired before submit.
     */
    private int status = -1;
    /**
     * Sent as both CreatedBy and UCode.
     */
    private String uniqueCode;
    private ApiEndpoints appConfig;
    private int departmentId, taskId;

    @BindView(R.id.status_spinner_field)
    Spinner mStatusSpinnerField;

    @BindView(R.id.comments_field)
    EditText mCommentsField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    public UpdateCorporateTasksDialogView() {
        super();
    }

    /**
     * The ids and code travel in the arguments Bundle, so they survive re-creation of the
     * fragment.
     */
    public static synchronized UpdateCorporateTasksDialogView newInstance(int departmentId, int taskId, String uniqueCode) {
        UpdateCorporateTasksDialogView f = new UpdateCorporateTasksDialogView();
        Bundle args = new Bundle();
        args.putInt("SelectedTaskID", taskId);
        args.putInt("SelectedDepartmentID", departmentId);
        args.putString("UniqueCode", uniqueCode);
        f.setArguments(args);
        return f;
    }

    private void dismissDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Needs the bound views, so it runs after ButterKnife.bind. It also loads the endpoints that
     * submitRequest reads.
     */
    private void setupViews() {
        appConfig = ApiEndpoints.getInstance(getActivity());
        mSubmitBtnField.setOnClickListener(v -> updateTask());
        List<Object> statuses = AppUtils.getStatusOptions();

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), statuses);
        mStatusSpinnerField.setAdapter(adapter);

        // For example, spinner position 0 gives status 1, and position 2 gives 3.
        mStatusSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Status values start at 1
                status = (i + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Passing this as the listener makes the OK button call onOkClicked, which notifies the
     * listener and closes the dialog.
     */
    private void showSuccess() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), "Task Updated Successfully", this);
        }
    }

    private void showError(String error) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), error);
        }
    }

    /**
     * CommonUtils.parseStatusResponse turns the result string into a NamedValue. A key of
     * "success" (any case) shows the success dialog. Otherwise the value is shown, or the retry
     * text if the value is empty, and the dialog stays open so the user can resubmit.
     */
    private void submitRequest(JSONObject request) {
        String url = appConfig.corporateTaskManagementUrl;

        DebugLog.logInfo("update department task URL ", url);
        DebugLog.logInfo("update department task  request ", request.toString());

        AppUtils.showLoadingDialog(getActivity());
        // 1 = POST
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
                request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("update department task  Response ", response.toString());
                String statusResult = response.optString("CorporateTaskManagementResult");
                NamedValue status = CommonUtils.parseStatusResponse(getActivity(), statusResult);
                if (status.getKey().equalsIgnoreCase("success")) {
                    showSuccess();
                } else {
                    String msg = (String) status.getValue();
                    msg = TextUtils.isEmpty(msg) ? getString(R.string.please_try_after_some_time) : msg;
                    showError(msg);
                }
            } catch (Exception ex) {
                DebugLog.logDebug("update department task Response Exception", ex.getMessage());
                showError(ex.getMessage());
            }
        },
                volleyError -> {
                    String errorDesc = ErrorMessages.getErrorMessage(volleyError, getActivity());
                    DebugLog.logDebug("update department task Response error", errorDesc);
                    AppUtils.dismissLoadingDialog();
                    showError(errorDesc);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Empty comments are sent as they are. Offline, only the internet error is shown and nothing
     * is posted.
     */
    private void updateTask() {
        AppUtils.hideKeyboard(getActivity(), mSubmitBtnField);
        String comments = mCommentsField.getText().toString().trim();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {

                JSONArray jArray = new JSONArray();

                JSONObject taskObj = new JSONObject();
                taskObj.put("Mode", "CorporateTaskManagement");
                taskObj.put("Comments", comments);
                taskObj.put("Status", status);
                taskObj.put("TaskId", taskId);
                taskObj.put("DepId", departmentId);
                taskObj.put("CreatedBy", uniqueCode);
                taskObj.put("UCode", uniqueCode);

                jArray.put(taskObj);

                // HashMap.toString yields {CorporateTaskManagement=[...]}, which JSONObject parses
                // into an object holding the task array under that key.
                Map<String, String> params = new HashMap<>();
                params.put("CorporateTaskManagement", jArray.toString());
                JSONObject holderRequest = new JSONObject(params.toString());
                submitRequest(holderRequest);

            } catch (Exception e) {
                // A failure while building the JSON is only printed: no request is sent and no
                // message appears.
                e.printStackTrace();
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Reached from the OK button of the success dialog.
     */
    @Override
    public void onOkClicked() {
        if (null != listener) {
            listener.onResult("update");
        }
        dismissDialog();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing to do here; of LoadListener, only onOkClicked is used.
     */
    @Override
    public void onResult(Object result) {

    }

    /**
     * Views are bound before the arguments are read and before setupViews runs. A missing Bundle
     * leaves both ids at 0 and uniqueCode null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.update_corporate_tasks_dialog_view, null);
        dialog.setContentView(view);

        ButterKnife.bind(this, view);
        DebugLog.logInfo("DialogFragment", "AddDepartmentOrTaskCreationDialogView");
        Bundle bundle = getArguments();
        if (bundle != null) {
            departmentId = bundle.getInt("SelectedDepartmentID");
            taskId = bundle.getInt("SelectedTaskID");
            uniqueCode = bundle.getString("UniqueCode");
        }

        setupViews();

        return dialog;
    }
}
