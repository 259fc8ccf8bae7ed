/*
 * Shows the header of a three-years sales agreement between the company and the buyer organisation
 * named in the launching intent. It then asks the server for that organisation's signed-agreement
 * record. onCreate reads the extras, loads the endpoint config, and posts the request. It then
 * builds the HTML header. When the response is a success, the first record is parsed into
 * confidentialModel, and the company logo and the buyer's signature image are shown. The next
 * button forwards the organisation code and that model to the details screen. Every error goes
 * through an OK dialog whose callback closes this activity.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.squareup.picasso.Picasso;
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

public class SaThreeYearsSalesAgreementView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.header_title_field_field)
    TextView mHeaderTitleField;
    @BindView(R.id.organization_signature_image_field)
    ImageView mOrganizationSignImageField;
    @BindView(R.id.suc_signature_image_field)
    ImageView mSucSignImageField;
    @BindView(R.id.signature_layout_field)
    LinearLayout mSignLayoutField;

    /**
     * These three fields come from the intent extras and stay null when the activity is started
     * without extras.
     */
    private String organizationCode;
    private String organizationName;
    private String organizationAddress;
    private ApiEndpoints config;
    /**
     * Null until a successful response is parsed, and it is passed on as-is by the next button.
     */
    private SignatureDetails confidentialModel;

    /**
     * Invoked through the generated binder. If the request has not finished or has failed, the
     * extra carries a null model.
     */
    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        Intent intent = new Intent(this, SaThreeYearsSalesAgreementDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("DataConfidentialModel", confidentialModel);
        // Scene transitions exist only from API 21. Older devices start the activity without the
        // animation bundle.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_three_years_sales_agreement_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaThreeYearsSalesAgreementView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            organizationName = extras.getString("OrganizationName");
            organizationAddress = extras.getString("OrganizationAddress");
        }
        // Must run before requestSignedAgreement, which reads config.signedPdfUrl.
        initConfig();

        try {
            // A failure message is collected here and shown once after the branch. A null value
            // means the request was sent.
            String fail = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject detailsJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // The request is one object inside an array, sent under the key SignedPDF.
                detailsJson.put("MODE", 2);
                detailsJson.put("OCODE", organizationCode);
                detailsJson.put("flag", 0);
                detailsJson.put("FileType", 3);
                detailsJson.put("FileName", "Three Years Sales Agreement");
                jsonArray.put(detailsJson);

                Map<String, String> params = new HashMap<>();
                params.put("SignedPDF", jsonArray.toString());
                // The map's text form is {SignedPDF=[{...}]}. Android's org.json accepts '=' as a
                // key separator, so SignedPDF is parsed back as a JSON array value.
                JSONObject requestJson = new JSONObject(params.toString());

                requestSignedAgreement(requestJson);
            } else {
                fail = getString(R.string.internet_fail);
            }
            if (!TextUtils.isEmpty(fail)) {
                showError(fail);
            }
        } catch (Exception e) {
            showError(e.getMessage());
        }
        // Only the address is defaulted, so a missing address leaves an empty line rather than the
        // text "null".
        if (TextUtils.isEmpty(organizationAddress)) {
            organizationAddress = "";
        }
        String agreementData = "THIS THREE YEARS SALES AGREEMENT (the Agreement) BETWEEN " +
                "<br><br><b>Example Company Ltd </b><br> Level-2, Example Building, Example Road" +
                " <br>Example City, Example State, 000000 <br>(Company)" +
                "<br><br>AND <br><br> <b>" + organizationName + "</b><br> " + organizationAddress + "<br> (Buyer)";

        // The flag form of Html.fromHtml exists from API 24. Earlier devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mHeaderTitleField.setText(Html.fromHtml(agreementData, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mHeaderTitleField.setText(Html.fromHtml(agreementData));
        }
    }

    /**
     * Shows the loading dialog and queues the POST. Both the response and the error paths dismiss
     * the dialog before doing anything else.
     */
    private void requestSignedAgreement(JSONObject requestJson) {
        DebugLog.logInfo("Get Signature Org Agreement url ", config.signedPdfUrl);
        DebugLog.logInfo("Get Signature Org Agreement request ", requestJson.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.signedPdfUrl, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Get Signature Org Agreement Response ", response.toString());
                            // optString gives an empty string when the key is missing, and that
                            // string goes to the status parser.
                            String result = response.optString("SignedPDFResult");
                            NamedValue namedValue = CommonUtils.parseStatusResponse(SaThreeYearsSalesAgreementView.this, result);
                            // Only a status key equal to "success", ignoring case, is processed.
                            // Any other status shows nothing, and the signature layout stays as
                            // laid out.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String details = (String) namedValue.getValue();
                                if (!TextUtils.isEmpty(details)) {
                                    // The value is JSON array text. Only element 0 is used. For
                                    // example, "[{...},{...}]" yields the first object, and an
                                    // empty "[]" leaves the model null.
                                    JSONArray jsonArray = new JSONArray(details);
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                                        Gson gson = new Gson();
                                        confidentialModel = gson.fromJson(jsonObj.toString(), SignatureDetails.class);
                                        // Images load only after the model is set, because
                                        // loadSignatureImages reads it.
                                        loadSignatureImages();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Get Signature Org Agreement Response exception ", e.getMessage());
                            // A parse failure shows the message, and through onOkClicked the
                            // screen then closes.
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // ErrorMessages turns the Volley error into display text before it is logged and
                // shown.
                String failMessage = ErrorMessages.getErrorMessage(error, SaThreeYearsSalesAgreementView.this);
                DebugLog.logInfo("Get Signature Org Agreement error", failMessage);
                showError(failMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // The request runs on the application-wide queue. Volley delivers both callbacks on the
        // main thread, so the views can be touched directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    private void initConfig() {
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * No dialog is shown while the activity is finishing. This activity is the listener, so
     * pressing OK calls onOkClicked and ends the screen.
     */
    private void showError(String failMessage) {

        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, failMessage, this);
        }
    }

    /**
     * The record's id is used as the URL of the buyer's signature image. With no id, the signature
     * layout keeps its initial visibility and no images load.
     */
    private void loadSignatureImages() {
        if (confidentialModel != null) {
            String signatureId = confidentialModel.getId();
            if (!TextUtils.isEmpty(signatureId)) {
                mSignLayoutField.setVisibility(View.VISIBLE);
                // The company logo path is resolved through ApiEndpoints.resolve. Both images skip
                // the memory and disk caches, so every visit fetches them again, with the launcher
                // icon shown until they arrive.
                Picasso.get()
                        .load(com.britera.sucworld.utils.ApiEndpoints.resolve(this, "images/logo.gif"))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mSucSignImageField);

                Picasso.get()
                        .load(signatureId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mOrganizationSignImageField);
            }
        }
    }

    /**
     * Callback of the OK dialogs shown by showError, so any error ends this screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }


}
