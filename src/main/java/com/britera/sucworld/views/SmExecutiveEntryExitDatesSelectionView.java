/*
 * Screen where the user picks one executive and a start date, sends them to the server and opens
 * the returned entry/exit records in SmExecutiveEntryExitReportsView. onCreate binds views and
 * runs initViews to create the lists and listeners. It then posts the logged-in executive's id to
 * fetch the executive list, which populateExecutives loads into the spinner behind a placeholder
 * row. The spinner and date listeners fill executiveCode, fromDate and toDate, which
 * submitSelection checks before submitEntryExit posts them. Load failures end the screen through
 * the OK dialog, while submit failures only show an alert.
 */
package com.britera.sucworld.views;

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

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveEntryExitDatesSelectionView extends AppCompatActivity implements View.OnClickListener,
        LoadListener {
    @BindView(R.id.executives_spinner_field)
    Spinner mExecutivesSpinnerField;
    @BindView(R.id.from_date_field)
    TextView mFromDateField;
    /**
     * fromCalendar starts at today and holds the last picked date; toCalendar is rebuilt from it,
     * one day later, on each pick.
     */
    private Calendar fromCalendar, toCalendar;
    /**
     * executiveCode comes from the spinner and is empty while the placeholder row is selected.
     * executiveId is the extra read in onCreate and sent as UCODE. fromDate and toDate stay null
     * until a date is picked.
     */
    private String executiveCode, executiveId, fromDate, toDate;
    /**
     * Typed as Object because it holds NamedCode entries plus the placeholder String that
     * populateExecutives puts at index 0.
     */
    private List<Object> executives;
    /**
     * Filled from the submit response and handed to the report screen as a Serializable extra.
     */
    private List<OrganizationRecord> executiveLogouts;
    private ApiEndpoints appConfig;

    /**
     * Posts params to salesExecutiveUrl behind a loading dialog; Volley runs either callback on
     * the main thread, where the dialog is dismissed first.
     */
    private void requestExecutives(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", appConfig.salesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfig.salesExecutiveUrl, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get executives list Response ", response.toString());
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("GetSalesExecutiveResult"));
                // Items are added only when the parsed status key is success. Any other status
                // leaves the list unchanged, which on the load from onCreate means empty, so
                // populateExecutives then reports that no executives are available.
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String value = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        NamedCode[] arrayList = new Gson().fromJson(value, NamedCode[].class);
                        if (arrayList != null && arrayList.length > 0) {
                            // Appends rather than replaces, so the list is expected to be empty
                            // before this call; onCreate issues the only request.
                            Collections.addAll(executives, arrayList);
                        }
                    }
                }
                // Runs on every parsed response, success or not, so the user gets either a filled
                // spinner or a message.
                populateExecutives();
            } catch (Exception e) {
                DebugLog.logInfo("get executives list Response exception", e.getMessage());
                // showError's OK button finishes the activity, so a malformed response closes this
                // screen.
                showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executives list Response error", errorMessage);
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

    /**
     * The picker passes a zero-based month, the same convention Calendar.MONTH uses, so the value
     * is stored without adjustment.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // fromDate is the text sent to the server, while the field shows a separately
            // formatted text of the same day.
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            mFromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            // The to date is the day after the selected from date
            toCalendar = (Calendar) fromCalendar.clone();
            // Calendar is lenient by default, so a day past the month's end rolls over: picking 31
            // January sets day 32, which reads back as 1 February.
            toCalendar.set(Calendar.DAY_OF_MONTH, fromCalendar.get(Calendar.DAY_OF_MONTH) + 1);
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
        }
    };

    /**
     * Used for load failures, where the OK dialog reports back through onOkClicked and closes the
     * screen. The isFinishing check skips the dialog once the activity is closing, since a
     * response can arrive after the user has left.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Opens the picker on the date held in fromCalendar, which is today until the first pick and
     * the last picked day after that.
     */
    private void fromDateSelected() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 1);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(dateSetListener);
        datePickerDialogFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Used for submit-time problems: a plain alert that leaves the screen open for another try.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Checks in a fixed order (executive, then date, then network) and shows only the first
     * problem found. Branches that show their own message return early; the two validation
     * failures fall through to the shared showMessage at the end.
     */
    private void submitSelection() {
        String errorMessage;
        if (TextUtils.isEmpty(executiveCode)) {
            errorMessage = "Please Select Executive";
        } else if (!TextUtils.isEmpty(fromDate)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONArray array = new JSONArray();
                JSONObject executiveJson = new JSONObject();
                try {
                    executiveJson.put("EXECUTIVECode", executiveCode);
                    executiveJson.put("FromDate", fromDate);
                    executiveJson.put("ToDate", toDate);
                    array.put(executiveJson);
                    Map<String, String> params = new HashMap<>();
                    params.put("ExecutiveLogouts", array.toString());
                    // The request body is built from the map's text form, with ExecutiveLogouts as
                    // its only key.
                    JSONObject json = new JSONObject(params.toString());
                    submitEntryExit(json);
                    return;
                } catch (Exception e) {
                    showMessage(e.getMessage());
                    return;
                }
            } else {
                showMessage(getString(R.string.internet_fail));
                return;
            }
        } else {
            errorMessage = "Please Select From Date";
        }
        showMessage(errorMessage);
    }

    private void submitEntryExit(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("submit executive entry or exit request url ", appConfig.executiveLogoutsUrl);
        DebugLog.logInfo("submit executive entry or exit request ", params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfig.executiveLogoutsUrl, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        // Cleared first so a second submit shows only the new results instead of
                        // appending to the previous ones.
                        executiveLogouts.clear();
                        DebugLog.logInfo("submit executive entry or exit Response ", response.toString());
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, response.getString("ExecutiveLogoutsResult"));
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String value = (String) namedValue.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                OrganizationRecord[] records = new Gson().fromJson(value, OrganizationRecord[].class);
                                if (records != null && records.length > 0) {
                                    for (OrganizationRecord item : records) {
                                        // Each record's createdDate string is turned into a
                                        // Calendar through DateUtils and kept on the record before
                                        // it is listed.
                                        item.setCreatedDateCalendar(DateUtils.INSTANCE.millisStringToCalendar(item.getCreatedDate()));
                                        executiveLogouts.add(item);
                                    }
                                }
                            }
                        }
                        // Called for non-success statuses too; with nothing added, openReports
                        // shows the no-information message instead of opening the report.
                        openReports();
                    } catch (Exception e) {
                        DebugLog.logInfo("submit executive entry or exit Response exception", e.getMessage());
                        showMessage(e.getMessage());
                    }
                }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("submit executive entry or exit Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openReports() {
        if (!executiveLogouts.isEmpty()) {
            // Sorted just before the handover, so the report screen receives the list already
            // ordered by MultiTypeComparator.
            Collections.sort(executiveLogouts, new MultiTypeComparator());
            Intent intent = new Intent(this, SmExecutiveEntryExitReportsView.class);
            intent.putExtra("ExecutiveLogoutList", (Serializable) executiveLogouts);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_information_available));
        }

    }

    @Override
    public void onResult(Object data) {

    }

    /**
     * Must run after ButterKnife.bind, because it uses mExecutivesSpinnerField, and before any
     * request, because it creates the lists and appConfig that the callbacks use.
     */
    private void initViews() {
        appConfig = ApiEndpoints.getInstance(this);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        executives = new ArrayList<Object>();
        executiveLogouts = new ArrayList<OrganizationRecord>();
        findViewById(R.id.submit_btn_field).setOnClickListener(this);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        mExecutivesSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Index 0 is the placeholder String, so choosing it clears executiveCode, and
                // submitSelection then asks for an executive.
                Object executive = mExecutivesSpinnerField.getSelectedItem();
                if (executive instanceof NamedCode) {
                    executiveCode = ((NamedCode) executive).getUniqueCode();
                } else {
                    executiveCode = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * With entries, sorts them and only then inserts the placeholder, so the placeholder stays
     * first whatever the sort does; with none, shows an alert and leaves the spinner without an
     * adapter.
     */
    private void populateExecutives() {
        if (!executives.isEmpty()) {
            Collections.sort(executives, new MultiTypeComparator());
            executives.add(0, getString(R.string.select));
            TextArrayAdapter arrayAdapter = new TextArrayAdapter(SmExecutiveEntryExitDatesSelectionView.this, R.layout.custom_spinner_view, executives);
            arrayAdapter.setDisplayMode(1);
            mExecutivesSpinnerField.setAdapter(arrayAdapter);
        } else {
            showMessage("No Executives Available");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                fromDateSelected();
                break;
            case R.id.select_executive_name_field:
                populateExecutives();
                break;
            case R.id.submit_btn_field:
                submitSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_executive_entry_exit_dates_selection_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SmExecutiveEntryExitDatesSelectionView");
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveId = bundle.getString("ExecutiveID");
        }
        String message;
        // Without a network, the failure goes through showError, so OK closes the screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray array = new JSONArray();
            JSONObject executiveJson = new JSONObject();
            try {
                executiveJson.put("UCODE", executiveId);
                array.put(executiveJson);
                Map<String, String> params = new HashMap<>();
                params.put("LoginExec", array.toString());
                JSONObject json = new JSONObject(params.toString());
                requestExecutives(json);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            message = getString(R.string.internet_fail);
            showError(message);
        }
    }

}
