/*
 * Lets an administrator pick a class, subject and chapter from server lists and submit one or more
 * typed topic names for that chapter. Every list load and the submit post a Questionar array to
 * the same questionar URL, differing in their Mode value, and read back a QuestionarResult status
 * whose success value holds a JSON array. The spinner listeners write classId, subjectId and
 * selectedChapter, which the chapter load and the submit read later, and a sequence counter lets
 * only the latest chapter reply fill the list. Topic rows are inflated into a container, and the
 * add control is hidden once twenty rows exist.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin screen for adding topics under a class, subject and chapter. Classes load first, subjects
 * load only once classes arrive, and chapters reload whenever a class or subject is picked. Error
 * dialogs shown through showErrorDialog pass this activity as their LoadListener, and onOkClicked
 * finishes it, so those errors can close the screen.
 */
public class AdminExaminationsTopicsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.select_class_spinner_field)
    Spinner mSelectClassSpinnerField;
    @BindView(R.id.select_subject_spinner_field)
    Spinner mSelectSubjectSpinnerField;
    @BindView(R.id.select_chapter_spinner_field)
    Spinner mSelectChapterSpinnerField;
    @BindView(R.id.add_new_topics_layout_field)
    LinearLayout mAddNewTopicsBtnLayoutField;
    @BindView(R.id.topics_layout_field)
    LinearLayout mAddMoreTopicsLayoutField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    /**
     * Each adapter is created only when a non-empty list arrives, so it stays null until then. The
     * lists hold ClassDetails, SubjectItem and Chapter entries typed as Object so the shared
     * adapter and comparator can handle them.
     */
    private SpinnerItemAdapter classAdapter;
    private List<Object> classes;

    private SpinnerItemAdapter subjectAdapter;
    private List<Object> subjects;

    private List<Object> chapters;
    /**
     * Trimmed, non-blank names collected from the topic rows on each submit; cleared first, so a
     * retried submit does not send earlier names twice.
     */
    private List<String> topicNames;

    private ApiEndpoints config;

    /**
     * Ids of the currently picked class and subject; both stay 0 until a spinner reports a
     * selection, and loadChapters sends whatever values they hold at that moment.
     */
    private int classId;
    private int subjectId;
    /**
     * Read from the launching intent's UniqueCode extra and stays null if the intent has no
     * extras; sent as OCODE for chapters and as creator, modifier and OCODE for new topics.
     */
    private String uniqueCode;

    /**
     * Cleared whenever the class or subject changes, so submit refuses until a chapter from the
     * new list is picked.
     */
    private Chapter selectedChapter;
    private SpinnerItemAdapter chapterAdapter;
    /**
     * Incremented for each chapter request, and a reply is used only while its captured value
     * still equals this. Example: a class pick sends request 1 and a subject pick sends request 2,
     * so a late reply to 1 sees 1 != 2 and is dropped.
     */
    private int chapterRequestSeq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examination_topics_view);
        // Binding must follow setContentView so the six views exist, and setupViews below depends
        // on them.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminExaminationsTopicsView");

        Bundle args = getIntent().getExtras();
        if (args != null) {
            uniqueCode = args.getString("UniqueCode");
        }

        // setupViews creates config and the lists before the classes request is sent, and the
        // reply callback reads both.
        setupViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject QuestionarObjects = new JSONObject();

                QuestionarObjects.put("Mode", 0);
                QuestionarObjects.put("OCODE", "9");
                jsonArray.put(QuestionarObjects);

                Map<String, String> params = new HashMap<>();
                params.put("Questionar", jsonArray.toString());

                sendClassesRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline at start nothing can be loaded, so this dialog's OK ends the screen.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onResult(Object result) {
        // Empty method
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    private void setupViews() {

        config = ApiEndpoints.getInstance(this);

        classes = new ArrayList<>();
        subjects = new ArrayList<>();
        chapters = new ArrayList<>();
        topicNames = new ArrayList<>();

        // Each tap adds a row and then rechecks the count, so the add control disappears as soon
        // as the twentieth row is in place.
        mAddNewTopicsBtnLayoutField.setOnClickListener(v -> {
            addTopicRow();
            updateAddButtonVisibility();
        });

        // This first row goes into an empty container, so addTopicRow hides its delete control.
        addTopicRow();

        mSubmitBtnField.setOnClickListener(v -> {
            submitSelected();
        });

        mSelectClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only ClassDetails items change classId, and any change drops the old chapter
                // list before requesting a new one.
                Object item = classAdapter.getItem(position);
                if (item instanceof ClassDetails) {
                    ClassDetails selectedClass = (ClassDetails) item;
                    classId = selectedClass.getId();
                    resetChapters();
                    loadChapters();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty method
            }

        });

        mSelectSubjectSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the class spinner, so changing either id triggers a fresh
                // chapter request carrying both current ids.
                Object item = subjectAdapter.getItem(position);
                if (item instanceof SubjectItem) {
                    SubjectItem selectedSubject = (SubjectItem) item;
                    subjectId = selectedSubject.getId();
                    resetChapters();
                    loadChapters();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty method
            }
        });

        mSelectChapterSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the pick; nothing is loaded here, and submitSelected reads
                // selectedChapter later.
                Object item = chapterAdapter.getItem(position);
                if (item instanceof Chapter) {
                    selectedChapter = (Chapter) item;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty method
            }
        });

    }

    /**
     * Removing the adapter empties the chapter spinner at once, so no chapter of the old class or
     * subject stays visible while the new request runs; chapterAdapter itself is kept until
     * populateChapters replaces it.
     */
    private void resetChapters() {
        selectedChapter = null;
        chapters.clear();
        mSelectChapterSpinnerField.setAdapter(null);
    }

    /**
     * Mode 2 carries both current ids, so a class picked before any subject is sent with subjectId
     * 0.
     */
    private void loadChapters() {
        chapters.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject QuestionarObjects = new JSONObject();

                QuestionarObjects.put("Mode", 2);
                QuestionarObjects.put("OCODE", uniqueCode);
                QuestionarObjects.put("SubjectId", subjectId);
                QuestionarObjects.put("ClassId", classId);
                jsonArray.put(QuestionarObjects);

                Map<String, String> params = new HashMap<>();
                params.put("Questionar", jsonArray.toString());

                sendChaptersRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline chapter loading uses showErrorDialog, so its OK finishes the screen, unlike
            // chapter reply errors, which use showMessage.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void sendChaptersRequest(JSONObject jsonReq) {

        DebugLog.logInfo("get chapters list URL ", config.questionarUrl);
        DebugLog.logInfo("get chapters list request ", jsonReq.toString());
        // The counter is bumped before the request is queued, and its new value is captured in
        // requestSeq for the reply lambda to compare.
        final int requestSeq = ++chapterRequestSeq;
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.questionarUrl,
                jsonReq, response -> {
            // The loading dialog is dismissed before the staleness check, so every reply, even one
            // that is dropped, closes it.
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get chapters Response ", response.toString());
                // Only the most recent chapter request may fill the list.
                if (requestSeq != chapterRequestSeq) {
                    return;
                }

                // parseStatusResponse splits the QuestionarResult string into a status key and a
                // value; on success the value is a JSON array string that Gson maps to Chapter
                // objects, and entries with an empty name are skipped.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                        response.optString("QuestionarResult"));
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String result = (String) namedValue.getValue();
                    Gson gson = new Gson();
                    Chapter[] responseObjects = gson.fromJson(result, Chapter[].class);
                    if (responseObjects != null && responseObjects.length > 0) {
                        for (Chapter chapter : responseObjects) {
                            if (!TextUtils.isEmpty(chapter.getChapterName())) {
                                chapters.add(chapter);
                            }
                        }
                    }
                }

                // Runs for every current reply; with an empty list, for instance after a
                // non-success status, the spinner simply stays empty and no dialog appears.
                populateChapters();

            } catch (Exception e) {
                DebugLog.logDebug("get chapters list Response Exception", e.getMessage());
                // Chapter problems use showMessage, so the screen stays open and another class or
                // subject can be tried.
                showMessage(e.getMessage());
            }
        },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("get chapters list Response error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showMessage(errorMessage);
                })
        {
            // Declares the JSON content type for the POST body; every request on this screen sets
            // the same header.
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void loadSubjects() {
        // Called only from populateClasses, after a non-empty class list arrived.
        subjects.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject QuestionarObjects = new JSONObject();

                QuestionarObjects.put("Mode", 1);
                QuestionarObjects.put("OCODE", "9");
                jsonArray.put(QuestionarObjects);

                Map<String, String> params = new HashMap<>();
                params.put("Questionar", jsonArray.toString());

                sendSubjectsRequest(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void sendSubjectsRequest(JSONObject jsonReq) {

        DebugLog.logInfo("get subjects list URL ", config.questionarUrl);
        DebugLog.logInfo("get subjects list request ", jsonReq.toString());
        // No sequence check is needed here: onCreate sends the classes request once, and only its
        // reply leads to this request, so one subjects request is sent per screen.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.questionarUrl,
                jsonReq, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get subjects Response ", response.toString());

                NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                        response.optString("QuestionarResult"));
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String result = (String) namedValue.getValue();
                    Gson gson = new Gson();
                    SubjectItem[] responseObjects = gson.fromJson(result, SubjectItem[].class);
                    if (responseObjects != null && responseObjects.length > 0) {
                        for (SubjectItem item : responseObjects) {
                            if (!TextUtils.isEmpty(item.getSubjectName())) {
                                subjects.add(item);
                            }
                        }
                    }
                }

                populateSubjects();

            } catch (Exception e) {
                DebugLog.logDebug("get subjects list Response Exception", e.getMessage());
                // Subject and class failures go through showErrorDialog and so reach onOkClicked,
                // which finishes the activity.
                showErrorDialog(e.getMessage());
            }
        },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("get subjects list Response error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showErrorDialog(errorMessage);
                })
        {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void sendClassesRequest(JSONObject jsonReq) {

        DebugLog.logInfo("get classes list URL ", config.questionarUrl);
        DebugLog.logInfo("get classes list request ", jsonReq.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.questionarUrl,
                jsonReq, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get classes Response ", response.toString());

                // A non-success status is not treated as an exception: the list stays empty, and
                // populateClasses then shows the no-classes dialog.
                NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                        response.optString("QuestionarResult"));
                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    String result = (String) namedValue.getValue();
                    Gson gson = new Gson();
                    ClassDetails[] responseObjects = gson.fromJson(result, ClassDetails[].class);

                    if (responseObjects != null && responseObjects.length > 0) {
                        for (ClassDetails classItem : responseObjects) {
                            if (!TextUtils.isEmpty(classItem.getClassName())) {
                                classes.add(classItem);
                            }
                        }
                    }
                }

                populateClasses();
            } catch (Exception e) {
                DebugLog.logDebug("get classes list Response Exception", e.getMessage());
                showErrorDialog(e.getMessage());
            }
        },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("get classes list Response error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    showErrorDialog(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void populateClasses() {

        // An empty result ends the flow: subjects are never requested and the dialog's OK closes
        // the screen.
        if (!classes.isEmpty()) {
            // The list is sorted in place before the adapter is built, so spinner positions follow
            // the sorted order.
            Collections.sort(classes, new MultiTypeComparator());
            classAdapter = new SpinnerItemAdapter(this, classes);
            mSelectClassSpinnerField.setAdapter(classAdapter);

            // Setting the class adapter can make the spinner report its first entry, which loads
            // chapters while subjectId is still 0; the later subject selection sends a second
            // request, and the sequence counter discards the first reply if it arrives late.
            loadSubjects();
        } else {
            showErrorDialog(getString(R.string.no_classes_found));
        }
    }

    private void populateSubjects() {

        if (!subjects.isEmpty()) {
            Collections.sort(subjects, new MultiTypeComparator());
            subjectAdapter = new SpinnerItemAdapter(this, subjects);
            mSelectSubjectSpinnerField.setAdapter(subjectAdapter);
        } else {
            // Without subjects no chapter request can name one, so this dialog also closes the
            // screen.
            showErrorDialog(getString(R.string.no_subjects_available));
        }
    }

    private void populateChapters() {
        // Unlike classes and subjects, an empty chapter list shows no dialog, leaving
        // selectedChapter null so submit reports that no chapters are available.
        if (!chapters.isEmpty()) {
            Collections.sort(chapters, new MultiTypeComparator());
            chapterAdapter = new SpinnerItemAdapter(this, chapters);
            mSelectChapterSpinnerField.setAdapter(chapterAdapter);
        }
    }

    private void addTopicRow() {
        // Inflated without a parent so it can be appended to the container below.
        View topicViews = View.inflate(this, R.layout.add_topic_items_view, null);

        LinearLayout deleteLayout = topicViews.findViewById(R.id.delete_topic_layout_field);

        // Only a row added into an empty container hides its delete control, so the first row can
        // never be removed and the container always keeps at least one row.
        if (mAddMoreTopicsLayoutField.getChildCount() == 0) {
            deleteLayout.setVisibility(View.GONE);
        }

        deleteLayout.setOnClickListener(v -> {
            // The row is found as the delete control's direct parent, so the delete layout must
            // sit directly under the root of add_topic_items_view.
            View removeView = (View) v.getParent();
            mAddMoreTopicsLayoutField.removeView(removeView);
            // Rechecking after removal brings the add control back, for example when going from 20
            // rows down to 19.
            updateAddButtonVisibility();
        });

        topicViews.setTop(20);
        mAddMoreTopicsLayoutField.addView(topicViews);
    }

    private void submitSelected() {

        AppUtils.hideKeyboard(this, mSubmitBtnField);

        // A null chapter covers both no pick yet and a list reset by a class or subject change.
        if (selectedChapter == null) {
            showMessage(getString(R.string.no_chapters_available));
            return;
        }

        if (mAddMoreTopicsLayoutField.getChildCount() > 0) {
            topicNames.clear();
            // Rows are read in display order, and each must contain a topic_name_field EditText.
            // Example: rows " Algebra ", "" and "Sets" give [Algebra, Sets], with the blank row
            // skipped.
            for (int i = 0; i < mAddMoreTopicsLayoutField.getChildCount(); i++) {
                View childView = mAddMoreTopicsLayoutField.getChildAt(i);
                EditText editText = childView.findViewById(R.id.topic_name_field);
                String topicName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(topicName)) {
                    topicNames.add(topicName);
                }
            }

            if (!topicNames.isEmpty()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // One object per topic, each repeating the same class, subject and chapter
                        // ids and uniqueCode, so the example above posts a two-entry array.
                        for (String topicName : topicNames) {
                            JSONObject QuestionarObjects = new JSONObject();

                            QuestionarObjects.put("ClassId", classId);
                            QuestionarObjects.put("SubjectId", subjectId);
                            QuestionarObjects.put("ChapterId", selectedChapter.getId());
                            QuestionarObjects.put("Mode", "Topics");
                            QuestionarObjects.put("TopicName", topicName);
                            QuestionarObjects.put("CreatedBy", uniqueCode);
                            QuestionarObjects.put("OCODE", uniqueCode);
                            QuestionarObjects.put("ModifiedBy", uniqueCode);

                            jsonArray.put(QuestionarObjects);
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("Questionar", jsonArray.toString());

                        sendAddTopicsRequest(new JSONObject(params.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline submit keeps the screen and the typed rows, so the user can retry.
                    showMessage(getString(R.string.internet_fail));
                }

                // Returning here leaves the enter-name prompt below for the cases with no usable
                // name: no rows, or every row blank.
                return;
            }
        }

        showMessage("Please enter Topic Name");
    }

    private void showErrorDialog(String msg) {
        // isFinishing keeps a late reply from opening a dialog on an activity that is already
        // closing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, msg, this);
        }
    }

    /**
     * A plain alert with no listener, so the screen stays open after it is dismissed.
     */
    private void showMessage(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void sendAddTopicsRequest(JSONObject jsonReq) {

        DebugLog.logInfo("add new topics URL ", config.questionarUrl);
        DebugLog.logInfo("add new topics request ", jsonReq.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, config.questionarUrl,
                jsonReq, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("add new topics Response ", response.toString());

                NamedValue namedValue = CommonUtils.parseStatusResponse(this,
                        response.optString("QuestionarResult"));

                String status = namedValue.getKey();
                // The value is cast to String whatever the status; on failure it is the server
                // message shown below.
                String msg = (String) namedValue.getValue();

                // Success goes through showErrorDialog on purpose, so confirming the dialog
                // finishes the screen via onOkClicked. Other statuses show the server message and
                // stay.
                if (status.equalsIgnoreCase("success")) {
                    showErrorDialog("Topics Created Successfully");
                } else {
                    showMessage(msg);
                }
            } catch (Exception e) {
                DebugLog.logDebug("add new topics error", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logDebug("add new topics error", "" + errorMessage);
                    AppUtils.dismissLoadingDialog();
                    // Network or server failures leave the filled rows in place so the user can
                    // submit again.
                    showMessage(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders ()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Twenty is the row cap: at or above it the add control is hidden, below it the control is
     * shown again.
     */
    private void updateAddButtonVisibility() {
        if (mAddMoreTopicsLayoutField.getChildCount() >= 20) {
            mAddNewTopicsBtnLayoutField.setVisibility(View.GONE);
        } else {
            mAddNewTopicsBtnLayoutField.setVisibility(View.VISIBLE);
        }
    }
}
