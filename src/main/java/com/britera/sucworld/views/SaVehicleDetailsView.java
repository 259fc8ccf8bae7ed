/*
 * Lists an organization's vehicles, sorted, and opens tracking or vehicle creation from that list.
 * The initial list comes from the "VehicleDetails" intent extra with no server call. After the
 * create screen returns RESULT_OK, the list is cleared and reloaded by POST through loadVehicles,
 * requestVehicles and refreshVehicles. Tapping a row stores its vehicle number,
 * fetchVehicleLocation requests that vehicle's location by GET, and the first result's status and
 * coordinates go into fields that openTrackVehicle passes to SaTrackVehicleView. The vehicles list
 * is shared with the adapter and is cleared and refilled in place, so the adapter keeps seeing the
 * same list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StringKeyComparator;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.VehicleDetailsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaVehicleDetailsView extends Activity {
    private ListView vehiclesListView;
    /**
     * Read from the extras in onCreate; it is sent to the create screen and in the reload request.
     */
    private String organizationCode;
    /**
     * Created in initViews, then replaced in onCreate by the "VehicleDetails" extra whenever
     * that extra is present.
     */
    private ArrayList<VehicleInfo> vehicles;
    private ApiEndpoints config;
    /**
     * Wraps the vehicles list itself; since reloads clear and refill that list,
     * notifyDataSetChanged is enough to show the new rows.
     */
    private VehicleDetailsAdapter vehicleAdapter;
    /**
     * Set by a row tap and read by both the location request and the tracking intent.
     */
    private String vehicleNumber;
    /**
     * 0.0 on either coordinate is treated as no location, and openTrackVehicle then shows an error
     * instead of opening the tracking screen.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Copied from the location response and passed to the tracking screen as VehicleTrackStatus.
     */
    private int trackStatus;

    /**
     * Opens  SaCreateVehiclesView class
     */
    private void openCreateVehicle(){
        // Request code 0 is the one onActivityResult checks before reloading the list.
        Intent create = new Intent(this, SaCreateVehiclesView.class);
        create.putExtra("OrganizationCode", organizationCode);
        // Scene transitions through ActivityOptions need API 21; onCreate requests the
        // content-transition window feature for them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivityForResult(create, 0, options.toBundle());
        } else {
            startActivityForResult(create, 0);
        }
    }

    /**
     * loading vehicles details from server for organization code
     */
    private void loadVehicles(){
        // Empties the list first so the response appends to an empty list.
        vehicles.clear();
        String message;
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONObject request = new JSONObject(), params = new JSONObject();
            JSONArray parameters = new JSONArray();
            try {
                params.put("OCODE", organizationCode);
                parameters.put(params);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Track", parameters.toString());
                // The map's toString form {Track=[{"OCODE":...}]} is parsed back into
                // {"Track":[{"OCODE":...}]}.
                request = new JSONObject(requestParams.toString());
                requestVehicles(request);
                return;
            } catch (Exception e){
                message = e.getMessage();
            }
        } else{
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    /**
     * requesting server for vehicles details using select Organization code
     * @param request - Request json object
     */
    private void requestVehicles(JSONObject request){
        String vehicleURL = config.vehicleNoUrl;
        DebugLog.logInfo("vehicles list request URL : ", vehicleURL);
        DebugLog.logInfo("vehicles list request : ", request.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, vehicleURL, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("vehicles list response", response.toString());
                            // The result is itself JSON text of a vehicle array; an empty string
                            // adds nothing.
                            String vehicleDetails = response.getString("GetVehicleNoResult");
                            if(!TextUtils.isEmpty(vehicleDetails)){
                                Gson parser = new Gson();
                                VehicleInfo[] vehicleArray = parser.fromJson(vehicleDetails, VehicleInfo[].class);
                                // Gson returns null for the literal text null, so both null and an
                                // empty array leave the list unchanged.
                                if(vehicleArray != null && vehicleArray.length > 0){
                                    for (int i = 0; i < vehicleArray.length; i++) {
                                        vehicles.add(vehicleArray[i]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A bad or missing result is only logged; the list still refreshes,
                            // possibly empty, and no dialog appears.
                            DebugLog.logInfo("vehicles list response exception", ""+e.getMessage());
                        }
                        // Runs after success or a parse failure, but not after a network error,
                        // which shows an alert instead.
                        refreshVehicles();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("vehicles list response error", ""+error);
                        AppUtils.dismissLoadingDialog();
                        showError(getString(R.string.webservice_error_found));
                    }
                }) {

            /**
             * Passing some request headers to server
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Opens  SaTrackVehicleView class
     */
    private void openTrackVehicle(){
        // A vehicle whose parsed latitude or longitude is 0.0 never opens the tracking screen.
        if(latitude == 0.0 || longitude == 0.0){
            showError(getString(R.string.webservice_error_found));
        } else {
            Intent track = new Intent(this, SaTrackVehicleView.class);
            track.putExtra("VehicleNumber", vehicleNumber);
            track.putExtra("Latitude", latitude);
            track.putExtra("Longitude", longitude);
            track.putExtra("VehicleTrackStatus", trackStatus);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(track, options.toBundle());
            } else {
                startActivity(track);
            }
        }
    }

    /**
     * Initializing views
     */
    private void initViews(){
        vehiclesListView = (ListView) findViewById(R.id.vehicles_list_view);
        vehicles = new ArrayList<>();

        findViewById(R.id.create_vehicle_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateVehicle();
            }
        });

        vehiclesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on this same list after an in-place sort, so row positions
                // match list indexes.
                VehicleInfo vehicleInfo = vehicles.get(position);
                vehicleNumber = vehicleInfo.getVehicleNumber();
                fetchVehicleLocation();
            }
        });

        // Both request methods read endpoints from config, and it is set here before any request
        // can start.
        config = ApiEndpoints.getInstance(this);
    }

    /**
     * Populating vehicles to the adapter
     */
    private void showVehicles(){
        // An empty list leaves the adapter unset; refreshVehicles creates it later if a reload
        // brings vehicles.
        if (!vehicles.isEmpty()) {
            Collections.sort(vehicles, new StringKeyComparator());
            vehicleAdapter = new VehicleDetailsAdapter(this, vehicles);
            vehiclesListView.setAdapter(vehicleAdapter);
        }
    }

    /**
     * Display the error message after the operational failure.
     * @param message - The error message to be displayed
     */
    private void showError(String message){
        if(!isFinishing()){
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Get the location details of the selected vehicle and open the tracking view.
     */
    private void fetchVehicleLocation(){
        if(NetworkUtils.isNetworkAvailable(this)){
            String locationURL = config.vehicleLocationUrl;
            // The vehicle number is appended as is to the end of the configured URL.
            locationURL += vehicleNumber;
            DebugLog.logInfo("get vehicle location details URL ", locationURL);
            // A GET with no body; unlike the list request, it sets no custom headers.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, locationURL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppUtils.dismissLoadingDialog();
                            DebugLog.logInfo("get vehicle location details Response ", response.toString());
                            try {
                                String vehicleDetails = response.getString("ShowVehicleLocationResult");
                                VehicleInfo[] vehicleArray = TextUtils.isEmpty(vehicleDetails)
                                        ? null : new Gson().fromJson(vehicleDetails, VehicleInfo[].class);
                                if(vehicleArray != null && vehicleArray.length > 0){
                                    // Only the first entry is used. An empty result, or one that
                                    // parses to no entries, shows an error.
                                    VehicleInfo vehicleInfo = vehicleArray[0];

                                    // Only the first entry's status and coordinates are kept, in
                                    // fields that openTrackVehicle reads.
                                    trackStatus = vehicleInfo.getStatus();

                                    String latitudeStr = vehicleInfo.getLatitude();
                                    String longitudeStr = vehicleInfo.getLongitude();
                                    latitude = CommonUtils.parseDoubleOrZero(latitudeStr);
                                    longitude = CommonUtils.parseDoubleOrZero(longitudeStr);
                                    openTrackVehicle();
                                } else {
                                    showError(getString(R.string.webservice_error_found));
                                }
                            } catch (Exception e) {
                                DebugLog.logInfo("get vehicle location details error", ""+e.getMessage());
                                showError(e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.logInfo("get vehicle location details error", ""+error);
                            // The outer instance is named explicitly because, inside this
                            // anonymous listener, this would refer to the listener.
                            String errorMessage = ErrorMessages.getErrorMessage(error, SaVehicleDetailsView.this);
                            showError(errorMessage);
                        }
                    });
            SucApplicationController.getInstance().addToRequestQueue(req);
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Refreshing the vehicles list, creating the adapter when missing
     */
    private void refreshVehicles(){
        // Sorting happens only when the adapter is created here; once it exists, a reload keeps
        // the order the server returned.
        if(vehicleAdapter == null){
            Collections.sort(vehicles, new StringKeyComparator());
            vehicleAdapter = new VehicleDetailsAdapter(this, vehicles);
            vehiclesListView.setAdapter(vehicleAdapter);
        }
        // The adapter always exists by this point, either from onCreate or from the branch above.
        vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Getting the results from the sub activities
     * @param requestCode - Request code for identification of corresponding activity
     * @param resultCode - Result code returned from subactivities
     * @param data - Data returned from subactivities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled create screen leaves the list as it is.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == 0){
            // Clearing and notifying before the reload removes stale rows while the request is in
            // flight.
            vehicles.clear();
            if(vehicleAdapter != null){
                vehicleAdapter.notifyDataSetChanged();
            }
            loadVehicles();
        }
    }

    /**
     * Activity to display all the vehicles details on List view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must come first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.sa_vehicle_details_view);
        DebugLog.logInfo("Activity", "SaVehicleDetailsView");
        // Creates the list and config before the extras may replace the list.
        initViews();

        Bundle vehicleParams = getIntent().getExtras();
        if(vehicleParams != null){
            organizationCode = vehicleParams.getString("OrganizationCode");
            // An absent key keeps the list made in initViews.
            ArrayList<VehicleInfo> passedVehicles = (ArrayList<VehicleInfo>) vehicleParams.getSerializable("VehicleDetails");
            if(passedVehicles != null){
                vehicles = passedVehicles;
            }
        }
        // Shows only the passed vehicles; nothing is fetched from the server at start.
        showVehicles();
    }
}
