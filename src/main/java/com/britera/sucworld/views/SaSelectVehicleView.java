/*
 * Lets the user choose a vehicle from a list passed in the intent, fetch its details from the
 * vehicle tracking service and open the edit screen. onCreate binds the views and sets up the
 * spinner, which also loads ApiEndpoints and an empty list. It then replaces vehicleList with the
 * "VehicleDetails" extra. Submit builds a JSON request carrying Mode 3 and the selected vehicle
 * number. The Volley response decodes the first result into vehicleDetails and calls
 * openEditVehicle, which either starts the edit screen or shows an error.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSelectVehicleView extends AppCompatActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate; the generated binder sets it back to null on
     * unbind.
     */
    @BindView(R.id.select_vehicle_no_spinner_field)
    Spinner mSelectVehicleSpinnerField;


    private String selectedVehicle;
    private List<Object> vehicleList;
    private ApiEndpoints appSettings;
    private VehicleInfo vehicleDetails = null;


    private void requestVehicleInfo(JSONObject request) {
        DebugLog.logInfo("get vehicle info request URL : ", appSettings.vehicleTrackingUrl);
        DebugLog.logInfo("get vehicle info request : ", request.toString());
        // The loading dialog is dismissed first in both the success and error callbacks.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appSettings.vehicleTrackingUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get vehicle info response", response.toString());
                // optString returns an empty string instead of throwing when the key is missing.
                String responseString = response.optString("VehicleTrackingSystemResult");
                NamedValue parsedResult = CommonUtils.parseStatusResponse(this, responseString);
                String status = parsedResult.getKey();
                // Reset on each response so that a non-success or empty result cannot reopen
                // details from an earlier lookup. A parse failure thrown above skips this and goes
                // to the catch.
                vehicleDetails = null;

                if (status.equalsIgnoreCase("success")) {
                    // Assumes the parsed status value is a String on success.
                    String details = (String) parsedResult.getValue();
                    if (!TextUtils.isEmpty(details)) {
                        JSONArray array = new JSONArray(details);

                        // Only the first element of the result array is used. An empty array
                        // leaves vehicleDetails null.
                        if (array.length() > 0) {
                            JSONObject obj = array.getJSONObject(0);
                            vehicleDetails = new Gson().fromJson(obj.toString(), VehicleInfo.class);
                        }
                    }
                }
                // Runs even when the status is not success; vehicleDetails is then null, and
                // openEditVehicle shows the no-details message.
                openEditVehicle();
            } catch (Exception e) {
                DebugLog.logInfo("get vehicle info response exception", "" + e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get vehicle info response error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }){

            // Adds this Content-Type header; the body is the JSON object passed to the
            // constructor.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }


    private void openEditVehicle() {
        if (vehicleDetails != null) {
            Intent intent = new Intent(this, SaEditVehicleDetailsView.class);
            intent.putExtra("SelectedVehicle", selectedVehicle);
            intent.putExtra("SelectedVehicleDetails", vehicleDetails);
            // Opens the edit screen for result with request code 0 and a scene transition
            // animation.
            startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            showError(getString(R.string.no_vehicle_details_found));
        }
    }


    private void setupSpinner() {
        appSettings = ApiEndpoints.getInstance(this);
        // Starts empty; onCreate replaces it with the extra, or with null when getSerializable
        // finds no such key.
        vehicleList = new ArrayList<>();
        mSelectVehicleSpinnerField.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position maps into vehicleList because the adapter wraps this same list.
                Object obj = vehicleList.get(arg2);

                if (obj instanceof VehicleInfo) {
                    VehicleInfo vehicle = (VehicleInfo) obj;
                    selectedVehicle = vehicle.getVehicleNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }


    private void populateSpinner() {
        TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, vehicleList);
        mSelectVehicleSpinnerField.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_select_vehicle_view);

        DebugLog.logInfo("Activity", "SaSelectVehicleView");

        ButterKnife.bind(this);

        setupSpinner();

        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
            vehicleList = (List<Object>) extras.getSerializable("VehicleDetails");
        }

        // With a missing or empty list no adapter is set, and selectedVehicle stays null.
        // JSONObject.put with a null value leaves the VEHICLENUMBER key out of the request.
        if (vehicleList != null && !vehicleList.isEmpty()) {
            populateSpinner();
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String errorString;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                obj.put("Mode", 3);
                obj.put("VEHICLENUMBER", selectedVehicle);
                array.put(obj);
                Map<String, String> params = new HashMap<>();
                params.put("VehicleTrackingSystem", array.toString());
                // The body comes from parsing the map's toString form, e.g.
                // {VehicleTrackingSystem=[{"Mode":3,"VEHICLENUMBER":"KA01"}]}. org.json accepts
                // the unquoted key and the '=' separator, so the field holds a JSON array rather
                // than a string.
                JSONObject jsonObject = new JSONObject(params.toString());
                requestVehicleInfo(jsonObject);
                // Returning here skips the error dialog. A JSON exception instead falls through
                // and shows its message.
                return;
            } catch (Exception e) {
                errorString = e.getMessage();
            }
        } else {
            errorString = getString(R.string.internet_fail);
        }

        showError(errorString);
    }
}
