/*
 * Lets the user look up an executive (4-character code) or an organization (6-character code),
 * then activate or block that account. submitCode stores the trimmed code and its length and picks
 * a GET lookup or a POST lookup. Both lookups write executiveName and end in updateDetailsView,
 * which shows the name with the activate and block buttons, or falls back to the submit button
 * alone. The activate and block buttons set mode and call sendBlockRequest, which reuses the
 * stored code and codeLength to build its body. A successful block or activate opens an OK dialog
 * whose click finishes the activity, while failures show an alert and keep the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for all three buttons and as the LoadListener handed to the success
 * dialog, so that dialog's OK reaches onOkClicked.
 */
public class TsAccountBlockView extends Activity implements View.OnClickListener, LoadListener {

    private EditText codeInput;
    private TextView nameView;
    private Button submitButton;
    private LinearLayout detailsLayout;

    /**
     * Stays -1 until the activate or block button is pressed. sendBlockRequest and the success
     * message both read it, and any value other than 0 is treated as block.
     */
    private int mode = -1; // Mode == 0 -> Activate
    //Mode == 1 -> Block

    private String executiveName = null;

    /**
     * Trimmed input captured by submitCode. The lookup and the later block request both use this
     * stored value, so text typed after submitting does not change which account is activated or
     * blocked until submit is pressed again.
     */
    private String code;
    /**
     * Length of code at the last submit. A value of 4 selects the executive lookup and the ID/Mode
     * block body, and 6 selects the organization lookup and the organizationCode/Mode body.
     */
    private int codeLength = 0;

    /**
     * Endpoint holder fetched in bindViews. Every request reads its URL from here, so bindViews
     * has to run before any button can start a request.
     */
    private ApiEndpoints config;

    /**
     * Builds the activate or block body from the stored code and mode. For a 4-character executive
     * code the Mode sent is 2 to activate and 3 to block. For a 6-character organization code it
     * is 0 to activate and 1 to block. Example: code AB12 with the block button gives
     * {"ID":"AB12","Mode":3}.
     */
    private void sendBlockRequest() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                if (codeLength == 4) {
                    jsonObject.put("ID", code);
                    int requestMode = 3;
                    if (mode == 0) {
                        requestMode = 2;
                    }
                    jsonObject.put("Mode", requestMode);
                } else if (codeLength == 6) {
                    jsonObject.put("organizationCode", code);
                    int requestMode = 1;
                    if (mode == 0) {
                        requestMode = 0;
                    }
                    jsonObject.put("Mode", requestMode);
                }
                jsonArray.put(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("Block", jsonArray.toString());
                // HashMap.toString renders the single entry as text like {Block=[{...}]}. The
                // org.json parser accepts = as a key separator, so this yields an object whose
                // Block key holds the one-element array itself rather than a string.
                JSONObject jsonObjectUsers = new JSONObject(map.toString());
                postBlockRequest(jsonObjectUsers);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body to the blocking endpoint behind a loading dialog. BlockingSystemResult must
     * equal success, ignoring case. Any other value, an empty value or a missing field (getString
     * throws into the catch) ends in the retry-later alert.
     */
    private void postBlockRequest(JSONObject action) {
        DebugLog.logDebug("block or activate url ", config.blockingSystemUrl);
        DebugLog.logDebug("block or activate request ", action.toString());
        AppUtils.showLoadingDialog(TsAccountBlockView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                config.blockingSystemUrl, action,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before any parsing, so every outcome below,
                        // including an exception, leaves it closed.
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logDebug("block or activate Response ", response.toString());
                            String datas = response.getString("BlockingSystemResult");
                            if (!TextUtils.isEmpty(datas)) {
                                if (datas.equalsIgnoreCase("success")) {
                                    String msg;
                                    if (mode == 0) {
                                        msg = getString(R.string.account_activated_successfully);
                                    } else {
                                        msg = getString(R.string.account_blocked_successfully);
                                    }
                                    // This activity is passed as the OK dialog's listener, unlike
                                    // the alerts used by showAlert.
                                    showDialog(msg);
                                } else {
                                    showAlert(getString(R.string.please_try_after_some_time));
                                }
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DebugLog.logDebug("block or activate Response exception ", ex.getMessage());
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // executiveName is left untouched here, so the activate and block buttons
                        // stay visible and the user can press one again.
                        DebugLog.logDebug("block or activate error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        showAlert(getString(R.string.webservice_error_found));
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * showSubmitOnly and showDetails are opposite states: the name and the activate/block buttons
     * are visible only while submit is hidden.
     */
    private void showSubmitOnly() {
        nameView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void showDetails() {
        nameView.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * GETs executive details and reads the name from the first element of the array that the
     * server returns as text in GetExecutiveDetails2Result. Each path either sets executiveName or
     * clears it, then reaches updateDetailsView, so a failed lookup hides the activate and block
     * buttons.
     */
    private void fetchExecutiveDetails(String url) {
        AppUtils.showLoadingDialog(TsAccountBlockView.this);
        DebugLog.logDebug("Executive info details URL ", url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logDebug("Executive detail response ", response.toString());
                            String response2 = response.getString("GetExecutiveDetails2Result");
                            if (!TextUtils.isEmpty(response2)) {
                                // The result field holds array text, so it is parsed a second
                                // time, and only index 0 is used.
                                JSONArray jsonArray = new JSONArray(response2);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (!TextUtils.isEmpty(jsonObject.toString())) {
                                        // getString throws if Name is absent, which lands in the
                                        // catch below and shows the web-service error.
                                        executiveName = jsonObject.getString("Name");
                                    } else {
                                        executiveName = null;
                                        showAlert(getString(R.string.no_data_available));
                                    }
                                } else {
                                    executiveName = null;
                                    showAlert(getString(R.string.no_data_available));
                                }
                            } else {
                                executiveName = null;
                                showAlert(getString(R.string.no_data_available));
                            }
                        } catch (Exception e) {
                            executiveName = null;
                            e.printStackTrace();
                            showAlert(getString(R.string.webservice_error_found));
                        }
                        updateDetailsView();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        executiveName = null;
                        updateDetailsView();
                        DebugLog.logDebug("Executive detail error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        showAlert(getString(R.string.webservice_error_found));
                    }
                }
        );
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * The code is appended straight to the executive-details URL: code AB12 requests
     * executiveDetails2Url followed by AB12.
     */
    private void lookupExecutive() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = config.executiveDetails2Url + code;
            fetchExecutiveDetails(url);
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    /**
     * Wraps {"SCHOOLCode": code} in a one-element array under the SUCCODESenapathi key, using the
     * same map-to-text parse as sendBlockRequest.
     */
    private void lookupOrganization() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", code);
                jsonArray.put(jsonObject);
                Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", jsonArray.toString());
                JSONObject jsonObjectUsers = new JSONObject(map.toString());
                postOrganizationRequest(jsonObjectUsers);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    /**
     * Unwraps two levels of JSON that arrive as text. GetSnamebycodeResult is array text whose
     * first element carries STATUS and VALUE. On success, VALUE is itself array text, and its
     * first element is mapped by Gson to SchoolProfile2 for the organization name. On any other
     * non-empty status, VALUE becomes the alert text when it is not empty.
     */
    private void postOrganizationRequest(JSONObject action) {
        DebugLog.logDebug("Get Organization Details request url ", config.schoolNameByCodeUrl);
        DebugLog.logDebug("Get Organization Details request ", action.toString());
        AppUtils.showLoadingDialog(TsAccountBlockView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                config.schoolNameByCodeUrl, action,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logDebug("Get Organization Details Response ", response.toString());
                            String response2 = response.getString("GetSnamebycodeResult");
                            if (!TextUtils.isEmpty(response2)) {
                                //status and value
                                JSONArray jsonArray = new JSONArray(response2);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String status = jsonObject.getString("STATUS");
                                    if (!TextUtils.isEmpty(status)) {
                                        // VALUE is read before the status is compared, so a
                                        // missing VALUE throws even for a failed status and ends
                                        // in the retry-later alert.
                                        String value = jsonObject.getString("VALUE");
                                        if (status.equalsIgnoreCase("success")) {
                                            //convert into object
                                            JSONArray jsonArray1 = new JSONArray(value);
                                            if (jsonArray1.length() > 0) {
                                                JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                                Gson parser = new Gson();
                                                SchoolProfile2 schoolProfile = parser.fromJson(jsonObject1.toString(), SchoolProfile2.class);
                                                if (schoolProfile != null) {
                                                    executiveName = schoolProfile.getOrganizationName();
                                                } else {
                                                    executiveName = null;
                                                    showAlert(getString(R.string.no_data_available));
                                                }
                                            } else {
                                                executiveName = null;
                                                showAlert(getString(R.string.no_data_available));
                                            }
                                        } else {
                                            executiveName = null;
                                            if (!TextUtils.isEmpty(value)) {
                                                showAlert(value);
                                            } else {
                                                showAlert(getString(R.string.no_data_available));
                                            }
                                        }
                                    } else {
                                        executiveName = null;
                                        showAlert(getString(R.string.no_data_available));
                                    }
                                } else {
                                    executiveName = null;
                                    showAlert(getString(R.string.no_data_available));
                                }
                            } else {
                                executiveName = null;
                                showAlert(getString(R.string.no_data_available));
                            }
                            // Runs after every branch that did not throw. The catch below repeats
                            // it so that an exception also resets the view.
                            updateDetailsView();
                        } catch (Exception ex) {
                            executiveName = null;
                            updateDetailsView();
                            ex.printStackTrace();
                            DebugLog.logDebug("Get Organization Details Response exception ", ex.getMessage());
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        executiveName = null;
                        updateDetailsView();
                        DebugLog.logDebug("Get Organization Details error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        showAlert(getString(R.string.webservice_error_found));
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Wires the three buttons to onClick and watches the code field. Whenever the trimmed text
     * drops below 6 characters, the activate and block buttons are hidden again and a new submit
     * is needed. Editing a looked-up 4-character code therefore resets the screen unless the text
     * grows to 6 or more characters.
     */
    private void bindViews() {
        codeInput = findViewById(R.id.organization_code_or_executive_code_field);
        nameView = findViewById(R.id.organization_code_or_executive_code_name_field);
        submitButton = findViewById(R.id.submit_btn_field);
        findViewById(R.id.activate_btn_field).setOnClickListener(this);
        findViewById(R.id.block_btn_field).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        detailsLayout = findViewById(R.id.block_activate_btn_layouts_field);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() < 6) {
                    showSubmitOnly();
                }
            }
        });
        config = ApiEndpoints.getInstance(this);
    }

    private void showAlert(final String msg) {
        DialogUtils.showAlert(TsAccountBlockView.this, msg);
    }

    private void showDialog(final String msg) {
        DialogUtils.showOkDialog(this, msg, this);
    }

    /**
     * Checks only emptiness and length. An empty field gets an inline error, and codeLength keeps
     * its previous value.
     */
    private void submitCode() {
        //hide keyboard
        AppUtils.hideKeyboard(TsAccountBlockView.this, submitButton);
        code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.code_cannot_be_empty));
        } else {
            // For lengths other than 4 or 6 there is an alert and no lookup, but codeLength still
            // takes the new length.
            codeLength = code.length();
            if (codeLength == 4) {
                lookupExecutive();
            } else if (codeLength == 6) {
                lookupOrganization();
            } else {
                showAlert(getString(R.string.enter_valid_code));
            }
        }
    }

    /**
     * A null or empty name is treated as a failed lookup.
     */
    private void updateDetailsView() {
        if (!TextUtils.isEmpty(executiveName)) {
            nameView.setText(executiveName);
            showDetails();
        } else {
            showSubmitOnly();
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        //no need
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field: {
                submitCode();
                break;
            }
            case R.id.activate_btn_field: {
                mode = 0;
                sendBlockRequest();
                break;
            }
            case R.id.block_btn_field: {
                mode = 1;
                sendBlockRequest();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_account_block_view);
        DebugLog.logDebug("Activity", "TsAccountBlockView");
        bindViews();
    }
}
