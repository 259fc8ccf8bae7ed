/*
 * Activates smart attendance for an organization identified by a code the user types. ButterKnife
 * binds the code field, the name label and the Activate button; setupListeners then wires them,
 * and the creator's unique code comes from the intent. Each edit hides the name and disables
 * Activate. Once the trimmed code reaches six characters, a lookup posts it. A successful reply
 * that still matches the field stores the code in organizationCode, shows the organization name
 * and enables Activate. Activate posts that code with the unique code, and a success reply shows
 * an OK dialog whose onOkClicked closes the activity.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SucSmartAttendanceView extends AppCompatActivity implements LoadListener {

    private ApiEndpoints appConfig;
    /**
     * organizationCode is written only by a lookup reply that matches the field. uniqueCode comes
     * only from the UniqueCode extra, so it stays null when the intent has no extras.
     */
    private String organizationCode,uniqueCode;


    /**
     * These fields are assigned by ButterKnife.bind in onCreate and are null until then.
     */
    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    @BindView(R.id.activate_btn_field)
    Button mActivateBtnField;

    private void activateSmartAttendance() {
        // errorMessage holds the one failure to report: no network, or an error while building the
        // JSON. The success path returns before the shared showError call.
        String errorMessage = null;
        if (NetworkUtils.isNetworkAvailable(SucSmartAttendanceView.this)) {
            // Body is sent as {"SmartAttendenceActivity": [ {Mode, OrganisationCode, status, CreatedBy} ]}
            JSONObject activationMapObj = new JSONObject();
            JSONArray mappingArray = new JSONArray();
            try {
                activationMapObj.put("Mode", 1);
                activationMapObj.put("OrganisationCode", organizationCode);
                activationMapObj.put("status", 1);
                // If uniqueCode is null, JSONObject.put drops the CreatedBy key instead of writing
                // a null.
                activationMapObj.put("CreatedBy", uniqueCode);
                mappingArray.put(activationMapObj);
                Map<String, String> map = new HashMap<String, String>();
                map.put("SmartAttendenceActivity", mappingArray.toString());
                // The map's string form is parsed back into a JSONObject, which becomes the
                // request body.
                JSONObject tempObj = new JSONObject(map.toString());
                postActivation(tempObj);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    private void postActivation(JSONObject jsonObject) {
        DebugLog.logInfo("smart attendance activate request url", appConfig.smartAttendenceActivityUrl);
        DebugLog.logInfo("smart attendance activate request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SucSmartAttendanceView.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appConfig.smartAttendenceActivityUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("smart attendance activate Response ", response.toString());
                    String lResult = response.getString("SmartAttendenceActivityResult");
                    NamedValue result = CommonUtils.parseStatusResponse(SucSmartAttendanceView.this, lResult);

                    // The reply string goes through CommonUtils.parseStatusResponse, and only a
                    // key equal to success, in any letter case, counts as activated.
                    if (result.getKey().equalsIgnoreCase("success")) {
                        showSuccessDialog("Smart Attendance Activated Successfully");
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception exception) {
                    DebugLog.logInfo("smart attendance activate response exception ", exception.getMessage());
                    showError(exception.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is built from the Volley error, and the user sees it in an alert
                // unless the activity is finishing.
                String errorMessage = ErrorMessages.getErrorMessage(error, SucSmartAttendanceView.this);
                DebugLog.logInfo("smart attendance activate response  error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * The code is wrapped under SCHOOLCode in a one-element array keyed SUCCODESenapathi. The code
     * itself is passed on so the reply can be matched against the field.
     */
    private void lookupOrganization(String newCode) {
        String errorMessage = null;
        if (NetworkUtils.isNetworkAvailable(SucSmartAttendanceView.this)) {
            JSONObject jObj = new JSONObject();
            JSONArray jArray = new JSONArray();
            try {
                jObj.put("SCHOOLCode", newCode);
                jArray.put(jObj);
                Map<String, String> map = new HashMap<String, String>();
                map.put("SUCCODESenapathi", jArray.toString());
                JSONObject tempObj = new JSONObject(map.toString());
                requestOrganizationDetails(tempObj, newCode);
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
     * requestedCode is final so the anonymous listener can compare it with the field when the
     * reply arrives.
     */
    private void requestOrganizationDetails(JSONObject jsonObject, final String requestedCode) {
        DebugLog.logInfo("Get Organization Details request url", appConfig.schoolNameByCodeUrl);
        DebugLog.logInfo("Get Organization Details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(SucSmartAttendanceView.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appConfig.schoolNameByCodeUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog is dismissed before the staleness check, so it closes even
                // for replies that are ignored. For example, typing ABC123 and then ABC1234 starts
                // two lookups. If the ABC123 reply arrives while the field holds ABC1234, that
                // reply is dropped, and only the second one can enable Activate.
                AppUtils.dismissLoadingDialog();
                // Responses for a code no longer in the field are ignored.
                if (requestedCode == null || !requestedCode.equals(mOrganizationCodeField.getText().toString().trim())) {
                    return;
                }
                try {
                    DebugLog.logInfo("Get Organization Details Response ", response.toString());
                    String lResult = response.getString("GetSnamebycodeResult");
                    NamedValue result = CommonUtils.parseStatusResponse(SucSmartAttendanceView.this, lResult);

                    if (result.getKey().equalsIgnoreCase("success")) {
                        // On success the value is a JSON array string. Only the first element's
                        // OrganizationName is used, and optString yields an empty string when that
                        // key is absent.
                        String org = (String) result.getValue();
                        if (!TextUtils.isEmpty(org)) {
                            JSONArray array = new JSONArray(org);
                            if (array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                String organizationName = obj.optString("OrganizationName");
                                // The looked-up code, which matches the field, is what gets
                                // activated.
                                organizationCode = requestedCode;
                                showOrganizationName(organizationName);
                            } else {
                                // An empty array, an empty value and a non-success key all show
                                // the same retry message, and Activate stays disabled.
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception exception) {
                    DebugLog.logInfo("Get Organization Details request exception ", exception.getMessage());
                    // Parse failures show their exception message directly.
                    showError(exception.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, SucSmartAttendanceView.this);
                DebugLog.logInfo("Get Organization Details request error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void setupListeners() {
        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                // Every edit hides the name and keeps Activate disabled until a lookup of the
                // code now in the field succeeds.
                AppUtils.disableView(mActivateBtnField);
                // The length test uses the trimmed text. With five characters, or six that include
                // surrounding spaces, nothing is sent. With six or more, each further edit sends
                // another lookup.
                if (s.toString().trim().length() >= 6) {
                    lookupOrganization(s.toString().trim());
                }
            }
        });
        // appConfig is set here, before any edit can fire a lookup, because both requests read
        // their URLs from it.
        appConfig = ApiEndpoints.getInstance(SucSmartAttendanceView.this);
        mActivateBtnField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activateSmartAttendance();
            }
        });
    }

    private void showSuccessDialog(String message) {
        // Replies can arrive after the activity has started finishing, and dialogs are skipped
        // then.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SucSmartAttendanceView.this, message, SucSmartAttendanceView.this);
        }
    }

    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SucSmartAttendanceView.this, errorMessage);
        }
    }

    private void showOrganizationName(String name) {
        // In this class, Activate is enabled again after an edit only here.
        AppUtils.enableView(mActivateBtnField);
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suc_smart_attendance_view);
        // Binding must come before setupListeners, which dereferences the bound views.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SucSmartAttendanceView");
        setupListeners();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
    }

    /**
     * Required by LoadListener; this screen acts only on onOkClicked.
     */
    @Override
    public void onResult(Object obj) {

    }

    /**
     * Runs when the success dialog's OK is pressed, because showSuccessDialog passes this activity
     * as the dialog's listener. It closes the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

}
