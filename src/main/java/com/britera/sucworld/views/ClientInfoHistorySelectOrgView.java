/*
 * Lets the user enter an organization code, looks up and shows that organization's name, then
 * fetches its call history and passes the records to ClientInfoHistoryListView. Each edit of the
 * code field clears the shown name. Once the trimmed text reaches six characters, each edit also
 * posts a name lookup. The submit button goes on only while a name is shown, so a successful
 * lookup must come before the history request. Both requests wrap one JSON object in a one-element
 * array under a fixed key and go through the shared Volley queue, with a loading dialog up until a
 * callback runs. historyList is refilled on each history request and then passed whole to the next
 * screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientInfoHistorySelectOrgView extends Activity implements LoadListener {

    /**
     * Endpoint holder obtained in bindViews; its schoolNameByCodeUrl and historyUrl fields are the
     * two POST targets used here.
     */
    private ApiEndpoints apiUrls;

    private EditText organizationCodeField;

    /**
     * Emptied and hidden whenever the code text changes; non-empty text here is the only thing
     * submitHistoryRequest checks before accepting the code.
     */
    private TextView organizationNameField;

    private Button submitButton;

    /**
     * Records from the latest history response; cleared at the start of each history request so
     * repeated submits do not pile up, then sent to the list screen as an extra.
     */
    private ArrayList<CallRecord> historyList;

    /**
     * Read from the ExecutiveID extra in onCreate and stays null when the intent has no extras;
     * forwarded to the list screen under the UniqueCode key.
     */
    private String executiveId;

    @Override
    public void onResult(Object result) {
    }

    /**
     * Finishes this screen when the LoadListener callback fires. showMessage registers this
     * activity as that listener, but showAlert does not.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    private void closeView() {
        finish();
    }

    private void bindViews() {

        organizationCodeField = (EditText) findViewById(R.id.organization_code_field);

        organizationNameField = (TextView) findViewById(R.id.organization_name_field);

        submitButton = (Button) findViewById(R.id.submit_btn_field);

        apiUrls = ApiEndpoints.getInstance(this);

        historyList = new ArrayList<>();

        submitButton.setOnClickListener(v -> submitHistoryRequest());

        organizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one that ends with the same code, drops the previous name, so
                // submit cannot pass with a name shown for older text.
                organizationNameField.setText("");
                organizationNameField.setVisibility(View.GONE);
                // Lookups start at six trimmed characters and fire again on every later edit:
                // typing ABC12 sends nothing, a sixth character sends a lookup for the
                // six-character code, and a seventh sends another.
                if (s.toString().trim().length() >= 6) {
                    // Request Organization by the Code
                    requestOrganizationByCode(s.toString().trim());
                }
            }
        });

    }

    private void requestOrganizationByCode(String code) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", code);
                jsonArray.put(jsonObject);


                // Map Request Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("SUCCODESenapathi", jsonArray.toString());

                // HashMap.toString renders the single entry as {SUCCODESenapathi=[{...}]};
                // org.json accepts '=' as a key separator, so reparsing yields an object whose key
                // maps to the nested JSON array rather than to a string.
                requestOrganizationDetails(new JSONObject(params.toString()));

            } catch (Exception e) {
                // showMessage passes this activity as the dialog's listener. A failure here can
                // therefore end the screen, unlike the showAlert paths below.
                showMessage(e.getMessage());
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }

    }

    /**
     * Shows the loading dialog, and both callbacks dismiss it before doing anything else. On any
     * failure the name field stays empty, as it was cleared when the lookup started.
     */
    private void requestOrganizationDetails(JSONObject params) {
        DebugLog.logInfo("Get Organization Details request url", apiUrls.schoolNameByCodeUrl);
        DebugLog.logInfo("Get Organization Details request ", params.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                apiUrls.schoolNameByCodeUrl, params, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                // A missing GetSnamebycodeResult key throws JSONException and lands in the catch
                // below, which shows the same try-later alert as every other unusable response.
                String result = response.getString("GetSnamebycodeResult");
                // parseStatusResponse gives a status key and a payload; only the key "success"
                // continues, and its value is then read as a JSON array string.
                NamedValue statusResponse = CommonUtils.parseStatusResponse(this, result);
                if (statusResponse.getKey().equals("success")) {
                    result = (String) statusResponse.getValue();  // result will be json array.
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray nameArray = new JSONArray(result);
                        if (nameArray.length() > 0) {
                            JSONObject data = nameArray.getJSONObject(0);
                            // Only the first element is used: a payload of
                            // [{"OrganizationName":"Example School"}] makes the name field visible
                            // with that text, while [] falls to the alert below.
                            showOrganizationName(data.getString("OrganizationName"));
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception e) {
                showAlert(getString(R.string.please_try_after_some_time));
            }


        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showAlert(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Sends the JSON content type header; both requests in this screen override
                // getHeaders the same way.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Queued on the app-wide queue held by SucApplicationController; the loading dialog stays
        // up until one of the two callbacks above dismisses it.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void submitHistoryRequest() {
        AppUtils.hideKeyboard(this, submitButton);

        // Needs a name shown by a successful lookup, not just six characters; an empty name puts
        // an error on the code field and stops here.
        if (TextUtils.isEmpty(organizationNameField.getText().toString())) {
            organizationCodeField.setError(getString(R.string.invalid_school_code));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("organizationCode", organizationCodeField.getText().toString().trim());
                jsonObject.put("Mode", 1);

                jsonArray.put(jsonObject);


                // Map Request Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("GetHstory", jsonArray.toString());

                // Same map-to-string reparse as the name lookup, producing a body of
                // {"GetHstory":[{"organizationCode":...,"Mode":1}]}.
                requestHistory(new JSONObject(params.toString()));

            } catch (Exception e) {
                showAlert(e.getMessage());
            }

        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void requestHistory(JSONObject params) {
        // Cleared before the call so the list only ever holds records from the latest response,
        // even after a failed earlier attempt.
        historyList.clear();
        String url = apiUrls.historyUrl;
        DebugLog.logInfo("Get history request url", url);
        DebugLog.logInfo("Get history request ", params.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                url, params, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get history Response ", response.toString());
                // An empty result string skips parsing and leaves the list empty, which
                // openHistoryList then reports as a service error rather than as an empty history.
                String result = response.getString("GetHstoryResult");
                if (!TextUtils.isEmpty(result)) {
                    Gson jsonParser = new Gson();
                    CallRecord[] records = jsonParser.fromJson(result, CallRecord[].class);
                    if (records != null && records.length > 0) {  // Contains records.
                        for (CallRecord record : records) {
                            // Each record gets a calendar built from its date-time value before it
                            // is stored, so the list screen receives records with that field
                            // already set.
                            record.setCalendar(CommonUtils.calendarFromDigitMillis(record.getDateTime()));
                            historyList.add(record);
                        }
                    }
                }
                openHistoryList();

            } catch (Exception e) {
                DebugLog.logInfo("Get history Response exception", e.getMessage());
                // Parse failures, including Gson rejecting malformed JSON, show the raw exception
                // message in an alert that keeps the screen open.
                showAlert(e.getMessage());
            }


        }, error -> {
            // ErrorMessages turns the Volley error into display text, which is logged and then
            // shown in an alert that leaves the screen open.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get history Response exception error ", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void openHistoryList() {
        // Zero records reach the else branch, whether the response was empty or held an empty
        // array.
        if (!historyList.isEmpty()) {
            Intent i = new Intent(this, ClientInfoHistoryListView.class);
            // The ArrayList goes through the Serializable putExtra overload, so every CallRecord
            // it holds has to survive serialization.
            i.putExtra("HistoryList", historyList);
            i.putExtra("UniqueCode", executiveId);
            i.putExtra("OrganizationCode", organizationCodeField.getText().toString().trim());
            startActivity(i);
        } else {
            showAlert(getString(R.string.webservice_error_found));
        }

    }

    private void showOrganizationName(String name) {
        organizationNameField.setVisibility(View.VISIBLE);
        organizationNameField.setText(name);
    }

    private void showMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_info_history_select_org_view);

        DebugLog.logInfo("Activity", "ClientInfoHistorySelectOrgView");

        // Views and the endpoint holder are bound before the extras are read; executiveId is only
        // needed later, when the history screen opens.
        bindViews();

        Bundle data = getIntent().getExtras();
        if (data != null) {

            executiveId = data.getString("ExecutiveID");
        }

    }
}
