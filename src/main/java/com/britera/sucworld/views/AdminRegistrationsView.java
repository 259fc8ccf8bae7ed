/*
 * Shows how many organizations or students registered between two chosen dates. Each date is held
 * twice: as a Calendar that seeds the date picker and receives its result, and as a month/day/year
 * string that is sent to the server, while the label on screen shows day/month/year. The type
 * spinner sets organizationType to 1 or 2, and that value decides both the response field that is
 * read and the label that is shown. Submit posts the type and the two date strings; on a success
 * status it fills in the result row and reveals it, after hiding it at the start of each request.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminRegistrationsView extends Activity implements View.OnClickListener {
    private TextView fromDateText, toDateText, organizationLabel, organizationValue;
    private Button submitBtn;
    private LinearLayout organizationLayout;
    private Calendar fromCalendar, toCalendar;
    private String fromDate, toDate;
    /**
     * Stays -1 until the spinner reports a selection. After that, 1 means the organization item
     * and 2 means any other item.
     */
    private int organizationType = -1;
    private ApiEndpoints config;
    /**
     * Holds the last count text read from the server, which showCounts displays.
     */
    private String countText = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_registrations_view);
        DebugLog.logInfo("Activity", "AdminRegistrationsView");
        initViews();

        // Both dates default to today, because initViews creates the calendars with the current
        // time. The sent string and the shown string come from the same Calendar, so they always
        // agree.
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateText.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));
        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        toDateText.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));
    }

    private void initViews() {
        fromDateText = findViewById(R.id.from_date_field);
        toDateText = findViewById(R.id.to_date_field);
        submitBtn = findViewById(R.id.submit_btn_field);
        Spinner organizationTypeSpinner = findViewById(R.id.organization_or_student_spinner_field);

        // The from date opens only from its layout, while the to date opens from its layout or its
        // text. onClick routes all of these, and the submit button, by view id.
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        toDateText.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        organizationLayout = findViewById(R.id.organization_or_student_layout_field);
        organizationLabel = findViewById(R.id.organization_or_student_text_field);
        organizationValue = findViewById(R.id.organization_or_student_value_text_field);
        config = ApiEndpoints.getInstance(this);

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // The spinner's adapter is built from this same array, so items[position] in the listener
        // is the row the user picked.
        final String[] items = getResources().getStringArray(R.array.students_organization_items);
        if (items.length > 0) {
            List<Object> values = new ArrayList<>(items.length);
            values.addAll(Arrays.asList(items));
            organizationTypeSpinner.setAdapter(new SpinnerItemAdapter(this, values));
        }

        organizationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches by display text against the organization string, ignoring case; every
                // other entry counts as type 2.
                if (items[position].equalsIgnoreCase(getString(R.string.organization))) {
                    organizationType = 1;
                } else {
                    organizationType = 2;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openFromDatePicker() {
        AppUtils.hideKeyboard(this, submitBtn);
        DatePickerDialogFragment fromDatePickerDialog = new DatePickerDialogFragment();
        // Rebuilds fromCalendar from the stored month/day/year string, so the picker opens on the
        // last chosen date.
        if (!TextUtils.isEmpty(fromDate)) {
            fromCalendar = CommonUtils.parseMdySlashToCalendar(fromDate);
        }
        Bundle from_date_args = new Bundle();
        from_date_args.putInt("year", fromCalendar.get(Calendar.YEAR));
        // Calendar months count from 0, the same base DatePicker uses, so the value passes through
        // unchanged; March, for example, is 2.
        from_date_args.putInt("month", (fromCalendar.get(Calendar.MONTH)));
        from_date_args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        // The from picker passes 1 under this key and the to picker passes 2.
        from_date_args.putInt("calender_min_max_type", 1);
        fromDatePickerDialog.setArguments(from_date_args);
        fromDatePickerDialog.setOnDateSetListener(fromDateListener);
        fromDatePickerDialog.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Updates the shared calendar in place and rebuilds both strings, so the next time the
            // picker opens and the next submit both see the new date.
            fromCalendar.set(Calendar.MONTH, month);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, day);

            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateText.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));
        }
    };

    private void openToDatePicker() {
        AppUtils.hideKeyboard(this, submitBtn);
        final DatePickerDialogFragment toDatePickerDialog = new DatePickerDialogFragment();
        if (!TextUtils.isEmpty(toDate)) {
            // Rebuilds toCalendar from the stored string, as the from picker does, so the picker
            // reopens on the last chosen end date.
            toCalendar = CommonUtils.parseMdySlashToCalendar(toDate);
        }

        Bundle to_date_args = new Bundle();
        to_date_args.putInt("year", toCalendar.get(Calendar.YEAR));
        to_date_args.putInt("month", (toCalendar.get(Calendar.MONTH)));
        to_date_args.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        to_date_args.putInt("calender_min_max_type", 2);
        toDatePickerDialog.setArguments(to_date_args);
        toDatePickerDialog.setOnDateSetListener(toDateListener);
        toDatePickerDialog.show(getFragmentManager(), "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Mirrors the from listener for the end of the range, keeping toCalendar, toDate and
            // the label in step.
            toCalendar.set(Calendar.MONTH, month);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, day);

            toDate = CommonUtils.formatDateMdySlash(toCalendar);
            toDateText.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));
        }
    };

    private void submitCounts() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Hides the previous result before the new request, so an old count never stays
            // visible next to changed inputs.
            hideOrganizationLayout();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // ID is organizationType, which is still -1 if the spinner never reported a
                // selection.
                jsonObject.put("ID", organizationType);
                jsonObject.put("FromDate", fromDate);
                jsonObject.put("ToDate", toDate);
                jsonArray.put(jsonObject);

                Map<String, String> data = new HashMap<>();
                // With type 1 the map text reads {COUNT=[{"ID":1,"FromDate":...,"ToDate":...}]},
                // and the lenient parse turns its value into a nested array.
                data.put("COUNT", jsonArray.toString());

                // the map's key=value text form is parsed leniently as JSON
                JSONObject postData = new JSONObject(data.toString());
                requestCounts(postData);
                // Once the request is queued, return, so the shared showError below runs only for
                // the offline and JSON-failure paths.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showError(message);
    }

    private void requestCounts(JSONObject postData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("registrations count url ", config.registrationCountsUrl);
        DebugLog.logInfo("registrations count request ", postData.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.registrationCountsUrl, postData,
                response -> {
                    AppUtils.dismissLoadingDialog();

                    try {
                        DebugLog.logInfo("registrations count Response ", response.toString());

                        String responseResult = response.getString("GetCountsResult");
                        if (!TextUtils.isEmpty(responseResult)) {
                            // A status other than success returns early with no alert, leaving the
                            // row that submitCounts already hid.
                            NamedValue statusVal = CommonUtils.parseStatusResponse(AdminRegistrationsView.this, responseResult);
                            if (!statusVal.getKey().equalsIgnoreCase("success")) {
                                return;
                            }

                            String status = (String) statusVal.getValue();
                            if (!TextUtils.isEmpty(status)) {
                                // The value is a JSON array string, and only its first object is
                                // read. It takes OrganizationCount when organizationType is 1 and
                                // StudentCount otherwise. An empty array returns with nothing
                                // shown.
                                JSONArray jsonArray = new JSONArray(status);
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    countText = jsonObject.getString(organizationType == 1 ? "OrganizationCount" : "StudentCount");
                                    showCounts();
                                }
                                return;
                            }
                        }

                        // Reached only when the result string or its value is empty; the row stays
                        // hidden.
                        hideOrganizationLayout();
                    } catch (Exception e) {
                        DebugLog.logInfo("registrations count exception", e.getMessage());
                        // Any parse failure, such as a missing count key, shows a generic
                        // web-service error.
                        showError(getString(R.string.webservice_error_found));
                    }
                },error -> {
                    AppUtils.dismissLoadingDialog();
                    // Volley errors are mapped to readable text before they are logged and shown.
                    String message = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("registrations count Response error : ", message);
                    showError(message);
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showCounts() {
        organizationLayout.setVisibility(View.VISIBLE);
        // The label and the count follow organizationType as it stands when the response arrives.
        // For example, type 1 shows the registered-organizations label with the OrganizationCount
        // text.
        String txt = getString(organizationType == 1 ? R.string.registered_organizations : R.string.registered_students);
        organizationLabel.setText(txt);
        organizationValue.setText(countText);
    }

    private void hideOrganizationLayout() {
        organizationLayout.setVisibility(View.GONE);
    }

    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                openFromDatePicker();
                break;

            case R.id.to_date_layout_field:
            case R.id.to_date_field:
                openToDatePicker();
                break;

            case R.id.submit_btn_field:
                submitCounts();
                break;
        }
    }
}
