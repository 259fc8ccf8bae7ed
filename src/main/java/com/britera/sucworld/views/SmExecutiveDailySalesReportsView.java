/*
 * Lets a user pick one executive from a server-supplied list plus a from and to date, then opens
 * that executive's daily sales report. onCreate binds views, reads the logged-in executive's ID,
 * sets default dates and calls loadExecutives. loadExecutives posts that ID to
 * getSalesExecutiveUrl through the shared request queue, and the response fills the executives
 * list. A click on the name field shows that list in a dialog. The date fields work through one
 * shared calendar and two listeners. Submit checks that an executive and both dates are set before
 * starting SalesExeDailySalesReportView with the selected executive's ID.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmExecutiveDailySalesReportsView extends Activity implements View.OnClickListener {

    /**
     * ID from the launching intent, used only as the UCODE in the executive-list request.
     */
    private String loginExecutiveId;
    /**
     * Unique code of the executive chosen in the dialog; this, not loginExecutiveId, is sent to
     * the report screen.
     */
    private String selectedExecutiveId;
    private TextView executiveNameText;
    private TextView fromDateText;
    private TextView toDateText;
    private Button submitButton;

    /**
     * Shared by both pickers: each open...Picker call replaces it with the date being edited, and
     * the listener then writes the picked fields into it.
     */
    private Calendar calendar;
    private String fromDate;
    private String toDate;
    private ListView executiveListView;

    /**
     * Filled only by a successful executive-list response and kept sorted by name; the dialog and
     * its click handler both index into it.
     */
    private List<NamedCode> executives;

    private ApiEndpoints apiClient;

    /**
     * Zero-based monthOfYear matches Calendar.MONTH, so it is stored unchanged; the result goes to
     * fromDate in dash form and to the label in slash form.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String date = CommonUtils.formatDateDmySlashChecked(calendar);
            fromDateText.setText(date);
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate = CommonUtils.formatDateYmdWithDashes(calendar);
            String date = CommonUtils.formatDateDmySlashChecked(calendar);
            toDateText.setText(date);
        }
    };

    private void showExecutiveDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_list_view, null, false);
        dialog.setContentView(view);
        executiveListView = (ListView) view.findViewById(R.id.custom_list_view);
        // The adapter gets the same list that onItemClick indexes, so a tapped row's position
        // selects the matching NamedCode.
        TextListAdapter2 adapter = new TextListAdapter2(this, executives);
        executiveListView.setAdapter(adapter);
        executiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Records the chosen code for submission, shows its name in the field, then closes
                // the dialog.
                NamedCode executiveCode = executives.get(position);
                selectedExecutiveId = executiveCode.getUniqueCode();
                executiveNameText.setText(executiveCode.getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openFromDatePicker() {
        AppUtils.hideKeyboard(SmExecutiveDailySalesReportsView.this, submitButton);
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        // The picker reopens on the last chosen from date, or on today when none is stored.
        if (!TextUtils.isEmpty(fromDate)) {
            calendar = CommonUtils.parseYmdToCalendar(fromDate);
        } else {
            calendar = Calendar.getInstance();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        // The from picker passes 1 here and the to picker passes 2; the fragment reads this key
        // with year, month and day.
        bundle.putInt("calender_min_max_type", 1);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(this.fromDateListener);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerDialogFragment.show(ft, "Date Picker");
    }

    private void loadExecutives() {
        // Requests the list only while it is still empty, and this method is called only from
        // onCreate, so a later failure leaves the list empty.
        if (executives.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject postObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject singleObject = new JSONObject();
                try {
                    singleObject.put("UCODE", loginExecutiveId);
                    jsonArray.put(singleObject);
                    Map<String, String> mapObj = new HashMap<String, String>();
                    mapObj.put("LoginExec", jsonArray.toString());
                    // The map's text form is parsed back into a JSONObject, so the posted body
                    // carries a LoginExec entry whose array holds a single object with the UCODE.
                    postObject = new JSONObject(mapObj.toString());
                    requestExecutives(postObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(this, getString(R.string.internet_fail));
            }
        }


    }

    private void requestExecutives(JSONObject object) {
        // The loading dialog opened here is dismissed first thing in both the success and the
        // error listener.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", apiClient.getSalesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", object.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiClient.getSalesExecutiveUrl, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get executives list Response ", jsonResponse.toString());
                            // GetSalesExecutiveResult holds a JSON array as text; a missing key
                            // throws and ends in the generic alert of the catch block below.
                            String jsonString = jsonResponse.getString("GetSalesExecutiveResult");
                            if (TextUtils.isEmpty(jsonString)) {
                                DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.webservice_error_found));
                                return;
                            }
                            JSONArray jsonArray = new JSONArray(jsonString);
                            // An empty array returns without any alert, which leaves the executive
                            // list empty.
                            if (jsonArray.length() <= 0) {
                                return;
                            }
                            // Only the first element is read: STATUS decides success, and VALUE
                            // holds either the executive array or a message.
                            JSONObject rootObject = jsonArray.getJSONObject(0);
                            String status = rootObject.getString("STATUS");
                            if (TextUtils.isEmpty(status)) {
                                DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.webservice_error_found));
                                return;
                            }
                            String valArray = rootObject.getString("VALUE");
                            if (TextUtils.isEmpty(valArray)) {
                                DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.webservice_error_found));
                                return;
                            }
                            // Status is compared ignoring case, so any other status text falls
                            // through to the else branch and shows VALUE as the message.
                            if (status.equalsIgnoreCase("success")) {
                                Gson gsonObj = new Gson();
                                // VALUE is parsed by Gson into NamedCode objects, which are
                                // appended to the list.
                                NamedCode[] executiveCodesArr = gsonObj.fromJson(valArray, NamedCode[].class);
                                if (executiveCodesArr != null) {
                                    if (executiveCodesArr.length > 0) {
                                        for (int i = 0; i < executiveCodesArr.length; i++) {
                                            NamedCode code = executiveCodesArr[i];
                                            executives.add(code);
                                        }
                                        // The list is sorted by name after appending, so the
                                        // dialog shows executives in that order and positions stay
                                        // aligned.
                                        Collections.sort(executives, new NameIgnoreCaseComparator());
                                    } else {
                                        DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.please_try_after_some_time));
                                    }

                                } else {
                                    DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.please_try_after_some_time));
                                }
                            } else {
                                // On failure the server sends its message in VALUE
                                DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, valArray);
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("get executives list Response exception", e.getMessage());
                            e.printStackTrace();
                            DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get executives list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                NetworkResponse networkResponse = error.networkResponse;
                // When a response body came back, only its HTTP status code is shown; otherwise a
                // generic retry message is used.
                if (networkResponse != null && networkResponse.data != null) {
                    String errorMessage = "errorMessage:" + networkResponse.statusCode;
                    DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, getString(R.string.please_try_after_some_time));
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The only header set is the JSON content type.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued on the application-wide request queue; the listeners run later, after onCreate
        // has returned.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void bindViews() {
        executiveNameText = (TextView) findViewById(R.id.select_executive_name_field);
        fromDateText = (TextView) findViewById(R.id.from_date_field);
        toDateText = (TextView) findViewById(R.id.to_date_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        executiveNameText.setOnClickListener(this);
        // The list is created here, so bindViews must run before loadExecutives, which calls
        // size() on it.
        executives = new ArrayList<NamedCode>();
        apiClient = ApiEndpoints.getInstance(this);
        executives = new ArrayList<NamedCode>();
    }

    private void onExecutiveFieldClick() {
        // The list stays empty until the request succeeds, so a click during loading or after a
        // failure shows the alert instead of the dialog.
        if (executives != null && executives.size() > 0) {
            showExecutiveDialog();
        } else {
            DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, "No Executives Available");
        }
    }

    private void openSalesReport() {
        // The checks run in order (executive, then from date, then to date) and stop at the first
        // missing value with its own alert.
        if (TextUtils.isEmpty(selectedExecutiveId)) {
            DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, "Please Select Executive");
            return;
        }
        if (TextUtils.isEmpty(fromDate)) {
            DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, "Please Select From Date");
            return;
        }
        if (TextUtils.isEmpty(toDate)) {
            DialogUtils.showAlert(SmExecutiveDailySalesReportsView.this, "Please Select To Date");
            return;
        }
        // The chosen executive's unique code is sent, not the logged-in ID, along with both
        // dash-form dates.
        Intent dailyDealSummaryIntent = new Intent(this, SalesExeDailySalesReportView.class);
        dailyDealSummaryIntent.putExtra("ExecutiveID", selectedExecutiveId);
        dailyDealSummaryIntent.putExtra("SelectedFromDate", fromDate);
        dailyDealSummaryIntent.putExtra("SelectedToDate", toDate);
        startActivity(dailyDealSummaryIntent);
    }

    private void openToDatePicker() {
        AppUtils.hideKeyboard(SmExecutiveDailySalesReportsView.this, submitButton);
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        // The to picker opens on the stored to date, or on today when none is stored.
        if (!TextUtils.isEmpty(toDate)) {
            calendar = CommonUtils.parseYmdToCalendar(toDate);
        } else {
            calendar = Calendar.getInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        datePickerDialogFragment.setArguments(bundle);
        datePickerDialogFragment.setOnDateSetListener(this.toDateListener);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerDialogFragment.show(ft, "Date Picker");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_executive_name_field:
                onExecutiveFieldClick();
                break;
            case R.id.from_date_field:
                openFromDatePicker();
                break;
            case R.id.to_date_field:
                openToDatePicker();
                break;
            case R.id.submit_btn_field:
                openSalesReport();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_executive_reports_view);
        DebugLog.logInfo("Activity", "SmExecutiveDailySalesReportsView");
        // bindViews must come first: it binds the text fields written below and creates the list
        // and apiClient that loadExecutives uses.
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginExecutiveId = bundle.getString("ExecutiveID");
        }
        // toDate is taken before calendar.add, which changes this same instance. Example: on 31
        // March the from date becomes 28 February (29 in a leap year), because the day is clamped
        // to the shorter month.
        calendar = Calendar.getInstance();
        toDate = CommonUtils.formatDateYmdWithDashes(calendar);
        toDateText.setText(CommonUtils.formatDateDmySlashChecked(calendar));
        calendar.add(Calendar.MONTH, -1);
        fromDate = CommonUtils.formatDateYmdWithDashes(calendar);
        fromDateText.setText(CommonUtils.formatDateDmySlashChecked(calendar));
        // Runs after loginExecutiveId is read, since that ID becomes the request's UCODE; it stays
        // null when no extras were passed.
        loadExecutives();
    }
}
