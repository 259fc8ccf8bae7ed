/*
 * Loads inventory item names with the same inventory-management request as the materials list and
 * offers them in one spinner. A second spinner holds a fixed color list and is shown only for
 * Lanyards. The chosen name and color are posted to the inventory-transact endpoint, and the
 * remaining count is reported. initViews must run before the load, because the load clears
 * inventoryItems and its callback binds the item spinner that initViews creates. The two spinner
 * listeners keep selectedItemName and selectedColor current, and submitMaterialStatus reads both
 * when the button is pressed. The item listener also writes selectedColor, so the color sent
 * depends on which item was picked last.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Lets the user pick a material, plus a color for Lanyards, and shows how many remain. Load
 * problems go through OK dialogs with this activity as listener, and its onOkClicked finishes the
 * screen. Submit results use plain alerts.
 */
public class MaterialsStatusView extends Activity implements LoadListener {

    private LinearLayout colorLayout;
    private Spinner itemNameSpinner;
    private Spinner colorSpinner;
    /**
     * Typed as List<Object> so it can go straight to SpinnerItemAdapter. Every element added is an
     * ItemDetails, which the item listener casts back.
     */
    private List<Object> inventoryItems;
    /**
     * Null until the item spinner first reports a selection. org.json drops a key that is put with
     * a null value, so a submit before then sends no ItemName.
     */
    private String selectedItemName;
    /**
     * Empty for any item other than Lanyards; otherwise it holds the color spinner's current entry
     * as text.
     */
    private String selectedColor;

    private ApiEndpoints urls;

    private void closeView() {
        finish();
    }

    /**
     * Same parse as the materials list: the result string is a JSON array that Gson maps to
     * ItemDetails, entries with empty names are skipped, and the list is cleared first so a repeat
     * call replaces it.
     */
    private void loadMaterials(JSONObject requestObject) {
        inventoryItems.clear();
        DebugLog.logInfo("get materials list URL ", urls.inventoryManagementUrl);
        DebugLog.logInfo("get materials list request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                urls.inventoryManagementUrl, requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get materials list  Response ", response.toString());
                            String result = response.getString("InventoryManagementResult");
                            if (!TextUtils.isEmpty(result)) {
                                Gson jsonParser = new Gson();
                                ItemDetails[] temp = jsonParser.fromJson(result, ItemDetails[].class);
                                if (temp != null && temp.length > 0) {
                                    for (int i = 0; i < temp.length; i++) {
                                        ItemDetails itemDetails = temp[i];
                                        if (!TextUtils.isEmpty(itemDetails.getItemName())) {
                                            inventoryItems.add(itemDetails);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // A failure is only logged. The binder below then decides what to
                            // show, giving the no-materials dialog when nothing was added.
                            DebugLog.logInfo("get materials list Response exception", e.getMessage());
                        }

                        bindItemNameSpinner();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("get materials list Response error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        // A transport error uses the OK dialog, so acknowledging it closes the
                        // screen.
                        showMessage(getString(R.string.webservice_error_found));
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void initViews() {

        itemNameSpinner = (Spinner) findViewById(R.id.item_name_spinner_field);
        colorSpinner = (Spinner) findViewById(R.id.color_spinner_field);

        // Both listeners below capture this list and index it with color spinner positions,
        // relying on the adapter being built from the same list.
        List<Object> colors = AppUtils.getColors();
        // With no colors the spinner gets no adapter, so its selected position stays invalid and
        // the Lanyards branch leaves selectedColor unchanged.
        if (!colors.isEmpty()) {
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, colors);
            colorSpinner.setAdapter(adapter);
        }

        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires for the spinner's initial selection too, so selectedColor can hold a color
                // before any item is chosen. The item listener overwrites it later.
                selectedColor = colors.get(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        View submitBtnView = findViewById(R.id.submit_btn_field);
        submitBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMaterialStatus();
            }
        });

        colorLayout = (LinearLayout) findViewById(R.id.color_spinner_layout_field);
        urls = ApiEndpoints.getInstance(this);

        this.inventoryItems = new ArrayList<>();

        itemNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The cast holds because only ItemDetails are added to inventoryItems. The index
                // matches because the adapter was built from that list.
                ItemDetails itemDetails = (ItemDetails) inventoryItems.get(position);
                selectedItemName = itemDetails.getItemName();

                // The match ignores case, so "lanyards" also shows the color row.
                if (!TextUtils.isEmpty(selectedItemName) && selectedItemName.equalsIgnoreCase("Lanyards")) {
                    // Read again from the spinner because an earlier non-Lanyards pick may have
                    // cleared selectedColor. Picking Lanyards, then another item, then Lanyards
                    // again sends the color still shown in the spinner instead of an empty string.
                    int colorPosition = colorSpinner.getSelectedItemPosition();
                    if (colorPosition != AdapterView.INVALID_POSITION) {
                        selectedColor = colors.get(colorPosition).toString();
                    }
                    colorLayout.setVisibility(View.VISIBLE);
                } else {
                    // Cleared so that a color chosen earlier for Lanyards is not sent with a
                    // different item.
                    selectedColor = "";
                    colorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void bindItemNameSpinner() {
        // Nothing is bound when the list is empty, and acknowledging the dialog then closes the
        // screen.
        if (!this.inventoryItems.isEmpty()) {
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, inventoryItems);
            this.itemNameSpinner.setAdapter(adapter);
        } else {
            showMessage("No Materials Available");
        }

    }

    private void showMessage(String msg) {
        // Both dialog helpers return early once the activity is finishing, so callbacks that
        // arrive while it closes open no dialog.
        if (this.isFinishing()) {
            return;
        }
        DialogUtils.showOkDialog(this, msg, this);
    }

    private void showAlert(String msg) {
        if (this.isFinishing()) {
            return;
        }
        // Unlike showMessage, this passes no separate listener to DialogUtils.
        DialogUtils.showAlert(this, msg);
    }

    /**
     * Builds {"GetInventortTransact": [{"ItemName":..., "Color":...}]} the same way as the load
     * request: HashMap.toString gives key=value text that the JSONObject parser reads back,
     * turning the array string into a nested array. The early return after handing off means the
     * alert below only shows a build failure or the offline message.
     */
    private void submitMaterialStatus() {
        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("ItemName", selectedItemName);
                jsonObject.put("Color", selectedColor);
                jsonArray.put(jsonObject);

                Map<String, String> requestObject = new HashMap<String, String>();
                requestObject.put("GetInventortTransact", jsonArray.toString());

                JSONObject chkRequestObject = new JSONObject(requestObject.toString());
                sendStatusRequest(chkRequestObject);
                return;

            } catch (Exception e) {
                // The exception text becomes the alert, and no request is sent.
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showAlert(message);
    }

    /**
     * The reply nests twice: the result field is a JSON array string whose first entry holds
     * STATUS and VALUE, and VALUE is another JSON array string whose first entry holds Remaining.
     * For STATUS "Success" and VALUE [{"Remaining":"12"}], the alert reads "Available Materials
     * 12".
     */
    private void sendStatusRequest(JSONObject requestObject) {
        DebugLog.logInfo("submit material status URL ", urls.inventoryTransactUrl);
        DebugLog.logInfo("submit material status request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                urls.inventoryTransactUrl, requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("submit status Response ", response.toString());
                            String result = response.getString("GetInventortTransactResult");
                            // Reused as the text to show. Every path that does not reach Remaining
                            // overwrites it with the retry message, so a non-success STATUS from
                            // the server is never shown as is.
                            String status;
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray jsonArray = new JSONArray(result);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    status = jsonObject.getString("STATUS");
                                    if (!TextUtils.isEmpty(status)) {
                                        if (status.equalsIgnoreCase("success")) {
                                            String value = jsonObject.getString("VALUE");
                                            if (!TextUtils.isEmpty(value)) {
                                                JSONArray valueJsonArray = new JSONArray(value);
                                                if (valueJsonArray.length() > 0) {
                                                    JSONObject valueObject = valueJsonArray.getJSONObject(0);
                                                    String remaining = valueObject.getString("Remaining");
                                                    // An empty Remaining is reported as 0. The early
                                                    // return skips the generic alert below.
                                                    showAlert("Available Materials " + (TextUtils.isEmpty(remaining) ? "0" : remaining));
                                                    return;

                                                } else {
                                                    status = getString(R.string.please_try_after_some_time);
                                                }
                                            } else {
                                                status = getString(R.string.please_try_after_some_time);
                                            }


                                        } else {
                                            status = getString(R.string.please_try_after_some_time);
                                        }
                                    } else {
                                        status = getString(R.string.please_try_after_some_time);
                                    }
                                } else {
                                    status = getString(R.string.please_try_after_some_time);
                                }

                            } else {
                                status = getString(R.string.please_try_after_some_time);
                            }

                            // Reached by every reply shape other than a success with a non-empty
                            // VALUE array.
                            showAlert(status);

                        } catch (Exception e) {
                            DebugLog.logInfo("submit material status Response exception", e.getMessage());
                            // Missing keys or malformed arrays throw JSONException, and its
                            // message becomes the alert text.
                            showAlert(e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("submit material status Response error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        // Transport errors here use the plain alert, unlike the OK dialog used for
                        // load errors.
                        showAlert(getString(R.string.webservice_error_found));
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.materials_status_view);
        DebugLog.logInfo("Activity", "MaterialsStatusView");

        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // Same {"IM": [{"Mode":"01"}]} request as the materials list screen.
                jsonObject.put("Mode", "01");
                jsonArray.put(jsonObject);

                Map<String, String> requestObject = new HashMap<String, String>();
                requestObject.put("IM", jsonArray.toString());

                JSONObject chkRequestObject = new JSONObject(requestObject.toString());
                loadMaterials(chkRequestObject);

            } catch (Exception e) {
                // Unlike the executive screen, a build failure here reaches the OK dialog, and
                // acknowledging it closes the screen.
                showMessage(e.getMessage());
            }
        } else {
            // When offline, no request is made and acknowledging the dialog closes the screen.
            showMessage(getString(R.string.internet_fail));
        }

    }
}
