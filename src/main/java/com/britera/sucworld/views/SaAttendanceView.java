/*
 * Serves as the attendance hub for one organization: each button opens a different attendance
 * screen, passing the organization code and, for some screens, the profile loaded here. onCreate
 * reads the code, unique code and role, then posts a request whose success reply stores the
 * organization profile later sent to the manual attendance and reports screens. The smart
 * attendance button first asks the server whether the feature is active and opens that screen only
 * on a success status. Errors shown through showErrorDialog close this screen when OK is pressed,
 * by way of onOkClicked, while errors shown through showError leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class SaAttendanceView extends Activity implements LoadListener {

    //region MEMBER VARIABLES
    private String organizationCode;
    private ApiEndpoints apiConfig;
    // Stays null until the details reply succeeds with a non-empty array, so screens opened before
    // then receive a null profile extra.
    private SchoolProfile2 organizationDetails = null;
    //endregion

    //region MEMBER VARIABLES
    private String uniqueCode = null;
    private String roleId;
    //endregion

    //region SMART ATTENDANCE UTILITY METHODS
    private void submitSmartAttendanceCheck() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            //creating request json object parameter
            JSONObject schoolJsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // Mode and status are sent as given; the reply, not this method, decides whether
                // the smart attendance screen opens.
                schoolJsonObject.put("Mode", 2);
                schoolJsonObject.put("status", 1);
                schoolJsonObject.put("OrganisationCode", organizationCode);
                jsonArray.put(schoolJsonObject);

                final Map<String, String> map = new HashMap<>();
                map.put("SmartAttendenceActivity", jsonArray.toString());

                // HashMap.toString gives {SmartAttendenceActivity=[{...}]}, which the org.json
                // parser accepts with = as the key separator, turning it into a body that maps the
                // key to the array.
                JSONObject jsonObject = new JSONObject(map.toString());
                checkSmartAttendanceActivation(jsonObject);
                return;
            } catch (Exception e) {
                message = e.getMessage();
                // A request-building failure uses the closing dialog, while the offline case below
                // uses a plain alert that keeps the screen open.
                showErrorDialog(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showError(message);
        }
    }

    private void openAutoAttendance() {
        Intent intent = new Intent(this, SaAutoAttendanceView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    private void openBiometricReports() {
        Intent intent = new Intent(this, SaSmartAttendanceReportsDateSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        //3 = biometric mode
        intent.putExtra("CategoryID", 3);
        startActivity(intent);
    }

    private void checkSmartAttendanceActivation(JSONObject userDetailsObject) {
        DebugLog.logInfo("check smart attendance activation request url", apiConfig.smartAttendenceActivityUrl);
        DebugLog.logInfo("check smart attendance activation request ", userDetailsObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.smartAttendenceActivityUrl, userDetailsObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("check smart attendance activation Response ", response.toString());
                        String status;
                        final String result = response.getString("SmartAttendenceActivityResult");
                        // The parsed pair carries the status as its key; only a case-insensitive
                        // "success" opens the smart attendance screen, and any other status shows
                        // the not-activated message.
                        NamedValue nameValue = CommonUtils.parseStatusResponse(this, result);
                        status = nameValue.getKey();

                        if (status.equalsIgnoreCase("success")) {
                            openSmartAttendance();
                            return;
                        } else {
                            showError(getString(R.string.smart_attendance_feature_not_activated));
                        }
                    } catch (Exception exe) {
                        DebugLog.logInfo("check smart attendance activation response exception ", exe.getMessage());
                        showError(exe.getMessage());
                    }
                }, error -> {
            // ErrorMessages turns the Volley error into the text shown, whereas the details
            // request shows a fixed message for any error.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("check smart attendance activation response  error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }
    //endregion

    //region UTILITY METHODS
    private void closeScreen() {
        finish();
    }

    //fetching organization details
    private void fetchOrganizationDetails(JSONObject userDetailsObject) {
        DebugLog.logInfo("Get Organization Details request url ", apiConfig.schoolDetailsByScode2Url);
        DebugLog.logInfo("Get Organization Details request ", userDetailsObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.schoolDetailsByScode2Url, userDetailsObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Get Organization Details Response ", response.toString());
                        String status;
                        String message;
                        // The result name comes from SoapResultNames; on success the pair's value
                        // is a JSON array string whose first object becomes the profile.
                        final String statusResponse = response.getString(SoapResultNames.schoolDetailsResult);
                        NamedValue nameValue = CommonUtils.parseStatusResponse(this, statusResponse);
                        status = nameValue.getKey();
                        message = (String) nameValue.getValue();

                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = new JSONArray(message);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Gson parser = new Gson();
                                organizationDetails = parser.fromJson(jsonObject.toString(), SchoolProfile2.class);
                                // Overwritten before storage, so the profile later passed as an
                                // extra never carries the photo value the server sent.
                                organizationDetails.setOrganizationPhoto("");
                            }

                            // Success ends here with no message, even when the array was empty and
                            // the profile stays null.
                            return;
                        } else {
                            // A non-success status shows the server's message in the closing
                            // dialog, so pressing OK leaves this screen.
                            showErrorDialog(message);
                        }
                    } catch (Exception exe) {
                        DebugLog.logInfo("Get Organization Details Response exception ", exe.getMessage());
                        showErrorDialog(exe.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Any network or server error also uses the closing dialog, since the hub has no
            // organization profile without this reply.
            showErrorDialog(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void openSmartAttendance() {
        Intent intent = new Intent(this, SaSmartAttendanceOneView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    // Only wires buttons and the endpoint config; the click handlers read organizationCode and the
    // profile when tapped, not when wired.
    private void initViews() {
        findViewById(R.id.manual_attendance_btn_field).setOnClickListener(v -> openManualAttendance());

        findViewById(R.id.reports_btn_field).setOnClickListener(v -> openReports());

        findViewById(R.id.set_holidays_btn_field).setOnClickListener(v -> openSetHolidays());

        findViewById(R.id.video_icon_btn_field).setOnClickListener(v -> openVideoPlayer());

        findViewById(R.id.smart_attendance_btn_field).setOnClickListener(v -> submitSmartAttendanceCheck());

        findViewById(R.id.auto_attendance_btn_field).setOnClickListener(v -> openAutoAttendance());

        findViewById(R.id.biometric_attendance_btn_field).setOnClickListener(v -> openBiometricReports());
        // apiConfig must exist before onCreate starts the details request and before the smart
        // attendance check can run.
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void openManualAttendance() {
        Intent intent = new Intent(this, SaManualAttendanceView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // May be null if the details reply has not arrived yet or did not succeed.
        intent.putExtra("OrganizationDetails", organizationDetails);
        intent.putExtra("role_id", roleId);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivity(intent);
    }

    private void openReports() {
        Intent intent = new Intent(this, SaAttendanceReportsDateSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationInfo", organizationDetails);
        startActivity(intent);
    }

    private void openSetHolidays() {
        Intent intent = new Intent(this, SaSetHolidaysView.class);
        intent.putExtra("OrganizationID", organizationCode);
        // The same code is sent under both keys, OrganizationID and OrganizationCode.
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    private void showErrorDialog(String message) {
        // Passes this activity as the listener, so pressing OK calls onOkClicked and finishes the
        // screen.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    private void showError(String message) {
        // A plain alert with no listener, so the screen stays open after it is dismissed.
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 8);
        startActivity(intent);
    }
    //endregion

    //region LISTENER METHODS
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object o) {
    }
    //endregion

    //region ACTIVITY LIFE-CYCLE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_view);
        DebugLog.logInfo("Activity", "SaAttendanceView");

        // Runs before the request, so apiConfig is set and the buttons respond while the details
        // are still loading.
        initViews();

        //Fetching extras from previous class
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            uniqueCode = bundle.getString("UniqueCode");
            roleId = bundle.getString("role_id");
        }

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            //creating school json object parameter
            JSONObject schoolJsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                schoolJsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(schoolJsonObject);

                final Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", jsonArray.toString());

                JSONObject jsonObject = new JSONObject(map.toString());
                fetchOrganizationDetails(jsonObject);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        // Offline or a request-building failure shows the closing dialog, so the screen ends after
        // OK without loading the organization.
        showErrorDialog(message);
    }
    //endregion

}
