/*
 * Shows an organization's data confidentiality agreement header and, when the server returns
 * signature details, the two signature images, then hands off to a details screen. onCreate reads
 * the organization extras, posts a signed-document request through the shared Volley queue and
 * renders the HTML header. The response callback fills dataConfidentialModel and calls
 * loadSignatureImages, which reveals the signature row. nextBtnSelected forwards the organization
 * code and that model, which stays null until a successful response arrives, and errors go through
 * showError, whose OK reaches onOkClicked and closes the screen.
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

/**
 * Will display Data Agreement Document of Organization
 */

public class SaDataConfidentialityAgreementView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    /**
     * These three are filled from the launching intent's extras and each stays null when there are
     * no extras.
     */
    private String organizationCode;
    private String organizationName;
    private String organizationAddress;
    /**
     * Set only by a successful response that holds at least one record; it is passed to the
     * details screen as it stands, so it can still be null there.
     */
    private SignatureDetails dataConfidentialModel;

    private ApiEndpoints sessionManager;

    @BindView(R.id.header_title_field_field)
    TextView mHeaderTitleField;

    @BindView(R.id.organization_signature_image_field)
    ImageView mOrganizationSignImageField;

    @BindView(R.id.suc_signature_image_field)
    ImageView mSucSignImageField;

    @BindView(R.id.signature_layout_field)
    LinearLayout mSignLayoutField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_data_confidentiality_agreement_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaDataConfidentialityAgreementView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            organizationName = bundle.getString("OrganizationName");
            organizationAddress = bundle.getString("OrganizationAddress");
        }

        initSessionManager();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Builds one record with MODE 2, flag 1, FileType 2, the file name and OCODE;
            // org.json's put drops a key whose value is null, so a missing organization code
            // leaves OCODE out of the request.
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                object.put("MODE", 2);
                object.put("OCODE", organizationCode);
                object.put("flag", 1);
                object.put("FileType", 2);
                object.put("FileName", "Data Confidentiality Agreement");
                jsonArray.put(object);

                Map<String, String> map = new HashMap<>();
                map.put("SignedPDF", jsonArray.toString());
                // map.toString() yields text like {SignedPDF=[{"MODE":2,...}]}, and org.json's
                // parser accepts = between key and value, so the body ends up with SignedPDF
                // mapped to a JSON array; with one entry the map's order does not matter.
                JSONObject jsonObject = new JSONObject(map.toString());
                requestSignedAgreement(jsonObject);
            } catch (Exception e) {
                // A failure while building the body shows its message, and OK then closes the
                // screen.
                showError(e.getMessage());
            }
        } else {
            // Closing this dialog calls onOkClicked, which finishes the screen.
            showError(getString(R.string.internet_fail));
        }

        // Replaces a null or empty address with "" so the concatenation below does not print the
        // word null in its place.
        if (TextUtils.isEmpty(organizationAddress)) {
            organizationAddress = "";
        }

        // The header is HTML: br tags become line breaks and b tags bold text once passed through
        // Html.fromHtml. It is built after the request is queued, and the response callback does
        // not touch this field.
        String agreement = "THIS DATA CONFIDENTIALITY AGREEMENT (the Agreement) BETWEEN <br><br>" + "<b>Example Company " +
                " Pvt Ltd </b><br> Level-2, Example Towers, Example Road <br>Example City, Example State, 000000 <br>" +
                "(First part)<br><br>AND <br><br> " + "<b>" + organizationName + "</b><br> " +
                organizationAddress + "<br> (Second part)";

        // The overload that takes flags exists from API 24; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mHeaderTitleField.setText(Html.fromHtml(agreement, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mHeaderTitleField.setText(Html.fromHtml(agreement));
        }
    }

    /**
     * The generated binder attaches this handler to R.id.next_btn_field.
     */
    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        Intent intent = new Intent(SaDataConfidentialityAgreementView.this, SaDataConfidentialityAgreementDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("DataConfidentialModel", dataConfidentialModel);

        // Scene transitions exist from API 21; below that the details screen opens without an
        // animation bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(SaDataConfidentialityAgreementView.this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Posts requestObject to the signed PDF endpoint while a loading dialog shows, and both
     * callbacks dismiss that dialog first. The SignedPDFResult string goes to
     * CommonUtils.parseStatusResponse, and only a "success" key with a non-empty JSON array value
     * is used.
     */
    private void requestSignedAgreement(JSONObject requestObject) {
        DebugLog.logInfo("Get Signature Org Agreement url ", sessionManager.signedPdfUrl);
        DebugLog.logInfo("Get Signature Org Agreement request ", requestObject.toString());

        AppUtils.showLoadingDialog(SaDataConfidentialityAgreementView.this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.signedPdfUrl, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get Signature Org Agreement Response ", response.toString());
                    // optString returns "" instead of throwing when the key is absent, so a
                    // missing field reaches the status parser rather than the catch block.
                    String responseStr = response.optString("SignedPDFResult");
                    NamedValue statusResponse = CommonUtils.parseStatusResponse(SaDataConfidentialityAgreementView.this, responseStr);
                    // Any other status ends here silently: no dialog, no images, and the model
                    // keeps its previous value.
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        String response1 = (String) statusResponse.getValue();
                        if (!TextUtils.isEmpty(response1)) {
                            JSONArray jsonArray = new JSONArray(response1);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Gson jsonParser = new Gson();
                                // Gson maps the first record's fields onto SignatureDetails; any
                                // later records are ignored.
                                dataConfidentialModel = jsonParser.fromJson(jsonObject.toString(), SignatureDetails.class);
                                loadSignatureImages();
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Get Signature Org Agreement exception ", e.getMessage());
                    // A JSON or cast failure, such as a status value that is not a String, shows
                    // its message and closes the screen on OK.
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Get Signature Org Agreement error", error + "");
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, SaDataConfidentialityAgreementView.this);
                showError(message);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }

    private void initSessionManager() {
        sessionManager = ApiEndpoints.getInstance(SaDataConfidentialityAgreementView.this);
    }

    private void showError(String message) {
        // Skips the dialog when the activity is already closing, since there would be no live
        // window to show it on.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Does nothing unless the model has a non-empty id. That id is loaded as the organization
     * signature's image URL, and a fixed image path resolved through ApiEndpoints fills the other
     * slot. Both loads skip Picasso's memory cache and disk cache, so each call downloads again,
     * and the launcher icon shows until each download completes.
     */
    private void loadSignatureImages() {
        if (dataConfidentialModel != null) {
            String signature = dataConfidentialModel.getId();
            if (!TextUtils.isEmpty(signature)) {
                // The signature row is revealed only here, once there is an image URL to load into
                // it.
                mSignLayoutField.setVisibility(View.VISIBLE);
                RequestCreator creator = com.squareup.picasso.Picasso.get()
                        .load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "images/logo.gif"));
                creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
                creator.placeholder(R.mipmap.ic_launcher);
                creator.into(mSucSignImageField);

                RequestCreator creator1 = com.squareup.picasso.Picasso.get()
                        .load(signature);
                creator1.memoryPolicy(MemoryPolicy.NO_CACHE);
                creator1.networkPolicy(NetworkPolicy.NO_CACHE);
                creator1.placeholder(R.mipmap.ic_launcher);
                creator1.into(mOrganizationSignImageField);
            }
        }
    }
}
