/*
 * Lets the user pick a sales executive and a from/to date range, then opens
 * SalesExeDailyStatusReportView with those choices as extras. onCreate binds views, sets the range
 * to run from one month ago to today, and posts the incoming ExecutiveID to the sales-executive
 * endpoint. The response fills the executives list that the picker dialog reads. Each time a date
 * picker opens, the shared calendar field is reloaded from the stored date, and the matching
 * listener writes the picked day back into it before formatting. Load failures go through
 * showErrorDialog, whose OK button finishes the activity through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveDailyStatusReportsView extends Activity implements View.OnClickListener,
                                                              LoadListener {

    private Button submitButton;
    private TextView fromDateView, toDateView, executiveNameView;
    /**
     * selectedExecutiveId is set only by a tap in the executives dialog. fromDate and toDate hold
     * the dash-separated form that submitReport passes on, while the views show the slash form.
     */
    private String selectedExecutiveId, initialExecutiveId, fromDate, toDate;
    private List<NamedCode> executives;
    /**
     * Shared by both date listeners and both picker methods; each picker replaces it before
     * showing, so a listener always edits the calendar for the field being picked.
     */
    private Calendar calendar;
    private ApiEndpoints dataStore;

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored without
     * adjustment.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Only the dash form is kept for passing on; the slash form goes to the view alone.
            fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String dateFormatted = CommonUtils.formatDateDmySlashChecked(calendar);
            fromDateView.setText(dateFormatted);
        }
    };
    /**
     * Mirrors fromDateListener but writes toDate and toDateView.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String dateFormatted = CommonUtils.formatDateDmySlashChecked(calendar);
            toDateView.setText(dateFormatted);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_executive_reports_view);
        DebugLog.logInfo("Activity", "SmExecutiveDailyStatusReportsView");
        // Must run first: it creates the executives list and dataStore that fetchExecutives and
        // its response rely on.
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialExecutiveId = extras.getString("ExecutiveID");
        }
        calendar = Calendar.getInstance();
        String todayDate = CommonUtils.formatDateDmySlashChecked(calendar);
        toDateView.setText(todayDate);
        toDate = CommonUtils.formatDateYmdWithDashes(calendar);
        // Steps back one month after toDate is taken, so fromDate is a month before today; a month
        // index of 0 rolls to 11 of the previous year.
        calendar.add(Calendar.MONTH, -1);
        String monthepoch = CommonUtils.formatDateDmySlashChecked(calendar);
        fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
        fromDateView.setText(monthepoch);
        String errorMsg = null;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                // The executive id passed in by the caller becomes UCODE in a one-element array,
                // sent under LoginExec.
                json.put("UCODE", initialExecutiveId);
                jsonArray.put(json);
                Map<String, String> params = new HashMap<>();
                params.put("LoginExec", jsonArray.toString());
                fetchExecutives(new JSONObject(params.toString()));
                // Once the request is queued, returning skips the error dialog below; later
                // failures are reported from the request callbacks.
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }
        // Reached with no network or when building the body throws; OK on this dialog finishes the
        // activity.
        showErrorDialog(errorMsg);
    }

    private void fetchExecutives(final JSONObject jsonObject) {
        // The loading dialog is dismissed first thing in both the success and error callbacks.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", dataStore.salesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", jsonObject.toString());
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                dataStore.salesExecutiveUrl,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get executives list Response ", response.toString());
                    // The result field is a string that parseStatusResponse splits into a status
                    // key and a payload value.
                    String jsonStatusStr = response
                            .getString("GetSalesExecutiveResult");
                    NamedValue statusCodeResponse = CommonUtils.parseStatusResponse(
                            SmExecutiveDailyStatusReportsView.this, jsonStatusStr);
                    // Any key other than success, ignoring case, leaves the list as it is and
                    // shows no message.
                    if (statusCodeResponse.getKey().equalsIgnoreCase(
                            "success")) {
                        String jsonResStr = (String) statusCodeResponse.getValue();
                        if (!TextUtils.isEmpty(jsonResStr)) {
                            // The payload is a JSON array string decoded into NamedCode entries.
                            NamedCode[] executiveDetailsStr = new Gson()
                                    .fromJson(jsonResStr, NamedCode[].class);
                            if (executiveDetailsStr != null && executiveDetailsStr.length > 0) {
                                for (NamedCode jsonobj : executiveDetailsStr) {
                                    executives.add(jsonobj);
                                }
                                // Sorted by name ignoring case after appending, so the picker
                                // lists names alphabetically and dialog positions follow this
                                // order.
                                Collections.sort(executives,
                                        new NameIgnoreCaseComparator());
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("get executives list Response exception", e.getMessage());
                    // A parse failure ends like a network failure: the dialog's OK closes the
                    // screen.
                    showErrorDialog(e.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(error,
                                SmExecutiveDailyStatusReportsView.this);
                        DebugLog.logInfo("get executives list Response error", errormsg);
                        AppUtils.dismissLoadingDialog();
                        showErrorDialog(errormsg);
                    }
                }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Headers for this request come from AppUtils.getJsonHeaders.
                return AppUtils.getJsonHeaders();

            }
        };
        // Queued on the application-wide queue; the callbacks run later, after onCreate has
        // returned.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void bindViews() {
        executiveNameView = findViewById(R.id.select_executive_name_field);
        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        submitButton = findViewById(R.id.submit_btn_field);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        executiveNameView.setOnClickListener(this);
        executives = new ArrayList<>();
        dataStore = ApiEndpoints.getInstance(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_date_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                submitReport();
                break;
            case R.id.from_date_field:
                showFromDatePicker();
                break;
            case R.id.select_executive_name_field:
                onExecutiveFieldClick();
                break;
        }
    }

    private void onExecutiveFieldClick() {
        // The list stays empty until a success response with entries arrives, so a tap before then
        // or after a failed load only shows a message.
        if(!executives.isEmpty()) {
            showExecutivesDialog();
        } else {
            showMessageDialog("No Executives Available");
        }
    }

    /**
     * Skipped while finishing, so no dialog is attached to a closing window. This activity is
     * passed as the dialog's LoadListener, and its onOkClicked finishes the screen.
     */
    private void showErrorDialog(String msg) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(SmExecutiveDailyStatusReportsView.this, msg,
                    SmExecutiveDailyStatusReportsView.this);
        }
    }

    private void showMessageDialog(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Required by LoadListener; nothing here acts on a result.
     */
    @Override
    public void onResult(Object output) {
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    private void submitReport() {
        // Checks run in order: executive, from date, to date. The first empty one shows its alert
        // and stops the submit.
        if(TextUtils.isEmpty(selectedExecutiveId)) {
            DialogUtils.showAlert(this, "Please Select Executive");
            return;
        }
        if(TextUtils.isEmpty(fromDate)) {
            DialogUtils.showAlert(this, "Please Select From Date");
            return;
        }
        if(TextUtils.isEmpty(toDate)) {
            DialogUtils.showAlert(this, "Please Select To Date");
            return;
        }
        // Extra keys are ExecutiveID, SelectedFromDate and SelectedToDate; the dates go in dash
        // form.
        Intent intent = new Intent(this, SalesExeDailyStatusReportView.class);
        intent.putExtra("ExecutiveID", selectedExecutiveId);
        intent.putExtra("SelectedFromDate", fromDate);
        intent.putExtra("SelectedToDate", toDate);
        startActivity(intent);
    }

    private void showFromDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        // Opens on the stored from date, or on today if none is held; the fragment gets the year,
        // zero-based month and day through its arguments.
        if(!TextUtils.isEmpty(fromDate)) {
            calendar = CommonUtils.parseYmdToCalendar(fromDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The from picker passes 1 here and the to picker passes 2; otherwise the two methods
        // differ only in the date and listener they use.
        bundle.putInt("calender_min_max_type", 1);
        newFragment.setArguments(bundle);
        newFragment.setOnDateSetListener(fromDateListener);
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void showToDatePicker() {
        AppUtils.hideKeyboard(this, submitButton);
        DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
        if(!TextUtils.isEmpty(toDate)) {
            calendar = CommonUtils.parseYmdToCalendar(toDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        newFragment.setArguments(bundle);
        newFragment.setOnDateSetListener(toDateListener);
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void showExecutivesDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(this, R.layout.custom_list_view, null);
        dialog.setContentView(dialogView);
        ListView listView = dialogView.findViewById(R.id.custom_list_view);
        // The adapter reads the same executives list, so a row position indexes straight into it.
        TextListAdapter2 mAdapter = new TextListAdapter2(this, executives);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NamedCode executive = executives.get(position);
                // The unique code is what submitReport sends; the name is only displayed.
                selectedExecutiveId = executive.getUniqueCode();
                executiveNameView.setText(executive.getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
