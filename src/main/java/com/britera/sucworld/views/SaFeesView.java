/*
 * Hub screen for an organization's fee tasks. onCreate reads the organization code and role id,
 * initViews makes this activity the click listener of the buttons, and a request fetches the
 * organization profile into the organization field. onClick sends each button to a method that
 * starts a sub-screen with the organization code and, where needed, the role id or organization
 * name. The concession button first fetches fee types into feesTypes and opens its screen only
 * when some exist.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.dialogs.TotalFeesAuthDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fees hub. On start it looks up the organization, whose name the standardization and due-SMS
 * screens need. Each button opens a sub-screen. This class's onOkClicked finishes the activity.
 */
public class SaFeesView extends Activity implements View.OnClickListener, LoadListener {

    private String organizationCode;
    private ApiEndpoints apiEndpoints;
    /**
     * initViews sets this to an empty profile, and a successful lookup replaces it with the parsed
     * one. The standardization and due-SMS buttons read its name, so if they are pressed before
     * the reply they forward the empty profile's name.
     */
    private SchoolProfile2 organization = null;
    /**
     * Refilled only by the concession button's request, then passed to the concession screen.
     */
    private List<FeesModule> feesTypes;
    /**
     * Taken from the intent and forwarded only to the fees-collection screen; it stays null when
     * the intent lacked it.
     */
    private String roleId = null;

    private void openAccountDepartment() {
        Intent intent = new Intent(SaFeesView.this, SaAccountDepartmentView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    private void openCreateFeesType() {
        Intent intent = new Intent(SaFeesView.this, SaFeesCreationView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    private void openFeesCollection() {
        Intent intent = new Intent(SaFeesView.this, SaFeesCollectionStudentSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private void loadFeesTypes() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A fresh list on each press keeps repeated presses from piling up duplicate fee
            // types.
            feesTypes = new ArrayList<>();
            fetchFeesTypes();
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void openDueSmsClassSelection() {
        Intent intent = new Intent(SaFeesView.this, SaFeesDueSmsClassSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // Uses whatever organization holds at the moment of the click.
        intent.putExtra("OrganizationName", organization.getOrganizationName());
        startActivity(intent);
    }

    private void openStandardization() {
        Intent intent = new Intent(SaFeesView.this, SaFeesStandardizationView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organization.getOrganizationName());
        startActivity(intent);
    }

    private void closeScreen() {
        finish();
    }

    private void fetchFeesTypes() {
        DebugLog.logInfo("get fees list URL ", apiEndpoints.standardModuleUrl + organizationCode);
        AppUtils.showLoadingDialog(this);
        // The organization code is appended to the base URL; the GET carries no body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, apiEndpoints.standardModuleUrl + organizationCode, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees list Response ", response.toString());
                String result = response.getString("GetStandardModuleResult");
                if (!TextUtils.isEmpty(result)) {
                    Gson jp = new Gson();
                    FeesModule[] feesArray = jp.fromJson(result, FeesModule[].class);
                    if (feesArray != null && feesArray.length > 0) {
                        feesTypes.addAll(Arrays.asList(feesArray));
                    }
                }
                // Called even when the reply held no modules, in which case openConcessionView
                // shows the create-fee-types message instead.
                openConcessionView();
            } catch (Exception e) {
                DebugLog.logInfo("get fees list exception", e.getMessage());
                // Parse failures show a generic message; the exception text goes only to the log.
                showError(getString(R.string.no_information_available));
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get fees list error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void fetchOrganizationDetails(JSONObject requestObject) {
        DebugLog.logInfo("Get Organization Details request url ", apiEndpoints.schoolDetailsByScode2Url);
        DebugLog.logInfo("Get Organization Details request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiEndpoints.schoolDetailsByScode2Url, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                String result = response.getString(SoapResultNames.schoolDetailsResult);
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, result);
                String status = namedValue.getKey();
                if (status.equalsIgnoreCase("success")) {
                    // The payload is cast to String and must hold a JSON array. Only the first
                    // element becomes the profile, and an empty array leaves the empty profile
                    // from initViews in place.
                    result = (String) namedValue.getValue();
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Gson jp = new Gson();
                        organization = jp.fromJson(jsonObject.toString(), SchoolProfile2.class);
                        // The photo field from the reply is blanked before the profile is kept.
                        organization.setOrganizationPhoto("");
                    }
                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Get Organization Details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openConcessionView() {
        if (!feesTypes.isEmpty()) {
            Intent intent = new Intent(this, SaFeesConcessionApplyOrDeleteView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast to Serializable works because feesTypes always holds an ArrayList here.
            intent.putExtra("FeesTypeList", (Serializable) feesTypes);
            startActivity(intent);
        } else {
            showError(getString(R.string.create_fees_types_first));
        }
    }

    private void initViews() {
        (findViewById(R.id.total_fees_report_btn_view)).setOnClickListener(this);
        (findViewById(R.id.fees_collection_btn_view)).setOnClickListener(this);
        (findViewById(R.id.create_fees_type_btn_view)).setOnClickListener(this);
        (findViewById(R.id.fees_standardization_btn_view)).setOnClickListener(this);
        (findViewById(R.id.fees_concession_btn_view)).setOnClickListener(this);
        (findViewById(R.id.fees_dues_sms_btn_view)).setOnClickListener(this);
        (findViewById(R.id.video_icon_btn_field)).setOnClickListener(this);
        (findViewById(R.id.account_department_btn_view)).setOnClickListener(this);
        feesTypes = new ArrayList<>();
        apiEndpoints = ApiEndpoints.getInstance(this);
        // Set before the lookup starts so the name-forwarding buttons have a non-null profile to
        // read.
        organization = new SchoolProfile2();
        (findViewById(R.id.automatic_reports_btn_field)).setOnClickListener(v -> {
            Intent intent = new Intent(this, SaAutomaticReportsTimeSelectionView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            startActivity(intent);
        });
    }

    /**
     * Unlike the alert on the students screen, this OK dialog takes this activity as its listener,
     * and this class's onOkClicked finishes the screen.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAuthenticationDialog() {
        // The dialog receives the organization code; for the total-fees report the hub starts no
        // screen itself.
        DialogFragment dialogFragment = TotalFeesAuthDialog.newInstance(organizationCode);
        if (!isFinishing()) {
            dialogFragment.show(this.getFragmentManager(), "Fees Authentication");
        }
    }

    public void openVideoPlayer() {
        Intent intent = new Intent(SaFeesView.this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 9);
        startActivity(intent);
    }


    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    public void onClick(View view) {
        // Every button bound to this listener in initViews has a case; the automatic-reports
        // button uses its own lambda instead.
        switch (view.getId()) {
            case R.id.account_department_btn_view:
                openAccountDepartment();
                break;
            case R.id.total_fees_report_btn_view:
                showAuthenticationDialog();
                break;
            case R.id.fees_collection_btn_view:
                openFeesCollection();
                break;
            case R.id.create_fees_type_btn_view:
                openCreateFeesType();
                break;
            case R.id.fees_standardization_btn_view:
                openStandardization();
                break;
            case R.id.fees_concession_btn_view:
                // The network check happens here, and the concession screen opens only after the
                // fee-type reply.
                loadFeesTypes();
                break;
            case R.id.fees_dues_sms_btn_view:
                openDueSmsClassSelection();
                break;
            case R.id.video_icon_btn_field:
                openVideoPlayer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_view);
        DebugLog.logInfo("Activity", "SaFeesView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
        }
        // initViews runs before the request so apiEndpoints and the empty profile exist when
        // fetchOrganizationDetails uses them.
        initViews();
        String error = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jsonArray.toString());
                // The map's "{key=value}" text is parsed back into a JSON object holding the array under its key
                JSONObject requestObject = new JSONObject(params.toString());
                fetchOrganizationDetails(requestObject);
                // Returning skips showError; an exception while building the JSON falls through
                // with its message.
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showError(error);
    }
}
