/*
 * Builds an exam schedule for one class. The user picks a class, an exam type, a start date and an
 * end date, and adds rows of subject, maximum marks and an optional flag, then posts them all
 * together. onCreate fills the exam spinner from the list passed in the intent and starts a chain
 * of requests. requestClasses loads the classes, populateClasses filters them by role and calls
 * requestTopics, and fetchSubjects loads the subjects and adds the first row. Spinner and date
 * listeners store the chosen ids and dates in fields that submitExams reads when it builds the
 * payload. A failure at any step of the chain goes through showMessage, whose OK closes the
 * screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IntKeyComparator;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.StateHolder;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSelectExamSubjectView extends Activity implements View.OnClickListener, LoadListener {

    private Spinner classSpinner;
    private Spinner examSpinner;
    private LinearLayout subjectsContainer;
    private Button submitButton;
    private TextView fromDateView;
    private TextView toDateView;
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * The caller passes this list under ExamsList, and onCreate replaces the list made in
     * initViews with it. It is deduplicated and sorted in place before the exam spinner uses it.
     */
    private List<Object> exams;
    private List<Object> classes;
    /**
     * fetchSubjects reassigns this field rather than only refilling it. Each row's spinner adapter
     * is built from whatever list the field holds when that row is added.
     */
    private List<Object> subjects;
    private String organizationCode;
    private ApiEndpoints apiConfig;
    /**
     * Both values come from the intent. populateClasses compares roleId with "14" and matches
     * uniqueCode against each class's StaffId.
     */
    private String roleId, uniqueCode = null;
    /**
     * classId and examTypeId hold the last spinner selections. Both go into every row of the
     * submitted payload.
     */
    private int classId;
    private int examTypeId;
    /**
     * fromDate and toDate hold the strings sent to the server. The date views show text from a
     * different CommonUtils formatter. An empty value means no date has been chosen.
     */
    private String fromDate;
    private String toDate;

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int myear, int mmonth, int mday) {
            // DatePicker months are zero-based, as Calendar.MONTH is, so mmonth is stored
            // unchanged.
            fromCalendar.set(Calendar.MONTH, mmonth);
            fromCalendar.set(Calendar.YEAR, myear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, mday);
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
            // A new start date clears the end date and resets toCalendar to now. submitExams then
            // rejects the form until an end date is chosen again after the start.
            toDate = "";
            toDateView.setText(toDate);
            toCalendar = Calendar.getInstance();
        }
    };
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int myear, int mmonth, int mday) {
            toCalendar.set(Calendar.MONTH, mmonth);
            toCalendar.set(Calendar.YEAR, myear);
            toCalendar.set(Calendar.DAY_OF_MONTH, mday);

            // This is the value submitExams checks for emptiness and sends as ExamEndDate.
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
            toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
        }
    };

    private void initViews() {
        classSpinner = findViewById(R.id.select_class_spinner_field);
        examSpinner = findViewById(R.id.select_exam_spinner_field);
        submitButton = findViewById(R.id.submit_btn_field);
        View addNewSubjectView = findViewById(R.id.add_new_subject_layout_field);
        addNewSubjectView.setOnClickListener(this);
        subjectsContainer = findViewById(R.id.add_more_subjects_layout_field);
        fromDateView = findViewById(R.id.from_date_field);
        toDateView = findViewById(R.id.to_date_field);
        classes = new ArrayList<>();
        exams = new ArrayList<>();
        subjects = new ArrayList<>();
        submitButton.setOnClickListener(this);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        apiConfig = ApiEndpoints.getInstance(this);
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes classes by position. This holds only while the spinner's adapter was
                // built from this list in its current order, as populateClasses builds it.
                ClassDetails selectedClassDetails = (ClassDetails) classes.get(position);
                classId = selectedClassDetails.getClassId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also indexed by position. populateExams sorts exams before building the adapter,
                // so reordering exams later without a new adapter would map positions to other
                // ids.
                ExamType selectedExamType = (ExamType) exams.get(position);
                examTypeId = selectedExamType.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Deduplicates by the items' equals and hashCode. The HashSet drops the order, which is why
     * populateExams sorts afterwards.
     */
    private void removeDuplicateExams() {
        if (!exams.isEmpty()) {
            Set<Object> examsSet = new HashSet<>(exams);
            exams.clear();
            exams.addAll(examsSet);
        }
    }

    /**
     * Works the same way for subjects, and populateSubjects sorts with IntKeyComparator
     * afterwards.
     */
    private void removeDuplicateSubjects() {
        if (!subjects.isEmpty()) {
            Set<Object> subjectsSet = new HashSet<>(subjects);
            subjects.clear();
            subjects.addAll(subjectsSet);
        }
    }

    /**
     * Role "14" keeps only classes whose StaffId holds uniqueCode as a whole token, and none when
     * uniqueCode is empty. Other roles keep every class. Subjects are requested only if at least
     * one class remains.
     */
    private void populateClasses(ClassDetails[] classDetailsList) {
        // An empty array and a role-14 filter that keeps nothing both end at the no-classes
        // message, whose OK closes the screen.
        if (classDetailsList.length > 0) {
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetails : classDetailsList) {
                        String staffId = classDetails.getStaffId();
                        // A whole-token match: a uniqueCode of "12" does not match a StaffId of
                        // "112".
                        if (!TextUtils.isEmpty(staffId) && CommonUtils.containsCode(staffId, uniqueCode)) {
                            classes.add(classDetails);
                        }
                    }
                }
            } else {
                // Any other role keeps the server's order, because classes are not sorted here.
                classes.addAll(Arrays.asList(classDetailsList));
            }
            if (!classes.isEmpty()) {
                TextArrayAdapter classAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
                classSpinner.setAdapter(classAdapter);
                requestTopics();
                return;
            }
        }
        showMessage(getString(R.string.no_classes_found));
    }

    private void populateExams() {
        // Runs in onCreate before any request, so the exam spinner fills from the intent data
        // alone. An empty list shows a message, but the class request still goes out behind the
        // dialog.
        if (!exams.isEmpty()) {
            removeDuplicateExams();
            Collections.sort(exams, new MultiTypeComparator());
            TextArrayAdapter examsSpinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, exams);
            examSpinner.setAdapter(examsSpinnerAdapter);
        } else {
            showMessage(getString(R.string.please_create_exams_first));
        }
    }

    private void populateSubjects() {
        if (!subjects.isEmpty()) {
            removeDuplicateSubjects();
            // The first row is added only here, once the list is ready. Further rows come from the
            // add button.
            Collections.sort(subjects, new IntKeyComparator());
            addSubjectRow();
        } else {
            showMessage(getString(R.string.no_subjects_available));
        }
    }

    /**
     * Passes this activity as the dialog's listener, and onOkClicked closes the screen. showAlert
     * passes no listener.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Used for validation and submit errors. No listener is passed, so nothing in this class is
     * called back and the form is left as it was.
     */
    private void showAlert(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Turns the server's comma-separated subject ids into names. The ids are deduplicated, each
     * one is looked up in subjects, and the matches are joined with ", ". For "3,5,3", with ids 3
     * and 5 loaded as Maths and Physics, the result is "Maths, Physics already exists" or the
     * reverse order, because the HashSet sets the order.
     */
    private void showDuplicateSubjects(String duplicateSubject) {
        StringBuilder subjectsBuilder = new StringBuilder();
        String[] subjectIdsList = duplicateSubject.split(",");
        if (subjectIdsList.length > 0) {
            Set<String> subjectsSet = new HashSet<>(Arrays.asList(subjectIdsList));
            List<String> subjectsList = new ArrayList<>(subjectsSet);
            if (!subjectsList.isEmpty()) {
                for (int i = 0; i < subjectsList.size(); i++) {
                    // A comparison that throws, such as one on a null id, is logged and ends the
                    // scan for that id only. The next id is still looked up.
                    try {
                        for (Object subjectObject : subjects) {
                            if (subjectObject instanceof SubjectItem) {
                                SubjectItem subjectItem = (SubjectItem) subjectObject;
                                // An id that matches no loaded subject adds nothing, so a list
                                // made only of unknown ids falls back to the generic message.
                                if (subjectItem.getId().intValue() == CommonUtils.parseIntOrZero(subjectsList.get(i)).intValue()) {
                                    subjectsBuilder.append(subjectItem.getSubjectName());
                                    subjectsBuilder.append(", ");
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("Exception", e.getMessage());
                    }
                }
            }
        }
        String tempMessage;
        if (!TextUtils.isEmpty(subjectsBuilder)) {
            int builderLength = subjectsBuilder.length();
            // Every appended name is followed by ", ", so a non-empty builder has at least two
            // characters and this trims the last separator.
            String lastTwoCharacters = subjectsBuilder.substring(builderLength - 2);
            if (lastTwoCharacters.equalsIgnoreCase(", ")) {
                subjectsBuilder.setLength(builderLength - 2);
            }
            tempMessage = subjectsBuilder.append(" already exists").toString();
        } else {
            tempMessage = "Subject already exists";
        }
        showAlert(tempMessage);
    }

    /**
     * Checks the start date, then the end date, then that at least one row has marks. Date errors
     * and later errors go to showAlert.
     */
    private void submitExams() {
        String validationErrorMessage = null;
        AppUtils.hideKeyboard(this, submitButton);
        if (TextUtils.isEmpty(fromDate)) {
            validationErrorMessage = "From Date Cannot be Empty";
        } else if (TextUtils.isEmpty(toDate)) {
            validationErrorMessage = "To Date Cannot be Empty";
        } else {
            // Only rows with non-blank marks are collected, and the text is trimmed first, so "  "
            // counts as blank. With rows "100" and "", one holder is made.
            List<StateHolder> temp = new ArrayList<>();
            int count = subjectsContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View mainLayout = subjectsContainer.getChildAt(i);
                Spinner selectedSubjectSpinner = (Spinner) mainLayout.findViewById(R.id.select_subjects_spinner_field);
                ImageView imageViewField = (ImageView) mainLayout.findViewById(R.id.select_exam_marks_image_field);
                EditText editTextField = (EditText) mainLayout.findViewById(R.id.select_exam_marks_field);
                String maxMarks = editTextField.getText().toString().trim();
                if (!TextUtils.isEmpty(maxMarks)) {
                    StateHolder holder = new StateHolder();
                    // The tag is the Boolean that addSubjectRow sets and its click handler flips.
                    // A true tag becomes IsOptional 1 below.
                    holder.setEnabled((Boolean) imageViewField.getTag());
                    holder.setLabel(maxMarks);
                    // Null when the row's spinner has no selected item. getId then throws, and -1
                    // is sent as the SubjectId.
                    SubjectItem selectedSubject = (SubjectItem) selectedSubjectSpinner.getSelectedItem();
                    try {
                        holder.setCount(selectedSubject.getId());
                    } catch (Exception e) {
                        holder.setCount(-1);
                    }
                    temp.add(holder);
                }
            }
            if (!temp.isEmpty()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        JSONArray examSubjectJsonArray = new JSONArray();
                        // Each row becomes one object carrying the shared class, exam type and
                        // dates. HeldOn and ExamStartDate both take fromDate, and CreatedBy takes
                        // the organization code.
                        for (StateHolder stateHolder : temp) {
                            JSONObject singleObject = new JSONObject();
                            singleObject.put("OrganisationId", organizationCode);
                            singleObject.put("SubjectId", stateHolder.getCount());
                            singleObject.put("HeldOn", fromDate);
                            int checkBoxTagStatus = stateHolder.getEnabled() ? 1 : 0;
                            singleObject.put("IsOptional", checkBoxTagStatus);
                            singleObject.put("TotalMarks", stateHolder.getLabel());
                            singleObject.put("CreatedBy", organizationCode);
                            singleObject.put("CreatedOn", "");
                            singleObject.put("ModifiedBy", "");
                            singleObject.put("ModifiedOn", "");
                            singleObject.put("IsDeleted", "1");
                            singleObject.put("ExamTypeId", examTypeId);
                            singleObject.put("ExamStartDate", fromDate);
                            singleObject.put("ExamEndDate", toDate);
                            singleObject.put("ClassId", classId);
                            examSubjectJsonArray.put(singleObject);
                        }
                        // Wrapped as {"MarksDalmoren":[...]} through the HashMap's {key=value}
                        // text, which the lenient org.json parser reads with '=' as the separator.
                        Map<String, String> keyValuePairs = new HashMap<>();
                        keyValuePairs.put("MarksDalmoren", examSubjectJsonArray.toString());
                        JSONObject serviceRequest = new JSONObject(keyValuePairs.toString());
                        postExams(serviceRequest);
                        return;
                    } catch (Exception e) {
                        // A JSON error while building the payload is reported through showAlert
                        // rather than closing the screen.
                        validationErrorMessage = e.getMessage();
                    }
                } else {
                    validationErrorMessage = getString(R.string.internet_fail);
                }
            } else {
                validationErrorMessage = "Please enter maximum marks";
            }
        }

        showAlert(validationErrorMessage);
    }

    /**
     * Posts the payload with a loading dialog shown. The answer is a JSON array in
     * ExamSubjectDalmorenResult, and the STATUS of its first object decides the outcome.
     */
    private void postExams(JSONObject serviceRequest) {
        String markUrl = apiConfig.examSubjectUrl;
        DebugLog.logInfo("submit URL ", markUrl);
        DebugLog.logInfo("submit request ", serviceRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                markUrl, serviceRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit Response ", response.toString());
                        String examSubjectResult = response.getString("ExamSubjectDalmorenResult");
                        if (!TextUtils.isEmpty(examSubjectResult)) {
                            JSONArray jsonArray = new JSONArray(examSubjectResult);
                            if (jsonArray.length() > 0) {
                                // Only the first object is read. "success" shows a message whose
                                // OK closes the screen, and "fail" asks the user to retry. Any
                                // other status takes VALUE as the duplicate subject ids. An empty
                                // array, STATUS or VALUE ends with no dialog.
                                JSONObject statusObject = jsonArray.getJSONObject(0);
                                String status = statusObject.getString("STATUS");
                                if (!TextUtils.isEmpty(status)) {
                                    if (status.equalsIgnoreCase("success")) {
                                        showMessage("Exams Created Successfully");
                                    } else if (status.equalsIgnoreCase("fail")) {
                                        showAlert(getString(R.string.please_try_after_some_time));
                                    } else {
                                        String duplicateSubject = statusObject.getString("VALUE");
                                        if (!TextUtils.isEmpty(duplicateSubject)) {
                                            showDuplicateSubjects(duplicateSubject);
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty result string asks the user to retry through an alert, so
                            // the form stays.
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    // Network or server failures get a fixed alert, and the Volley error itself is
                    // only logged.
                    DebugLog.logInfo("submit error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showAlert(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onOkClicked() {
        // showMessage registers this activity as the dialog listener, so OK on any of its messages
        // ends the screen.
        closeScreen();
    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    public void onClick(View v) {
        // The add button can run addSubjectRow before the subjects arrive, which gives a row whose
        // spinner is built from the list as it is at that moment.
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.submit_btn_field:
                submitExams();
                break;
            case R.id.add_new_subject_layout_field:
                addSubjectRow();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_select_exam_subject_view);
        DebugLog.logInfo("Activity", "SaSelectExamSubjectView");
        // initViews must run first, because it creates the lists, calendars and listeners that the
        // code below and every later callback use.
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            // Replaces the list created in initViews with the caller's list.
            exams = (List<Object>) extras.get("ExamsList");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
        }
        populateExams();
        String myMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The request body is
            // {"StaffClassMapping":[{"Mode":"GetClassTeachersList","OrganizationCode":code}]},
            // built with the same map-to-text step as the other requests.
            JSONObject singleRequestJson = new JSONObject();
            JSONArray requestJsonArray = new JSONArray();
            try {
                singleRequestJson.put("Mode", "GetClassTeachersList");
                singleRequestJson.put("OrganizationCode", organizationCode);
                requestJsonArray.put(singleRequestJson);
                Map<String, String> jsonRequestMap = new HashMap<>();
                jsonRequestMap.put("StaffClassMapping", requestJsonArray.toString());
                JSONObject keyValuePairs = new JSONObject(jsonRequestMap.toString());
                requestClasses(keyValuePairs);
                // Returning skips the message below. That message runs only when building the
                // request throws or the network is down.
                return;
            } catch (Exception e) {
                myMessage = e.getMessage();
            }
        } else {
            myMessage = getString(R.string.internet_fail);
        }
        showMessage(myMessage);
    }

    private void showFromDatePicker() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // Seeds the picker with the current start date, which is today until the user picks one.
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        dialogFragment.setArguments(bundle);
        dialogFragment.setOnDateSetListener(fromDateListener);
        dialogFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * First request of the chain. On success it hands the parsed classes to populateClasses, which
     * triggers the subject request.
     */
    private void requestClasses(JSONObject serviceRequest) {
        String classUrl = apiConfig.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", classUrl);
        DebugLog.logInfo("Student classes list request ", serviceRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                classUrl, serviceRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // parseStatusResponse splits the result string into a status key and a
                        // value holding the class array as JSON text.
                        NamedValue classResultsPair = CommonUtils.parseStatusResponse(SaSelectExamSubjectView.this, response.getString("StaffClassMappingResult"));
                        if (classResultsPair.getKey().equalsIgnoreCase("success")) {
                            String classResults = (String) classResultsPair.getValue();
                            if (!TextUtils.isEmpty(classResults)) {
                                ClassDetails[] stateList = new Gson().fromJson(classResults, ClassDetails[].class);
                                populateClasses(stateList);
                                return;
                            }
                        }
                        // Reached on a non-success status or an empty class string.
                        // populateClasses handles an empty array itself.
                        showMessage(getString(R.string.no_classes_found));
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    String message = ErrorMessages.getErrorMessage(error, SaSelectExamSubjectView.this);
                    DebugLog.logInfo("Student classes list error", message);
                    AppUtils.dismissLoadingDialog();
                    showMessage(message);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Called only from populateClasses once the class spinner is filled. The body is
     * {"TOPICM":[{"OrganisationId":code}]}.
     */
    private void requestTopics() {
        String myMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject singleRequestJson = new JSONObject();
            JSONArray requestJsonArray = new JSONArray();
            try {
                singleRequestJson.put("OrganisationId", organizationCode);
                requestJsonArray.put(singleRequestJson);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("TOPICM", requestJsonArray.toString());
                JSONObject keyValuePairs = new JSONObject(paramsMap.toString());
                fetchSubjects(keyValuePairs);
                return;
            } catch (Exception e) {
                myMessage = e.getMessage();
            }
        } else {
            myMessage = getString(R.string.internet_fail);
        }
        showMessage(myMessage);
    }

    private void fetchSubjects(JSONObject serviceRequest) {
        // Cleared first, so a non-success response reaches populateSubjects with an empty list and
        // shows the no-subjects message.
        subjects.clear();
        String subjectsUrl = apiConfig.subjectByOcodeUrl;
        DebugLog.logInfo("get subjects list URL ", subjectsUrl);
        DebugLog.logInfo("get subjects list request ", serviceRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                subjectsUrl, serviceRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("create subjects Response ", response.toString());
                        NamedValue subjectsResultsPair = CommonUtils.parseStatusResponse(
                                SaSelectExamSubjectView.this, response.getString(SoapResultNames.subjectResult));
                        if (subjectsResultsPair.getKey().equalsIgnoreCase("success")) {
                            String subjectResults = (String) subjectsResultsPair.getValue();
                            // Parsing into a JSONArray first makes a value that is not an array
                            // throw, and the catch shows that as a message.
                            JSONArray jsonArray = new JSONArray(subjectResults);
                            if (jsonArray.length() > 0) {
                                SubjectItem[] stateList = new Gson().fromJson(jsonArray.toString(), SubjectItem[].class);
                                if (stateList != null && stateList.length > 0) {
                                    // A new list replaces the field, sized for the parsed items.
                                    // Items without a subject name are dropped.
                                    subjects = new ArrayList<>(stateList.length);
                                    for (SubjectItem subjectItem : stateList) {
                                        if (!TextUtils.isEmpty(subjectItem.getSubjectName())) {
                                            subjects.add(subjectItem);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every parsed status, so any outcome without named subjects ends
                        // in the no-subjects message.
                        populateSubjects();
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    DebugLog.logInfo("Get Subjects Details error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    showMessage(getString(R.string.no_information_available));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void showToDatePicker() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        // fromCalendar goes to the fragment under MinCalendar. The picker opens on toCalendar's
        // day, which is today after each new start date.
        bundle.putBoolean("IsStartCalendar", true);
        bundle.putSerializable("MinCalendar", fromCalendar);
        bundle.putInt("calender_min_max_type", 5);
        dialogFragment.setArguments(bundle);
        dialogFragment.setOnDateSetListener(toDateListener);
        dialogFragment.show(getFragmentManager(), "Date Picker");
    }

    private void addSubjectRow() {
        View mainLayout = View.inflate(this, R.layout.sa_select_exam_subject_items, null);
        Spinner selectedSubjectsView = mainLayout.findViewById(R.id.select_subjects_spinner_field);
        ImageView imageViewField = mainLayout.findViewById(R.id.select_exam_marks_image_field);
        // The tag starts false and is what submitExams reads as the optional flag. Each click
        // flips it: false shows check_box_enabled and becomes true, and true shows
        // check_box_disabled and becomes false.
        imageViewField.setTag(false);
        imageViewField.setOnClickListener(v -> {
            Boolean enabled = (Boolean) v.getTag();
            imageViewField.setImageResource(enabled ? R.drawable.check_box_disabled : R.drawable.check_box_enabled);
            imageViewField.setTag(!enabled);
        });
        TextArrayAdapter subjectsSpinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, subjects);
        selectedSubjectsView.setAdapter(subjectsSpinnerAdapter);
        // Rows are appended to subjectsContainer, whose children submitExams walks in order.
        subjectsContainer.addView(mainLayout);
    }

    private void closeScreen() {
        finish();
    }
}
