/*
 * Screen where a user picks a class, subject, staff member and a date range, then posts a
 * curriculum tracker entry. onCreate fills the class spinner from the intent extras and requests
 * subjects. When subjects arrive, populateSubjects fills their spinner and starts the staff
 * request, and populateStaff fills the staff spinner, so the three lists load in a fixed chain.
 * Spinner selections and date picks are saved into fields that submitSelected validates and sends
 * through submitCurriculum. Screen-ending states are shown through showError, whose OK button
 * comes back to onOkClicked and finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCreateCurriculumTrackerView extends AppCompatActivity implements LoadListener, View.OnClickListener {

    @BindView(R.id.start_date_field)
    TextView mStartDateField;

    @BindView(R.id.end_date_field)
    TextView mEndDateField;

    @BindView(R.id.no_of_teaching_days_field)
    TextView mNoOfTeachingDaysField;

    @BindView(R.id.no_of_periods_field)
    TextView mNoOfPeriodsField;

    @BindView(R.id.comments_field)
    TextView mCommentsField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    @BindView(R.id.select_class_spinner_field)
    Spinner mClassSpinnerField;

    @BindView(R.id.select_subject_spinner_field)
    Spinner mSubjectSpinnerField;

    @BindView(R.id.select_teacher_spinner_field)
    Spinner mStaffSpinnerField;

    @BindView(R.id.curriculum_field)
    TextView mCurriculumField;

    /**
     * Backs the subject spinner. A spinner position is used as an index into this list, so the
     * list must keep the order it had when the adapter was built.
     */
    private List<Object> subjectsList;
    /**
     * Holds the subject spinner's current choice and is sent as SubjectId. Until a selection event
     * fires it keeps the int default of 0.
     */
    private int selectedSubjectId;
    private ApiEndpoints appConfig;

    /**
     * Gets the parsed staff from each faculty response appended to it and backs the staff spinner.
     */
    private List<Object> staffList;
    private String selectedStaffId;

    /**
     * Comes from the "ClassesList" intent extra, and is sorted in place before the class spinner
     * adapter is built from it.
     */
    private List<Object> classesList;
    private int selectedClassId;

    private String organizationCode;

    /**
     * Both dates hold the formatDateMdySlash text that is sent in the request. A null or empty
     * value here is what submitSelected rejects.
     */
    private String startDate, endDate;
    /**
     * Both calendars start at the current time in initViews, and each picker opens on its own
     * calendar's last chosen date.
     */
    private Calendar startCalendar, endCalendar;

    /**
     * DatePicker months and Calendar.MONTH both count from zero, so m is stored without an offset:
     * picking March gives m=2, which is Calendar.MARCH. The field on screen uses
     * formatDateDmySlash, while startDate keeps the formatDateMdySlash form for submitting.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int y, int m, int d) {
            startCalendar.set(Calendar.MONTH, m);
            startCalendar.set(Calendar.YEAR, y);
            startCalendar.set(Calendar.DAY_OF_MONTH, d);
            startDate = CommonUtils.formatDateMdySlash(startCalendar);
            mStartDateField.setText(CommonUtils.formatDateDmySlash(startCalendar));
        }
    };

    /**
     * Same as startDateListener but for the end date. Nothing here compares the end date against
     * the start date.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int y, int m, int d) {
            endCalendar.set(Calendar.MONTH, m);
            endCalendar.set(Calendar.YEAR, y);
            endCalendar.set(Calendar.DAY_OF_MONTH, d);
            endDate = CommonUtils.formatDateMdySlash(endCalendar);
            mEndDateField.setText(CommonUtils.formatDateDmySlash(endCalendar));
        }
    };

    /**
     * Passes the calendar's year, month and day as arguments so the dialog opens on the current
     * start date, and wires startDateListener to receive the pick.
     */
    private void showStartDatePicker() {
        DatePickerDialogFragment datePickerDialogFrag = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", startCalendar.get(Calendar.YEAR));
        args.putInt("month", startCalendar.get(Calendar.MONTH));
        args.putInt("day", startCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        datePickerDialogFrag.setArguments(args);
        datePickerDialogFrag.setOnDateSetListener(startDateListener);
        datePickerDialogFrag.show(getFragmentManager(), "Date Picker");
    }

    private void showEndDatePicker() {
        DatePickerDialogFragment datePickerDialogFrag = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", endCalendar.get(Calendar.YEAR));
        args.putInt("month", endCalendar.get(Calendar.MONTH));
        args.putInt("day", endCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        datePickerDialogFrag.setArguments(args);
        datePickerDialogFrag.setOnDateSetListener(endDateListener);
        datePickerDialogFrag.show(getFragmentManager(), "Date Picker");
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Issues a GET whose URL is teachersListUrl with organizationCode appended. Both the success
     * and the error callbacks end in populateStaff, so an empty staff list always leads to the
     * closing dialog.
     */
    private void loadFacultyList() {
        AppUtils.showLoadingDialog(this);
        String url = appConfig.teachersListUrl + organizationCode;

        DebugLog.logInfo("Faculty list URL ", url);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Faculty list response ", response.toString());
                // A missing key makes getString throw into the catch; populateStaff still runs
                // after it, so the empty-staff dialog is shown in that case.
                String results = response.getString("GetTeachersListResult");
                // An empty result string skips parsing, which leaves staffList as it was.
                if (!TextUtils.isEmpty(results)) {
                    Gson parser = new Gson();
                    StaffProfile[] staff = parser.fromJson(results, StaffProfile[].class);
                    if (staff != null && staff.length > 0) {
                        staffList.addAll(Arrays.asList(staff));
                    }
                }
            } catch (Exception ex) {
                DebugLog.logInfo("Faculty list exception", ex.getMessage() + "");
                ex.printStackTrace();
            }
            populateStaff();
        }, error -> {
            // On a network error staffList is left unchanged, so populateStaff shows the no-staff
            // dialog unless earlier data is present.
            DebugLog.logInfo("Faculty list error", String.valueOf(error) + "");
            AppUtils.dismissLoadingDialog();
            populateStaff();
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * POSTs the request built in onCreate to subjectByOcodeUrl. On success the result flows
     * through populateSubjects, and it is populateSubjects that then triggers the staff load.
     */
    private void loadSubjects(JSONObject request) {
        DebugLog.logInfo("get subjects list URL ", appConfig.subjectByOcodeUrl);
        DebugLog.logInfo("get subjects list request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, appConfig.subjectByOcodeUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("create subjects Response ", response.toString());
                // parseStatusResponse turns the result string into a pair: the key is the status
                // and the value is the JSON array text of subjects.
                NamedValue pair = CommonUtils.parseStatusResponse(this, response.getString(SoapResultNames.subjectResult));
                String status = pair.getKey();
                String value = (String) pair.getValue();

                if (status.equalsIgnoreCase("success")) {
                    JSONArray rsArr = new JSONArray(value);
                    if (rsArr.length() > 0) {
                        Gson parser = new Gson();
                        // Clearing happens only once a non-empty array has arrived. A failed
                        // status or an empty array leaves the list as it was.
                        subjectsList.clear();
                        SubjectItem[] subjectArr = parser.fromJson(rsArr.toString(), SubjectItem[].class);
                        if (subjectArr != null && subjectArr.length > 0) {
                            for (SubjectItem item : subjectArr) {
                                // Entries with an empty subject name are dropped, so they never
                                // appear in the spinner.
                                if (!TextUtils.isEmpty(item.getSubjectName())) {
                                    subjectsList.add(item);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.logInfo("create subjects exception ", ex.getMessage() + "");
                ex.printStackTrace();
            }
            // Runs even when parsing throws, so a bad response falls through to the no-subjects
            // dialog inside populateSubjects.
            populateSubjects();
        }, error -> {
            DebugLog.logInfo("create subjects error", String.valueOf(error) + "");
            AppUtils.dismissLoadingDialog();
            // An HTTP failure here ends the screen, because showError finishes the activity once
            // OK is pressed.
            showError(getString(R.string.no_subjects_available));
        }) {
            // Declares a JSON content type for the body posted to the service.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * The staff load is only reached from populateSubjects. Without a network it shows the closing
     * internet-failure dialog.
     */
    private void loadStaffIfOnline() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadFacultyList();
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Has to run after ButterKnife.bind, because it uses the bound views. It also sets up the
     * lists and calendars that the later callbacks depend on.
     */
    private void initViews() {
        findViewById(R.id.start_date_layout_field).setOnClickListener(this);
        findViewById(R.id.end_date_layout_field).setOnClickListener(this);
        mSubmitBtnField.setOnClickListener(this);

        subjectsList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);

        staffList = new ArrayList<>();

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        mClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The position is used directly as an index into classesList, which relies on the
                // adapter having been given that same sorted list. Items that are not ClassDetails
                // leave selectedClassId unchanged.
                Object obj = classesList.get(index);
                if (obj instanceof ClassDetails) {
                    ClassDetails classDetails = (ClassDetails) obj;
                    selectedClassId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSubjectSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The index is valid because populateSubjects builds the adapter from subjectsList
                // after deduplicating and sorting it.
                Object obj = subjectsList.get(index);
                if (obj instanceof SubjectItem) {
                    SubjectItem subjectItem = (SubjectItem) obj;
                    selectedSubjectId = subjectItem.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mStaffSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Stores the staff member's ucode, a String, unlike the int ids kept for class and
                // subject.
                Object obj = staffList.get(index);
                if (obj instanceof StaffProfile) {
                    StaffProfile staffProfile = (StaffProfile) obj;
                    selectedStaffId = staffProfile.getUcode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Deduplicates using the equals and hashCode of the items. For example [A, B, A] becomes A and
     * B in hash-set order, and because that order is arbitrary, populateSubjects sorts the list
     * afterwards.
     */
    private void removeDuplicateSubjects() {
        if (!subjectsList.isEmpty()) {
            final HashSet<Object> set = new HashSet<>(subjectsList);
            subjectsList.clear();
            subjectsList.addAll(set);
        }
    }

    /**
     * Deduplication and sorting must both finish before the adapter is built, or spinner positions
     * would stop matching list indexes.
     */
    private void populateSubjects() {
        if (!subjectsList.isEmpty()) {
            removeDuplicateSubjects();
            Collections.sort(subjectsList, new MultiTypeComparator());
            TextArrayAdapter subjAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, subjectsList);
            mSubjectSpinnerField.setAdapter(subjAdapter);
            // The staff request starts only once subjects exist, which keeps the loads strictly in
            // sequence.
            loadStaffIfOnline();
        } else {
            showError(getString(R.string.no_subjects_available));
        }
    }

    private void populateStaff() {
        if (!staffList.isEmpty()) {
            TextArrayAdapter subjAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, staffList);
            mStaffSpinnerField.setAdapter(subjAdapter);
        } else {
            showError(getString(R.string.no_staff_available));
        }
    }

    /**
     * Passes this activity as the LoadListener, and its onOkClicked finishes the activity. It
     * is used for states that end the screen, including a successful submit. showMessage passes no
     * listener.
     */
    private void showError(String msg) {
        DialogUtils.showOkDialog(this, msg, this);
    }

    /**
     * Shows an alert without a listener, so dismissing it leaves the screen open. It is used for
     * validation problems and retryable failures.
     */
    private void showMessage(String msg) {
        DialogUtils.showAlert(this, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_curriculum_tracker_view);

        // Must come right after setContentView and before initViews, because initViews
        // dereferences the bound fields.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaCreateCurriculumTrackerView");
        Bundle extras = getIntent().getExtras();

        // With no extras, organizationCode and classesList stay null, and the class branch below
        // then shows the no-classes dialog.
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            classesList = (List<Object>) extras.getSerializable("ClassesList");
        }

        initViews();

        // Sorting comes before the adapter is built, so spinner positions line up with classesList
        // indexes.
        if (classesList != null && !classesList.isEmpty()) {
            Collections.sort(classesList, new MultiTypeComparator());
            TextArrayAdapter classAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classesList);
            mClassSpinnerField.setAdapter(classAdapter);
        } else {
            showError(getString(R.string.no_classes_found));
        }

        // Builds the body {"TOPICM": "[{OrganisationId: code}]"}. The map's toString text is
        // parsed back by JSONObject into one TOPICM key that holds the one-element array.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                requestObj.put("OrganisationId", organizationCode);
                jsonArray.put(requestObj);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", jsonArray.toString());
                loadSubjects(new JSONObject(params.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
                showError(ex.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Validates in a fixed order and returns at the first failure. Missing dates produce an alert,
     * while empty text fields get an inline error on that field.
     */
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        if (TextUtils.isEmpty(startDate)) {
            showMessage("Start Date cannot be empty");
            return;
        }

        if (TextUtils.isEmpty(endDate)) {
            showMessage("End Date cannot be empty");
            return;
        }

        // The value is trimmed before the check, so input made only of spaces counts as empty. For
        // example " 12 " is sent as "12".
        String ntd = mNoOfTeachingDaysField.getText().toString().trim();
        if (TextUtils.isEmpty(ntd)) {
            mNoOfTeachingDaysField.setError("No of Teaching Days cannot be empty");
            return;
        }

        String nop = mNoOfPeriodsField.getText().toString().trim();
        if (TextUtils.isEmpty(nop)) {
            mNoOfPeriodsField.setError("No of Periods cannot be empty");
            return;
        }

        String curriculum = mCurriculumField.getText().toString().trim();
        if (TextUtils.isEmpty(curriculum)) {
            mCurriculumField.setError("Curriculum cannot be empty");
            return;
        }

        // Builds a single tracker record, wraps it in a one-element array and puts that under
        // SyllabusTracker, reusing the same map-to-JSONObject step as onCreate.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                // organizationCode fills CreatedBy and ModifiedBy as well as the organisation key.
                requestObj.put("Mode", 1);
                requestObj.put("OrgaizationCode", organizationCode);
                requestObj.put("ClassId", selectedClassId);
                requestObj.put("StaffId", selectedStaffId);
                requestObj.put("SubjectId", selectedSubjectId);
                requestObj.put("StartTime", startDate);
                requestObj.put("EndTime", endDate);
                requestObj.put("CreatedBy", organizationCode);
                requestObj.put("ModifiedBy", organizationCode);
                requestObj.put("NoTeachingDays", ntd);
                requestObj.put("NoOfPeriods", nop);
                // The same day and period counts are sent twice, under the plain keys and under
                // the IN keys.
                requestObj.put("NoTeachingDaysIN", ntd);
                requestObj.put("NoOfPeriodsIN", nop);
                requestObj.put("Status", "Pending");
                requestObj.put("Syllabus", curriculum);
                // The comments text is optional, and it is sent as TopicName even when empty.
                String comments = mCommentsField.getText().toString().trim();
                requestObj.put("TopicName", comments);

                jsonArray.put(requestObj);

                Map<String, String> params = new HashMap<>();
                params.put("SyllabusTracker", jsonArray.toString());
                submitCurriculum(new JSONObject(params.toString()));
            } catch (Exception ex) {
                // A JSON building failure is only printed, so the user sees no message and no
                // request is sent.
                ex.printStackTrace();
            }
        } else {
            // Unlike the load path, an offline submit only shows an alert, so the user can try
            // again.
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * POSTs to syllabusTrackerUrl. Success goes through showError so that pressing OK closes the
     * screen, while any other status only shows a retry alert.
     */
    private void submitCurriculum(JSONObject request) {
        DebugLog.logInfo("submit curriculum URL ", appConfig.syllabusTrackerUrl);
        DebugLog.logInfo("submit curriculum request ", request.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, appConfig.syllabusTrackerUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("submit curriculum Response ", response.toString());
                // The status key decides the outcome: "success" in any letter case counts as
                // success.
                NamedValue pair = CommonUtils.parseStatusResponse(this, response.getString("SyllabusTrackerResult"));
                String status = pair.getKey();
                if (status.equalsIgnoreCase("success")) {
                    showError("Curriculum created Successfully");
                } else {
                    showMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception ex) {
                DebugLog.logInfo("submit curriculum exception ", ex.getMessage() + "");
                ex.printStackTrace();
                // A parse failure shows the exception message as an alert and keeps the screen
                // open.
                showMessage(ex.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("submit curriculum error", String.valueOf(error) + "");
            AppUtils.dismissLoadingDialog();
            // A request failure shows a retry message and keeps the screen open.
            showMessage(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Every showError dialog calls back here, so each one finishes the activity.
     */
    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object resultObj) {
    }

    /**
     * Both date row layouts and the submit button are registered in initViews. Any other id falls
     * through the switch without any action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_date_layout_field:
                showStartDatePicker();
                break;
            case R.id.end_date_layout_field:
                showEndDatePicker();
                break;
            case R.id.submit_btn_field:
                submitSelected();
                break;
        }
    }
}
