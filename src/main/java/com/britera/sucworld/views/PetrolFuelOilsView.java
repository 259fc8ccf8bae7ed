/*
 * Lets the user pick a fuel type, enter a quantity, see the computed price and submit a bill.
 * onCreate binds views, sets up listeners and state, reads UniqueCode and posts a Mode 4 request.
 * The response fills fuelTypes with FeeItem entries, and showFuelTypes puts them in the spinner.
 * Picking a fuel or editing the quantity recomputes the price via updateTotalPrice, and submit
 * sends a Mode 2 record built from the selection, the quantity and the shown price. Both requests
 * go to petrolBunkUrl on the app's Volley queue, with a loading dialog shown until a listener
 * dismisses it.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PetrolFuelOilsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.fuel_type_spinner_field)
    Spinner mFuelTypeSpinner;
    @BindView(R.id.quantity_field)
    EditText mQuantityField;
    @BindView(R.id.quantity_price_field)
    TextView mQuantityPriceField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    /**
     * Created only once fuel types arrive; the spinner listener reads its items through it.
     */
    private SpinnerItemAdapter adapter;
    private ApiEndpoints preferences;
    /**
     * FeeItem entries from the Mode 4 response. Only onCreate requests them, so the list is filled
     * once per screen.
     */
    private List<Object> fuelTypes;
    /**
     * Last spinner choice. It is null until the spinner selects an item, and updateTotalPrice does
     * nothing while it is null.
     */
    private FeeItem selectedFuel;
    /**
     * Account code from the UniqueCode extra, sent as CreatedBy and ModifiedBy on submit.
     */
    private String uniqueCode;

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petrol_fuel_oils_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "PetrolFuelOilsView");
        // Must run before the fetch below, because setupListeners also creates preferences and
        // fuelTypes.
        setupListeners();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Mode 4 asks petrolBunkUrl for the fuel list; the body becomes
                // {"PetrolBunk":[{"Mode":4}]}.
                object.put("Mode", 4);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("PetrolBunk", array.toString());
                // The map's toString() form is parsed leniently into the request body
                fetchFuelTypes(new JSONObject(params.toString()));
            } catch (Exception e) {
                // Errors while building the request go to the OK dialog with this activity as
                // listener, not to a plain alert.
                showRetryError(e.getMessage());
            }
        } else {
            showRetryError(getString(R.string.internet_fail));
        }
    }

    private void fetchFuelTypes(JSONObject req) {
        Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get fuel types list Response ", response.toString());
                    // optString returns an empty string instead of throwing when PetrolBunkResult
                    // is missing, and that text goes to parseStatusResponse unchanged.
                    String result = response.optString("PetrolBunkResult");
                    NamedValue resp = CommonUtils.parseStatusResponse(PetrolFuelOilsView.this, result);
                    if (resp.getKey().equalsIgnoreCase("success")) {
                        String jsonValue = (String) resp.getValue();
                        Gson parser = new Gson();
                        // The success value is a JSON array of FeeItem objects decoded with Gson.
                        // Entries are appended to fuelTypes without clearing it first.
                        FeeItem[] temp = parser.fromJson(jsonValue, FeeItem[].class);
                        if (temp != null && temp.length > 0) {
                            for (int i = 0; i < temp.length; i++) {
                                fuelTypes.add(temp[i]);
                            }
                        }
                    }
                    // Runs for every status, so a non-success reply ends in the no-information
                    // message because fuelTypes stays empty.
                    showFuelTypes();
                } catch (Exception e1) {
                    DebugLog.logInfo("get fuel types list Response exception ", "" + e1.getMessage());
                    showRetryError(e1.getMessage());
                }
            }
        };

        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get fuel types Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                // The Volley error detail is only logged; the user sees a generic try-later
                // message in the OK dialog.
                showRetryError(getString(R.string.please_try_after_some_time));
            }
        };

        DebugLog.logInfo("get fuel types list URL ", preferences.petrolBunkUrl);
        DebugLog.logInfo("get fuel types list request ", req.toString());
        // The loading dialog is shown before queuing and dismissed first thing in both listeners.
        AppUtils.showLoadingDialog(this);
        // POST with the JSON body and an explicit JSON UTF-8 Content-Type header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.petrolBunkUrl, req,
                res, err) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void setupListeners() {
        preferences = ApiEndpoints.getInstance(this);
        fuelTypes = new ArrayList<>();
        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelected();
            }
        });

        mFuelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes adapter, so this relies on showFuelTypes having set it.
                // Setting the adapter makes the spinner select its first item, which fills
                // selectedFuel and the price.
                selectedFuel = (FeeItem) adapter.getItem(position);
                updateTotalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mQuantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the price, so once a fuel is selected the shown total
                // follows the typed quantity.
                updateTotalPrice();
            }
        });
    }

    private void showFuelTypes() {
        // An empty list, from an empty array or a non-success status, shows the OK dialog instead
        // of filling the spinner.
        if (!fuelTypes.isEmpty()) {
            adapter = new SpinnerItemAdapter(this, fuelTypes);
            mFuelTypeSpinner.setAdapter(adapter);
        } else {
            showRetryError(getString(R.string.no_information_available));
        }
    }

    /**
     * OK dialog with this activity as listener, used for load failures and for the submit success
     * message.
     */
    private void showRetryError(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Plain alert used for submit failures; it leaves the screen open.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitFuelQuantity(JSONObject req) {
        Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit fuel quantity Response ", response.toString());
                    String result = response.optString("PetrolBunkResult");
                    NamedValue resp = CommonUtils.parseStatusResponse(PetrolFuelOilsView.this, result);
                    // Success reuses the OK dialog, whose listener is this activity. Any other
                    // status shows a plain alert.
                    if (resp.getKey().equalsIgnoreCase("success")) {
                        showRetryError("Submitted Successfully");
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e1) {
                    DebugLog.logInfo("submit fuel quantity Response exception ", "" + e1.getMessage());
                    showError(e1.getMessage());
                }
            }
        };

        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit fuel quantity Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Unlike a non-success reply, a network failure on submit uses the OK dialog.
                showRetryError(getString(R.string.please_try_after_some_time));
            }
        };

        DebugLog.logInfo("submit fuel quantity URL ", preferences.petrolBunkUrl);
        DebugLog.logInfo("submit fuel quantity request ", req.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.petrolBunkUrl, req,
                res, err) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void updateTotalPrice() {
        if (selectedFuel == null) {
            return;
        }
        // The quantity text is trimmed and parsed as a whole number by CommonUtils.parseIntOrZero.
        // For example, quantity 4 with item cost 25 writes 100.0 into the price field.
        int count = CommonUtils.parseIntOrZero(mQuantityField.getText().toString().trim());
        double price = count * selectedFuel.getItemCost();
        mQuantityPriceField.setText(String.valueOf(price));
    }

    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String quantity = mQuantityField.getText().toString().trim();
        // Only emptiness is checked here; any other text is sent as typed.
        if (TextUtils.isEmpty(quantity)) {
            mQuantityField.setError("Quantity cannot be empty");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                // BilledDate is the device's current time, formatted by
                // CommonUtils.formatDateTimeMdyHms.
                String date = CommonUtils.formatDateTimeMdyHms(Calendar.getInstance());
                try {
                    // Mode 2 is the submit request, and ItemNo and ItemName come from
                    // selectedFuel. TotalAmount is the price text last written by
                    // updateTotalPrice; it is not recomputed here.
                    object.put("Mode", 2);
                    object.put("OrganisationName", "Example Fuel Depot");
                    object.put("ItemNo", selectedFuel.getId());
                    object.put("ItemName", selectedFuel.getItemName());
                    // Quantity goes out as the trimmed string, not the parsed number.
                    object.put("Quantity", quantity);
                    object.put("TotalAmount", mQuantityPriceField.getText().toString());
                    object.put("CreatedBy", uniqueCode);
                    object.put("ModifiedBy", uniqueCode);
                    object.put("BilledDate", date);
                    array.put(object);
                    Map<String, String> params = new HashMap<>();
                    params.put("PetrolBunk", array.toString());
                    // Uses the same map-to-JSON conversion as the fuel-list request, wrapping this
                    // object in the PetrolBunk array.
                    submitFuelQuantity(new JSONObject(params.toString()));
                } catch (Exception e) {
                    showError(e.getMessage());
                }
            } else {
                // No connection on submit shows a plain alert, so the screen stays open for
                // another try.
                showError(getString(R.string.internet_fail));
            }
        }
    }

}
