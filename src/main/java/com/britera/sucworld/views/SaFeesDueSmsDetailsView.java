/*
 * Shows a class's fees-due summary and lets staff reach the parents of each listed student.
 * onCreate posts the organisation and class to the fees-due report service. The response fills
 * feeDetailsList, the shared state every later action reads, and updateFeeTotals sums it into the
 * four totals and reveals the detail and send controls. The details button hands the list to the
 * student screen, and the call and notification layouts queue one service job per student. The SMS
 * layout asks for confirmation, checks the SMS balance, and only then asks the server to send the
 * class-wide SMS.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.FeeStatement;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesDueSmsDetailsView extends Activity implements LoadListener {
    /**
     * Filled once from the report response and never cleared here. Until that response arrives it
     * is empty, so the details button returns early and the call and notification loops start
     * nothing.
     */
    private List<FeeStatement> feeDetailsList;
    /**
     * These fields are package-private because the binder in the same package assigns them
     * directly.
     */
    @BindView(R.id.total_fees_field)
    TextView mTotalFeesField;
    @BindView(R.id.paid_fees_field)
    TextView mPaidFeesField;
    @BindView(R.id.due_amount_field)
    TextView mDueAmountField;
    @BindView(R.id.details_btn_field)
    Button mFeesDetailsBtnField;
    @BindView(R.id.sms_layout_field)
    LinearLayout smsLayoutField;
    @BindView(R.id.call_layout_field)
    LinearLayout callLayoutField;
    @BindView(R.id.notification_layout_field)
    LinearLayout notificationLayoutField;
    @BindView(R.id.concession_amount_field)
    TextView mConcessionAmount;
    private ApiEndpoints endpoints;
    /**
     * These are read from the launch intent in onCreate. If the intent has no extras they keep
     * null and 0, and those values are what the requests send.
     */
    private String organizationCode;
    private int classId;
    private String organizationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_due_sms_details_view);
        DebugLog.logInfo("Activity", "SaFeesDueSmsDetailsView");
        // Binding has to come before initViews, which attaches click listeners to these fields and
        // would otherwise meet null views.
        ButterKnife.bind(this);
        // Also creates the empty feeDetailsList that the report response later appends to.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            classId = bundle.getInt("SelectedClassDetails");
            organizationName = bundle.getString("OrganizationName");
        }
        // The error dialog gets this activity as its listener. onOkClicked below finishes the
        // activity.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Builds the body {"FeesDueReports":[{"OrganisationCode":code,"ClassId":id}]}. The
            // inner array is turned to text, put in a map, and the map's text reparsed, so the
            // server receives a real JSON array rather than a quoted string.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OrganisationCode", organizationCode);
                jsonObject.put("ClassId", classId);
                jsonArray.put(jsonObject);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("FeesDueReports", jsonArray.toString());
                // org.json accepts '=' as key separator, so the map's toString() parses as JSON
                JSONObject obj = new JSONObject(paramsMap.toString());
                fetchFeesDueReport(obj);
            } catch (Exception e) {
                showErrorDialog(e.getMessage());
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void initViews() {
        endpoints = ApiEndpoints.getInstance(this);
        feeDetailsList = new ArrayList<>();
        // Each listener reads feeDetailsList and the intent values when clicked, not when
        // attached.
        mFeesDetailsBtnField.setOnClickListener(view -> openStudentDetails());
        smsLayoutField.setOnClickListener(v -> showSendConfirmation());
        callLayoutField.setOnClickListener(v -> scheduleCalls());
        notificationLayoutField.setOnClickListener(v -> sendNotifications());
    }

    /**
     * For each student, builds a reminder from that student's name and amounts; for example,
     * amounts 5000, 3000 and 2000 end in "Total Fees  is 5000, Fees Paid is 3000, and Fees Due
     * Amount is 2000.". It then starts one InstantMessengerUploadService upload with that text.
     * The success alert is shown as soon as the loop ends and does not wait for the receiver. With
     * an empty list nothing is started, yet the alert still shows.
     */
    private void sendNotifications() {
        // One receiver is shared by every upload in the loop, so all results arrive at the same
        // handler.
        CallbackResultReceiver receiver = new CallbackResultReceiver(new Handler());
        for (FeeStatement feeDetail : feeDetailsList) {
            String message = String.format("Dear Parents, Your Child %s fees is Pending. Fees Details are Total Fees  is %s, Fees Paid is %s, and Fees Due Amount is %s.",
                    feeDetail.getStudentName(),
                    feeDetail.getTotalAmount(),
                    feeDetail.getPaymentAmount(),
                    feeDetail.getDueAmount());
            Message2 instantMessage = new Message2();
            // A single timestamp feeds the raw millis field and both formatted fields, so the
            // three agree for each message.
            long millis = Calendar.getInstance().getTimeInMillis();
            instantMessage.setUnusedLong(millis);
            instantMessage.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(millis)));
            instantMessage.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(millis)));
            instantMessage.setUnusedToggle(false);
            instantMessage.setMessageId(-1);
            instantMessage.setMessageTypeId(-1);
            instantMessage.setText(message);
            instantMessage.setPriority(0);
            instantMessage.setExtra("");
            InstantMessengerUploadService.Companion.start(this,
                    organizationCode,
                    0,
                    feeDetail.getStudentCode(),
                    4,
                    instantMessage, receiver);
        }
        showMessage(getString(R.string.notification_sent_successfully));
    }

    /**
     * Enqueues one VoiceCallsScheduleService job per student, using the same reminder text as the
     * notifications. SelectionState carries the values: the text goes in dateText, the
     * organisation code in title, its name in subtitle and the student code in value. As with
     * notifications, the alert follows the loop without waiting for results.
     */
    private void scheduleCalls() {
        CallbackResultReceiver receiver = new CallbackResultReceiver(new Handler());
        for (FeeStatement feeDetail : feeDetailsList) {
            String message = String.format("Dear Parents, Your Child %s fees is Pending. Fees Details are Total Fees  is %s, Fees Paid is %s, and Fees Due Amount is %s.",
                    feeDetail.getStudentName(),
                    feeDetail.getTotalAmount(),
                    feeDetail.getPaymentAmount(),
                    feeDetail.getDueAmount());
            SelectionState state = new SelectionState();
            state.setDateText(message);
            state.setTitle(organizationCode);
            state.setSubtitle(organizationName);
            state.setSelectedId(0);
            state.setExtra("");
            state.setSelectedIndex(4);
            state.setUnusedNumber(1);
            state.setValue(feeDetail.getStudentCode());
            // A fresh Calendar per student, so each job holds its own current time rather than a
            // shared instance.
            state.setCalendar(Calendar.getInstance());
            VoiceCallsScheduleService.Companion.enqueue(this, state, receiver);
        }
        showMessage(getString(R.string.call_scheduled_successfully));
    }

    /**
     * Returns until the report has added at least one student. updateFeeTotals also calls
     * AppUtils.enableView on this button only when the summed total is above zero.
     */
    private void openStudentDetails() {
        if (feeDetailsList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, SaFeesDueSmsStudentDetailsView.class);
        // feeDetailsList is always the ArrayList made in initViews, which is Serializable. The
        // student screen reads it back under this same key, along with SelectedClassID and
        // OrganizationCode.
        intent.putExtra("StudentDetailsList", (Serializable) feeDetailsList);
        intent.putExtra("SelectedClassID", classId);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    /**
     * Shows the loading dialog and queues a POST on the shared Volley queue. Whichever listener
     * runs dismisses the dialog first. On a "success" status (any case), Gson parses the value as
     * a FeeStatement array and appends it; a parse or missing-field error shows
     * no_information_available. updateFeeTotals runs after the success handler whatever its
     * outcome, so the totals read 0.0 when nothing was added. A transport error skips that and
     * goes to showErrorDialog instead.
     */
    private void fetchFeesDueReport(JSONObject jsonObject) {
        DebugLog.logInfo("get fees dues reports list URL ", endpoints.feesDueReportsUrl);
        DebugLog.logInfo("get fees dues reports list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest getFeesDueReports = new JsonObjectRequest(Method.POST,
                endpoints.feesDueReportsUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get fees dues reports Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponseObject(SaFeesDueSmsDetailsView.this,
                                response.getString("FeesDueReportsResult"));
                        String status = result.getKey();
                        // Any other status leaves the list unchanged without a message, and the
                        // totals then show zeros.
                        if (status.equalsIgnoreCase("success")) {
                            String resultString = (String) result.getValue();
                            // Empty or null text skips Gson. A JSON "null" makes Gson return a
                            // null array, which the following check catches.
                            if (!TextUtils.isEmpty(resultString)) {
                                FeeStatement[] feeDetails = new Gson().fromJson(resultString, FeeStatement[].class);
                                if (feeDetails != null && feeDetails.length > 0) {
                                    Collections.addAll(feeDetailsList, feeDetails);
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get fees dues reports exception ", e.getMessage() + "");
                        showMessage(getString(R.string.no_information_available));

                    }
                    updateFeeTotals();
                }, error -> {
            DebugLog.logInfo("get fees dues reports error", error + "");
            AppUtils.dismissLoadingDialog();
            showErrorDialog(ErrorMessages.getErrorMessage(error, SaFeesDueSmsDetailsView.this));

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(getFeesDueReports);
    }

    /**
     * Sums the four amount strings of every statement through CommonUtils.parseFloatOrZero. For
     * example, totals "5000" and "3000" with paid "2000" and "3000" show Total 8000.0 and Paid
     * 5000.0. String.valueOf(float) prints sums of 10,000,000 or more in exponent form, such as
     * 1.0E7. The details button and send layout are revealed only when the total is above zero,
     * and the concession row only when concessions are; this method never hides them again.
     */
    private void updateFeeTotals() {
        float totalFees = 0f;
        float paidFees = 0f, dueAmount = 0f, concessionAmount = 0f;
        for (FeeStatement feeStatement : feeDetailsList) {
            totalFees = totalFees + CommonUtils.parseFloatOrZero(feeStatement.getTotalAmount());
            dueAmount = dueAmount + CommonUtils.parseFloatOrZero(feeStatement.getDueAmount());
            paidFees = paidFees + CommonUtils.parseFloatOrZero(feeStatement.getPaymentAmount());
            concessionAmount = concessionAmount + CommonUtils.parseFloatOrZero(feeStatement.getConcessionAmount());
        }
        if (totalFees > 0) {
            AppUtils.enableView(mFeesDetailsBtnField);
            findViewById(R.id.send_notification_layout_field).setVisibility(View.VISIBLE);
        }
        mTotalFeesField.setText(String.valueOf(totalFees));
        mDueAmountField.setText(String.valueOf(dueAmount));
        mPaidFeesField.setText(String.valueOf(paidFees));
        mConcessionAmount.setText(String.valueOf(concessionAmount));
        if (concessionAmount > 0) {
            findViewById(R.id.concession_amount_layout_field).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the user confirms the SMS dialog. Builds {"ClassStu":[{"SCHOOLCode":code}]} to
     * request the SMS balance. Failures here show a plain alert and leave the screen open.
     */
    private void requestSmsPendingDetails() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                object.put("SCHOOLCode", organizationCode);
                jsonArray.put(object);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("ClassStu", jsonArray.toString());
                JSONObject obj = new JSONObject(paramsMap.toString());
                fetchSmsPendingDetails(obj);
            } catch (Exception e) {
                message = e.getMessage();
                showMessage(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showMessage(message);
        }
    }

    /**
     * Reads Total and Used from the first element of the returned array. It continues to
     * requestFeeDueSms only when at least 5 remain: Total "100" with Used "96" leaves 4 and shows
     * recharge_sms. A non-success status shows SoapResultNames.rechargeMessage. An empty array or
     * any parse error shows no_information_available.
     */
    private void fetchSmsPendingDetails(JSONObject jsonObject) {
        DebugLog.logInfo("SMS pending details URL ", endpoints.smsPendingUrl);
        DebugLog.logInfo("SMS pending details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest getMessageBalance = new JsonObjectRequest(Method.POST,
                endpoints.smsPendingUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("SMS pending details Response ", response.toString());
                        String message;
                        NamedValue smsResultDetails = CommonUtils.parseStatusResponseObject(SaFeesDueSmsDetailsView.this,
                                response.getString(SoapResultNames.smsPendingResult));
                        String smsResultStatus = smsResultDetails.getKey();
                        String smsResult = (String) smsResultDetails.getValue();
                        if (smsResultStatus.equalsIgnoreCase("success")) {
                            JSONArray smsArray = new JSONArray(smsResult);
                            if (smsArray.length() > 0) {
                                JSONObject object = smsArray.getJSONObject(0);
                                String totalSms = object.getString("Total");
                                String usedSms = object.getString("Used");
                                int total = CommonUtils.parseIntOrZero(totalSms);
                                int used = CommonUtils.parseIntOrZero(usedSms);
                                int availableSmsCount = total - used;
                                if (availableSmsCount >= 5) {
                                    requestFeeDueSms();
                                } else {
                                    showMessage(getString(R.string.recharge_sms));
                                }
                            } else {
                                message = getString(R.string.no_information_available);
                                showMessage(message);
                            }
                        } else {
                            message = SoapResultNames.rechargeMessage;
                            showMessage(message);
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("SMS pending details exception ", e.getMessage() + "");
                        showMessage(getString(R.string.no_information_available));
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesDueSmsDetailsView.this);
            DebugLog.logInfo("SMS pending details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(getMessageBalance);
    }

    /**
     * Reached only from the balance check. It sends the same organisation and class pair as the
     * report load, under FeeDueSMS, and the body carries no per-student data.
     */
    private void requestFeeDueSms() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                object.put("OrganisationCode", organizationCode);
                object.put("ClassId", classId);
                jsonArray.put(object);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("FeeDueSMS", jsonArray.toString());
                JSONObject obj = new JSONObject(paramsMap.toString());
                sendFeesDueReports(obj);
            } catch (Exception e) {
                message = e.getMessage();
                showMessage(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showMessage(message);
        }
    }

    /**
     * OK starts the balance check and Cancel only dismisses. Nothing is shown while the activity
     * is finishing, so no window is attached to an activity on its way out.
     */
    private void showSendConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you sure wants to send Due SMS to all?");
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> requestSmsPendingDetails());
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Shows the result text the server returned in FeesDueSMSResult, as unwrapped by
     * CommonUtils.parseStatusResponseObject, whatever its status. An exception shows its own
     * message instead. A transport error shows the text from ErrorMessages.
     */
    private void sendFeesDueReports(JSONObject jsonObject) {
        DebugLog.logInfo("send fees dues reports to parents URL ", endpoints.feesDueSmsUrl);
        DebugLog.logInfo("send fees dues reports to parents  request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sendFeesDueReports = new JsonObjectRequest(Method.POST,
                endpoints.feesDueSmsUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("send fees dues reports to parents Response ", response.toString());
                        NamedValue result = CommonUtils.parseStatusResponseObject(SaFeesDueSmsDetailsView.this,
                                response.getString("FeesDueSMSResult"));
                        String responseValue = (String) result.getValue();
                        showMessage(responseValue);
                    } catch (Exception e) {
                        DebugLog.logInfo("send fees dues reports to parents exception ", e.getMessage() + "");
                        showMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("send fees dues reports to parents error", error + "");
            AppUtils.dismissLoadingDialog();
            showMessage(ErrorMessages.getErrorMessage(error, SaFeesDueSmsDetailsView.this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(sendFeesDueReports);
    }

    /**
     * Used only on the initial report-load path: a build failure, no network, or a transport
     * error. It is skipped once the activity is finishing.
     */
    private void showErrorDialog(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaFeesDueSmsDetailsView.this, errorMessage, this);
        }
    }

    /**
     * A plain alert with no listener, so dismissing it leaves the screen open. It serves every
     * action after loading, and report parse errors.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object object) {

    }
}
