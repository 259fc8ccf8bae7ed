/*
 * Lets an admin pick an inventory item from a spinner and ask the school inventory service how
 * much of it is available. onCreate reads the AdminID extra and, when the network is up, posts a
 * Mode 3 request. The reply fills materials and then the spinner, and the spinner listener records
 * the chosen item number in selectedItemId. The submit button posts a Mode 4 request with that
 * number to the same URL and shows the returned quantity in an alert. Both requests go through the
 * shared Volley queue and show the loading dialog while they wait.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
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

/**
 * Implements LoadListener so that dialogs opened with this activity as listener call onOkClicked,
 * which finishes the activity.
 */
public class SaMaterialsStatusView extends Activity implements LoadListener {

    private Spinner spinner;
    /**
     * Holds ItemDetails objects in server order. The spinner adapter is built on this same list,
     * so a spinner position indexes it directly.
     */
    private List<Object> materials;
    /**
     * Sent as UCODE in both requests. It stays null when the intent carries no extras.
     */
    private String adminCode;
    /**
     * Item number of the current spinner choice, sent as ID on submit. It stays 0 until the
     * spinner reports a selection.
     */
    private int selectedItemId;

    /**
     * Set in initViews. Both requests read schoolInventoryUrl from it, so initViews must run
     * before any request is built.
     */
    private ApiEndpoints appSettings;

    private void close() {
        finish();
    }

    /**
     * Posts the Mode 3 body and fills materials from the reply. The
     * SchoolInventoryManagementResult string goes through parseStatusResponse, and only a success
     * key has its value parsed as an ItemDetails array; entries with an empty item name are
     * dropped. A non-success status, an empty result or an empty array still reaches
     * showMaterials, which then reports that nothing is available. A missing result key makes
     * getString throw, and that case and Gson parse errors both land in showError.
     */
    private void fetchMaterials(JSONObject jsonParams) {
        DebugLog.logInfo("get materials list URL ", appSettings.schoolInventoryUrl);
        DebugLog.logInfo("get materials list request ", jsonParams.toString());

        // Show loading dialog
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, appSettings.schoolInventoryUrl, jsonParams,
                response -> {

                    // Hide the loading dialog
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("get materials list  Response ", response.toString());

                        String results = response.getString("SchoolInventoryManagementResult");
                        if (!TextUtils.isEmpty(results)) {
                            NamedValue valueName = CommonUtils.parseStatusResponse(this, results);
                            if (valueName.getKey().equalsIgnoreCase("success")) {
                                results = (String) valueName.getValue();

                                Gson parser = new Gson();
                                ItemDetails itemDetails[];
                                itemDetails = parser.fromJson(results, ItemDetails[].class);
                                if (itemDetails != null && itemDetails.length > 0) {
                                    for (ItemDetails detail : itemDetails) {
                                        if (!TextUtils.isEmpty(detail.getItemName())) {
                                            materials.add(detail);
                                        }
                                    }
                                }
                            }
                        }

                        // Show materials
                        showMaterials();
                    } catch (Exception e) {
                        DebugLog.logInfo("get materials list Response exception",
                                e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get materials list Response error", "" + error);

                    // Hide the loading dialog
                    AppUtils.dismissLoadingDialog();

                    // Transport errors only show a fixed message. Because showError uses this
                    // activity as listener, tapping OK closes the screen.
                    showError(getString(R.string.webservice_error_found));
                }) {
            // Overrides Volley's default, which supplies no headers, to declare a JSON UTF-8
            // content type.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The request runs asynchronously and Volley delivers both listeners later on the main
        // thread, so onCreate returns before materials is filled.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Wires the spinner and submit button and creates the shared state. onCreate calls it before
     * building any request because fetchMaterials and showMaterials read appSettings, materials
     * and spinner.
     */
    private void initViews() {
        // Initialize the object
        spinner = (Spinner) findViewById(R.id.item_name_spinner_field);
        findViewById(R.id.submit_btn_field).setOnClickListener(v -> submitMaterialStatus());

        // Initialize the object
        appSettings = ApiEndpoints.getInstance(this);

        // Initialize the object
        materials = new ArrayList<>();

        // Casts by position, relying on the adapter and materials holding the same items in the
        // same order. onNothingSelected leaves the last selectedItemId in place.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ItemDetails details = (ItemDetails) materials.get(position);
                selectedItemId = details.getItemNo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a new adapter over materials. An empty list shows a message whose OK button closes
     * the activity through onOkClicked.
     */
    private void showMaterials() {
        if (!materials.isEmpty()) {
            TextArrayAdapter adapter =
                    new TextArrayAdapter(this, R.layout.custom_spinner_view, materials);
            spinner.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    /**
     * Unlike showAlert, this passes this activity as the LoadListener and does not check
     * isFinishing.
     */
    private void showError(String messageText) {
        DialogUtils.showOkDialog(this, messageText, this);
    }

    private void showMessage(String messageText) {
        DialogUtils.showOkDialog(this, messageText, this);
    }

    /**
     * Plain alert with no listener, so the activity stays open after it. It is skipped while the
     * activity is finishing so that no dialog opens over a closing screen.
     */
    private void showAlert(String messageText) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, messageText);
        }
    }

    /**
     * Runs from the submit button. Missing network or any exception while building the body ends
     * in showAlert. The early return keeps a request that was sent from also showing an alert.
     */
    private void submitMaterialStatus() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            try {
                // Mode 4 with the selected item as ID. For example, admin code A1 and item 7 give
                // the array text [{"Mode":4,"Transport":0,"UCODE":"A1","ID":7}].
                jsonObj.put("Mode", 4);
                jsonObj.put("Transport", 0);
                jsonObj.put("UCODE", adminCode);
                jsonObj.put("ID", selectedItemId);
                jsonArr.put(jsonObj);

                // Build the JSON params
                Map<String, String> requestMap = new HashMap<>();
                // The map holds one entry whose value is the array text. The map's toString text
                // is then parsed back into the JSONObject that becomes the request body, and a
                // parse failure falls to the catch below.
                requestMap.put("SchoolInventoryManagement", jsonArr.toString());

                // Post materials status stock
                postMaterialStatus(new JSONObject(requestMap.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showAlert(message);
    }

    /**
     * Posts the submit body and reports the outcome only through showAlert, so the activity stays
     * open for further submissions. On a success status the value is read as a JSON array, and
     * only its first element's QuantityAvailable is shown. For example, a value of
     * [{"QuantityAvailable":"12"}] gives Available Materials 12. An empty value or an empty array
     * shows the no-information text, and a non-success status shows a retry message.
     */
    private void postMaterialStatus(final JSONObject jsonParams) {

        DebugLog.logInfo("submit material status URL ", appSettings.schoolInventoryUrl);
        DebugLog.logInfo("submit material status request ", jsonParams.toString());

        // Show the loading dialog
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, appSettings.schoolInventoryUrl,
                jsonParams, response -> {

                    // Dismiss loading dialog
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("submit status Response ", response.toString());

                        // optString yields an empty string when the key is missing, so unlike the
                        // fetch path no exception is raised here. The empty text goes straight to
                        // parseStatusResponse.
                        String results = response.optString("SchoolInventoryManagementResult");
                        NamedValue status = CommonUtils.parseStatusResponse(this, results);
                        if (status.getKey().equalsIgnoreCase("success")) {
                            results = (String) status.getValue();
                            JSONArray jsonArray;
                            String message = getString(R.string.no_information_available);
                            if (!TextUtils.isEmpty(results)) {
                                jsonArray = new JSONArray(results);
                                if (jsonArray.length() > 0) {
                                    message = "Available Materials " +
                                            jsonArray.getJSONObject(0).optString("QuantityAvailable");
                                }
                            }
                            // Show status message
                            showAlert(message);
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("submit material status Response exception",
                                e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("submit material status Response error", "" + error);

                    // Dismiss loading dialog
                    AppUtils.dismissLoadingDialog();

                    // ErrorMessages picks the alert text from the Volley error.
                    showAlert(ErrorMessages.getErrorMessage(error, this));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Called from the OK button of dialogs opened by showError and showMessage.
     */
    @Override
    public void onOkClicked() {
        close();
    }

    /**
     * Left empty, so any data passed here is ignored.
     */
    @Override
    public void onResult(Object data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sa_material_status_view);
        DebugLog.logInfo("Activity", "SaMaterialsStatusView");

        // Initialize the views
        initViews();

        // Extras are read after initViews but before the request, which sends adminCode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            adminCode = extras.getString("AdminID");
        }

        // Send request to fetch materials
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            try {
                // Mode 3 body carrying only the admin code. It is wrapped and sent the same way as
                // the submit body.
                jsonObj.put("Mode", 3);
                jsonObj.put("UCODE", adminCode);
                jsonArr.put(jsonObj);

                // Build the JSON params
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("SchoolInventoryManagement", jsonArr.toString());

                // Start material stock request
                fetchMaterials(new JSONObject(requestMap.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Reached only when no request was sent, either because there is no network or because
        // building the body failed. The dialog closes the activity on OK.
        showError(message);
    }
}
