/*
 * Lets a teacher pick a weekday and fetch that day's timetable for their staff code. The spinner
 * listener stores the chosen day name in selectedDay. A submit click builds a one-record request,
 * and fetchTimeTables posts it through Volley. The TimeTableResult string is parsed with Gson into
 * slots with parsed start and end dates, and openTimeTablesList passes the list to the timetable
 * list screen, or shows a message when the list is empty.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTimeTableDaySelectionView extends AppCompatActivity {

    @BindView(R.id.select_day_spinner_field)
    Spinner mSelectDaySpinnerField;

    private String uniqueCode;

    /**
     * Stays null until the spinner reports a selection; JSONObject.put with a null value removes
     * the Day key from the request.
     */
    private String selectedDay;

    private ApiEndpoints config;

    /**
     * Result list created in initViews, then cleared and refilled by each response before it is
     * passed to the next screen.
     */
    private List<TimetableSlot> timeTables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_time_table_day_selection_view);
        DebugLog.logInfo("Activity", "TeacherTimeTableDaySelectionView");
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            uniqueCode = extras.getString("UniqueCode");
        }

        // initViews creates config and the result list, both of which the submit path needs.
        initViews();
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String msg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject payloadJsonObject = new JSONObject();
            JSONArray payloadJsonArray = new JSONArray();

            try {
                payloadJsonObject.put("Mode", 14);
                payloadJsonObject.put("StaffId", uniqueCode);
                payloadJsonObject.put("Day", selectedDay);

                payloadJsonArray.put(payloadJsonObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("TimeTable", payloadJsonArray.toString());

                // The map's text form is parsed back into a JSONObject whose single TimeTable key
                // holds the one-record array.
                JSONObject parameterObject = new JSONObject(params.toString());
                fetchTimeTables(parameterObject);

                return;
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }

        // Reached only when offline or when building the request threw.
        showMessage(msg);
    }

    private void openTimeTablesList() {
        if (!timeTables.isEmpty()) {
            Intent intent = new Intent(TeacherTimeTableDaySelectionView.this, SaTimeTablesListView.class);
            // The cast relies on timeTables being the ArrayList created in initViews, which is
            // Serializable.
            intent.putExtra("TimeTablesList", (Serializable) timeTables);
            intent.putExtra("ParentOrTeacherEnabled", true);
            startActivity(intent);
        } else {
            showMessage("Time Tables are not yet created.");
        }

    }

    private void initViews() {
        config = ApiEndpoints.getInstance(TeacherTimeTableDaySelectionView.this);

        timeTables = new ArrayList<>();

        // The listener indexes this same list by spinner position, so the adapter and the list
        // must hold the same items in the same order.
        final List<Object> weekdays = AppUtils.getWeekdayNames(this);
        if (!weekdays.isEmpty()) {
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, weekdays);
            mSelectDaySpinnerField.setAdapter(adapter);
        }

        mSelectDaySpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDay = (String) weekdays.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void showMessage(String errorOnUiThread) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this,
                    errorOnUiThread);
        }
    }

    private void fetchTimeTables(JSONObject parameterObject) {
        DebugLog.logInfo("get teacher submitted time tables list URL ", config.timeTableUrl);
        DebugLog.logInfo("get teacher submitted time tables list request ", parameterObject.toString());
        AppUtils.showLoadingDialog(this);

        // The error path shows a generic no-information message, not
        // the error details.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                config.timeTableUrl,
                parameterObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get teacher submitted time tables list Response", response.toString());
                        // results of an earlier request are replaced, not appended to
                        timeTables.clear();
                        // getString throws when TimeTableResult is missing, which goes to the
                        // catch. An empty string leaves the list empty and leads to the
                        // not-yet-created message.
                        String data = response.getString("TimeTableResult");
                        if (!TextUtils.isEmpty(data)) {
                            Gson jsonParser = new Gson();
                            TimetableSlot[] timeTableArray = jsonParser.fromJson(data, TimetableSlot[].class);
                            if (null != timeTableArray && timeTableArray.length > 0) {
                                for (TimetableSlot slot : timeTableArray) {
                                    // Each slot's start and end text is parsed into dates before
                                    // the slot is stored.
                                    slot.setStartDate(CommonUtils.parseUtcMdyDateTime(slot.getStartTime()));
                                    slot.setEndDate(CommonUtils.parseUtcMdyDateTime(slot.getEndTime()));
                                    timeTables.add(slot);
                                }
                            }
                        }
                        openTimeTablesList();


                    } catch (Exception ex) {
                        DebugLog.logInfo("get teacher submitted time tables exception ", "" + ex.getMessage());
                        showMessage(ex.getMessage());
                    }

                }, error -> {
            DebugLog.logInfo("get teacher submitted time tables error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));

        }) {
            // JSON content type header for the request
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(objectRequest);
    }
}
