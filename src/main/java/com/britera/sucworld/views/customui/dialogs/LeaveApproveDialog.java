/*
 * Shows one leave application for approval or rejection, posts the decision to the approve-system
 * endpoint, and then offers to text the parent. The item arrives serialized in the arguments from
 * newInstance and is read in onCreateDialog before populateFields. Approve goes straight to
 * submitApproval, while reject first opens a second dialog for required comments. actionType and
 * rejectComments, set on those paths, later choose the success message and the SMS wording. After
 * a successful post, confirmAction either sends the SMS or skips it, and both ends reach
 * notifyAndDismiss, which reports the item to the listener and closes both dialogs.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LeaveApplication;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApproveDialog extends DialogFragment {
    /**
     * rejectDialog stays open while the reject request and the SMS run, and is closed later by
     * dismissDialogs.
     */
    private Dialog dialog, rejectDialog;
    private TextView studentNameView,classNameView, fromDateView, toDateView, daysView, descriptionView;
    private LoadListener listener;
    private ApiEndpoints appConfig;
    private LeaveApplication leaveItem;
    // 0 = approve, 1 = reject
    private int actionType = -1;
    private String fromDate,toDate;
    /**
     * Kept from the reject dialog so that buildAndSendSms can put the reason into the SMS.
     */
    private String rejectComments;

    public static LeaveApproveDialog newInstance(LeaveApplication leaveRequest) {
        LeaveApproveDialog dialogFragment = new LeaveApproveDialog();
        Bundle b = new Bundle();
        b.putSerializable("SelectedItem", leaveRequest);
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    private void bindViews(View view) {
        studentNameView=view.findViewById(R.id.student_name_field);
        classNameView=view.findViewById(R.id.class_name_field);
        fromDateView =view.findViewById(R.id.from_date_field);
        toDateView =view.findViewById(R.id.to_date_field);
        daysView = view.findViewById(R.id.no_of_days_field);
        descriptionView =view.findViewById(R.id.description_field);
        Button rejectButton = view.findViewById(R.id.reject_btn_field);
        Button approveButton = view.findViewById(R.id.approve_btn_field);
        approveButton.setOnClickListener(v -> approveLeave());
        rejectButton.setOnClickListener(v -> showRejectDialog());
        appConfig = ApiEndpoints.getInstance(getActivity());
    }

    private void populateFields() {
        studentNameView.setText(leaveItem.getStudentName());
        classNameView.setText(leaveItem.getClassName());
        toDateView.setText(leaveItem.getStudentName());
        descriptionView.setText(leaveItem.getDescription());
        // fromDate and toDate keep the formatJsonDateDmy strings. They are shown, passed to
        // daysBetween and later placed in the SMS text.
        fromDate = CommonUtils.formatJsonDateDmy(leaveItem.getFromDate());
        fromDateView.setText(fromDate);
        toDate = CommonUtils.formatJsonDateDmy(leaveItem.getToDate());
        toDateView.setText(toDate);
        int days = CommonUtils.daysBetween(fromDate, toDate);
        // Singular only for exactly one: 1 gives "1 Day", 3 gives "3 Days", 0 gives "0 Days".
        daysView.setText(days == 1 ? days + " Day" : days + " Days");
    }

    /**
     * actionType is set to reject as soon as this opens, before any comments are confirmed. Empty
     * comments after trimming show an alert and keep the dialog open; otherwise the rejection is
     * posted with the comments as the Request value.
     */
    private void showRejectDialog() {
        actionType = 1;
        rejectDialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        rejectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.sa_manager_student_reject_view, null);
        rejectDialog.setContentView(view);
        EditText commentsField = view.findViewById(R.id.reject_comments_field);
        Button cancelBtn = view.findViewById(R.id.cancel_btn_field);
        Button okButton = view.findViewById(R.id.ok_btn_field);
        cancelBtn.setOnClickListener(v -> rejectDialog.dismiss());
        okButton.setOnClickListener(v1 -> {
            rejectComments = commentsField.getText().toString().trim();
            if (TextUtils.isEmpty(rejectComments)) {
                showError("Comments Cannot be empty");
            } else {
                JSONObject json = buildLeaveRequest("Rejected", rejectComments);
                if (json != null) {
                    try {
                        submitApproval(json);
                    } catch (Exception e) {
                        DebugLog.logInfo("reject requests Exception: ", e.getMessage());
                    }
                }
            }
        });
        rejectDialog.show();
    }

    /**
     * Posts the SMS payload. Only a case-insensitive "success" in SMS999Result leads to
     * showSmsSent; any other value or a parse failure shows an alert. A network error shows a
     * fixed web-service message once the fragment is confirmed attached.
     */
    private void sendSmsRequest(JSONObject json) {
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("Organization Send SMS URL ", appConfig.sms999Url);
        DebugLog.logInfo("Organization Send Sms request ", json.toString());
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, appConfig.sms999Url, json,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Send Sms Response ", response.toString());
                        String result = response.getString("SMS999Result");
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            showSmsSent();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Send SMS error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showError(getString(R.string.webservice_error_found));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(getRequest);
    }


    private void buildAndSendSms() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            // actionType 0 gives the approved wording; any other value gives the rejected wording
            // with rejectComments as the reason.
            String smsString = actionType == 0 ?
                    "Dear Parents, Your Child " + leaveItem.getStudentName() + " leave request from " + fromDate + " to " + toDate + " is Approved.\nThank you" :
                    "Dear Parents, Your Child " + leaveItem.getStudentName() + " leave request from " + fromDate + " to " + toDate + " is Rejected and the reason is " + rejectComments + ". \nThank you";

            try {
                jsonObject.put("SmsText", smsString);
                jsonObject.put("OrganisationCode", leaveItem.getOcode());
                jsonObject.put("StudentCode", leaveItem.getScode());
                jsonObject.put("ClassId", 0);
                jsonObject.put("ContactNo", leaveItem.getContactNo());

                JSONArray exeJsonArray = new JSONArray();
                exeJsonArray.put(jsonObject);

                // Wrapped as StuApp through the same map-to-JSON step as buildLeaveRequest, so
                // StuApp becomes a nested JSON array.
                Map<String, String> approveSystemMap = new HashMap<>();
                approveSystemMap.put("StuApp", exeJsonArray.toString());
                JSONObject approveSystemJson = new JSONObject(approveSystemMap.toString());
                sendSmsRequest(approveSystemJson);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    /**
     * Skips the alert when the fragment has no activity or the activity is finishing.
     */
    private void showError(final String errorMessage) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), errorMessage);
        }
    }

    /**
     * Not cancelable, so OK is the only way out and notifyAndDismiss always runs after a sent SMS.
     */
    private void showSmsSent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.dialog_message));
        builder.setCancelable(false);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.sms_submitted_successfully));
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            notifyAndDismiss();
        });
        builder.show();
    }

    /**
     * Both buttons close the prompt. OK sends the SMS first, while Cancel reports and closes at
     * once, so the listener hears about the decision either way.
     */
    private void confirmAction(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            buildAndSendSms();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            notifyAndDismiss();
        });
        builder.show();
    }

    /**
     * On success the message is chosen by actionType, and the SMS prompt text is appended. A
     * non-success result shows a retry alert; an empty result shows nothing and leaves the dialog
     * open.
     */
    private void submitApproval(JSONObject json) {
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logInfo("approve or reject URL : ", appConfig.approveSystemUrl);
        DebugLog.logInfo("approve or reject requests : ", json.toString());
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, appConfig.approveSystemUrl, json,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("approve or reject Response ", response.toString());
                        String result = response.getString("ApproveSystemResult");
                        if (!TextUtils.isEmpty(result)) {
                            if (result.equalsIgnoreCase("success")) {
                                String successMessage = actionType == 0 ? getString(R.string.leaved_approved_message) :
                                        getString(R.string.leaved_rejected_message);
                                confirmAction(successMessage + getString(R.string.sms_alert));
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                    DebugLog.logInfo("approve or reject error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Closes the reject dialog first, then the main dialog, each only if it is showing.
     */
    private void dismissDialogs() {
        if (rejectDialog != null && rejectDialog.isShowing()) {
            rejectDialog.dismiss();
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * listener is used without a null check, so setListener must be called before a decision can
     * complete.
     */
    private void notifyAndDismiss() {
        listener.onResult(leaveItem);
        dismissDialogs();
    }

    private void approveLeave() {
        actionType = 0;
        JSONObject json = buildLeaveRequest("Approved", "");
        if (json != null) {
            try {
                submitApproval(json);
            } catch (Exception e) {
                DebugLog.logInfo("approve requests Exception: ", e.getMessage());
            }
        }

    }

    /**
     * Returns null if building fails, and both callers then skip the post. HashMap.toString gives
     * {ApproveSystem=[...]}, which org.json parses with '=' as the separator and the unquoted
     * value as an array, so ApproveSystem becomes a nested JSON array. AID takes the item's serial
     * number.
     */
    private JSONObject buildLeaveRequest(String status, String remarks) {
        try {
            JSONArray exeJsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SCODE", leaveItem.getScode());
            jsonObject.put("BCT", "Student");
            jsonObject.put("AID", leaveItem.getSno());
            jsonObject.put("Status", status);
            jsonObject.put("Request", remarks);
            exeJsonArray.put(jsonObject);

            Map<String, String> approveSystemMap = new HashMap<>();
            approveSystemMap.put("ApproveSystem", exeJsonArray.toString());
            JSONObject approveSystemJson = new JSONObject(approveSystemMap.toString());
            return approveSystemJson;

        } catch (Exception e) {
            DebugLog.logInfo("formatJsonRequest Exception: ", e.getMessage());
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // leaveItem is expected in the arguments, because populateFields reads it right after the
        // views are bound.
        Bundle bundle = getArguments();
        if (bundle != null) {
            leaveItem = (LeaveApplication) bundle.getSerializable("SelectedItem");
        }
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.leave_approve_or_reject_dialog_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "LeaveApproveOrRejectDialogView");
        bindViews(view);
        populateFields();
        return dialog;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
