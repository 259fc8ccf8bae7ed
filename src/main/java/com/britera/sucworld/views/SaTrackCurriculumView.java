/*
 * Lets the user pick a class and a subject and fetches the curriculum tracking records for that
 * pair. onCreate fills the class spinner from a list passed in the intent and posts a request for
 * the organisation's subjects, whose response fills the subject spinner. The spinner listeners
 * store the picked ids in classId and subjectId, and submitSelected sends them with the
 * organisation code. When records come back, the screen opens SaTrackCurriculumListView with them.
 * Failures shown through showDialog close the screen once OK is pressed; those shown through
 * showError leave it open.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IntKeyComparator;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.CourseSchedule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaTrackCurriculumView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.select_class_spinner_field)
    Spinner mClassSpinnerField;
    @BindView(R.id.select_subject_spinner_field)
    Spinner mSubjectSpinnerField;
    /**
     * Both stay 0 until a selection delivers a ClassDetails or SubjectItem, and 0 is then what
     * submitSelected sends.
     */
    private int classId;
    private int subjectId;

    private String organizationCode;

    /**
     * Typed as Object because the list comes from an intent extra and the spinner listener checks
     * each item's type before reading an id.
     */
    private List<Object> classes;
    private List<Object> subjects;
    /**
     * Filled by the curriculum response and handed whole to the next screen as a Serializable
     * extra.
     */
    private List<CourseSchedule> curriculumTrackers;

    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_track_curriculum_view);

        DebugLog.logInfo("Activity", SaTrackCurriculumView.class.getSimpleName());
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();

        // Without extras, organizationCode and classes stay null, so the class spinner stays empty
        // and the no-classes dialog is shown.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            classes = (List<Object>) bundle.getSerializable("ClassesList");
        }

        // Runs before the adapters are set, so the listeners are in place for the first selection
        // and the subjects list exists before the response arrives.
        setupSpinners();

        if (classes != null && !classes.isEmpty()) {
            // Sorted before the adapter is built, so spinner positions match indexes in classes,
            // which the selection listener reads.
            Collections.sort(classes, new MultiTypeComparator());
            ArrayAdapter<Object> adapter = new TextArrayAdapter(SaTrackCurriculumView.this, R.layout.custom_spinner_view, classes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mClassSpinnerField.setAdapter(adapter);
        } else {
            // The OK button of this dialog calls onOkClicked, which closes the screen.
            showDialog(getString(R.string.no_classes_found));
        }

        String message;
        boolean connected = NetworkUtils.isNetworkAvailable(this);

        if (connected) {
            JSONObject argument = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                // If organizationCode is null, JSONObject.put removes the key, so the request is
                // sent without it.
                argument.put("OrganisationId", organizationCode);

                //load subjects list
                jsonArray.put(argument);
                Map<String, String> map = new HashMap<>();
                map.put("TOPICM", jsonArray.toString());
                // With one entry the map prints as {TOPICM=[...]}; JSONObject accepts '=' as a key
                // separator and parses the printed array, so the body becomes an object whose
                // TOPICM key holds the array.
                JSONObject jsonObject = new JSONObject(map.toString());
                loadSubjects(jsonObject);
                // Returns so the dialog below is shown only for an offline device or a failed
                // build of the request.
                return;
            } catch (Exception ex) {
                message = ex.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showDialog(message);
    }

    private void setupSpinners() {
        subjects = new ArrayList<>();
        config = ApiEndpoints.getInstance(this);
        curriculumTrackers = new ArrayList<>();

        mClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Spinner positions map to indexes in classes because the adapter was built over
                // that same sorted list.
                Object object = classes.get(position);
                if (object instanceof ClassDetails) {
                    ClassDetails selectedClass = (ClassDetails) object;
                    classId = selectedClass.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Setting a spinner's adapter makes it report its first item, so subjectId takes the first
        // subject's id without a user tap.
        mSubjectSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter is built over the subjects list after it is deduplicated and sorted,
                // so a position names the same item here.
                Object object = subjects.get(position);
                if (object instanceof SubjectItem) {
                    SubjectItem selectedSubject = (SubjectItem) object;
                    subjectId = selectedSubject.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * A HashSet drops items that are equal by equals and hashCode but loses their order, so
     * populateSubjectSpinner sorts again afterwards.
     */
    private void removeDuplicateSubjects() {
        if (!subjects.isEmpty()) {
            Set<Object> uniqueSet = new HashSet<>(subjects);
            subjects.clear();
            subjects.addAll(uniqueSet);
        }
    }

    private void loadSubjects(JSONObject requestJsonObject) {
        String url = config.subjectByOcodeUrl;
        DebugLog.logInfo("get subjects list URL ", url);
        DebugLog.logInfo("get subjects list request ", requestJsonObject.toString());

        AppUtils.showLoadingDialog(this);

        // Volley posts the JSON body and calls one of the two lambdas below with the result.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestJsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("create subjects Response ", response.toString());

                        // The result is a string holding a status and a payload;
                        // parseStatusResponse splits it into a key, the status, and a value, the
                        // JSON array text.
                        String responseString = response.getString(SoapResultNames.subjectResult);

                        NamedValue pair = CommonUtils.parseStatusResponse(this, responseString);
                        String status = pair.getKey();
                        String values = (String) pair.getValue();
                        // For any other status the subjects list keeps what it held, which on the
                        // first load is nothing, so the spinner shows no-subjects.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = new JSONArray(values);
                            if (jsonArray.length() > 0) {
                                // Note: use Gson library to parse the JSON data.
                                Gson gson = new Gson();
                                // The list is cleared only when the new array has entries, so an
                                // empty reply leaves earlier subjects in place.
                                subjects.clear();
                                SubjectItem[] subjectsList = gson.fromJson(jsonArray.toString(), SubjectItem[].class);
                                if (subjectsList != null && subjectsList.length > 0) {
                                    for (SubjectItem item : subjectsList) {
                                        // Items with an empty or null name are skipped, so they
                                        // never reach the spinner.
                                        if (!TextUtils.isEmpty(item.getSubjectName())) {
                                            subjects.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        DebugLog.logInfo("get subjects exception ", ex.getMessage() + "");
                        ex.printStackTrace();
                    }

                    // Called even after a parse exception, so the user always sees either a filled
                    // spinner or the no-subjects dialog.
                    populateSubjectSpinner();
                },
                error -> {
                    DebugLog.logInfo("get subjects error", String.valueOf(error));
                    AppUtils.dismissLoadingDialog();
                    // A network or server error ends in a dialog whose OK closes the screen.
                    showDialog(getString(R.string.no_subjects_available));
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The JSON body is declared as UTF-8 JSON for each request.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void populateSubjectSpinner() {
        if (!subjects.isEmpty()) {

            // Deduplicating before sorting keeps the list sorted, since removing duplicates
            // through the set scrambles the order.
            removeDuplicateSubjects();

            Collections.sort(subjects, new IntKeyComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(SaTrackCurriculumView.this, R.layout.custom_spinner_view, subjects);
            mSubjectSpinnerField.setAdapter(adapter);
        } else {
            showDialog(getString(R.string.no_subjects_available));
        }
    }


    /**
     * OK on this dialog calls onOkClicked through the LoadListener and closes the screen.
     */
    private void showDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * An alert with no listener, so the screen stays open after submit errors.
     */
    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * LoadListener callback for the OK button of the dialogs from showDialog.
     */
    @Override
    public void onOkClicked() {
        exitScreen();
    }

    private void exitScreen() {
        this.finish();
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String message;
        // Cleared before each submit so records from an earlier request never join the new result.
        curriculumTrackers.clear();

        boolean connected = NetworkUtils.isNetworkAvailable(this);

        if (connected) {
            JSONObject argument = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {
                argument.put("OrganisationId", organizationCode);
                // Mode 10 is sent as given; the ids are whichever the spinners last reported, 0
                // when no matching item was chosen.
                argument.put("Mode", 10);
                argument.put("ClassId", classId);
                argument.put("SubjectId", subjectId);

                jsonArray.put(argument);
                Map<String, String> map = new HashMap<>();
                map.put("SyllabusTracker", jsonArray.toString());
                // Builds the body the same way as the subjects request, here under the key
                // SyllabusTracker.
                JSONObject jsonObject = new JSONObject(map.toString());
                loadCurriculum(jsonObject);
                return;
            } catch (Exception ex) {
                message = ex.getMessage();
            }

        } else {
            message = getString(R.string.internet_fail);
        }

        showError(message);
    }

    private void loadCurriculum(JSONObject requestJsonObject) {
        String url = config.syllabusTrackerUrl;
        DebugLog.logInfo("get Curriculum list URL ", url);
        DebugLog.logInfo("get Curriculum list request ", requestJsonObject.toString());

        AppUtils.showLoadingDialog(this);

        // On success the response handler always ends in openCurriculumList, which either opens
        // the list screen or shows an error.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestJsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get Curriculum Response ", response.toString());

                String responseString = response.getString("SyllabusTrackerResult");

                NamedValue pair = CommonUtils.parseStatusResponse(this, responseString);
                String status = pair.getKey();
                String values = (String) pair.getValue();
                // A non-success status adds nothing, so openCurriculumList finds the list empty
                // and shows the web service error.
                if (status.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = new JSONArray(values);
                    if (jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        CourseSchedule[] curriculumList = gson.fromJson(jsonArray.toString(), CourseSchedule[].class);
                        if (curriculumList != null && curriculumList.length > 0) {
                            curriculumTrackers.addAll(Arrays.asList(curriculumList));
                        }
                    }
                }

                openCurriculumList();
            } catch (Exception ex) {
                DebugLog.logInfo("get Curriculum exception ", ex.getMessage() + "");
                showError(ex.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get Curriculum error", String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            // Request failures also use the no-subjects text in an alert.
            showError(getString(R.string.no_subjects_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void openCurriculumList() {
        // An empty list means no record came back for the chosen pair; the alert lets the user
        // pick again.
        if (!curriculumTrackers.isEmpty()) {
            Intent intent = new Intent(this, SaTrackCurriculumListView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast needs the field to hold an ArrayList, which setupSpinners assigns; the next
            // screen reads this extra by its key.
            intent.putExtra("CurriculumTrackersList", (Serializable) curriculumTrackers);
            startActivity(intent);
        } else {
            showError(getString(R.string.webservice_error_found));
        }
    }
}
