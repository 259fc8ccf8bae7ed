/*
 * Organization home screen. On creation it posts the organization code to fetch the school
 * profile, keeps the first record in organization, and closes itself if the fetch fails. Six
 * Butterknife-bound buttons either open related screens with the organization code or start
 * logout. Logout asks for confirmation and posts a log entry. It then clears cached session data,
 * stops services, turns off Firebase messaging and returns to the login screen, whether the post
 * succeeds or fails. Errors go through showError, whose OK button calls onOkClicked and finishes
 * the activity.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.services.AutomaticReportsService;
import com.britera.sucworld.services.LocationUpdatesService;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSchoolDetailsView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @OnClick(R.id.logout_icon_btn_field)
    public void logoutSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SaSchoolDetailsView.this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.logout_message));
        // No only dismisses; Yes sends the logout first and then dismisses.
        builder.setNegativeButton(getString(R.string.no_text), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.yes_text), (dialog, which) -> {
            sendLogout();
            dialog.dismiss();
        });
        builder.show();
    }


    @OnClick(R.id.organization_details_btn_field)
    public void editOrganizationSelected() {
        Intent intent = new Intent(SaSchoolDetailsView.this, SaUpdateOrganizationDetailsView.class);
        // Most screens get the code under OrganizationCode; certificationProgrammeSelected passes
        // it under UniqueCode instead.
        intent.putExtra("OrganizationCode", this.organizationCode);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolDetailsView.this);
        startActivity(intent, options.toBundle());
    }

    @OnClick(R.id.agreements_btn_field)
    public void agreementsSelected() {
        String organizationName = "";
        // organization is set only by a successful details response with a non-empty array, so
        // this handler does nothing until that load has finished. An empty or null name is sent as "".
        if (organization == null) {
            return;
        }
        if (!TextUtils.isEmpty(organization.getOrganizationName())) {
            organizationName = organization.getOrganizationName();
        }
        Intent intent = new Intent(SaSchoolDetailsView.this, SaSchoolAgreementsView.class);
        intent.putExtra("OrganizationCode", this.organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        // Unlike the name, the address is passed exactly as returned, including null.
        intent.putExtra("OrganizationAddress", organization.getPrincipalAddress());
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolDetailsView.this);
        startActivity(intent, options.toBundle());
    }

    @OnClick(R.id.video_icon_btn_field)
    public void demoVideoSelected() {
        Intent intent = new Intent(SaSchoolDetailsView.this, VideoPlayingView.class);
        // Fixed VideoMode value passed to VideoPlayingView.
        intent.putExtra("VideoMode", 1);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolDetailsView.this);
        startActivity(intent, options.toBundle());
    }

    @OnClick(R.id.certification_programme_btn_field)
    public void certificationProgrammeSelected() {
        Intent intent = new Intent(SaSchoolDetailsView.this, SaCertificationProgrammeView.class);
        intent.putExtra("UniqueCode", this.organizationCode);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolDetailsView.this);
        startActivity(intent, options.toBundle());
    }

    @OnClick(R.id.digital_campus_certification_programme_btn_field)
    public void digitalCampusCertificateProgrammeSelected() {
        Intent intent = new Intent(SaSchoolDetailsView.this, SaDCCertificateProgrammeOneView.class);
        intent.putExtra("OrganizationCode", this.organizationCode);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolDetailsView.this);
        startActivity(intent, options.toBundle());
    }

    /**
     * Set in initApiUrls before any request is built, since every request method here reads its
     * URL from it.
     */
    private ApiEndpoints apiUrls;
    /**
     * Taken from the intent extras; null when the intent has none.
     */
    private String organizationCode;
    /**
     * First profile record from the details response; stays null if the fetch fails or returns an
     * empty array.
     */
    private SchoolProfile2 organization = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_school_details_view);
        DebugLog.logInfo("Activity", "SaSchoolDetailsView");
        // Binding needs the layout set above, because the required buttons are looked up in it.
        ButterKnife.bind(this);
        initApiUrls();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.organizationCode = extras.getString("OrganizationCode");
        }
        String messageStr;
        if (NetworkUtils.isNetworkAvailable(SaSchoolDetailsView.this)) {
            JSONObject requestObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The body is the code in a one-element array under SUCCODESenapathi, converted
                // through HashMap.toString as in the other requests.
                requestObj.put("SCHOOLCode", this.organizationCode);
                jsonArray.put(requestObj);
                Map<String, String> requestData = new HashMap<>();
                requestData.put("SUCCODESenapathi", jsonArray.toString());
                fetchOrganizationDetails(new JSONObject(requestData.toString()));
                return;
            } catch (Exception e) {
                messageStr = e.getMessage();
            }
        } else {
            messageStr = getString(R.string.internet_fail);
        }
        // Reached only on failure. Closing this dialog finishes the activity through
        // onOkClicked.
        showError(messageStr);
    }

    @Override
    public void onOkClicked() {
        // Errors shown through showError end the screen here.
        closeView();
    }

    @Override
    public void onResult(Object object) {
    }

    private void closeView() {
        finish();
    }

    private void initApiUrls() {
        this.apiUrls =ApiEndpoints.getInstance(SaSchoolDetailsView.this);
    }

    private void sendLogout() {
        // When offline, nothing is sent and the session is not cleared. A failure while building
        // the body is only logged.
        if (NetworkUtils.isNetworkAvailable(SaSchoolDetailsView.this)) {
            JSONObject leaveTransactionJsonRequest = new JSONObject();
            JSONArray leaveTransactionJsonArr = new JSONArray();
            try {
                // The log entry uses the organization code for both user fields and a zero
                // duration.
                leaveTransactionJsonRequest.put("MID", 1);
                leaveTransactionJsonRequest.put("UID", this.organizationCode);
                leaveTransactionJsonRequest.put("UCODE", this.organizationCode);
                leaveTransactionJsonRequest.put("Description", "Logout");
                leaveTransactionJsonRequest.put("Duration", 0);
                leaveTransactionJsonArr.put(leaveTransactionJsonRequest);
                Map<String, String> requestData = new HashMap<>();
                requestData.put("LogTransaction", leaveTransactionJsonArr.toString());
                sendLogoutRequest(new JSONObject(requestData.toString()));
            } catch (Exception e) {
                DebugLog.logDebug("logoutSelected", e.getMessage());
            }
        }
    }

    private void clearSessionAndExit() {
        // Saving null replaces the cached login and class data.
        ObjectCache.saveObject("cache_login_information",
                SaSchoolDetailsView.this, null, 1);
        ObjectCache.saveObject("cache_student_classes_information",
                SaSchoolDetailsView.this, null, 1);
        Intent intent = new Intent(SaSchoolDetailsView.this, LoginScreenView.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing login screen in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        // Resets the app language to English.
        AppUtils.setLanguage(SaSchoolDetailsView.this, "en");
        startActivity(intent);
        stopLocationService();
        apiUrls.refreshBaseUrl();
        // requireNonNull throws if the notification service is missing, rather than failing later
        // on a null.
        Objects.requireNonNull((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        stopService(new Intent(SaSchoolDetailsView.this, AutomaticReportsService.class));
        ObjectCache.saveObject("cache_organization_fees_voice_reports", SaSchoolDetailsView.this,
                null, 1);
        ObjectCache.saveObject("cache_organization_absent_voice_reports", SaSchoolDetailsView.this,
                null, 1);
        // Stops Firebase from creating a token on its own. The existing instance id is deleted on
        // a separate thread because deleteInstanceId blocks on network I/O and must not run on the
        // main thread.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                DebugLog.logDebug("Deregister fcm", e.getMessage());
            }
        }).start();

    }

    private void sendLogoutRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("logout url ", this.apiUrls.logTransactionExternalUrl);
        DebugLog.logInfo("logout request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(SaSchoolDetailsView.this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, this.apiUrls.logTransactionExternalUrl,
                jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logInfo("logout response", "" + response);
            // Success and error both clear the session, so once the request is sent, logout
            // completes locally whatever the server replies.
            clearSessionAndExit();
        }, error -> {
            AppUtils.dismissLoadingDialog();
            DebugLog.logDebug("logout error", "" + error);
            clearSessionAndExit();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SaSchoolDetailsView.this, message, this);
        }
    }

    private void stopLocationService() {
        stopService(new Intent(SaSchoolDetailsView.this, LocationUpdatesService.class));
    }


    private void fetchOrganizationDetails(JSONObject jsonRequest) {
        DebugLog.logInfo("Get Organization Details request url ", this.apiUrls.schoolDetailsByScode2Url);
        DebugLog.logInfo("Get Organization Details request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(SaSchoolDetailsView.this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, this.apiUrls.schoolDetailsByScode2Url,
                jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                // If the result key is missing, a JSONException is thrown and its message is
                // shown, and closing that dialog ends the screen.
                String schoolDetailsResultStr = response.getString(SoapResultNames.schoolDetailsResult);
                NamedValue statusVal = CommonUtils.parseStatusResponse(SaSchoolDetailsView.this, schoolDetailsResultStr);
                String status = statusVal.getKey();
                // On success the value is a JSON array string. Only its first element is kept, and
                // an empty array leaves organization null with no message.
                if (status.equalsIgnoreCase("success")) {
                    String resultVal = (String) statusVal.getValue();
                    JSONArray resultArray = new JSONArray(resultVal);
                    if (resultArray.length() > 0) {
                        JSONObject resultObj = resultArray.getJSONObject(0);
                        organization = new Gson().fromJson(resultObj.toString(), SchoolProfile2.class);
                    }
                } else {
                    // Any other status shows a message, and closing it finishes the activity.
                    showError(getString(R.string.no_information_available));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
