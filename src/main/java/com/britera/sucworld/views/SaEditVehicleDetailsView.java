/*
 * Lets the user edit and resubmit one vehicle's driver, route, speed limit and contact numbers.
 * onCreate takes the vehicle number and its VehicleInfo from the launching intent and fills the
 * form with them. submitSelected validates the fields in order and stops at the first failure. It
 * then builds a Mode 8 request body and posts it to the vehicle tracking endpoint. A success
 * status opens an OK dialog whose button finishes the activity through onOkClicked; any other
 * outcome shows an alert and leaves the form open.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaEditVehicleDetailsView extends AppCompatActivity implements LoadListener {

    /**
     * These fields are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.vehicle_no_field)
    TextView mVehicleNoField;
    @BindView(R.id.driver_name_field)
    EditText mDriverNameField;
    @BindView(R.id.driver_mobile_number_field)
    EditText mDriverMobileNoField;
    @BindView(R.id.route_name_field)
    EditText mRouteNameField;
    @BindView(R.id.route_no_field)
    EditText mRouteNoField;
    @BindView(R.id.speed_limit_field)
    EditText mSpeedLimitField;
    @BindView(R.id.mobile_no_one_field)
    EditText mMobileNoOneField;
    @BindView(R.id.mobile_no_two_field)
    EditText mMobileNoTwoField;
    @BindView(R.id.mobile_no_three_field)
    EditText mMobileNoThreeField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    private ApiEndpoints config;
    /**
     * This stays null when the intent carries no vehicle details, and initData then replaces it
     * with an empty VehicleInfo.
     */
    private VehicleInfo vehicleDetails = null;
    private String vehicleNumber;

    /**
     * Required fields are checked first and fail with an inline setError; mobile number rules fail
     * with an alert dialog. The driver mobile number is read but never checked.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected(){
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String driverName = mDriverNameField.getText().toString().trim();
        if(TextUtils.isEmpty(driverName)){
            mDriverNameField.setError("Driver Name Cannot be Empty");
            return;
        }
        String driverMobileNo = mDriverMobileNoField.getText().toString().trim();
        String routeName = mRouteNameField.getText().toString().trim();
        if(TextUtils.isEmpty(routeName)){
            mRouteNameField.setError("Route Name Cannot be Empty");
            return;
        }
        String routeNo = mRouteNoField.getText().toString().trim();
        if(TextUtils.isEmpty(routeNo)){
            mRouteNoField.setError("Route Number Cannot be Empty");
            return;
        }
        String speedLimit = mSpeedLimitField.getText().toString().trim();
        if(TextUtils.isEmpty(speedLimit)){
            mSpeedLimitField.setError("Speed Limit Cannot be Empty");
            return;
        }
        String mobileNumberOne = mMobileNoOneField.getText().toString().trim();
        if(TextUtils.isEmpty(mobileNumberOne)){
            mMobileNoOneField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        // This measures the trimmed text, like the checks on numbers two and three.
        // Only a minimum length is enforced.
        if(mobileNumberOne.length() < 10){
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        String mobileNumberTwo = mMobileNoTwoField.getText().toString().trim();
        // An optional number may be left empty, but once entered it needs at least ten characters;
        // for example, 98765 is rejected here.
        if(!TextUtils.isEmpty(mobileNumberTwo) && mobileNumberTwo.length() < 10){
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        String mobileNumberThree = mMobileNoThreeField.getText().toString().trim();
        if(!TextUtils.isEmpty(mobileNumberThree) && mobileNumberThree.length() < 10){
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        // Any filled-in optional number that repeats another number is rejected.
        if((!TextUtils.isEmpty(mobileNumberTwo) && mobileNumberOne.equalsIgnoreCase(mobileNumberTwo))
                || (!TextUtils.isEmpty(mobileNumberThree) && (mobileNumberThree.equalsIgnoreCase(mobileNumberTwo) || mobileNumberOne.equalsIgnoreCase(mobileNumberThree)))){
            // For example, number one 9876543210, number two empty and number three 9876543210
            // reach this alert through the second clause.
            showErrorMessage("All Mobile numbers are equal. Please enter the different mobile numbers");
            return;
        }
        // Without a network no request is built, and only the internet failure alert is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject mJsonObject = new JSONObject();
            JSONArray mainJsonArray = new JSONArray();
            try {
                // The body has a fixed key set; optional mobile numbers that were left empty are
                // sent as empty strings, not omitted.
                mJsonObject.put("Mode", 8);
                mJsonObject.put("VEHICLENUMBER", vehicleNumber);
                mJsonObject.put("DRIVERNAME", driverName);
                // The key SaCreateVehiclesView sends; the field is not prefilled, so an untouched
                // one is left out as before.
                if(!TextUtils.isEmpty(driverMobileNo)){
                    mJsonObject.put("DRIVERCONTACTNUMBER", driverMobileNo);
                }
                mJsonObject.put("ROUTENUMBER", routeNo);
                mJsonObject.put("LOCATION", routeName);
                mJsonObject.put("SPEEDLIMIT", speedLimit);
                mJsonObject.put("MobileNumber1", mobileNumberOne);
                mJsonObject.put("MobileNumber2", mobileNumberTwo);
                mJsonObject.put("MobileNumber3", mobileNumberThree);
                mainJsonArray.put(mJsonObject);
                Map<String, String> mapData = new HashMap<>();
                mapData.put("VehicleTrackingSystem", mainJsonArray.toString());
                // The one-entry map prints as {VehicleTrackingSystem=[...]}, which org.json parses
                // with '=' as the separator. The body therefore becomes
                // {"VehicleTrackingSystem":[{...}]}.
                submitVehicleDetails(new JSONObject(mapData.toString()));
            } catch (Exception e) {
                // A failure here is only printed, and nothing is shown to the user; the loading
                // dialog has not been opened yet.
                e.printStackTrace();
            }
        }else{
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Must run before populateFields, which reads vehicleDetails without a null check.
     */
    private void initData(){
        config = ApiEndpoints.getInstance(this);
        if(vehicleDetails == null){
            vehicleDetails = new VehicleInfo();
        }
    }

    private void showUpdateSuccess(String message){
        // This passes the activity as the listener, so a successful update closes the screen
        // through onOkClicked.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showErrorMessage(String message){
        DialogUtils.showAlert(this, message);
    }

    /**
     * Posts the body and reports the outcome. The loading dialog is dismissed first in both
     * callbacks.
     */
    private void submitVehicleDetails(JSONObject mJsonObj){
        DebugLog.logInfo("submit vehicle info details request URL : ", config.vehicleTrackingUrl);
        DebugLog.logInfo("submit vehicle info details request : ", mJsonObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest recommendedApiRequest = new JsonObjectRequest(
                Request.Method.POST, config.vehicleTrackingUrl, mJsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("submit vehicle info details response", response.toString());
                            // optString yields an empty string when the key is missing, so the
                            // status parse still runs and any exception it raises is shown as an
                            // alert.
                            String studentAdmissionDataResult = response.optString("VehicleTrackingSystemResult");
                            NamedValue namedValue = CommonUtils.parseStatusResponse(SaEditVehicleDetailsView.this, studentAdmissionDataResult);
                            // Only a key equal to success, ignoring case, counts as a successful
                            // update.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                showUpdateSuccess(getString(R.string.vehicle_details_updated_successfully));
                            } else {
                                showErrorMessage(getString(R.string.vehicle_details_updated_failed));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("submit vehicle info details response exception", ""+e.getMessage());
                            showErrorMessage(e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit vehicle info details response error", ""+error);
                AppUtils.dismissLoadingDialog();
                // Network and server errors all show the same generic message; the error details
                // are only logged.
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the JSON content type is sent, with no other headers.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(recommendedApiRequest);
    }

    /**
     * Copies the stored details into the form. Concatenating the speed limit with an empty string
     * turns it into text, so 60 becomes "60".
     */
    private void populateFields(){
        mVehicleNoField.setText(vehicleNumber);
        mDriverNameField.setText(vehicleDetails.getDriverName());
        mRouteNameField.setText(vehicleDetails.getLocation());
        mRouteNoField.setText(vehicleDetails.getRouteNumber());
        mSpeedLimitField.setText(vehicleDetails.getSpeedLimit()+"");
        mMobileNoOneField.setText(vehicleDetails.getMobileNumber1());
        mMobileNoTwoField.setText(vehicleDetails.getMobileNumber2());
        mMobileNoThreeField.setText(vehicleDetails.getMobileNumber3());
    }

    /**
     * The order matters. bind must come before populateFields, and the extras are read before
     * initData so that a supplied VehicleInfo is not replaced by an empty one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_edit_vehicle_details_view);
        DebugLog.logInfo("Activity", "SaEditVehicleDetailsView");
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            vehicleNumber = bundle.getString("SelectedVehicle");
            vehicleDetails = (VehicleInfo) bundle.getSerializable("SelectedVehicleDetails");
        }
        initData();
        populateFields();
    }

    /**
     * Reached from the success dialog, which closes the edit screen once the update is confirmed.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object response) {

    }
}
