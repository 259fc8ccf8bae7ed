/*
 * Activity that shows the no cash policy agreement header for one organization and, once the
 * server returns signature details, the two signature images; its next button opens the details
 * screen. onCreate reads the organization code, name and address from the intent, builds a
 * SignedPDF request and posts it through requestSignedAgreement. On success the first record of
 * the result array is parsed into confidentialData, and loadSignatureImages shows both images.
 * Failures show an OK dialog whose onOkClicked finishes the activity. confidentialData is shared
 * between the response callback and nextBtnSelected, so a tap on next before the response arrives
 * forwards null.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SignatureDetails;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaNoCashPolicyAgreementView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.header_title_field_field) TextView mHeaderTitleField;
    @BindView(R.id.organization_signature_image_field) ImageView mOrganizationSignImageField;
    @BindView(R.id.suc_signature_image_field) ImageView mSucSignImageField;
    @BindView(R.id.signature_layout_field) LinearLayout mSignLayoutField;

    private String organizationCode, organizationName, organizationAddress;
    /**
     * Stays null until a success response carries a non-empty array; nextBtnSelected forwards
     * whatever it holds at the time of the click.
     */
    private SignatureDetails confidentialData;
    private ApiEndpoints config;

    /**
     * Reads config.signedPdfUrl, so initConfig must run first. The loading dialog shown here is
     * dismissed in both the success and the error listener.
     */
    private void requestSignedAgreement(JSONObject parameters) {
        DebugLog.logInfo("Get Signature Org Agreement url ", config.signedPdfUrl);
        DebugLog.logInfo("Get Signature Org Agreement request ", parameters.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequestVar;
        jsonRequestVar = new JsonObjectRequest(Request.Method.POST, config.signedPdfUrl, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("Get Signature Org Agreement Response ", response.toString());
                    String resultJson = response.optString("SignedPDFResult");
                    NamedValue namedValue = CommonUtils.parseStatusResponse(SaNoCashPolicyAgreementView.this, resultJson);

                    // Only a "success" key (case ignored) goes on; any other status ends silently,
                    // with no dialog and the signature layout left hidden.
                    if (namedValue.getKey().equalsIgnoreCase("success")) {
                        String setDetail = (String) namedValue.getValue();

                        if (!TextUtils.isEmpty(setDetail)) {
                            // The status value is itself JSON array text; only element 0 is used,
                            // and an empty array leaves the images unloaded.
                            JSONArray parentArray = new JSONArray(setDetail);

                            if (parentArray.length() > 0) {
                                JSONObject jsonObject = parentArray.getJSONObject(0);

                                Gson jsonParser = new Gson();
                                confidentialData = jsonParser.fromJson(jsonObject.toString(), SignatureDetails.class);

                                loadSignatureImages();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed array, a non-string value or a Gson failure all land here and
                    // show a dialog whose OK closes the screen.
                    DebugLog.logInfo("Get Signature Org Agreement Response exception ", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();

                String errorMessage;
                // ErrorMessages turns the VolleyError into display text, so timeouts and server
                // errors share one dialog path with parse failures.
                errorMessage = ErrorMessages.getErrorMessage(error, SaNoCashPolicyAgreementView.this);
                DebugLog.logInfo("Get Signature Org Agreement error", errorMessage);
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // This override replaces the request's headers with only a JSON content type.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        // The request goes on the application-wide Volley queue, which delivers both listeners on
        // the main thread, so they may touch views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequestVar);
    }

    private void initConfig() {
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * The isFinishing check keeps a late callback from opening a dialog on a closing activity.
     * Passing this as listener means OK calls onOkClicked and finishes.
     */
    private void showError(String error) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, error, this);
        }
    }

    /**
     * The signature id is used as an image URL; when it is empty nothing is shown. Both loads
     * bypass Picasso's memory and network caches, so a replaced signature is fetched fresh each
     * time.
     */
    private void loadSignatureImages() {
        if (confidentialData != null) {
            String signatureUrl = confidentialData.getId();

            if (!TextUtils.isEmpty(signatureUrl)) {
                mSignLayoutField.setVisibility(View.VISIBLE);

                RequestCreator sucRequest;
                // The company image comes from a fixed relative path resolved by ApiEndpoints; the
                // launcher icon shows until each load finishes.
                sucRequest = com.squareup.picasso.Picasso.get().load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "V3.1D/IMAGES/LOGO.GIF"));
                sucRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                sucRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                sucRequest.placeholder(R.mipmap.ic_launcher);
                sucRequest.into(mSucSignImageField);

                RequestCreator orgRequest;
                orgRequest = com.squareup.picasso.Picasso.get().load(signatureUrl);
                orgRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                orgRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                orgRequest.placeholder(R.mipmap.ic_launcher);
                orgRequest.into(mOrganizationSignImageField);
            }
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * No chooser or pad is opened here, so there is no result to handle.
     */
    @Override
    public void onResult(Object data) {

    }

    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        Intent mainIntent;
        mainIntent = new Intent(this, SaNoCashPolicyAgreementDetailsView.class);
        mainIntent.putExtra("OrganizationCode", organizationCode);
        mainIntent.putExtra("DataConfidentialModel", confidentialData);

        // Scene transitions need API 21; older devices start the details screen without them.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions transitionActivityOptions;
            transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(mainIntent, transitionActivityOptions.toBundle());
        } else {
            startActivity(mainIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_no_cash_policy_agreement_view);

        // ButterKnife.bind must follow setContentView, because the binder finds the views in the
        // inflated layout and fails if they are missing.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaNoCashPolicyAgreementView");

        Bundle mainBundle;
        mainBundle = getIntent().getExtras();
        if (mainBundle != null) {
            organizationCode = mainBundle.getString("OrganizationCode");
            organizationName = mainBundle.getString("OrganizationName");
            organizationAddress = mainBundle.getString("OrganizationAddress");
        }

        // Must come before the request block below, since requestSignedAgreement reads config.
        initConfig();

        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject signedPdfRequest = new JSONObject();

            JSONArray signedPdfArray = new JSONArray();
            try {
                // The body is a single-object array under SignedPDF, describing the file to fetch
                // for this organization code.
                signedPdfRequest.put("MODE", 2);
                signedPdfRequest.put("OCODE", organizationCode);
                signedPdfRequest.put("flag", 0);
                signedPdfRequest.put("FileType", 1);
                signedPdfRequest.put("FileName", "No Cash Policy Management");

                signedPdfArray.put(signedPdfRequest);

                Map<String, String> requestMap;
                requestMap = new HashMap<>();
                requestMap.put("SignedPDF", signedPdfArray.toString());

                JSONObject parameters;
                // HashMap.toString gives text such as {SignedPDF=[{...}]}; Android's org.json
                // accepts '=' as a key separator, so SignedPDF is parsed back as a nested JSON
                // array, not a string.
                parameters = new JSONObject(requestMap.toString());

                requestSignedAgreement(parameters);
            } catch (Exception e) {
                // A JSONException from put or from reparsing the map text is shown through the
                // same closing dialog.
                errorMessage = e.getMessage();
                showError(errorMessage);
            }
        } else {
            // When offline, the error dialog is shown but the header below is still built.
            errorMessage = getString(R.string.internet_fail);
            showError(errorMessage);
        }

        // A missing address becomes empty text so the header shows a blank line where the address
        // would be.
        if (TextUtils.isEmpty(organizationAddress)) {
            organizationAddress = "";
        }

        String headerMessage;
        // The <br> and <b> tags are rendered by Html.fromHtml into line breaks and bold text in
        // the header view.
        headerMessage = "THIS NO CASH POLICY AGREEMENT BETWEEN <br><br><b>Acme Holdings Limited </b><br> Floor-1, Example Tower, Sample Road <br>Springfield, Example State-000000 <br>(Company)<br><br>AND <br><br> <b>" + organizationName + "</b><br> " +
                organizationAddress + "<br> (Buyer)";

        // API 24 added the flags overload; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            mHeaderTitleField.setText(Html.fromHtml(headerMessage, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mHeaderTitleField.setText(Html.fromHtml(headerMessage));
        }
    }
}
