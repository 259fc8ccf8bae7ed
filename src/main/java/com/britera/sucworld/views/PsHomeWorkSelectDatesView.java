/*
 * Lets the user pick a date range and, for the class found through the logged-in student's code,
 * checks that home works exist before opening PsHomeWorkSelected. onCreate reads the cached login,
 * then requestOrganizationDetails stores the class id from the first reply element in
 * organizationId. The two date pickers write both the shown Calendar and the request string
 * fromDate or toDate. Submit sends the class id and those strings through requestHomeWorks, and a
 * non-empty result leads to openHomeWorkList. organizationId is 0 until that first reply arrives.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrganisationClass;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsHomeWorkSelectDatesView extends Activity implements View.OnClickListener, LoadListener {
    /**
     * Request form of the start date, made by CommonUtils.formatDateMdySlash; the field shows the
     * same day through formatDateDmySlash.
     */
    private String fromDate;
    /**
     * Request form of the end date, always one day after the date shown in toDateField.
     */
    private String toDate;
    private TextView fromDateField;
    private TextView toDateField;
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * Working copy for the day after toCalendar, so that toCalendar itself keeps the date the user
     * sees and the picker opens on.
     */
    private Calendar toDateNextDay;
    private ArrayList<Notice> homeWorks;
    private LoginUser loginInfo;
    /**
     * Class id from the organization reply, sent as AID; 0 until that reply sets it.
     */
    private int organizationId;
    private ApiEndpoints apiUrls;

    /**
     * Runs when the user confirms the from-date picker and keeps fromCalendar, fromDate and the
     * visible field in step.
     */
    private DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Only the date fields change, so fromCalendar keeps the time of day it got from
            // Calendar.getInstance.
            fromCalendar.set(Calendar.MONTH, selectedMonth);
            fromCalendar.set(Calendar.YEAR, selectedYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        }
    };

    private void showFromDatePicker() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // The picker opens on the current fromCalendar date, so reopening it shows the last
        // choice.
        args.putInt("year", fromCalendar.get(Calendar.YEAR));
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        datePicker.setArguments(args);
        datePicker.setOnDateSetListener(fromDatePickerListener);
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            toCalendar.set(Calendar.MONTH, selectedMonth);
            toCalendar.set(Calendar.YEAR, selectedYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            // the request uses the day after the selected to-date
            toDateNextDay = (Calendar) toCalendar.clone();
            // add rolls over month and year ends: a to-date of 31 December gives a next day of 1
            // January of the following year.
            toDateNextDay.add(Calendar.DAY_OF_MONTH, 1);
            toDate = CommonUtils.formatDateMdySlash(toDateNextDay);
            toDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
        }
    };

    private void showToDatePicker() {
        // Mirrors showFromDatePicker but reads toCalendar, so the picker opens on the shown end
        // date rather than the later request date.
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", toCalendar.get(Calendar.YEAR));
        args.putInt("month", toCalendar.get(Calendar.MONTH));
        args.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        datePicker.setArguments(args);
        datePicker.setOnDateSetListener(toDatePickerListener);
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    /**
     * The list is cleared on each reply and refilled only when a non-empty array arrives.
     * openHomeWorkList then acts on its contents.
     */
    private void requestHomeWorks(JSONObject parameters) {
        DebugLog.logInfo("get home work list URL ", apiUrls.topicPosted20Url);
        DebugLog.logInfo("get home work list request ", parameters.toString());
        // The loading dialog is dismissed in both the reply path and the error path.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.topicPosted20Url, parameters, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get home work list Response ", response.toString());
                String result = response.getString("GetTopicPosted20Result");
                homeWorks.clear();
                if (!TextUtils.isEmpty(result)) {
                    // The result is read as a bare JSON array, without the status wrapper used by
                    // the organization reply; an empty string leaves homeWorks empty.
                    JSONArray array = new JSONArray(result);
                    if (array.length() > 0) {
                        Gson jsonParser = new Gson();
                        Notice[] itemArray = jsonParser.fromJson(array.toString(), Notice[].class);
                        if (itemArray != null && itemArray.length > 0) {
                            homeWorks.addAll(Arrays.asList(itemArray));
                        }
                    }
                }
                // Runs for an empty result too, so a range with no matches ends in the
                // no-homeworks alert rather than a new screen.
                openHomeWorkList();
            } catch (Exception e) {
                DebugLog.logInfo("get home work list Response exception ", e.getMessage());
                // Unreadable replies show the exception text through showMessage, which, unlike
                // the OK dialog, passes no listener to this activity.
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get home work list Response error ", error.getMessage());
            AppUtils.dismissLoadingDialog();
            // Transport errors always show the same no-information text rather than the error
            // detail.
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Uses only the first element of a successful reply and stores its class id. Every failure
     * path ends in the retry dialog, which closes the screen through onOkClicked.
     */
    private void requestOrganizationDetails(JSONObject parameters) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get organization details url ", apiUrls.ocodeByStuCodeUrl);
        DebugLog.logInfo("get organization details request ", parameters.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.ocodeByStuCodeUrl, parameters, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get organization details Response ", response.toString());
                // CommonUtils.parseStatusResponse splits the reply into a status key and a payload
                // string; a non-success status shows that payload as the dialog text.
                String value = response.getString("GetOcodeByStuCodeResult");
                NamedValue nv = CommonUtils.parseStatusResponse(this, value);
                String status = nv.getKey();
                value = (String) nv.getValue();
                if (status.equalsIgnoreCase("success")) {
                    JSONArray array = new JSONArray(value);
                    if (array.length() > 0) {
                        JSONObject resObject = array.getJSONObject(0);
                        Gson jsonParser = new Gson();
                        OrganisationClass organisation = jsonParser.fromJson(resObject.toString(), OrganisationClass.class);
                        if (organisation != null) {
                            // Success shows nothing, and the screen stays open for picking dates.
                            organizationId = organisation.getClassId();
                        } else {
                            value = getString(R.string.please_try_after_some_time);
                            showRetryDialog(value);
                        }
                    } else {
                        value = getString(R.string.please_try_after_some_time);
                        showRetryDialog(value);
                    }
                } else {
                    showRetryDialog(value);
                }
            } catch (Exception e) {
                DebugLog.logInfo("get organization details response exception e ", e.getMessage());
                // Any exception here, such as a payload that is not a JSON array, ends in the OK
                // dialog with the exception text.
                showRetryDialog(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String message = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("organization details Response error : ", message);
            showRetryDialog(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showRetryDialog(String cause) {
        // Unlike showMessage, this does not check isFinishing; this activity is passed as the
        // dialog's listener.
        DialogUtils.showOkDialog(this, cause, this);
    }

    private void initViews() {
        // Three separate Calendar instances, so moving one a day back or forward does not disturb
        // the others.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        toDateNextDay = Calendar.getInstance();
        fromDateField = (TextView) findViewById(R.id.from_date_field);
        toDateField = (TextView) findViewById(R.id.to_date_field);

        // Default range: on the 10th of a month the fields show the 9th to the 10th, while the
        // request sends the 9th to the 11th.
        toDateNextDay.add(Calendar.DAY_OF_MONTH, 1);
        toDate = CommonUtils.formatDateMdySlash(toDateNextDay);
        toDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));

        // The default start is yesterday, and fromDate is formatted only after this shift.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -1);

        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));

        View submitButton = findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        View fromDateLayout = findViewById(R.id.from_date_layout_field);
        fromDateLayout.setOnClickListener(this);
        View toDateLayout = findViewById(R.id.to_date_layout_field);
        toDateLayout.setOnClickListener(this);
        // homeWorks and apiUrls are created here, before any request can use them.
        homeWorks = new ArrayList<>();
        apiUrls = ApiEndpoints.getInstance(this);
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitHomeWorkRequest() {
        String error;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // organizationId is sent as it stands, which is 0 if the organization reply has
                // not set it.
                object.put("AID", organizationId);
                object.put("TID", 800);
                object.put("FROMDATE", fromDate);
                object.put("TODATE", toDate);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("HW", array.toString());
                // Returning skips the alert below, which runs only when building the request
                // failed or there is no network.
                requestHomeWorks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        showMessage(error);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onOkClicked() {
        // OK in any dialog that has this activity as its listener ends the screen here.
        closeScreen();
    }

    @Override
    public void onResult(Object object) {

    }

    private void openHomeWorkList() {
        if (!homeWorks.isEmpty()) {
            Intent homeWorkIntent = new Intent(this, PsHomeWorkSelected.class);
            // The class and dates make PsHomeWorkSelected load by class and dates. The list
            // fetched here is not passed on, so that screen fetches again.
            homeWorkIntent.putExtra("SelectedClassDetails", organizationId);
            homeWorkIntent.putExtra("FromDate", fromDate);
            // toDate is passed on as the request form, already one day after the end date the user
            // saw.
            homeWorkIntent.putExtra("ToDate", toDate);
            homeWorkIntent.putExtra("UniqueCode", loginInfo.getUniqueCode());
            startActivity(homeWorkIntent);
        } else {
            showMessage(getString(R.string.no_homeworks_found));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_home_work_select_dates_view);
        DebugLog.logInfo("Activity", "PsHomeWorkSelectDatesView");
        String error;
        initViews();
        // The login is read from ObjectCache before any request; when the cache holds nothing,
        // loginInfo stays null.
        Object temp = ObjectCache.loadObject("cache_login_information", this);
        if (temp != null) {
            loginInfo = (LoginUser) temp;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                // A null loginInfo throws here, and the catch below sends that to the OK dialog.
                object.put("StudentCode", loginInfo.getUniqueCode());
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", array.toString());
                requestOrganizationDetails(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        // Any failure that reaches this line leaves organizationId at 0 and shows the OK dialog,
        // with this activity as its listener.
        showRetryDialog(error);
    }

    @Override
    public void onClick(View v) {
        // The two date layouts and the submit button share this handler, which dispatches on the
        // view id.
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                submitHomeWorkRequest();
                break;
        }
    }
}
