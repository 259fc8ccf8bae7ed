/*
 * Lists the students handed over by the summary screen and sends one fees-due SMS to a single
 * chosen student. onCreate reads the list, sorts it with TitleComparator2 and gives it to an
 * adapter with this activity as listener. When onResult receives a FeeStatement, it stores it in
 * selectedStudent and starts a chain: requestSmsPendingDetails, fetchSmsPendingDetails,
 * prepareAndSendSms, then sendSmsToStudent. selectedStudent is the state shared along that chain,
 * so each send uses the student set last. Every failure ends in a plain alert and the screen stays
 * open.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.TitleComparator2;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeStatement;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaFeesDueSmsStudentDetailsAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesDueSmsStudentDetailsView extends AppCompatActivity implements LoadListener {
    /**
     * Taken from the intent extras and sorted in place. If the extra is missing it stays null, and
     * no adapter is set.
     */
    private List<FeeStatement> studentDetailsList;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private ApiEndpoints appSettings;
    private FeeStatement selectedStudent;
    private String organizationCode;
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_due_sms_student_details_view);
        // Binding must come before initRecyclerView, which configures the bound RecyclerView.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesDueSmsStudentDetailsView");
        initRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An unchecked cast of whatever is stored under this key. The summary screen puts its
            // statement ArrayList here.
            studentDetailsList = (List<FeeStatement>) bundle.getSerializable("StudentDetailsList");
            organizationCode = bundle.getString("OrganizationCode");
            classId = bundle.getInt("SelectedClassID");
        }
        if (studentDetailsList != null && !studentDetailsList.isEmpty()) {
            // Sorted before the adapter receives it, so rows appear in TitleComparator2's order.
            Collections.sort(studentDetailsList, new TitleComparator2());
            SaFeesDueSmsStudentDetailsAdapter adapter = new SaFeesDueSmsStudentDetailsAdapter(this, studentDetailsList);
            adapter.setListener(this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void initRecyclerView() {
        // Only the SMS balance and send URLs are read from this instance.
        appSettings = ApiEndpoints.getInstance(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // requireNonNull throws a NullPointerException at once if the divider drawable cannot be
        // loaded, rather than passing null on.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * The same balance request as the summary screen, built as {"ClassStu":[{"SCHOOLCode":code}]}.
     * Only organizationCode is sent, so the check is per organisation, not per student.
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
                // org.json accepts '=' as key separator, so the map's toString() parses as JSON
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
     * Continues to prepareAndSendSms only when Total minus Used, from the first array element, is
     * at least 5. Total "50" with Used "45" gives 5 and sends; Used "46" gives 4 and shows
     * recharge_sms. A non-success status shows SoapResultNames.rechargeMessage. An empty array or
     * a parse error shows no_information_available.
     */
    private void fetchSmsPendingDetails(JSONObject jsonObject) {
        DebugLog.logInfo("SMS pending details URL ", appSettings.smsPendingUrl);
        DebugLog.logInfo("SMS pending details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest getMessageBalance = new JsonObjectRequest(Method.POST,
                appSettings.smsPendingUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("SMS pending details Response ", response.toString());
                        String message;
                        NamedValue smsResultDetails = CommonUtils.parseStatusResponseObject(SaFeesDueSmsStudentDetailsView.this,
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
                                    prepareAndSendSms();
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
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesDueSmsStudentDetailsView.this);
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
     * Builds the reminder from selectedStudent, which onResult must have set before this chain
     * started. smsCount counts 150-character parts: up to 150 gives 1, 151 to 300 gives 2, and
     * anything longer gives 3. For example, a 400-character text is still counted as 3.
     */
    private void prepareAndSendSms() {
        String smsText = "Dear Parents, Your Child "
                + selectedStudent.getStudentName() +
                " fees is Pending. Fees Details are Total Fees  is " +
                selectedStudent.getTotalAmount() + ", Fees Paid is " +
                selectedStudent.getPaymentAmount() + ", and Fees Due Amount is "
                + selectedStudent.getDueAmount() + ".";
        int smsCount = 1;
        int length = smsText.length();
        // Each SMS part is charged per 150 characters
        int limit = 150;
        if (length > limit) {
            if (length <= limit * 2) {
                smsCount = 2;
                // The notice appears only at exactly 151 characters, the first length past one
                // part. Lengths 152 to 300 set smsCount without a notice.
                if (length == limit + 1) {
                    String smsChar = "You have reached " + 1 + " SMS limit. Message will be charged as " + smsCount + " SMS";
                    showResultMessage(smsChar);
                }
            } else {
                smsCount = 3;
                // Every length above 300 reaches this branch, but only exactly 301 shows the
                // notice.
                if (length == limit * 2 + 1) {
                    String smsChar = "You have reached " + 2 + " SMS limit. Message will be charged as " + smsCount + " SMS";
                    showResultMessage(smsChar);
                }
            }
        }
        // The notice above and the send result below can both open. The result alert comes later,
        // once the network reply arrives.
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                // After the map text is reparsed, the body becomes
                // {"StuApp":[{"SmsText":...,"OrganisationCode":...,"StudentCode":...,"ClassId":...,"ContactNo":...,"SMSChar150":smsCount}]}.
                // A JSONException while building it shows its message.
                JSONObject object = new JSONObject();
                object.put("SmsText", smsText);
                object.put("OrganisationCode", organizationCode);
                object.put("StudentCode", selectedStudent.getStudentCode());
                object.put("ClassId", classId);
                object.put("ContactNo", selectedStudent.getMobileNumber());
                object.put("SMSChar150", smsCount);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("StuApp", jsonArray.toString());
                JSONObject obj = new JSONObject(paramsMap.toString());
                sendSmsToStudent(obj);
            } catch (Exception e) {
                message = e.getMessage();
                showResultMessage(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showResultMessage(message);
        }

    }

    /**
     * Reads the raw SMS999Result string. "success" in any case becomes sms_submitted_successfully,
     * and any other or empty value becomes please_try_after_some_time. A missing key makes
     * getString throw, and that exception's message is shown instead.
     */
    private void sendSmsToStudent(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Student Send SMS URL ", appSettings.sms999Url);
        DebugLog.logInfo("Student Send Sms request ", jsonObject.toString());
        JsonObjectRequest sendSmsRequest = new JsonObjectRequest(Method.POST,
                appSettings.sms999Url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student Send Sms Response ", response.toString());
                        String sendMessageResult = response.getString("SMS999Result");
                        if (!TextUtils.isEmpty(sendMessageResult) &&
                                sendMessageResult.equalsIgnoreCase("success")) {
                            sendMessageResult = getString(R.string.sms_submitted_successfully);
                        } else {
                            sendMessageResult = getString(R.string.please_try_after_some_time);
                        }
                        showResultMessage(sendMessageResult);
                    } catch (Exception e) {
                        DebugLog.logInfo("Student Send Sms Response exception", e.getMessage());
                        showResultMessage(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaFeesDueSmsStudentDetailsView.this);
            DebugLog.logInfo("Student Send Sms Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showResultMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(sendSmsRequest);
    }

    /**
     * Serves the balance-check steps; showResultMessage, which behaves the same, serves the send
     * steps.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showResultMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object object) {
        if (object instanceof FeeStatement) {
            selectedStudent = (FeeStatement) object;
            requestSmsPendingDetails();
        }
    }
}
