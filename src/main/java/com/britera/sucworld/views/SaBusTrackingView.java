/*
 * Hub screen for bus tracking: onCreate takes the organization code from the launching intent,
 * creates the endpoint config and an empty vehicle list, then posts a vehicle lookup whose Volley
 * callback fills that list from the JSON reply. Seven button handlers, wired by the view binder,
 * open other screens and hand them the current list, most of them also the organization code. Trip
 * history and vehicle editing refuse to open while the list is empty. The list is shared state
 * that onRestart clears and refetches, so a screen opened before a reply arrives receives whatever
 * the list held at that moment.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaBusTrackingView extends AppCompatActivity implements LoadListener {

    /**
     * Read from the OrganizationCode extra; stays null when the intent has no extras.
     */
    private String organizationCode;
    private ApiEndpoints apiConfig;
    /**
     * Created in initServices before the first loadVehicles, which clears it; it is filled only in
     * the response callback.
     */
    private List<VehicleInfo> vehicles;

    private void loadVehicles() {

        // Cleared before the network check, so an offline restart leaves the list empty rather
        // than stale.
        vehicles.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject trackingObject = new JSONObject();
            JSONArray vehicleDetails = new JSONArray();

            try {
                trackingObject.put("OCODE", organizationCode);
                vehicleDetails.put(trackingObject);

                HashMap<String, String> child = new HashMap<>();
                child.put("Track", vehicleDetails.toString());

                // HashMap.toString renders Track=[...], and parsing that text turns the array
                // string back into a nested array, giving a body such as
                // {"Track":[{"OCODE":"A1"}]}.
                JSONObject req = new JSONObject(child.toString());
                requestVehicles(req);


            } catch (Exception e) {
                // Any failure while building the body goes to the OK dialog, whose OK finishes
                // this activity.
                showMessage(e.getMessage());
            }

        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void requestVehicles(JSONObject param) {

        DebugLog.logInfo("vehicles list request URL : ", apiConfig.vehicleNoUrl);
        DebugLog.logInfo("vehicles list request : ", param.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                apiConfig.vehicleNoUrl,
                param,
                response -> {

                    // Dismissed first in both callbacks so the loading dialog closes however the
                    // reply is handled.
                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("vehicles list response", response.toString());
                        // getString throws when the reply lacks GetVehicleNoResult; the catch
                        // below only logs it, so the list stays empty and no dialog appears.
                        String dataVal = response.getString("GetVehicleNoResult");

                        if (!TextUtils.isEmpty(dataVal)) {

                            // The result field is itself JSON text of a vehicle array, decoded by
                            // Gson; a null or empty array adds nothing.
                            VehicleInfo[] vehiclesFound = new Gson().fromJson(dataVal, VehicleInfo[].class);
                            if (vehiclesFound != null && vehiclesFound.length > 0) {
                                vehicles.addAll(Arrays.asList(vehiclesFound));
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("vehicles list response exception", "" + e.getMessage());
                    }

                },
                error -> {
                    DebugLog.logInfo("vehicles list response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // Shown through the alert that is not tied to onOkClicked, unlike load
                    // failures before the request, which go through showMessage.
                    showErrorMessage(getString(R.string.webservice_error_found));

                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initServices() {

        apiConfig = ApiEndpoints.getInstance(this);
        vehicles = new ArrayList<>();

    }

    /**
     * Shows the OK dialog with this activity as LoadListener, and onOkClicked finishes the activity.
     * The isFinishing check keeps a dialog off a closing activity.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Plain alert without this activity as listener, so dismissing it does not run onOkClicked.
     */
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @OnClick(R.id.vehicle_details_btn_field)
    public void vehicleDetailsSelected() {

        Intent intent = new Intent(this, SaVehicleDetailsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // The list is passed as a Serializable extra; if no reply has arrived yet it is empty, and
        // this handler opens the screen without checking.
        intent.putExtra("VehicleDetails", (Serializable) vehicles);
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.trip_history_btn_field)
    public void tripHistorySelected() {

        // Opens only when at least one vehicle has loaded; otherwise an alert is shown and this
        // screen stays.
        if (!vehicles.isEmpty()) {

            Intent intent = new Intent(this, SaTripHistorySelectDatesView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("VehicleDetails", (Serializable) vehicles);
            startActivityForResult(intent, 0,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

        } else {
            showErrorMessage(getString(R.string.no_vehicle_details_found));
        }

    }

    @OnClick(R.id.edit_vehicle_details_btn_field)
    public void editVehicleDetailsSelected() {

        // Same empty-list guard as trip history.
        if (!vehicles.isEmpty()) {

            Intent intent = new Intent(this, SaSelectVehicleView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("VehicleDetails", (Serializable) vehicles);
            startActivityForResult(intent, 0,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

        } else {
            showErrorMessage(getString(R.string.no_vehicle_details_found));
        }

    }

    @OnClick(R.id.bus_and_students_list_btn_field)
    public void busAndStudentsListBtnField() {

        Intent intent = new Intent(this, SaBusAndStudentsMappingBusSelection.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("VehicleDetails", (Serializable) vehicles);
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.bus_and_students_mapping_btn_field)
    public void busAndStudentsMappingBtnField() {

        Intent intent = new Intent(this, SaBusAndStudentsMappingSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("VehicleDetails", (Serializable) vehicles);
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.send_sms_btn_field)
    public void sendSmsBtnField() {

        Intent intent = new Intent(this, SaVehicleTrackingSMSView.class);
        // Passes only the vehicle list; unlike the other vehicle screens it gets no organization
        // code.
        intent.putExtra("VehicleDetails", (Serializable) vehicles);
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.video_icon_btn_field)
    public void demoVideoSelected() {

        Intent intent = new Intent(this, VideoPlayingView.class);
        // Needs no vehicle data, so it opens whatever the load state.
        intent.putExtra("VideoMode", 30);
        startActivityForResult(intent, 0,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back from stopped, for example after a screen it
        // opened closes, so the list is refetched then; onCreate covers the first load.
        loadVehicles();
    }

    @Override
    public void onOkClicked() {
        // Reached from the OK dialog that showMessage opens, so those errors close this screen.
        finish();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_bus_tracking_view);

        DebugLog.logInfo("Activity", "SaBusTrackingView");
        // Attaches the button listeners through the generated view binder.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        // initServices must run before loadVehicles, which clears the list it creates and reads
        // the endpoint URL from apiConfig.
        initServices();
        loadVehicles();
    }
}
