/*
 * Copies the academic year spinner from the inflated layout into the activity's field and returns
 * an unbinder that releases nothing, so the field keeps its view after unbind.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAccountInformationView extends Activity {
    private ApiEndpoints config;
    private String organizationCode;
    /**
     * Holds the academic id of the year last chosen in the spinner; it stays 0 until the spinner
     * reports a selection.
     */
    private int academicYear;
    @BindView(R.id.academic_year_spinner_field)
    Spinner mAcademicYearSpinnerField;
    /**
     * Both start at "0" and are overwritten from the server response just before openDetails reads
     * them.
     */
    private String deliveryChallanAmount = "0";
    private String paymentAmount = "0";

    private void openDetails() {
        Intent openDetailsIntent = new Intent(this, SaAccountInformationDetailsView.class);
        openDetailsIntent.putExtra("DeliveryChallanAmount", deliveryChallanAmount);
        openDetailsIntent.putExtra("PaymentAmount", paymentAmount);
        openDetailsIntent.putExtra("AcademicYear", academicYear);
        openDetailsIntent.putExtra("OrganizationCode", organizationCode);
        startActivity(openDetailsIntent);
    }

    /**
     * Wires the submit button and fills the spinner from AppUtils.getFinancialYears; each entry is
     * cast to AcademicYear on selection, so the list must hold only that type.
     */
    private void loadAcademicYears() {

        config = ApiEndpoints.getInstance(this);
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> fetchChallanInfo());
        final List<Object> academicYears = AppUtils.getFinancialYears();

        // With an empty list no adapter or listener is set, so every submit sends academicYear as
        // 0.
        if(!academicYears.isEmpty()){
            TextArrayAdapter academicYearArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, academicYears);
            mAcademicYearSpinnerField.setAdapter(academicYearArrayAdapter);
            mAcademicYearSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list given to the adapter, so both must keep
                    // one order.
                    AcademicYear selectedYear = (AcademicYear) academicYears.get(position);
                    academicYear = selectedYear.getAcademicId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }



    /**
     * Runs on each submit tap. Without a network it shows an alert and sends nothing; a JSON
     * failure is printed to the stack trace and no message is shown.
     */
    private void fetchChallanInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject mainObject = new JSONObject();
            JSONArray requestArray = new JSONArray();
            try {

                mainObject.put("Mode", 1);
                mainObject.put("OCode", organizationCode);
                mainObject.put("DeliveryChallenYear", academicYear);
                requestArray.put(mainObject);
                Map<String, String> itemsMap = new HashMap<>();
                // With one entry the map prints as {GetSchoolPayment=[{...}]}, holding the
                // one-element parameter array, so HashMap ordering cannot affect the result.
                itemsMap.put("GetSchoolPayment", requestArray.toString());
                // The map's key=value text form is parsed leniently by JSONObject.
                JSONObject requestObject = new JSONObject(itemsMap.toString());
                requestChallanInfo(requestObject);
            } catch (Exception myError) {
                myError.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body to schoolPaymentDcUrl with a JSON content type header, under a loading dialog
     * that both callbacks dismiss first. CommonUtils.parseStatusResponse splits the result string
     * into a status key and a value. Only a "success" status with a non-empty array opens the
     * details screen.
     */
    private void requestChallanInfo(JSONObject requestObject) {
        DebugLog.logInfo("get challana information url", config.schoolPaymentDcUrl);
        DebugLog.logInfo("get challana information request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.schoolPaymentDcUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get challana information Response ", response.toString());
                String challanResult = response.getString("GetSchoolPaymentDCResult");
                // An empty result string ends the callback with no message shown.
                if (!TextUtils.isEmpty(challanResult)) {
                    NamedValue classResponseObject = CommonUtils.parseStatusResponse(this, challanResult);
                    String statusText = classResponseObject.getKey();
                    if (statusText.equalsIgnoreCase("success")) {
                        String result = classResponseObject.getValue().toString();
                        if(!TextUtils.isEmpty(result)) {
                            JSONArray classesArray = new JSONArray(result);
                            if (classesArray.length() > 0) {
                                // Only the first record is read; optString yields "" for a missing
                                // amount.
                                JSONObject classObject = classesArray.getJSONObject(0);
                                deliveryChallanAmount = classObject.optString("DeliveryChallanAmount");
                                paymentAmount = classObject.optString("PaymentAmount");
                                openDetails();
                            } else {
                                showMessage(getString(R.string.please_try_after_some_time));
                            }
                        }
                        else {
                            showMessage(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        // For any status other than success, the parsed value is shown as the
                        // error text.
                        String errorMessage = classResponseObject.getValue().toString();
                        showMessage(errorMessage);
                    }
                }

            } catch (Exception myError) {
                // A parse failure, including a missing GetSchoolPaymentDCResult key, is logged and
                // its message shown in an alert.
                DebugLog.logInfo("get challana information exception", myError.getMessage());
                myError.printStackTrace();
                showMessage(myError.getMessage());
            }
        }, error -> {
            // Transport or server errors all show one fixed message, whatever the error.
            DebugLog.logInfo("get challana information error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.webservice_error_found));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_account_information_view);
        // Binding must come before loadAcademicYears, which sets an adapter on the bound spinner.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaAccountInformationView");
        loadAcademicYears();
        // The organization code is read after the spinner is set up but is only used when submit
        // is tapped; without extras it stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

    }

}
