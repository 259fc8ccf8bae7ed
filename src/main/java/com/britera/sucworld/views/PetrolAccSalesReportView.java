/*
 * Lets a user record one pump's fuel sales for a chosen item and post them with a payment
 * breakdown, location and signature. onCreate binds the views, and initViews builds the pump list,
 * the six payment-type totals and the listeners. A first payment row is then added, and a POST
 * loads the item list into the items spinner. Editing either reading or the rate recalculates the
 * displayed sales and amount, and submitSelected copies these into the request together with the
 * summed row amounts, the last reported coordinates and the signature bytes. Dialogs shown through
 * showMessage close the activity when OK is pressed.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BaseLocationActivity;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog helpers get this activity as their listener, so a pressed OK arrives in onOkClicked
 * and the signature pad's output arrives in onResult.
 */
public class PetrolAccSalesReportView extends BaseLocationActivity implements LoadListener {

    @BindView(R.id.select_items_spinner_field)
    Spinner mItemsSpinnerField;
    @BindView(R.id.select_pumps_spinner_field)
    Spinner mPumpSpinnerField;
    @BindView(R.id.todays_rate_amount_field)
    EditText mTodayRateField;
    @BindView(R.id.opening_reading_field)
    EditText mOpeningReadingField;
    @BindView(R.id.closing_reading_field)
    EditText mClosingReadingField;
    @BindView(R.id.comments_field)
    EditText mCommentsField;
    @BindView(R.id.total_sales_field)
    TextView mTotalSalesField;
    @BindView(R.id.total_amount_field)
    TextView mTotalAmountField;
    @BindView(R.id.amount_type_layout_field)
    LinearLayout mAddAmountTypeLayoutField;
    @BindView(R.id.add_new_amount_type_layout_field)
    LinearLayout mAddNewAmountTypeLayoutField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.signature_image_field)
    ImageView mSignatureImageField;
    /**
     * Set in initViews; both requests read their URLs from it, so it has to exist before
     * fetchPetrolItems or submitPetrolDetails runs.
     */
    private ApiEndpoints appConfig;
    /**
     * Pump number sent as BunkNo, one more than the spinner position; it stays -1 until the pump
     * spinner reports a selection.
     */
    private int pumpNo = -1;
    /**
     * Set in initViews and used by addAmountTypeRow, so the first row can only be added after
     * initViews.
     */
    private LayoutInflater inflater;
    /**
     * amountEntries holds six NamedValue pairs: the key is the payment label, and the value is an
     * inner NamedValue whose key is the request field name and whose value is a float total. Every
     * row spinner shows this same list. petrolItems collects the FeeItem objects from the items
     * reply and backs the items spinner.
     */
    private List<Object> amountEntries, petrolItems;
    /**
     * Last FeeItem picked in the items spinner; it supplies FuelType and FuelNo at submit.
     */
    private FeeItem selectedItem;
    /**
     * Read from the launching intent's "UniqueCode" extra and sent as both CreatedBy and
     * ModifiedBy; it stays null when the intent has no extras.
     */
    private String uniqueCode;
    /**
     * Raw signature from the pad; submit checks only that it is non-null, then Base64-encodes it
     * into the request.
     */
    private byte[] signatureBytes;
    /**
     * Both at zero means no position has been reported yet, and submitSelected refuses to send in
     * that state.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Runs on pre-M devices and after a permission grant, but has no body, so neither path starts
     * anything here.
     */
    private void onLocationReady() {
        // The position itself arrives in onLocationAvailable once the location client connects.
    }

    @Override
    public void onLocationAvailable(android.location.Location location) {
        // Each report overwrites the previous one, so a submit always carries the most recent
        // position received.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Loads the FeeItem list for the items spinner. The reply is read under the result key of the
     * petty cash operation it posts to.
     */
    private void fetchPetrolItems(JSONObject jsonObject) {

        // The loading dialog opened here is dismissed at the start of the success callback and in
        // the error callback.
        AppUtils.showLoadingDialog(PetrolAccSalesReportView.this);

        DebugLog.logInfo("get items list url ", appConfig.pettyCashUrl);
        DebugLog.logInfo("get items list request ", jsonObject.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.pettyCashUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get items list Response ", response.toString());

                    // getString throws when the key is absent; the catch below then shows the
                    // exception message and the spinner is not populated.
                    String result = response.getString("PettyCashManagementResult");

                    if (!TextUtils.isEmpty(result)) {
                        // parseStatusResponse turns the result string into a status key and a data
                        // value. Only a "success" status, in any case, goes on to parse the data
                        // as a FeeItem JSON array.
                        NamedValue statusValue = CommonUtils.parseStatusResponse(PetrolAccSalesReportView.this, result);
                        String status = statusValue.getKey();

                        if (status.equalsIgnoreCase("success")) {

                            String data = (String) statusValue.getValue();

                            if (!TextUtils.isEmpty(data)) {

                                Gson gson = new Gson();

                                FeeItem[] feesItemArray = gson.fromJson(data, FeeItem[].class);

                                if (feesItemArray != null && feesItemArray.length > 0) {
                                    for (FeeItem feeItem : feesItemArray) {
                                        // Items are appended to whatever petrolItems already
                                        // holds; the list is never cleared here.
                                        petrolItems.add(feeItem);
                                    }
                                }
                            }
                        }
                    }

                    // This runs whether or not the status was success, so a failed status or empty
                    // data ends in the "no information" message, and pressing OK on it closes the
                    // activity.
                    populateItemsSpinner();

                } catch (Exception e) {
                    DebugLog.logInfo("get items list Response exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Converts the Volley error into display text; the loading dialog is dismissed on
                // this path too, so no outcome leaves it showing.
                String errorMessage = ErrorMessages.getErrorMessage(error, PetrolAccSalesReportView.this);

                DebugLog.logInfo("get items list Response error", errorMessage);

                AppUtils.dismissLoadingDialog();

                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Queued on the application-wide request queue, and the listeners above run later on the
        // main thread, as Volley delivers them.
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void initViews() {

        // The endpoint holder and the inflater are set first, because the requests and
        // addAmountTypeRow rely on them.
        appConfig = ApiEndpoints.getInstance(this);

        inflater = LayoutInflater.from(this);

        // Tapping the signature image opens the pad, and the drawn signature comes back through
        // onResult.
        mSignatureImageField.setOnClickListener(view -> openSignaturePad());

        // Two fixed entries; the selected position becomes pumpNo, so "Pump1" maps to 1 and
        // "Pump2" maps to 2.
        List<Object> pumpList = new ArrayList<Object>();
        pumpList.add("Pump1");
        pumpList.add("Pump2");

        SpinnerItemAdapter pumpsSpinner = new SpinnerItemAdapter(this, pumpList);
        mPumpSpinnerField.setAdapter(pumpsSpinner);

        // Both lists are created here, before fetchPetrolItems appends to petrolItems and before
        // any row spinner is built on amountEntries.
        amountEntries = new ArrayList<Object>();
        petrolItems = new ArrayList<Object>();

        // Each payment type (Cash, Credit, Swipe, DD, Cheque, Others) gets an outer entry for its
        // label and an inner entry whose key becomes the JSON field name, with a value that starts
        // at 0f. submitSelected sums the row amounts into these inner values.
        NamedValue cash = new NamedValue();
        cash.setKey("Cash");

        NamedValue cashEntry = new NamedValue();
        cashEntry.setKey("CashAmount");
        cashEntry.setValue(0f);
        cash.setValue(cashEntry);
        amountEntries.add(cash);

        NamedValue credit = new NamedValue();
        credit.setKey("Credit");

        cashEntry = new NamedValue();
        cashEntry.setKey("CreditAmount");
        cashEntry.setValue(0f);
        credit.setValue(cashEntry);
        amountEntries.add(credit);

        NamedValue swipe = new NamedValue();
        swipe.setKey("Swipe");

        cashEntry = new NamedValue();
        cashEntry.setKey("SwipeAmount");
        cashEntry.setValue(0f);
        swipe.setValue(cashEntry);
        amountEntries.add(swipe);

        NamedValue dd = new NamedValue();
        dd.setKey("DD");

        cashEntry = new NamedValue();
        cashEntry.setKey("DDAmount");
        cashEntry.setValue(0f);
        dd.setValue(cashEntry);
        amountEntries.add(dd);

        NamedValue cheque = new NamedValue();
        cheque.setKey("Cheque");

        cashEntry = new NamedValue();
        cashEntry.setKey("ChequeAmount");
        cashEntry.setValue(0f);
        cheque.setValue(cashEntry);
        amountEntries.add(cheque);

        NamedValue others = new NamedValue();
        others.setKey("Others");

        cashEntry = new NamedValue();
        cashEntry.setKey("OtherAmount");
        cashEntry.setValue(0f);
        others.setValue(cashEntry);
        amountEntries.add(others);

        mOpeningReadingField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The three watchers all call calculateTotals after every edit, so the shown sales
                // and amount always follow the current text of both readings and the rate.
                calculateTotals();
            }
        });

        mClosingReadingField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotals();
            }
        });

        mTodayRateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotals();
            }
        });

        mAddNewAmountTypeLayoutField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a row, then checks the ten-row cap again so the add control hides once the
                // limit is reached.
                addAmountTypeRow();
                updateAddAmountButton();
            }
        });

        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitSelected();

            }
        });

        mItemsSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only FeeItem entries update selectedItem; any other object leaves the previous
                // choice in place.
                SpinnerAdapter adapter = mItemsSpinnerField.getAdapter();
                Object selectedObject = adapter.getItem(i);
                if (selectedObject instanceof FeeItem) {
                    selectedItem = (FeeItem) selectedObject;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mPumpSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: position 0 gives pumpNo 1, and position 1 gives 2.
                pumpNo = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void populateItemsSpinner() {

        // The list is empty when the request failed, returned a non-success status or had no
        // items. The spinner then keeps no item adapter, and the message's OK closes the activity.
        if (!petrolItems.isEmpty()) {
            SpinnerItemAdapter itemsAdapter = new SpinnerItemAdapter(this, petrolItems);
            mItemsSpinnerField.setAdapter(itemsAdapter);
        } else {
            showMessage(this.getString(R.string.no_information_available));
        }
    }

    private void showMessage(final String message) {

        // Passes this activity as the listener, so OK reaches onOkClicked and finishes it; no
        // dialog is shown once the activity is already finishing.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);


    }

    private void showError(final String error) {

        if (!isFinishing()) {
            // This alert gets no listener, so unlike showMessage it leaves the form open for
            // another try.
            DialogUtils.showAlert(this, error);
        }
    }

    private void openSignaturePad() {

        if (!isFinishing()) {
            DialogUtils.showSignaturePad(this, false, this);
        }

    }

    @Override
    public void onOkClicked() {
        // Each showMessage dialog ends the activity here, including the success message after
        // submit and the no-internet message at startup.
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // A permission grant only reaches the empty onLocationReady; coordinates still arrive
        // through onLocationAvailable.
        onLocationReady();
    }

    @Override
    public void onResult(Object result) {

        if (result == null) return;

        // Results that are not byte arrays are ignored.
        if (result instanceof byte[]) {

            // Stored before decoding, so bytes that fail to decode still count as a signature at
            // submit, while the image view stays unchanged.
            signatureBytes = (byte[]) result;

            Bitmap imageBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);

            if (imageBitmap == null) return;

            mSignatureImageField.setImageBitmap(imageBitmap);
        }

    }

    private void submitPetrolDetails(JSONObject jsonObject) {

        DebugLog.logInfo("submit petrol Details URL ", appConfig.petrolBunkUrl);
        DebugLog.logInfo("submit petrol Details Details request ", jsonObject.toString());

        AppUtils.showLoadingDialog(PetrolAccSalesReportView.this);

        // The outcome is judged only by the PetrolBunkResult status key. Success shows a message
        // whose OK closes the activity, and any other status shows a retry alert and keeps the
        // form.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.petrolBunkUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit petrol Details Response ", response.toString());

                    // A missing key throws here, and the catch shows the exception text instead of
                    // a status message.
                    String result = response.getString("PetrolBunkResult");

                    NamedValue statusValue = CommonUtils.parseStatusResponse(PetrolAccSalesReportView.this, result);

                    String statusKey = statusValue.getKey();

                    if (statusKey.equalsIgnoreCase("success")) {
                        showMessage("Submitted Successfully");
                    } else {
                        showError(PetrolAccSalesReportView.this.getString(R.string.please_try_after_some_time));
                    }

                } catch (Exception e) {
                    DebugLog.logInfo("submit petrol Details Response Exception", "" + e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, PetrolAccSalesReportView.this);

                DebugLog.logInfo("submit petrol Details Response error", errorMessage);

                AppUtils.dismissLoadingDialog();

                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    private void calculateTotals() {
        String openingReading = mOpeningReadingField.getText().toString().trim();
        String closingReading = mClosingReadingField.getText().toString().trim();
        // Both fields are cleared first, so every early return below leaves them blank rather than
        // showing stale figures.
        mTotalSalesField.setText("");
        mTotalAmountField.setText("");
        // Until both readings and the rate are filled in, the fields stay empty.
        if (TextUtils.isEmpty(openingReading) || TextUtils.isEmpty(closingReading))
            return;

        float oReading = CommonUtils.parseFloatOrZero(openingReading);
        float cReading = CommonUtils.parseFloatOrZero(closingReading);

        // Example: opening 100 and closing 150.5 give sales of 50.5; with a rate of 96.72 the
        // amount is 4884.36.
        float totalSales = cReading - oReading;

        // A closing reading at or below the opening one, such as 150 then 100 giving -50, leaves
        // both fields blank.
        if (!(totalSales > 0))
            return;

        String todayritam = mTodayRateField.getText().toString().trim();
        if (TextUtils.isEmpty(todayritam))
            return;
        float rate = CommonUtils.parseFloatOrZero(todayritam);
        float totalAmount = totalSales * rate;
        // Rounds to two decimals by scaling up by 100, rounding to the nearest whole number and
        // scaling back down; 4884.3601 becomes 488436, then 4884.36.
        totalAmount = Math.round(totalAmount * 100f) / 100f;
        mTotalSalesField.setText(String.valueOf(totalSales));
        mTotalAmountField.setText(String.valueOf(totalAmount));
    }

    private void updateAddAmountButton() {
        // Hidden once the rows container holds ten or more rows.
        mAddNewAmountTypeLayoutField.setVisibility(mAddAmountTypeLayoutField.getChildCount() >= 10 ? View.GONE : View.VISIBLE);
    }

    private void addAmountTypeRow() {
        // Inflated with no parent and attached later by addView, so the row's layout parameters
        // come from the container.
        View addNewLay = inflater.inflate(R.layout.add_more_petrol_amount_list_item, null, false);
        LinearLayout deleteLayoutField = (LinearLayout) addNewLay.findViewById(R.id.delete_amount_type_layout_field);
        // The row created while the container is empty has its delete control hidden, so that
        // first row can never be removed.
        if (mAddAmountTypeLayoutField.getChildCount() == 0) {
            deleteLayoutField.setVisibility(View.GONE);
        }
        deleteLayoutField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete control's parent is the view removed, so the delete layout must stay
                // a direct child of the row's root in the row layout.
                mAddAmountTypeLayoutField.removeView((View) v.getParent());
                updateAddAmountButton();
            }
        });

        Spinner amountTypeSpinnerField = addNewLay.findViewById(R.id.amount_type_spinner_field);
        // Every row uses amountEntries as its adapter data, so each selection is one of the six
        // shared outer entries.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, amountEntries);
        amountTypeSpinnerField.setAdapter(adapter);
        addNewLay.setTop(20);
        mAddAmountTypeLayoutField.addView(addNewLay);
    }

    private void submitSelected() {

        AppUtils.hideKeyboard(this, mSubmitBtnField);

        String todayRate = mTodayRateField.getText().toString().trim();

        // Checks run in the order rate, opening, closing, location, then signature; the first
        // failure marks the field or shows an alert and stops the submit.
        if (TextUtils.isEmpty(todayRate)) {
            mTodayRateField.setError("Today's Amount cannot be empty");
            return;
        }

        String openingReading = mOpeningReadingField.getText().toString().trim();

        if (TextUtils.isEmpty(openingReading)) {
            mOpeningReadingField.setError("Opening Reading cannot be empty");
            return;
        }

        String closingReading = mClosingReadingField.getText().toString().trim();

        if (TextUtils.isEmpty(closingReading)) {
            mClosingReadingField.setError("Closing Reading cannot be empty");
            return;
        }

        // Zero for both coordinates means onLocationAvailable has not yet reported a position.
        if (latitude == 0
                && longitude == 0) {
            showError("Please enable Location");
            return;
        }

        if (signatureBytes == null) {
            showError("Signature Cannot be empty");
            return;
        }

        // Resets the shared inner totals in place; the row spinners show these same objects.
        for (Object entry : amountEntries) {
            ((NamedValue) ((NamedValue) entry).getValue()).setValue(0f);
        }
        // Example: rows of Cash 200, Cash 300 and Swipe left empty give CashAmount 500,
        // SwipeAmount 0 and 0 for the other four types.
        int addMoreLayoutCount = mAddAmountTypeLayoutField.getChildCount();
        if (addMoreLayoutCount > 0) {
            for (int i = 0; i < addMoreLayoutCount; i++) {
                View amountLay = mAddAmountTypeLayoutField.getChildAt(i);

                EditText amountField = amountLay.findViewById(R.id.amount_value_field);
                String amount = amountField.getText().toString().trim();

                Spinner amountTypeSpinner = amountLay.findViewById(R.id.amount_type_spinner_field);
                // The cast holds because each row adapter is built on amountEntries.
                NamedValue amountTypeEntry = (NamedValue) amountTypeSpinner.getSelectedItem();
                String amountTypeName = amountTypeEntry.getKey();

                for (int k = 0; k < amountEntries.size(); k++) {

                    NamedValue existingAmountEntry = (NamedValue) amountEntries.get(k);

                    // The row's label is matched case-insensitively, and the loop stops at the
                    // first match.
                    if (amountTypeName.equalsIgnoreCase(existingAmountEntry.getKey())) {

                        // An empty amount field adds nothing to its type's total.
                        if (TextUtils.isEmpty(amount))
                            amount = "0";

                        NamedValue amountEntry = (NamedValue) existingAmountEntry.getValue();
                        // Totals are reset before the rows are read, so each submit sums the rows
                        // once.
                        float prvVal = (float) amountEntry.getValue();
                        prvVal = prvVal + CommonUtils.parseFloatOrZero(amount);
                        amountEntry.setValue(prvVal);
                        existingAmountEntry.setValue(amountEntry);
                        amountEntries.set(k, existingAmountEntry);
                        break;
                    }
                }

            }
        }

        if (amountEntries.isEmpty())
            return;

        // Connectivity is checked after the totals are summed but before any JSON is built.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(PetrolAccSalesReportView.this.getString(R.string.internet_fail));
            return;
        }

        JSONArray petrolBunkArray = new JSONArray();

        JSONObject petrolBunkObject = new JSONObject();

        // The billed date is the device clock at the moment of submit, formatted by CommonUtils.
        String date = CommonUtils.formatDateTimeMdyHms(Calendar.getInstance());

        try {

            petrolBunkObject.put("Mode", 1);
            petrolBunkObject.put("OrganisationName", "Sample Fuel Depot");
            petrolBunkObject.put("FuelType", selectedItem.getItemName());
            petrolBunkObject.put("FuelNo", selectedItem.getItemCode());
            petrolBunkObject.put("BunkNo", pumpNo);
            petrolBunkObject.put("TodayRate", todayRate);
            petrolBunkObject.put("OpenningReading", openingReading);
            petrolBunkObject.put("ClossingReading", closingReading);
            // DayScale and ToatalAmount are copied from the display fields, so they are sent as
            // empty strings whenever calculateTotals left those fields blank.
            petrolBunkObject.put("DayScale", mTotalSalesField.getText().toString());
            petrolBunkObject.put("ToatalAmount", mTotalAmountField.getText().toString());
            petrolBunkObject.put("CreatedBy", uniqueCode);
            petrolBunkObject.put("ModifiedBy", uniqueCode);
            petrolBunkObject.put("BilledDate", date);
            petrolBunkObject.put("Comment", mCommentsField.getText().toString().trim());

            // Each payment total goes under its inner key, for example "CashAmount": 500.0, which
            // adds six amount fields to the object.
            for (Object entry : amountEntries) {

                NamedValue amountEntry = (NamedValue) entry;
                NamedValue typeEntry = (NamedValue) amountEntry.getValue();
                float amount = (float) typeEntry.getValue();
                petrolBunkObject.put(typeEntry.getKey(), amount);
            }

            petrolBunkObject.put("Lat", latitude);
            petrolBunkObject.put("Long", longitude);
            petrolBunkObject.put("Signature", CommonUtils.encodeBytesBase64(signatureBytes));

            petrolBunkArray.put(petrolBunkObject);

            final Map<String, String> params = new HashMap<String, String>();

            params.put("PetrolBunk", petrolBunkArray.toString());

            // params.toString() yields text such as {PetrolBunk=[{...}]}, which the org.json
            // parser accepts because it takes '=' as a key separator. The result is an object
            // whose PetrolBunk field holds the one-element array.
            JSONObject request = new JSONObject(params.toString());

            submitPetrolDetails(request);

        } catch (Exception e) {
            // Any failure while building or sending the request body is shown as an alert carrying
            // the exception message.
            showError(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.petrol_accountant_sales_reports_view);

        DebugLog.logInfo("Activity", "PetrolAccSalesReportView");

        // Binding has to follow setContentView and come before initViews, which uses the bound
        // fields.
        ButterKnife.bind(this);

        final Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            uniqueCode = bundle.getString("UniqueCode");

        }

        initViews();

        // The first payment row is added after initViews so that inflater and amountEntries exist;
        // it is the row without a delete control.
        addAmountTypeRow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            // On API 23 and above, both location permissions are requested through the base
            // activity with request code 100 and a denial message. Older versions go straight to
            // onLocationReady.
            requestPermissionsIfNeeded(permissions, R.string.access_location_state_permission_denied, 100);
        } else {
            onLocationReady();
        }

        // The items are fetched only when a network is available; otherwise the message shown
        // closes the activity on OK.
        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray areaArray = new JSONArray();

            JSONObject areaObject = new JSONObject();

            try {

                // The items request body is one object with Mode 9, wrapped in an array under
                // "PCM" and turned into JSON the same way as the submit body.
                areaObject.put("Mode", 9);

                areaArray.put(areaObject);

                final Map<String, String> params = new HashMap<String, String>();

                params.put("PCM", areaArray.toString());

                JSONObject jsonObject = new JSONObject(params.toString());

                fetchPetrolItems(jsonObject);

            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showMessage(PetrolAccSalesReportView.this.getString(R.string.internet_fail));
        }

    }

}
