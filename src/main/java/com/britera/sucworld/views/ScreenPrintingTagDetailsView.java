/*
 * Lets a user type an organization code, shows the organization name looked up from the server,
 * and on submit fetches tag details and shows them in a dialog. onCreate binds the views and then
 * calls setupListeners, which sets serverConfig before any request can be made. Each edit of the
 * code field clears the shown name and, once the trimmed code reaches six characters, posts a name
 * lookup whose success fills the name field. Submit only goes ahead while a name is shown: it
 * sends a GET for tag details, parses the first result with Gson and opens
 * PrintingTagDetailsDialogView. Every failure path ends in showAlert.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TagDetails;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.PrintingTagDetailsDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenPrintingTagDetailsView extends android.support.v7.app.AppCompatActivity {

    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;

    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    private ApiEndpoints serverConfig;


    /**
     * Builds the lookup body and sends it, or shows an alert when there is no network or the body
     * cannot be built; the exception's own message is what the user sees in that case.
     */
    private void requestOrganizationName(String organizationCode) {
        String failureMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject codeObject = new JSONObject();
            JSONArray codeArray = new JSONArray();
            try {
                codeObject.put("SCHOOLCode", organizationCode);
                codeArray.put(codeObject);

                Map<String, String> params = new HashMap<>();
                String json = codeArray.toString();
                params.put("SUCCODESenapathi", json);
                // The map's text is key=value with an unquoted key, which the org.json parser
                // accepts, so for code "ABC123" the body becomes
                // {"SUCCODESenapathi":[{"SCHOOLCode":"ABC123"}]} with the array as a nested value,
                // not a string.
                JSONObject jsonObject = new JSONObject(params.toString());
                sendOrganizationDetailsRequest(jsonObject);
                // Returning here keeps the alert below for the failure paths only.
                return;
            } catch (Exception e) {
                failureMessage = e.getMessage();
            }
        } else {
            failureMessage = getString(R.string.internet_fail);
        }
        showAlert(failureMessage);
    }

    private void sendOrganizationDetailsRequest(JSONObject jsonRequest) {
        DebugLog.logInfo("Get Organization Details request ", jsonRequest.toString());
        DebugLog.logInfo("Get Organization Details request  url ", serverConfig.schoolNameByCodeUrl);
        // The loading dialog opened here is dismissed first thing in both the success and the
        // error callback.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest registrationRequest = new JsonObjectRequest(Request.Method.POST,
                serverConfig.schoolNameByCodeUrl, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Get Organization Details Response ", response.toString());
                            // getString throws when the key is absent, which lands in the catch
                            // and shows the generic retry message.
                            String responseJson = response.getString("GetSnamebycodeResult");
                            NamedValue namedValue = CommonUtils.parseStatusResponse(ScreenPrintingTagDetailsView.this, responseJson);
                            String message;
                            // The status key is compared without regard to case; its value is
                            // expected to be JSON array text whose first element carries
                            // OrganizationName.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String result = (String) namedValue.getValue();
                                if (!TextUtils.isEmpty(result)) {
                                    JSONArray resultArray = new JSONArray(result);
                                    if (resultArray.length() > 0) {
                                        JSONObject jsonObject = resultArray.getJSONObject(0);
                                        String name = jsonObject.getString("OrganizationName");
                                        showOrganizationName(name);
                                        return;
                                    }
                                }
                            }
                            // Reached when the status is not success, the result text is empty or
                            // the array has no elements.
                            message = getString(R.string.please_try_after_some_time);
                            showAlert(message);
                        } catch (Exception e) {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.getErrorMessage(error, ScreenPrintingTagDetailsView.this);
                DebugLog.logInfo("Get Organization Details error", message);
                AppUtils.dismissLoadingDialog();
                showAlert(message);
            }
        }) {
            // Overriding getHeaders is how the JSON content type is attached to this POST.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Volley sends the request later and runs the listeners on the main thread, so the
        // callbacks may touch the views directly.
        SucApplicationController.getInstance().addToRequestQueue(registrationRequest);
    }

    private void fetchTagDetails() {
        // The trimmed code is appended straight onto the base URL, e.g. base + "ABC123", with no
        // separator or encoding added here.
        String url = serverConfig.getTagNameSizes18Url +
                mOrganizationCodeField.getText().toString().trim();
        DebugLog.logInfo("Get Organization Tag Information Details request  url ", url);
        JsonObjectRequest registrationRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            // optString yields an empty string when the key is missing, so that
                            // case takes the generic alert path rather than the catch.
                            String result = response.optString("GETTAGNAMEANDSIZES18Result");
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray resultArray = new JSONArray(result);
                                if (resultArray.length() > 0) {
                                    JSONObject jsonObject = resultArray.getJSONObject(0);
                                    Gson parser = new Gson();
                                    // Gson maps the first array element's properties onto
                                    // TagDetails; only the first element is used even when more
                                    // arrive.
                                    TagDetails tagDetails = parser.fromJson(jsonObject.toString(), TagDetails.class);
                                    showTagDetailsDialog(tagDetails);
                                    return;
                                }
                            }
                            String message = getString(R.string.please_try_after_some_time);
                            showAlert(message);
                        } catch (Exception e) {
                            DebugLog.logInfo("Get Organization Tag Information Details exception",
                                    e.getMessage());
                            // Unlike the name lookup, this catch shows the exception's own message
                            // instead of the generic retry text.
                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, ScreenPrintingTagDetailsView.this);
                DebugLog.logInfo("Get Organization Tag Information Details error", message);
                showAlert(message);
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(registrationRequest);
    }

    private void showTagDetailsDialog(TagDetails tagDetails) {
        PrintingTagDetailsDialogView dialogView = PrintingTagDetailsDialogView.newInstance(tagDetails);
        // Uses the framework fragment manager, with "Show Details" as the fragment tag.
        dialogView.show(getFragmentManager(), "Show Details");
    }

    private void setupListeners() {
        // serverConfig must exist before either request runs; setting it before the listeners are
        // attached guarantees that.
        serverConfig = ApiEndpoints.getInstance(this);

        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit clears and hides the name first, so submit stays blocked until a
                // lookup for the current text succeeds; "ABC12" sends nothing, "ABC123" sends one
                // lookup, and each further edit at six or more characters sends another.
                int valueLength = editable.toString().trim().length();
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                if (valueLength >= 6) {
                    requestOrganizationName(editable.toString().trim());
                }
            }
        });

        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelected();
            }
        });
    }

    /**
     * Shows an alert dialog. Responses can arrive after the screen starts closing, so nothing is
     * shown then.
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showOrganizationName(String result) {
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(result);
    }

    private void submitSelected() {
        AppUtils.hideKeyboard(ScreenPrintingTagDetailsView.this, mSubmitBtnField);
        // An empty name means no lookup has succeeded for the current code, so the error is set on
        // the code field and no request is sent.
        if (TextUtils.isEmpty(mOrganizationNameField.getText().toString())) {
            mOrganizationCodeField.setError(getString(R.string.organization_name_cannot_be_empty));
            return;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            fetchTagDetails();
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_printing_tag_details);
        // Binding must come before setupListeners, which attaches listeners to the bound fields.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "ScreenPrintingTagDetailsView");
        setupListeners();
    }
}
