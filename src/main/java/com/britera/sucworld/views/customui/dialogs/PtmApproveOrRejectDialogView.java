/*
 * Shows one parent-teacher meeting request in a dialog, lets the user approve or reject it, and
 * then offers to text the parent about the outcome. onCreateDialog reads the LeaveApplication from
 * the arguments, then binds and fills the views. The approve button, or the reject dialog's OK,
 * posts an approval JSON through sendApproveRequest. A success reply opens confirmAction: its OK
 * runs buildAndSendSms and sendSms, its cancel ends the flow, and the SMS success dialog also ends
 * it. actionType and fromDate are fields shared across these steps, so the later SMS text knows
 * which outcome and date to report.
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
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtmApproveOrRejectDialogView extends DialogFragment{

    /**
     * The request being decided. It is set from the "SelectedItem" argument in onCreateDialog and
     * read by both request builders and populateViews.
     */
    private LeaveApplication selectedRequest;
    private LoadListener listener;
    private TextView studentNameView, classNameView, fromDateView,
            toDateView, noOfDaysView, descriptionView;
    /**
     * Set to 0 by approve and to 1 when the reject dialog opens, and -1 before either.
     * sendApproveRequest and buildAndSendSms choose approved wording only for 0, so any other
     * value gives the rejected wording.
     */
    private int actionType = -1;
    /**
     * Formatted start date set in populateViews and reused in the SMS text.
     */
    private String fromDate;
    /**
     * Trimmed text from the reject dialog, set only when its OK is pressed and quoted in the
     * rejection SMS.
     */
    private String rejectComments;
    private ApiEndpoints appConfig;
    /**
     * Kept as a field so dismissDialogs can close it together with the main dialog.
     */
    private Dialog rejectDialog;
    /**
     * The dialog returned from onCreateDialog.
     */
    private Dialog approveRejectDialog;

    public PtmApproveOrRejectDialogView() {
        super();
    }

    /**
     * Passes the request through the arguments Bundle under "SelectedItem", so it survives
     * re-creation of the fragment; LeaveApplication must therefore be Serializable.
     */
    public static PtmApproveOrRejectDialogView newInstance(LeaveApplication listItem) {
        PtmApproveOrRejectDialogView f = new PtmApproveOrRejectDialogView();
        Bundle args = new Bundle();
        args.putSerializable("SelectedItem", listItem);
        f.setArguments(args);
        return f;
    }

    /**
     * Approval needs no comment, so it is sent at once with an empty Request field. If building
     * the JSON failed, the null result skips the call.
     */
    private void approve() {
        actionType = 0;
        JSONObject jsonRequest = buildApproveRequest("Approved","");
        if (null != jsonRequest) {
            try {
                sendApproveRequest(jsonRequest);
            } catch (Exception e) {
                DebugLog.logInfo("approve requests Exception: ", e.getMessage());
            }
        }
    }

    /**
     * Opening this dialog sets actionType to 1 even if the user then cancels. Approving afterwards
     * resets it to 0.
     */
    private void showRejectDialog() {
        actionType = 1;
        rejectDialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        rejectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = View.inflate(getActivity(), R.layout.sa_manager_student_reject_view, null);
        rejectDialog.setContentView(rootView);
        final EditText mRejectCommentsField = rootView.findViewById(R.id.reject_comments_field);
        Button cancelButton = rootView.findViewById(R.id.cancel_btn_field);
        Button okButton = rootView.findViewById(R.id.ok_btn_field);

        cancelButton.setOnClickListener(v -> rejectDialog.dismiss());

        // Blank or whitespace-only comments show an error and leave the dialog open. Otherwise the
        // reject request goes out with the comments, and this dialog stays open until
        // dismissDialogs closes it at the end of the flow.
        okButton.setOnClickListener(v -> {
            rejectComments = mRejectCommentsField.getText().toString().trim();
            if (TextUtils.isEmpty(rejectComments)) {
                showError("Comments Cannot be empty");
            } else {
                JSONObject jsonRequest = buildApproveRequest("Rejected", rejectComments);
                if (null != jsonRequest) {
                    try {
                        sendApproveRequest(jsonRequest);
                    } catch (Exception e) {
                        DebugLog.logInfo("reject requests Exception: ", e.getMessage());
                    }
                }
            }
        });
        rejectDialog.show();
    }

    /**
     * Besides finding the views, wires both buttons and loads the endpoint configuration that
     * sendApproveRequest and sendSms read, so it must run before either button can be pressed.
     */
    private void bindViews(View view) {

        studentNameView = view.findViewById(R.id.student_name_field);
        classNameView = view.findViewById(R.id.class_name_field);
        fromDateView = view.findViewById(R.id.from_date_field);
        toDateView = view.findViewById(R.id.to_date_field);
        noOfDaysView = view.findViewById(R.id.no_of_days_field);
        descriptionView = view.findViewById(R.id.description_field);

        Button approveBtnField = view.findViewById(R.id.approve_btn_field);
        Button rejectBtnField = view.findViewById(R.id.reject_btn_field);

        approveBtnField.setOnClickListener(v -> approve());
        rejectBtnField.setOnClickListener(v -> showRejectDialog());
        appConfig = ApiEndpoints.getInstance(getActivity());
    }


    /**
     * Each dialog is closed only if it exists and is showing; the reject dialog is null when the
     * user never chose reject.
     */
    private void dismissDialogs() {
        if (null != rejectDialog) {
            if (rejectDialog.isShowing()) {
                rejectDialog.dismiss();
            }
        }
        if (null != approveRejectDialog) {
            if (approveRejectDialog.isShowing()) {
                approveRejectDialog.dismiss();
            }
        }
    }

    /**
     * Ends the flow after the SMS prompt: the listener receives the same LeaveApplication that was
     * shown, then both dialogs close. setListener must have been called, because listener is used
     * here without a null check.
     */
    private void notifyAndDismiss() {
        listener.onResult(selectedRequest);//Pass some data to caller
        dismissDialogs();
    }

    /**
     * Builds one task whose Status is the given tag ("Approved" or "Rejected") and whose Request
     * carries the comments. HashMap.toString renders the wrapper as {ApproveSystem=[...]}, which
     * the JSONObject parser accepts, placing the array under that key. Any exception is logged and
     * null is returned, which callers treat as nothing to send.
     */
    private JSONObject buildApproveRequest(String tag,String comments) {
        JSONObject requestParams = null;
        try {

            JSONArray jArray = new JSONArray();

            JSONObject taskObj = new JSONObject();
            taskObj.put("SCODE",selectedRequest.getScode());
            taskObj.put("BCT","Student");
            taskObj.put("AID",selectedRequest.getSno());
            taskObj.put("Status", tag);
            taskObj.put("Request", comments);

            jArray.put(taskObj);

            Map<String, String> params = new HashMap<>();
            params.put("ApproveSystem", jArray.toString());
            requestParams = new JSONObject(params.toString());
        } catch (Exception ex) {
            DebugLog.logInfo("formatJsonRequest requests Exception: ", ex.getMessage());
        }
        return requestParams;
    }

    /**
     * Posts the SMS payload. Only a case-insensitive "success" in SMS999Result leads to
     * showSmsSuccess. Any other value, or a missing field thrown by getString, shows an error and
     * leaves the dialogs open.
     */
    private void sendSms(JSONObject request) {
        AppUtils.showLoadingDialog(getActivity());
        String url = appConfig.sms999Url;
        DebugLog.logInfo("Organization Send SMS URL ", url);
        DebugLog.logInfo("Organization Send Sms request ", request.toString());
        // 1 = POST
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Send Sms Response ", response.toString());
                        String result = response.getString("SMS999Result");
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            showSmsSuccess();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                volleyError -> {
                    DebugLog.logInfo("Send SMS error", "" + volleyError);
                    AppUtils.dismissLoadingDialog();
                    // Skips the alert once the fragment is detached, since getString needs an
                    // attached fragment.
                    if (getActivity() != null && isAdded())
                        showError(getString(R.string.webservice_error_found));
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
     * Texts the parent about the decision made in this session. A rejection reads "...PTM request
     * <fromDate> is Rejected and the reason is <rejectComments>. Thank you". Without a network
     * connection the internet error is shown instead, and the flow stays open.
     */
    private void buildAndSendSms() {
        String message;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject smsRequest = new JSONObject();
            String text;
            if (actionType == 0) {
                text = "Dear Parents, Your Child " + selectedRequest.getStudentName()
                        + " PTM request " + fromDate + " is Approved.\nThank you";
            } else {
                text = "Dear Parents, Your Child " + selectedRequest.getStudentName()
                        + " PTM request " + fromDate + " is Rejected and the reason is "
                         + rejectComments + ". \nThank you";
            }
            try {
                smsRequest.put("SmsText", text);
                smsRequest.put("OrganisationCode", selectedRequest.getOcode());
                smsRequest.put("StudentCode", selectedRequest.getScode());
                smsRequest.put("ClassId", 0);
                smsRequest.put("ContactNo", selectedRequest.getContactNo());
                JSONArray jArray = new JSONArray();
                jArray.put(smsRequest);
                // Wrapped the same way as the approval request, with the one-element array under
                // StuApp.
                Map<String, String> params = new HashMap<>();
                params.put("StuApp", jArray.toString());
                JSONObject holderRequest = new JSONObject(params.toString());
                sendSms(holderRequest);
            } catch (Exception e) {
                message = e.getMessage();
                showError(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showError(message);
        }
    }

    private void showError(String error) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), error);
        }
    }

    /**
     * Only the OK button closes this alert, and it completes the flow through notifyAndDismiss.
     */
    private void showSmsSuccess() {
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
     * Asks whether to text the parent: OK continues to buildAndSendSms, and cancel completes the
     * flow without an SMS.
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
     * A case-insensitive "success" in ApproveSystemResult appends the SMS prompt to the approved
     * or rejected message and asks through confirmAction. Any other non-empty result shows a retry
     * error. An empty result only closes the loading indicator and shows nothing.
     */
    private void sendApproveRequest(JSONObject request) {
        AppUtils.showLoadingDialog(getActivity());
        String url = appConfig.approveSystemUrl;
        DebugLog.logInfo("approve or reject URL : ", url);
        DebugLog.logInfo("approve or reject requests : ", request.toString());
        // 1 = POST
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("approve or reject Response ", response.toString());
                        String result = response.getString("ApproveSystemResult");
                        if (!TextUtils.isEmpty(result)) {
                            if (result.equalsIgnoreCase("success")) {
                                String message = actionType == 0 ? getString(R.string.ptm_approved_message)
                                        : getString(R.string.ptm_rejected_message);
                                message += getString(R.string.sms_alert);
                                confirmAction(message);
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                volleyError -> {
                    DebugLog.logInfo("approve or reject error", "" + volleyError);
                    AppUtils.dismissLoadingDialog();
                    if (getActivity() != null && isAdded())
                        showError(getString(R.string.webservice_error_found));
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
     * fromDate is kept in a field because the SMS text needs it later. The day count comes from
     * the two formatted strings: 1 gives "1 Day", while 3 gives "3 Days".
     */
    private void populateViews() {

        studentNameView.setText(selectedRequest.getStudentName());
        classNameView.setText(selectedRequest.getClassName());
        toDateView.setText(selectedRequest.getStudentName());
        descriptionView.setText(selectedRequest.getDescription());

        fromDate = CommonUtils.formatJsonDateDmy(selectedRequest.getFromDate());
        fromDateView.setText(fromDate);
        String toDate = CommonUtils.formatJsonDateDmy(selectedRequest.getToDate());
        toDateView.setText(toDate);

        int noOfDays = CommonUtils.daysBetween(fromDate, toDate);
        String noOfDaysVal = noOfDays == 1 ? noOfDays + " Day" : noOfDays + " Days";
        noOfDaysView.setText(noOfDaysVal);
    }

    /**
     * Reads the request before binding, since populateViews dereferences it. Outside touches do
     * not close this dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedRequest = (LeaveApplication) bundle.getSerializable("SelectedItem");
        }
        approveRejectDialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        approveRejectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        approveRejectDialog.setCanceledOnTouchOutside(false);

        View view = View.inflate(getActivity(), R.layout.ptm_approve_or_reject_dialog_view, null);
        approveRejectDialog.setContentView(view);

        DebugLog.logInfo("DialogFragment", "PtmApproveOrRejectDialogView");

        bindViews(view);

        populateViews();

        return approveRejectDialog;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

}
