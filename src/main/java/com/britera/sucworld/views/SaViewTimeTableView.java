/*
 * Lets the user pick a class and a weekday, posts that pair to the timetable endpoint, and opens a
 * list screen with the returned slots. onCreate reads the class list from the intent and sets up
 * both spinners. It then sorts and shows the classes, or closes the screen when there are none.
 * The spinner listeners keep classId and selectedDay current. submitSelected clears timeTables,
 * builds the request and hands it to fetchTimeTables, whose success callback fills timeTables and
 * calls openTimeTablesList. timeTables is created in setupSpinners, so that call must come before
 * any submit.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaViewTimeTableView extends Activity {
    @BindView(R.id.select_class_spinner_field)
    Spinner mClassesSpinnerField;
    @BindView(R.id.select_day_spinner_field)
    Spinner mSelectDaySpinnerField;
    /**
     * Mixed object list from the intent; only ClassDetails entries change classId when chosen.
     */
    private List<Object> classList;
    private List<TimetableSlot> timeTables;
    private ApiEndpoints config;
    /**
     * Stays 0 until the class spinner reports a ClassDetails selection.
     */
    private int classId;
    private String selectedDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_view_time_table_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaViewTimeTableView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classList = (List<Object>) bundle.getSerializable("ClassesList");
        }
        // Runs before the list check because it creates timeTables and the endpoint config that
        // submitSelected and fetchTimeTables use.
        setupSpinners();
        if (!classList.isEmpty()) {
            // Sorted in place before the adapter is built, so spinner positions match the
            // classList indices read back in onItemSelected.
            Collections.sort(classList, new MultiTypeComparator());
            TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
            mClassesSpinnerField.setAdapter(textArrayAdapter);
        } else {
            finish();
        }
    }


    private void openTimeTablesList() {
        // An empty list, from no slots, shows a message instead of opening the list screen.
        if (!timeTables.isEmpty()) {
            Intent intent = new Intent(this, SaTimeTablesListView.class);
            intent.putExtra("TimeTablesList", (Serializable) timeTables);
            startActivity(intent);
        } else {
            showMessage("Time Tables are not yet created.");
        }
    }

    private void setupSpinners() {
        config = ApiEndpoints.getInstance(this);
        timeTables = new ArrayList<>();
        List<Object> days = AppUtils.getWeekdayNames(this);
        if (!days.isEmpty()) {
            SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this, days);
            mSelectDaySpinnerField.setAdapter(spinnerItemAdapter);
        }
        mClassesSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes classList directly, which holds because the adapter was built
                // on that same sorted list.
                Object object = classList.get(position);
                if (object instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) object;
                    classId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSelectDaySpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // days is the list given to the adapter, so the position maps back to the same
                // weekday name.
                selectedDay = (String) days.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showMessage(String message) {
        // Skips the alert when the activity is closing, as a response can arrive after finish.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void fetchTimeTables(JSONObject request) {
        DebugLog.logInfo("get submitted time tables list URL ", config.timeTableUrl);
        DebugLog.logInfo("get submitted time tables list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        // The success path ends in openTimeTablesList; a parse failure or a request error shows
        // the retry message instead.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.timeTableUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get submitted time tables list Response", response.toString());
                String timeTableStr = response.getString("TimeTableResult");
                if (!TextUtils.isEmpty(timeTableStr)) {
                    Gson jsonParser = new Gson();
                    // TimeTableResult is itself a JSON string, so it is parsed a second time into
                    // slot objects.
                    TimetableSlot[] subjects = jsonParser.fromJson(timeTableStr, TimetableSlot[].class);
                    if (subjects != null && subjects.length > 0) {
                        for (TimetableSlot subject : subjects) {
                            // Start and end text are turned into dates here, before the slots are
                            // handed to the list screen.
                            subject.setStartDate(CommonUtils.parseUtcMdyDateTime(subject.getStartTime()));
                            subject.setEndDate(CommonUtils.parseUtcMdyDateTime(subject.getEndTime()));
                            timeTables.add(subject);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("get submitted time tables exception ", "" + e.getMessage());
                // Cleared so that a list partly filled before a parse failure is not kept.
                timeTables.clear();
                showMessage(getString(R.string.please_try_after_some_time));
                return;
            }
            openTimeTablesList();
        }, error -> {
            DebugLog.logInfo("get submitted time tables error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.please_try_after_some_time));
        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Queued on the app-wide request queue; the callbacks run later, after submitSelected has
        // returned.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String msg;
        // Emptied first because fetchTimeTables appends to it; without this a second submit would
        // show the earlier slots twice.
        timeTables.clear();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject request = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                request.put("Mode", 10);
                request.put("ClassId", classId);
                request.put("Day", selectedDay);
                // The one request object goes into an array, and that array's text is stored under
                // the TimeTable key.
                jsonArray.put(request);
                Map<String, String> params = new HashMap<>();
                params.put("TimeTable", jsonArray.toString());
                // The map's string form is parsed back into a JSONObject; if that or any put
                // fails, the catch shows the exception message and nothing is sent.
                fetchTimeTables(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        // Reached only on failure: either no network or an exception while building the request.
        showMessage(msg);
    }
}
