/*
 * Loads an organization's SMS balance from the pending-details service when the screen is created
 * and again on every restart. It then shows the allotted, used and available counts, and enables
 * the action buttons when the balance is positive. The code arrives as the OrganizationCode extra
 * and goes into both request bodies. initViews must run before any request, since it creates the
 * progress dialog and the recharge list that the requests use. Tapping recharge details posts a
 * second request, whose rows fill that list and are shown in a dialog fragment. The available and
 * student counts from the last load are forwarded as extras to the screens this activity opens.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.RechargeInfo;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.SmsRechargeDetailsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen showing an organization's SMS allotment, usage and balance. The action buttons are only
 * ever enabled here, by showSmsCounts when the balance is above zero. Dialogs shown through
 * showMessage pass this activity as the LoadListener, and onOkClicked finishes it.
 */
public class SaSMSAccountView extends AppCompatActivity implements LoadListener, View.OnClickListener {

    private String organizationCode;
    private TextView totalSmsAllottedField, totalSmsUsedField, availableSmsField;
    private Button composeMessageButton, sendSmsToStaffButton, deliveryReportsButton, rechargeDetailsButton;
    private Dialog progressDialog;
    private ApiEndpoints apiUrls;
    /**
     * Set from the StudentCount field of the pending-details row and null until then; only
     * openSmsCompose forwards it.
     */
    private String studentCount;
    /**
     * Stays -1 until showSmsCounts runs. After that it holds Total minus Used even when that is
     * negative, and it is forwarded unchanged as the AvailableSMS extra.
     */
    private int availableSms = -1;
    /**
     * Created empty in initViews, cleared at the start of each recharge-details request and
     * refilled from its response, so one tap's rows are not added to an earlier tap's.
     */
    private List<RechargeInfo> rechargeDetails;

    private void closeView()
    {
        finish();
    }

    private void openSmsCompose()
    {
        Intent smsCompose = new Intent(SaSMSAccountView.this, SaSmsComposeView.class);
        smsCompose.putExtra("OrganizationCode", organizationCode);
        smsCompose.putExtra("AvailableSMS", availableSms);
        smsCompose.putExtra("StudentsCount", studentCount);
        startActivity(smsCompose);
    }

    private void openSendSmsToStaff()
    {
        Intent sendSmsToStaff = new Intent(SaSMSAccountView.this, SaSendSmsToStaffView.class);
        sendSmsToStaff.putExtra("OrganizationCode", organizationCode);
        sendSmsToStaff.putExtra("AvailableSMS", availableSms);
        startActivity(sendSmsToStaff);
    }

    private void openDeliveryReports()
    {
        Intent deliveryReport = new Intent(SaSMSAccountView.this, SaDeliveryReportsView.class);
        deliveryReport.putExtra("OrganizationCode", organizationCode);
        startActivity(deliveryReport,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void postRechargeDetails(JSONObject jsonObject) {
        rechargeDetails.clear();
        String URL = apiUrls.smsRechargesDetailsUrl;
        DebugLog.logInfo("get sms recharge details URL ", URL);
        DebugLog.logInfo("get sms recharge details request ", jsonObject.toString());
        // Both listeners dismiss this dialog before doing anything else, so every reply or error
        // closes it.
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                response -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("get sms recharge details Response ", response.toString());
                        // optString yields an empty string instead of throwing when the key is
                        // absent, so a missing result goes to parseStatusResponse rather than to
                        // the catch block.
                        String result = response.optString("SmsRechargesDetailsResult");
                        NamedValue resultObj = CommonUtils.parseStatusResponse(SaSMSAccountView.this, result);
                        String status = resultObj.getKey();

                        // Any status other than success leaves the list empty, and so does success
                        // with an empty message; showRechargeDetailsDialog then reports that no
                        // recharge details were found.
                        if (status.equalsIgnoreCase("success")) {
                            String message = (String) resultObj.getValue();

                            if (!TextUtils.isEmpty(message)) {

                                Gson gson = new Gson();

                                // The message must be a JSON array of RechargeInfo objects. A
                                // single object or malformed text makes Gson throw, and the catch
                                // shows the exception text as an alert.
                                RechargeInfo[] rechargeInfos = gson.fromJson(message, RechargeInfo[].class);
                                rechargeDetails.addAll(Arrays.asList(rechargeInfos));
                            }
                        }

                        showRechargeDetailsDialog();

                    } catch (Exception e) {
                        DebugLog.logInfo("get sms recharge details exception ", e.getMessage() + "");
                        // showError leaves the screen open, unlike the failures of the
                        // pending-details request, which close it.
                        showError(e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaSMSAccountView.this);
                    DebugLog.logInfo("get sms recharge details error", errorMessage);
                    progressDialog.dismiss();
                    showError(errorMessage);

                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }

        };

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views and dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void requestRechargeDetails() {
        if (NetworkUtils.isNetworkAvailable(SaSMSAccountView.this)) {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("OrganisationCode", organizationCode);
                jsonArray.put(jsonObject);

                // The body comes from reparsing the map's toString text,
                // {StuOC=[{"OrganisationCode":"..."}]}. Android's org.json tokenizer accepts '='
                // as a key separator, so the posted object maps StuOC to a one-element array
                // rather than to a string.
                Map<String, String> nameValuePair = new HashMap<>();
                nameValuePair.put("StuOC", jsonArray.toString());

                // call recharge details request
                postRechargeDetails(new JSONObject(nameValuePair.toString()));

            } catch (Exception ex) {
                showError(ex.getMessage());
            }

        } else {
            // Without a network nothing is sent and the alert leaves the screen usable, so the
            // user can tap again.
            showError(getString(R.string.internet_fail));
        }

    }

    /**
     * Same body shape as the recharge request, under different keys. Failures here use
     * showMessage, not showError, so acknowledging them closes the screen through onOkClicked.
     */
    private void requestPendingDetails() {
        if (NetworkUtils.isNetworkAvailable(SaSMSAccountView.this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> nameValuePair = new HashMap<>();
                nameValuePair.put("ClassStu", jsonArray.toString());

                // call pending details request
                postPendingDetails(new JSONObject(nameValuePair.toString()));
            } catch (Exception ex) {
                showMessage(ex.getMessage());
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void postPendingDetails(JSONObject jsonObject) {
        String URL = apiUrls.smsPendingUrl;
        DebugLog.logInfo("SMS pending details URL ", URL);
        DebugLog.logInfo("SMS pending details request ", jsonObject.toString());
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                response -> {
                    progressDialog.dismiss();

                    try {
                        DebugLog.logInfo("SMS pending details Response ", response.toString());
                        // getString throws when the result key is missing. The catch then shows
                        // the no-information message, and its OK closes the screen.
                        String result = response.getString(SoapResultNames.smsPendingResult);
                        NamedValue resultObj = CommonUtils.parseStatusResponse(SaSMSAccountView.this, result);
                        String status = resultObj.getKey();
                        String message = (String) resultObj.getValue();

                        if (status.equalsIgnoreCase("success")) {

                            // Only the first row of the array is used; an empty array gets the
                            // no-information message instead.
                            JSONArray jsonArray = new JSONArray(message);
                            if (jsonArray.length() > 0) {

                                JSONObject obj = jsonArray.getJSONObject(0);
                                showSmsCounts(obj);
                            } else {
                                showMessage(getString(R.string.no_information_available));
                            }

                        } else {
                            // A non-success status shows the fixed recharge text from
                            // SoapResultNames rather than the server's message.
                            showMessage(SoapResultNames.rechargeMessage);
                        }


                    } catch (Exception e) {
                        DebugLog.logInfo("SMS pending details exception ", e.getMessage() + "");
                        showMessage(getString(R.string.no_information_available));
                    }


                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaSMSAccountView.this);
                    DebugLog.logInfo("SMS pending details error", errorMessage);
                    progressDialog.dismiss();
                    showMessage(errorMessage);

                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private void showRechargeDetailsDialog() {
        if (!rechargeDetails.isEmpty()) {
            DialogFragment smsRechargeDetailsDialog = SmsRechargeDetailsDialog.factory.newInstance(rechargeDetails);
            // The response can arrive after the user has left, so the fragment is only shown while
            // the activity is not finishing.
            if (!SaSMSAccountView.this.isFinishing()) {
                smsRechargeDetailsDialog.show(getSupportFragmentManager(), SmsRechargeDetailsDialog.class.getName());
            }
        } else {
            showError(SaSMSAccountView.this.getString(R.string.no_sms_recharge_details_found));
        }

    }

    private void initViews() {
        // Created once here and reused by both requests, which show it when they start and dismiss
        // it in their listeners.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        totalSmsAllottedField = findViewById(R.id.total_sms_allotted_field);
        totalSmsUsedField = findViewById(R.id.total_sms_used_field);
        availableSmsField = findViewById(R.id.available_sms_field);
        composeMessageButton = findViewById(R.id.compose_message_btn_field);
        sendSmsToStaffButton = findViewById(R.id.send_sms_to_staff_btn_field);
        deliveryReportsButton = findViewById(R.id.delivery_reports_btn_field);
        rechargeDetailsButton = findViewById(R.id.btn_recharge_details_field);
        rechargeDetails = new ArrayList<>();

        composeMessageButton.setOnClickListener(this);
        sendSmsToStaffButton.setOnClickListener(this);
        deliveryReportsButton.setOnClickListener(this);
        rechargeDetailsButton.setOnClickListener(this);
        // The video icon has no field because nothing else in the class touches it; only its click
        // listener is set.
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
        // The endpoints object supplies both request URLs, so it must exist before the first
        // request in onCreate.
        apiUrls = ApiEndpoints.getInstance(SaSMSAccountView.this);
    }

    private void demoVideoSelected()
    {
        Intent demoVideo = new Intent(this, VideoPlayingView.class);
        demoVideo.putExtra("VideoMode", 3);
        startActivity(demoVideo,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

    }

    /**
     * Uses an OK dialog with this activity as listener, so acknowledging it closes the screen. The
     * isFinishing check skips the dialog once the activity is already closing.
     */
    private void showMessage(String message) {
        if (!SaSMSAccountView.this.isFinishing())
            DialogUtils.showOkDialog(SaSMSAccountView.this, message, this);
    }

    /**
     * A plain alert with no listener: dismissing it leaves the screen open.
     */
    private void showError(String message) {
        if (!SaSMSAccountView.this.isFinishing())
            DialogUtils.showAlert(SaSMSAccountView.this, message);

    }

    private void showSmsCounts(JSONObject obj) {
        try {
            // getString throws for a missing Total, Used or StudentCount key. That jumps to the
            // catch, whose no-information message closes the screen on OK.
            String total = obj.getString("Total");
            String used = obj.getString("Used");
            studentCount = obj.getString("StudentCount");
            int intTotal = CommonUtils.parseIntOrZero(total);
            int intUsed = CommonUtils.parseIntOrZero(used);
            // Example: Total "500" and Used "120" give 380, so the four buttons are enabled and
            // the fields read 500, 120 and 380.
            int smsAvailable = intTotal - intUsed;
            availableSms = smsAvailable;

            // A zero balance, as with Total and Used both "100", still updates the three fields
            // but enables nothing here. A negative one, such as Used "150" against Total "100"
            // giving -50, skips the fields and shows the recharge prompt, whose OK closes the
            // screen.
            if (availableSms >= 0) {
                if (availableSms != 0) {
                    AppUtils.enableView(composeMessageButton);
                    AppUtils.enableView(sendSmsToStaffButton);
                    AppUtils.enableView(deliveryReportsButton);
                    AppUtils.enableView(rechargeDetailsButton);
                }
                totalSmsAllottedField.setText(String.valueOf(intTotal));
                totalSmsUsedField.setText(String.valueOf(intUsed));
                availableSmsField.setText(String.valueOf(availableSms));


            } else {
                showMessage(getString(R.string.recharge_sms));
            }
        } catch (Exception ex) {
            showMessage(getString(R.string.no_information_available));
        }
    }
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public void onClick(View view) {

        // Dispatch is by view id; the recharge-details button is the only one that makes a network
        // request, while the other cases start screens directly.
        switch (view.getId()) {

            case R.id.compose_message_btn_field:
                openSmsCompose();
                break;
            case R.id.send_sms_to_staff_btn_field:
                openSendSmsToStaff();
                break;
            case R.id.delivery_reports_btn_field:
                openDeliveryReports();
                break;
            case R.id.btn_recharge_details_field:
                requestRechargeDetails();
                break;
            case R.id.video_icon_btn_field:
                demoVideoSelected();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_sms_account_view);
        DebugLog.logInfo("Activity", "SaSMSAccountView");

        Bundle bundleExtras = getIntent().getExtras();

        // Without extras, organizationCode stays null; it is still used in the requests and the
        // forwarded extras.
        if (bundleExtras != null) {
            organizationCode = bundleExtras.getString("OrganizationCode");
        }

        // initViews must come first, because requestPendingDetails shows the progress dialog and
        // reads the endpoints that initViews creates.
        initViews();
        requestPendingDetails();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the counts each time the activity comes back from being stopped, for example
        // after a screen it started. Buttons enabled earlier are not disabled again by this call.
        requestPendingDetails();
    }
}
