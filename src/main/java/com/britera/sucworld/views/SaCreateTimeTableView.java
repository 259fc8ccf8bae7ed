/*
 * Lets a user add one timetable period for a class and sends it to a web service as JSON. Startup
 * reads the organization code and class list from the launching intent, fills the class and
 * weekday spinners, then posts a subjects request. Only when that request yields subjects is the
 * staff list fetched, so the staff spinner is filled last. Spinner selections, picked times and
 * the checkbox flag are kept in fields that submitTimeTable reads when submit is pressed. Network
 * calls go through the application's shared request queue, and their callbacks update these fields
 * and show dialogs.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IntKeyComparator;
import com.britera.sucworld.comparators.KeyNameComparator;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks for the submit button, both time rows and the checkbox, and is passed as
 * the listener for OK dialogs.
 */
public class SaCreateTimeTableView extends Activity implements LoadListener, View.OnClickListener {

    @BindView(R.id.select_class_spinner_field)
    Spinner mClassesSpinnerField;

    @BindView(R.id.select_staff_spinner_field)
    Spinner mSelectStaffSpinnerField;

    @BindView(R.id.select_day_spinner_field)
    Spinner mSelectDaySpinnerField;

    @BindView(R.id.select_subject_spinner_field)
    Spinner mSubjectSpinnerField;

    @BindView(R.id.start_time_field)
    TextView mStartTimeField;

    @BindView(R.id.end_time_field)
    TextView mEndTimeField;

    @BindView(R.id.room_details_field)
    EditText mRoomDetailsField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    @BindView(R.id.checkbox_field)
    ImageView mCheckBoxField;

    @BindView(R.id.select_staff_layout_field)
    LinearLayout mStaffLayoutField;

    @BindView(R.id.select_subject_layout_field)
    LinearLayout mSubjectLayoutField;

    /**
     * Each list backs one spinner, and a spinner position indexes the list given to its adapter. A
     * list must not be reordered or replaced without setting a new adapter. classesList comes from
     * the intent; the other two are filled from web responses.
     */
    private List<Object> classesList, subjectsList, staffList;
    /**
     * classId and subjectId stay 0 until a selection callback sets them from the chosen
     * ClassDetails or SubjectItem.
     */
    private int classId;
    private int subjectId;
    private String organizationCode;
    /**
     * Hold the request-format text of the picked times and stay null until a time is accepted.
     * Submit only checks them for emptiness; the calendars below drive comparisons and picker
     * defaults.
     */
    private String startTime, endTime;
    private ApiEndpoints settings;
    private String selectedDay;
    private String selectedStaffId;
    /**
     * When true, the period is not tied to a staff member or subject: both layouts are hidden and
     * both ids are sent as "0".
     */
    private boolean checked = false;
    /**
     * Both are set to the moment initViews runs, so each picker first opens at the current time.
     */
    private Calendar startCalendar, endCalendar;

    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Working on a clone leaves startCalendar unchanged if the new time is rejected, and
            // keeps the date and seconds it already holds.
            Calendar startCal = (Calendar) startCalendar.clone();
            startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCal.set(Calendar.MINUTE, minute);
            // Once an end time exists, the start must be strictly earlier. With an end of 10:00,
            // picking 10:00 or 10:15 shows the alert and keeps the old start.
            if (!TextUtils.isEmpty(endTime) && !startCal.before(endCalendar)) {
                showAlert(getString(R.string.end_time_should_greater_than_from_time));
                return;
            }
            startCalendar = startCal;
            // Two formats are kept: a full date-time string for the request and a short time for
            // the label.
            startTime = CommonUtils.formatDateTimeMdyHmsAmPm(startCalendar);
            mStartTimeField.setText(CommonUtils.formatTimeWithAmPm(startCalendar));
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // A fresh calendar takes today's date and the current seconds; only the hour and
            // minute come from the pick.
            Calendar endCal = Calendar.getInstance();

            endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCal.set(Calendar.MINUTE, minute);

            // The end must be strictly after the start, so with a start of 09:30 an end of 09:30
            // is refused. Before any start is picked, startCalendar still holds the moment the
            // screen opened.
            if (endCal.after(startCalendar)) {
                endCalendar = endCal;
                endTime = CommonUtils.formatDateTimeMdyHmsAmPm(endCalendar);
                mEndTimeField.setText(CommonUtils.formatTimeWithAmPm(endCalendar));
            } else {
                showAlert(getString(R.string.end_time_should_greater_than_from_time));
            }

        }
    };

    /**
     * Needs the bound views, so it must run after ButterKnife.bind. It creates the calendars,
     * lists and endpoints used by later steps and wires the listeners. classesList is not created
     * here and must already be set from the intent.
     */
    private void initViews() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        subjectsList = new ArrayList<>();
        staffList = new ArrayList<>();

        settings = ApiEndpoints.getInstance(this);

        // The whole time rows are clickable, not just their text, and both clicks route to
        // onClick.
        findViewById(R.id.start_time_layout_field).setOnClickListener(this);
        findViewById(R.id.end_time_layout_field).setOnClickListener(this);

        mSubmitBtnField.setOnClickListener(this);

        // The day listener captures this list and indexes it by spinner position. If no names come
        // back, the day spinner gets no adapter and selectedDay stays null.
        final List weekDays = AppUtils.getWeekdayNames(this);
        if (!weekDays.isEmpty()) {
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, weekDays);
            mSelectDaySpinnerField.setAdapter(adapter);
        }

        mClassesSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only ClassDetails entries update classId; any other object leaves the previous
                // id in place.
                Object object = classesList.get(position);
                if (object instanceof ClassDetails) {
                    ClassDetails className = (ClassDetails) object;
                    classId = className.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectStaffSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast has no type check, so staffList is expected to hold only StaffProfile
                // entries, as fetchFacultyList adds them. The ucode, not a numeric id, is what
                // gets submitted.
                StaffProfile staffId = (StaffProfile) staffList.get(position);
                selectedStaffId = staffId.getUcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSubjectSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries that are not SubjectItem are ignored, and the last subjectId is kept.
                Object object = subjectsList.get(position);
                if (object instanceof SubjectItem) {
                    SubjectItem subjectName = (SubjectItem) object;
                    subjectId = subjectName.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectDaySpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object object = weekDays.get(position);
                if (object instanceof String) {
                    selectedDay = (String) object;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCheckBoxField.setOnClickListener(this);

    }

    /**
     * Deduplicates by whatever equals and hashCode SubjectItem defines. The HashSet loses the
     * original order, which is why setupSubjectSpinner sorts afterwards.
     */
    private void removeDuplicateSubjects() {
        if (!subjectsList.isEmpty()) {
            Set<Object> s = new HashSet<>(subjectsList);
            subjectsList.clear();
            subjectsList.addAll(s);
        }
    }

    private void setupStaffSpinner() {
        if (!staffList.isEmpty()) {
            // Sorting comes before the adapter is built, so spinner positions match the sorted
            // list that the staff listener reads.
            Collections.sort(staffList, new KeyNameComparator());

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, staffList);
            mSelectStaffSpinnerField.setAdapter(adapter);
        } else {
            // An empty list, including one left empty by a failed parse, goes through showMessage,
            // whose OK path ends the screen.
            showMessage(getString(R.string.no_staff_available));
        }
    }

    private void setupSubjectSpinner() {
        if (!subjectsList.isEmpty()) {
            // Deduplication has to come before sorting, because it scrambles the order.
            removeDuplicateSubjects();
            Collections.sort(subjectsList, new IntKeyComparator());

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, subjectsList);
            mSubjectSpinnerField.setAdapter(adapter);
            // Staff are requested only after subjects load, so a screen with no subjects never
            // fetches staff.
            loadFacultyListIfOnline();
        } else {
            showMessage(getString(R.string.no_subjects_available));
        }
    }

    /**
     * Passes this activity as the dialog's listener, and its onOkClicked finishes the screen. Use
     * showAlert for messages that should leave the form open. Skipped while finishing, since the
     * window may already be going away.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Used for recoverable problems: unlike showMessage, no separate listener is passed, so
     * nothing here closes the screen.
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showStartTimePicker() {
        TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker opens at the current start time, passed under the "hour" and "minute"
        // argument keys.
        bundle.putInt("hour", startCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", startCalendar.get(Calendar.MINUTE));
        timePickerDialog.setArguments(bundle);
        timePickerDialog.setTimeSetListener(startTimeListener);
        timePickerDialog.show(getFragmentManager(), "Time Picker");
    }

    /**
     * Checks start, then end, then connectivity, and alerts on the first failure. Class, day,
     * staff and subject are not checked here; they are sent as whatever the selection listeners
     * last stored.
     */
    private void submitTimeTable() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        String message;

        if (!TextUtils.isEmpty(startTime)) {
            if (!TextUtils.isEmpty(endTime)) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // The key strings must exactly match what the service expects, so they
                        // cannot be renamed on this side alone.
                        jsonObject.put("Mode", 1);
                        jsonObject.put("OrgaizationCode", organizationCode);
                        jsonObject.put("ClassId", classId);
                        // With the checkbox on, staff and subject are sent as the string "0" in
                        // place of the selections.
                        if (checked) {
                            jsonObject.put("StaffId", "0");
                            jsonObject.put("SubjectId", "0");
                        } else {
                            jsonObject.put("StaffId", selectedStaffId);
                            jsonObject.put("SubjectId", subjectId);
                        }
                        jsonObject.put("StartTime", startTime);
                        jsonObject.put("EndTime", endTime);
                        jsonObject.put("Day", selectedDay);
                        jsonObject.put("RoomNO", mRoomDetailsField.getText().toString().trim());
                        // PeriodNO is always "0", and CreatedBy and ModifiedBy both carry the
                        // organization code.
                        jsonObject.put("PeriodNO", "0");
                        jsonObject.put("CreatedBy", organizationCode);
                        jsonObject.put("ModifiedBy", organizationCode);

                        // The period is wrapped in a one-element array. The body is an object
                        // whose single "TimeTable" entry is built from that array, parsed back
                        // from the map's text form.
                        jsonArray.put(jsonObject);
                        Map<String, String> params = new HashMap<>();
                        params.put("TimeTable", jsonArray.toString());
                        JSONObject jsonObj = new JSONObject(params.toString());
                        postTimeTable(jsonObj);
                    } catch (Exception ex) {
                        message = ex.getMessage();
                        showAlert(message);
                    }
                } else {
                    showAlert(getString(R.string.internet_fail));
                }
            } else {
                message = "End Time Cannot be empty";
                showAlert(message);
            }
        } else {
            message = "Start Time Cannot be empty";
            showAlert(message);
        }
    }

    private void postTimeTable(JSONObject jsonObj) {
        DebugLog.logInfo("submit timetable URL ", settings.getTimeTableUrl);
        DebugLog.logInfo("submit timetable request ", jsonObj.toString());

        AppUtils.showLoadingDialog(this);

        // The reply carries its status in a "TimeTableResult" string that parseStatusResponse
        // decodes. Only a "success" key, in any letter case, counts as submitted.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, settings.getTimeTableUrl, jsonObj,
                response -> {
                    // The loading dialog is dismissed first on both paths, so it never stays over
                    // an alert.
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit timetable Response ", response.toString());
                        NamedValue statusKeyValueObj = CommonUtils.parseStatusResponse(this, response.getString("TimeTableResult"));
                        String key = statusKeyValueObj.getKey();
                        if (key.equalsIgnoreCase("success")) {
                            // Success goes through showMessage, so pressing OK closes the screen;
                            // failures use alerts and keep the form.
                            showMessage("Time Table Submitted Successfully");
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("submit timetable response exception ", "" + e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("submit timetable response error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showAlert(getString(R.string.webservice_error_found));
                }
        ) {
            // Overriding getHeaders sends an explicit JSON content type with the request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("Content-Type", "application/json; charset=utf-8");
                return parameters;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Finishes the screen when an OK dialog shown with this activity as its listener is confirmed.
     * That covers success, network errors and empty-list messages alike.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * Required by LoadListener; this screen takes no action on it.
     */
    @Override
    public void onResult(Object object) {

    }

    /**
     * Flips the flag and keeps the hidden layouts and the image in step with it. submitTimeTable
     * reads only the flag, so values chosen in the hidden spinners are kept but not sent.
     */
    private void toggleCheckBox() {
        checked = !checked;
        if (checked) {
            mSubjectLayoutField.setVisibility(View.GONE);
            mStaffLayoutField.setVisibility(View.GONE);
            mCheckBoxField.setImageResource(R.drawable.check_box_enabled);
        } else {
            mStaffLayoutField.setVisibility(View.VISIBLE);
            mSubjectLayoutField.setVisibility(View.VISIBLE);
            mCheckBoxField.setImageResource(R.drawable.check_box_disabled);
        }
    }

    /**
     * Dispatches by view id across the four views registered in initViews; any other id falls
     * through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                submitTimeTable();
                break;
            case R.id.start_time_layout_field:
                showStartTimePicker();
                break;
            case R.id.end_time_layout_field:
                showEndTimePicker();
                break;
            case R.id.checkbox_field:
                toggleCheckBox();
                break;
        }
    }

    private void showEndTimePicker() {
        TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The end picker opens at endCalendar, which holds the opening moment until an end time is
        // accepted.
        bundle.putInt("hour", endCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", endCalendar.get(Calendar.MINUTE));
        timePickerDialog.setArguments(bundle);
        timePickerDialog.setTimeSetListener(endTimeListener);
        timePickerDialog.show(getFragmentManager(), "Time Picker");
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Order matters: the layout is inflated and bound before initViews touches the views, and the
     * extras are read before the class spinner is built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_time_table_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaCreateTimeTableView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // The unchecked cast relies on the launcher passing a serializable list. Without an
            // extras bundle, organizationCode and classesList stay null.
            classesList = (List<Object>) bundle.getSerializable("ClassesList");
        }

        initViews();

        // An empty class list closes the screen. finish returns normally, so the statements below
        // still execute.
        if (!classesList.isEmpty()) {
            // Sorting before the adapter keeps positions aligned with classesList for the class
            // listener.
            Collections.sort(classesList, new MultiTypeComparator());

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classesList);
            mClassesSpinnerField.setAdapter(adapter);
        } else {
            this.finish();
        }

        String err;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The subjects request uses the same wrapping as a submission: a one-element array
                // under the single key "TOPICM".
                jsonObject.put("OrganisationId", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", jsonArray.toString());
                JSONObject jsonObj = new JSONObject(params.toString());
                fetchSubjects(jsonObj);
            } catch (Exception ex) {
                err = ex.getMessage();
                showMessage(err);
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * Without a connection an alert is shown, and the staff spinner is left without an adapter.
     */
    private void loadFacultyListIfOnline() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchFacultyList();
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void fetchFacultyList() {
        AppUtils.showLoadingDialog(this);
        // The organization code is appended directly to the base URL text, with no separator added
        // here.
        String url = settings.teachersListUrl + organizationCode;

        DebugLog.logInfo("Faculty list URL ", url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Faculity list response ", response.toString());
                        // The result string is itself JSON text for an array of StaffProfile,
                        // decoded with Gson. An empty string leaves staffList unchanged.
                        String result = response.getString("GetTeachersListResult");
                        if (!TextUtils.isEmpty(result)) {
                            Gson jsonParse = new Gson();
                            StaffProfile[] staffArray = jsonParse.fromJson(result, StaffProfile[].class);

                            if (staffArray != null && staffArray.length > 0) {
                                // Entries are appended rather than replacing earlier ones, so a
                                // second fetch would list every staff member twice.
                                staffList.addAll(Arrays.asList(staffArray));
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Faculty list response exception", e.getMessage());
                    }
                    // Runs after both a good and a failed parse, so a bad response ends in the
                    // no-staff message rather than silence.
                    setupStaffSpinner();
                },
                error -> {
                    DebugLog.logInfo("Faculty list error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // A network error uses showMessage, so pressing OK on it closes the screen.
                    showMessage(getString(R.string.webservice_error_found));
                }
        );
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void fetchSubjects(JSONObject jsonObj) {
        DebugLog.logInfo("get subjects list URL ", settings.getSubjectByOcodeUrl);
        DebugLog.logInfo("get subjects list request ", jsonObj.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, settings.getSubjectByOcodeUrl, jsonObj,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get subjects list Response ", response.toString());
                        // parseStatusResponse splits the status text into a key and a value. On
                        // success the value holds the subjects as a JSON array string.
                        NamedValue statusKeyValueObj = CommonUtils.parseStatusResponse(this, response.getString(SoapResultNames.subjectResult));
                        String key = statusKeyValueObj.getKey();
                        String text = (String) statusKeyValueObj.getValue();

                        if (key.equalsIgnoreCase("success")) {
                            JSONArray jSONArrayResponse = new JSONArray(text);
                            if (jSONArrayResponse.length() > 0) {
                                Gson jsonParse = new Gson();
                                // The old list is cleared, then replaced by a new list sized to
                                // the response. Items with an empty subject name are dropped, so
                                // three items with one blank name leave two.
                                subjectsList.clear();
                                SubjectItem[] subjectList = jsonParse.fromJson(jSONArrayResponse.toString(), SubjectItem[].class);
                                if (subjectList != null && subjectList.length > 0) {
                                    subjectsList = new ArrayList<>(subjectList.length);
                                    for (SubjectItem subjectItem : subjectList) {
                                        if (!TextUtils.isEmpty(subjectItem.getSubjectName())) {
                                            subjectsList.add(subjectItem);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every outcome that throws no exception, so a non-success key or
                        // an empty array leads to the no-subjects message.
                        setupSubjectSpinner();
                    } catch (Exception e) {
                        DebugLog.logInfo("get subjects list response exception ", "" + e.getMessage());
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("get subjects list response error", "" + error);
                    // A transport error only dismisses the loading dialog: no message is shown and
                    // staff are never requested.
                    AppUtils.dismissLoadingDialog();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("Content-Type", "application/json; charset=utf-8");
                return parameters;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }
}
