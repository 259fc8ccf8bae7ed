/*
 * Looks up an organisation by the code typed into a text field and, once a name has come back,
 * lets the user go on to ExeOrgSelectionLayoutView with that code, name and id. Each edit clears
 * the shown name and, once the trimmed text reaches six characters, starts a GET request built
 * from the code. pendingRequestUrl holds the URL of the newest request, and an answer whose URL no
 * longer matches it is dropped, so only the latest lookup fills organizationName and
 * organizationId. Submission is refused while the name field is empty.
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
import com.britera.sucworld.models.OrganisationResponse;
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

import org.json.JSONObject;

public class ExeSelectOrgCodeView extends Activity {

    private EditText organizationCodeField;
    private TextView organizationNameField;
    private Button submitButton;
    private ApiEndpoints urlConfig;
    /**
     * Set only by showOrganization from the first profile returned, and read when the next screen
     * is opened.
     */
    private String organizationName;
    private int organizationId;
    /**
     * URL of the lookup whose answer is still wanted. afterTextChanged sets it to null and
     * requestOrganization sets it again, so each callback can spot a stale answer by comparing its
     * own URL with this one.
     */
    private String pendingRequestUrl;

    /**
     * The code is appended directly to the configured organisation URL. With no network only an
     * alert is shown and no request is made.
     */
    private void fetchOrganization(String organizationCode) {
        String requestUrl = urlConfig.organisationByOidAltUrl + organizationCode;
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestOrganization(requestUrl);
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void requestOrganization(final String requestUrl) {
        // Recorded before the request is queued, so a later edit can replace or clear it before
        // this answer arrives.
        pendingRequestUrl = requestUrl;
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                // Stale answer from text that has since changed. For example, typing "ABC1234"
                // after "ABC123" sends two lookups, and only the second may update the screen; the
                // loading dialog is still closed first.
                if (!requestUrl.equals(pendingRequestUrl)) {
                    return;
                }
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                Gson parser = new Gson();
                // The body is parsed into OrganisationResponse, and its organisation result is
                // parsed again as an array of SchoolProfile2.
                OrganisationResponse organisationResponse = parser.fromJson(response.toString(), OrganisationResponse.class);
                if (organisationResponse != null) {
                    SchoolProfile2[] schoolProfiles = parser.fromJson(organisationResponse.getOrganisationByIdResult(), SchoolProfile2[].class);
                    // Only the first profile is used. An empty or null array is treated like an
                    // unknown code, and the name is hidden.
                    if (schoolProfiles != null && schoolProfiles.length > 0) {
                        showOrganization(schoolProfiles[0]);
                    } else {
                        DialogUtils.showAlert(ExeSelectOrgCodeView.this, getString(R.string.invalid_school_code));
                        organizationNameField.setText("");
                        organizationNameField.setVisibility(View.GONE);
                    }
                } else {
                    DialogUtils.showAlert(ExeSelectOrgCodeView.this, getString(R.string.invalid_school_code));
                    organizationNameField.setText("");
                    organizationNameField.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For a stale request only the loading dialog is closed, so the newer lookup's
                // state is left alone.
                if (!requestUrl.equals(pendingRequestUrl)) {
                    AppUtils.dismissLoadingDialog();
                    return;
                }
                organizationNameField.setText("");
                organizationNameField.setVisibility(View.GONE);
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(ExeSelectOrgCodeView.this, getString(R.string.webservice_error_found));
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        organizationCodeField = (EditText) findViewById(R.id.organization_code_field);
        organizationNameField = (TextView) findViewById(R.id.organization_name_field);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelection();
            }
        });
        urlConfig = ApiEndpoints.getInstance(this);
        organizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is cleared and pendingRequestUrl reset on every edit, so the name shown
                // always comes from a lookup started after the latest change.
                String code = s.toString().trim();
                organizationNameField.setText("");
                organizationNameField.setVisibility(View.GONE);
                pendingRequestUrl = null;
                // Each edit that leaves six or more trimmed characters sends a lookup: "ABC12"
                // sends nothing, while "ABC123" and then "ABC1234" each send one.
                if (code.length() >= 6) {
                    fetchOrganization(s.toString().trim());
                } else {
                    organizationNameField.setText("");
                    organizationNameField.setVisibility(View.GONE);
                }
            }
        });
    }

    private void goToSelection() {
        AppUtils.hideKeyboard(this, submitButton);
        String organizationCode = organizationCodeField.getText().toString().trim();
        // The check is on the shown organisation name, not on the code, so submitting needs a
        // successful lookup for the current text.
        if (TextUtils.isEmpty(organizationNameField.getText().toString())) {
            organizationCodeField.setError("Organization Code cannot be empty.");
            return;
        }
        Intent intent = new Intent(this, ExeOrgSelectionLayoutView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        intent.putExtra("OrganizationId", organizationId);
        startActivity(intent);
    }

    private void showOrganization(SchoolProfile2 schoolProfile) {
        organizationNameField.setVisibility(View.VISIBLE);
        this.organizationName = schoolProfile.getOrganizationName();
        organizationNameField.setText("" + organizationName);
        organizationId = schoolProfile.getSno();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds its views in it.
        setContentView(R.layout.exe_select_org_code_view);
        DebugLog.logInfo("Activity", "ExeSelectOrgCodeView");
        initViews();
    }
}
