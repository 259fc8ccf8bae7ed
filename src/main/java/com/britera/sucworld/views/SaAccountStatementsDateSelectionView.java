/*
 * Lets the user choose a date range, and optionally an expenditure item, then opens the account
 * statement screen with those choices. onCreate binds the views and reads the organization code
 * and the item-wise flag. initDates then sets a default range from one month back to today. In
 * item-wise mode onCreate also posts a request for the organization's expenditure items and fills
 * the spinner from the reply. The two date pickers update the shared fromCalendar and toCalendar
 * and the request strings fromDateParam and toDateParam. submitSelected passes the strings on with
 * selectedExpenditure.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IntKeyObjectComparator;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAccountStatementsDateSelectionView extends AppCompatActivity implements LoadListener {
    private ApiEndpoints config;
    @BindView(R.id.expenditure_item_spinner_field)
    Spinner mExpenditureForSpinnerField;
    @BindView(R.id.from_date_field)
    TextView mFromDateField;
    @BindView(R.id.to_date_field)
    TextView mToDateField;

    /**
     * Shared between the spinner adapter and the selection listener, so a position indexes both;
     * it stays empty when item-wise mode is off.
     */
    private List<Object> expenditureItems;
    /**
     * -1 means no item is chosen; it stays so unless a Category is selected, and the statement
     * screen then leaves out the item filter.
     */
    private int selectedExpenditure = -1;
    /**
     * Always holds the day after the date shown in the to field, so the from check below can use a
     * strict before.
     */
    private Calendar toCalendar;
    private Calendar fromCalendar;
    private String organizationCode;
    private boolean itemWiseSelected = false;

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The new calendar keeps the current clock time, with only the picked day, month and
            // year applied.
            Calendar mCal = Calendar.getInstance();
            mCal.set(Calendar.MONTH, monthOfYear);
            mCal.set(Calendar.YEAR, year);
            mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Because toCalendar is a day ahead, a from date equal to the shown to date passes: a
            // from date of 10 May with a shown 10 May is checked against 11 May. fromDateParam and
            // the field are updated together; a rejected date leaves both unchanged.
            if (mCal.before(toCalendar)) {
                fromCalendar = mCal;
                fromDateParam = CommonUtils.formatDateMdySlash(fromCalendar);
                mFromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            } else {
                showAlert(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }

        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar mCal = Calendar.getInstance();
            mCal.set(Calendar.MONTH, monthOfYear);
            mCal.set(Calendar.YEAR, year);
            mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // mCal carries a clock time taken after fromCalendar's, so the same calendar day as
            // the from date is accepted; only an earlier day shows the alert.
            if (!mCal.before(fromCalendar)) {
                toCalendar = mCal;
                mToDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
                // The request uses the day after the shown to date.
                toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.get(Calendar.DAY_OF_MONTH) + 1);
                // Calendar rolls an overflowing day forward when read, so a shown 31 Jan gives a
                // parameter built from 1 Feb.
                toDateParam = CommonUtils.formatDateMdySlash(toCalendar);

            } else {
                showAlert(getString(R.string.to_date_should_greater_than_or_equal_to_from_date));
            }

        }
    };
    private String fromDateParam;
    private String toDateParam;


    /**
     * Opens the picker on the current from date; the dialog is not shown while the activity is
     * finishing.
     */
    @OnClick(R.id.from_date_layout_field)
    public void fromDateSelected() {
        DatePickerDialogFragment mChangeDate = new DatePickerDialogFragment();
        Bundle b = new Bundle();
        b.putInt("year", fromCalendar.get(Calendar.YEAR));
        b.putInt("month", fromCalendar.get(Calendar.MONTH));
        b.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        b.putInt("calender_min_max_type", 1);

        mChangeDate.setArguments(b);
        mChangeDate.setOnDateSetListener(fromDateListener);
        if (!isFinishing()) {
            mChangeDate.show(getFragmentManager(), "Date Picker");
        }

    }

    /**
     * Posts the item request to pettyCashUrl and adds each returned Category with a non-empty name
     * to expenditureItems. populateExpenditureSpinner runs afterwards whatever the status, so a
     * non-success reply or a reply with no usable items ends in the please-create-items dialog.
     */
    private void requestExpenditureItems(JSONObject requestObject) {
        DebugLog.logInfo("get expenditure items list URL ", config.pettyCashUrl);
        DebugLog.logInfo("get expenditure items list request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.pettyCashUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get expenditure items list  Response ", response.toString());

                // getString throws if the result key is missing, which lands in the catch and
                // shows the exception message.
                String itemsResult = response.getString("PettyCashManagementResult");
                NamedValue itemsResponseObject = CommonUtils.parseStatusResponse(this, itemsResult);
                String statusText = itemsResponseObject.getKey();
                if (statusText.equalsIgnoreCase("success")) {
                    String result = (String) itemsResponseObject.getValue();
                    Gson classesParser = new Gson();
                    // Gson parses the value as a JSON array of Category; a null result string
                    // yields null, which the check below handles.
                    Category[] categories = classesParser.fromJson(result, Category[].class);
                    if (categories != null && categories.length > 0) {
                        for (Category item : categories) {
                            if (!TextUtils.isEmpty(item.getCategory())) {
                                expenditureItems.add(item);
                            }
                        }
                    }
                }


                populateExpenditureSpinner();

            } catch (Exception myError) {
                DebugLog.logInfo("get expenditure items list Response exception", myError.getMessage());
                showErrorMessage(myError.getMessage());
            }
        }, error -> {

            DebugLog.logInfo("get expenditure items list Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            // ErrorMessages turns the Volley error into the text for the dialog.
            showErrorMessage(ErrorMessages.getErrorMessage(error, SaAccountStatementsDateSelectionView.this));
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

    /**
     * Must run after binding and before any request: it creates the list and config used by the
     * fetch and sets the text fields.
     */
    private void initDates() {
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        config = ApiEndpoints.getInstance(this);
        expenditureItems = new ArrayList<>();
        mToDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
        // The request uses the day after the shown to date.
        toCalendar.set(Calendar.DAY_OF_MONTH, toCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        toDateParam = CommonUtils.formatDateMdySlash(toCalendar);
        // Stepping back a month: 15 Mar gives 15 Feb, and January rolls back to December of the
        // previous year. 31 Mar overflows February and lands in early March.
        fromCalendar.set(Calendar.MONTH, fromCalendar.get(Calendar.MONTH) - 1);
        fromDateParam = CommonUtils.formatDateMdySlash(fromCalendar);
        mFromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));


        mExpenditureForSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A non-Category entry is ignored, leaving the previous choice in place.
                Object selectedItem = expenditureItems.get(position);
                if (selectedItem instanceof Category) {
                    Category category = (Category) selectedItem;
                    selectedExpenditure = category.getId();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sorting happens before the adapter is made, so list positions and spinner positions agree.
     */
    private void populateExpenditureSpinner() {
        if (!expenditureItems.isEmpty()) {
            Collections.sort(expenditureItems, new IntKeyObjectComparator());
            TextArrayAdapter expenditureArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, expenditureItems);
            mExpenditureForSpinnerField.setAdapter(expenditureArrayAdapter);

        } else {
            // Reached when the reply had no named items or a non-success status.
            showErrorMessage(getString(R.string.please_create_expenditure_items));
        }
    }

    /**
     * This activity is passed as the dialog's listener, and its onOkClicked finishes the screen.
     */
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Plain alerts leave the activity open, unlike showErrorMessage.
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }


    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Required by LoadListener; nothing here uses a result.
     */
    @Override
    public void onResult(Object value) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_account_statement_date_selection_view);
        DebugLog.logInfo("Activity", "SaAccountStatementsDateSelectionView");
        // Views are bound before initDates writes to them; extras are read before the item-wise
        // check that depends on them.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            itemWiseSelected = extras.getBoolean("ItemWiseSelected");
        }
        initDates();
        // Item-wise mode shows the item row and fetches items; otherwise the row keeps its layout
        // visibility and selectedExpenditure stays -1.
        if (itemWiseSelected) {

            findViewById(R.id.expenditure_items_layout_field).setVisibility(View.VISIBLE);
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject mainObject = new JSONObject();
                JSONArray requestArray = new JSONArray();
                try {
                    // The parameter object goes under the PCM key as a one-element array, the same
                    // shape the statement screen uses.
                    mainObject.put("Mode", 13);
                    mainObject.put("UserType", 1);
                    mainObject.put("UCODE", organizationCode);
                    requestArray.put(mainObject);
                    Map<String, String> itemsMap = new HashMap<>();
                    itemsMap.put("PCM", requestArray.toString());
                    // The map's key=value text form is parsed leniently by JSONObject.
                    JSONObject requestObject = new JSONObject(itemsMap.toString());
                    requestExpenditureItems(requestObject);
                } catch (Exception myError) {
                    showErrorMessage(myError.getMessage());
                }

            } else {
                // Without a network in item-wise mode the screen closes after the dialog, since no
                // items can be loaded.
                showErrorMessage(getString(R.string.internet_fail));
            }
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Only the request strings leave this screen, and toDateParam is already a day past the
        // shown to date.
        Intent openTransactionList = new Intent(this, SaAccountStatementsView.class);
        openTransactionList.putExtra("FromDate", fromDateParam);
        openTransactionList.putExtra("ToDate", toDateParam);
        openTransactionList.putExtra("SelectedExpenditure", selectedExpenditure);
        openTransactionList.putExtra("OrganizationCode", organizationCode);
        startActivity(openTransactionList, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.to_date_layout_field)
    public void toDateSelected() {
        DatePickerDialogFragment mChangeDate = new DatePickerDialogFragment();
        Bundle b = new Bundle();
        // toCalendar is one day past the shown to date, so open the picker on the shown date.
        Calendar shownToCalendar = (Calendar) toCalendar.clone();
        shownToCalendar.add(Calendar.DAY_OF_MONTH, -1);
        b.putInt("year", shownToCalendar.get(Calendar.YEAR));
        b.putInt("month", shownToCalendar.get(Calendar.MONTH));
        b.putInt("day", shownToCalendar.get(Calendar.DAY_OF_MONTH));
        b.putInt("calender_min_max_type", 1);

        mChangeDate.setArguments(b);
        mChangeDate.setOnDateSetListener(toDateListener);
        if (!isFinishing()) {
            mChangeDate.show(getFragmentManager(), "Date Picker");
        }
    }
}
