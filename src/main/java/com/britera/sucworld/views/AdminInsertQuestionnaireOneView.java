/*
 * Lets an admin pick a class, subject, chapter and topic in four chained spinners, then opens the
 * next screen with their ids. Classes and subjects arrive in the launching intent and fill their
 * spinners at once. Picking a class or subject clears the chapter and topic spinners and, once
 * both are set, posts a request whose parsed chapters fill the chapter spinner; picking a chapter
 * loads topics the same way. The selected fields hold the current choice at each level. The next
 * button checks them and, by the videos flag from the intent, starts either the video screen or
 * the questionnaire screen.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.Topic;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminInsertQuestionnaireOneView extends android.support.v7.app.AppCompatActivity implements LoadListener, AdapterView.OnItemSelectedListener {
    @BindView(R.id.select_class_spinner_field)
    Spinner mSelectClassesSpinnerField;
    @BindView(R.id.select_subject_spinner_field)
    Spinner mSelectSubjectsSpinnerField;
    @BindView(R.id.select_chapter_spinner_field)
    Spinner mSelectChaptersSpinnerField;
    @BindView(R.id.select_topic_spinner_field)
    Spinner mSelectTopicsSpinnerField;

    private ApiEndpoints config;
    /**
     * Passed through unchanged to the next screen as the UniqueCode extra.
     */
    private String uniqueCode;
    /**
     * All four lists hold their spinner items as Object so MultiTypeComparator can sort them and
     * SpinnerItemAdapter can show them. Classes and subjects come from the intent; chapters and
     * topics come from the server.
     */
    private List<Object> classesList;
    private List<Object> subjectsList;
    private List<Object> chaptersList;
    private List<Object> topicsList;
    private SpinnerItemAdapter classesAdapter;
    private SpinnerItemAdapter subjectsAdapter;
    private SpinnerItemAdapter chaptersAdapter;
    private SpinnerItemAdapter topicsAdapter;
    /**
     * The current choice at each level. A class or subject pick resets chapter and topic to null,
     * and chapters can only be listed after both class and subject are set, so a non-null chapter
     * implies a chosen class and subject.
     */
    private ClassDetails selectedClass = null;
    private SubjectItem selectedSubject = null;
    private Chapter selectedChapter = null;
    private Topic selectedTopic = null;
    /**
     * Read from the IsVideosSelected extra; it decides which screen nextBtnSelected opens.
     */
    private boolean videosSelected = false;

    /**
     * showInfoDialog passes this activity as the listener of its OK dialog, so finishing here
     * closes the screen after a no-classes or no-subjects notice.
     */
    @Override
    public void onOkClicked() {

        finish();

    }

    @Override
    public void onResult(Object object) {

    }

    @OnClick(R.id.next_btn_field)
    public void nextBtnSelected() {
        Intent intent;
        // Only chapter and topic are checked. A chapter can only be picked from a list that was
        // loaded after class and subject were set, so both are non-null whenever a chapter is.
        if (this.selectedChapter == null) {
            this.showError(getString(R.string.no_chapters_available));
            return;
        }
        if (this.selectedTopic == null) {
            this.showError(getString(R.string.no_topics_available));
            return;
        }
        // The extras below are the same for either screen; AdminInsertQuestionnaireTwoView reads
        // back the four ids and the code under these keys.
        if (videosSelected) {
            intent = new Intent(this, AdminInsertVideosView.class);
        } else {
            intent = new Intent(this, AdminInsertQuestionnaireTwoView.class);
        }
        intent.putExtra("SelectedClassID", this.selectedClass.getId());
        intent.putExtra("SelectedSubjectID", this.selectedSubject.getId());
        intent.putExtra("SelectedChapterID", this.selectedChapter.getId());
        intent.putExtra("SelectedTopicID", this.selectedTopic.getId());
        intent.putExtra("UniqueCode", this.uniqueCode);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_insert_questionnaire_one_view);
        // ButterKnife.bind must follow setContentView so the spinners exist when the fields are
        // filled. initViews then depends on those fields.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminInsertQuestionnaireOneView");

        // initViews runs before the extras are read, so the empty lists it creates are replaced by
        // the intent's lists whenever extras exist.
        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.uniqueCode = extras.getString("UniqueCode");
            // getSerializable returns the stored object, which is cast without checking its
            // element type.
            this.classesList = (List<Object>) extras.getSerializable("ClassesList");
            this.subjectsList = (List<Object>) extras.getSerializable("SubjectsList");
            this.videosSelected = extras.getBoolean("IsVideosSelected");
        }

        this.showClasses();
    }

    private void initViews() {
        this.config = ApiEndpoints.getInstance(this);
        this.classesList = new ArrayList<>();
        this.subjectsList = new ArrayList<>();
        this.chaptersList = new ArrayList<>();
        this.topicsList = new ArrayList<>();
        // One listener serves all four spinners; onItemSelected tells them apart by view id.
        this.mSelectClassesSpinnerField.setOnItemSelectedListener(this);
        this.mSelectSubjectsSpinnerField.setOnItemSelectedListener(this);
        this.mSelectChaptersSpinnerField.setOnItemSelectedListener(this);
        this.mSelectTopicsSpinnerField.setOnItemSelectedListener(this);
    }

    /**
     * Clears the chapter list and posts a request with the chosen subject and class ids. It
     * returns early, keeping the old list, until both a class and a subject are chosen.
     */
    public void loadChapters() {
        Map<String, String> params;
        if (this.selectedClass == null || this.selectedSubject == null) {
            return;
        }

        // The list is emptied even when no request can be sent, so stale chapters never mix with
        // new ones.
        this.chaptersList.clear();
        String errorMsg;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMsg = this.getString(R.string.internet_fail);
            this.showError(errorMsg);
        } else {
            try {
                JSONObject requestJSON;
                JSONArray requestArray = new JSONArray();
                JSONObject requestParams = new JSONObject();
                // The body is a one-element array under the Questionar key, for example an array
                // holding one object with Mode 2, SubjectId 5 and ClassId 3 for subject 5 in class
                // 3.
                requestParams.put("Mode", 2);
                requestParams.put("SubjectId", this.selectedSubject.getId());
                requestParams.put("ClassId", this.selectedClass.getId());
                requestArray.put(requestParams);
                params = new HashMap<>();
                params.put("Questionar", requestArray.toString());

                //encode the parameters
                requestJSON = new JSONObject(params.toString());
                this.fetchChapters(requestJSON);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                this.showError(errorMsg);
            }
        }
    }

    /**
     * Posts the request to the shared Volley queue behind a loading dialog.
     * CommonUtils.parseStatusResponse splits the reply's QuestionarResult text into a status key
     * and a payload.
     */
    private void fetchChapters(JSONObject requestJSON) {

        DebugLog.logInfo("get chapters list URL ", this.config.questionarUrl);
        DebugLog.logInfo("get chapters list request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                this.config.questionarUrl, requestJSON, response -> {

            // The loading dialog is dismissed first in both listeners, so neither a parse failure
            // nor a network error leaves it on screen.
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get chapters Response ", response.toString());

                NamedValue nameValueObj = CommonUtils.parseStatusResponse(AdminInsertQuestionnaireOneView.this, response.optString("QuestionarResult"));

                if (nameValueObj.getKey().equalsIgnoreCase("success")) {
                    // On success the payload is JSON array text that Gson maps to Chapter objects.
                    // A null or empty array adds nothing.
                    String responseObj = (String)nameValueObj.getValue();
                    Chapter[] data = new Gson().fromJson(responseObj, Chapter[].class);
                    if (data != null && data.length > 0) {
                        AdminInsertQuestionnaireOneView.this.chaptersList.addAll(Arrays.asList(data));
                    }
                }
                // Runs on any status, so a non-success reply leaves the list empty and
                // showChapters reports that no chapters are available.
                AdminInsertQuestionnaireOneView.this.showChapters();
            } catch (Exception e) {
                DebugLog.logDebug("get chapters list Response Exception", e.getMessage());
                AdminInsertQuestionnaireOneView.this.showError(e.getMessage());
            }
        }, error -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, AdminInsertQuestionnaireOneView.this);
            DebugLog.logDebug("get chapters list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            AdminInsertQuestionnaireOneView.this.showError(errorMessage);
        }) {

            // add headers <key,value>
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String auth = "application/json; charset=utf-8";
                headers.put("Content-Type", auth);
                return headers;
            }
        };
        // Volley delivers both listeners on the main thread, so they can update the spinners
        // directly.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds the same request shape as loadChapters, with Mode 3 and the chapter id under
     * ChapeterId. It reads all three selections without checking them; its one caller sets
     * selectedChapter just before the call, and a chapter implies a class and a subject.
     */
    private void loadTopics() {
        Map<String, String> params;
        this.topicsList.clear();
        String errorMsg;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMsg = this.getString(R.string.internet_fail);
            this.showError(errorMsg);
        } else {
            try {
                JSONObject requestJSON;
                JSONArray requestArray = new JSONArray();
                JSONObject requestParams = new JSONObject();
                requestParams.put("Mode", 3);
                requestParams.put("SubjectId", this.selectedSubject.getId());
                requestParams.put("ClassId", this.selectedClass.getId());
                requestParams.put("ChapeterId", this.selectedChapter.getId());
                requestArray.put(requestParams);
                params = new HashMap<>();
                params.put("Questionar", requestArray.toString());
                //encode the parameters
                requestJSON = new JSONObject(params.toString());
                this.fetchTopics(requestJSON);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                this.showError(errorMsg);
            }
        }
    }

    /**
     * Mirrors fetchChapters for topics: successful payloads are mapped by Gson to Topic objects,
     * and showTopics runs whatever the status.
     */
    private void fetchTopics(JSONObject requestJSON) {

        DebugLog.logInfo("get topics list URL ", this.config.questionarUrl);
        DebugLog.logInfo("get topics list request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                this.config.questionarUrl, requestJSON, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get topics Response ", response.toString());

                NamedValue nameValueObj = CommonUtils.parseStatusResponse(AdminInsertQuestionnaireOneView.this, response.optString("QuestionarResult"));

                if (nameValueObj.getKey().equalsIgnoreCase("success")) {
                    String responseObj = (String)nameValueObj.getValue();
                    Topic[] data =  new Gson().fromJson(responseObj, Topic[].class);
                   if (data != null && data.length > 0) {
                        AdminInsertQuestionnaireOneView.this.topicsList.addAll(Arrays.asList(data));
                   }
                }
                AdminInsertQuestionnaireOneView.this.showTopics();
            } catch (Exception e) {
                DebugLog.logDebug("get topics list Response Exception", e.getMessage());
                AdminInsertQuestionnaireOneView.this.showError(e.getMessage());
            }
        }, error -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, AdminInsertQuestionnaireOneView.this);
            DebugLog.logDebug("get topics list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            AdminInsertQuestionnaireOneView.this.showError(errorMessage);
        }) {

            // add headers <key,value>
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String auth = "application/json; charset=utf-8";
                headers.put("Content-Type", auth);
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * A class or subject change invalidates both lower levels, so the chapter and topic adapters
     * and selections are cleared together.
     */
    private void resetChapterSpinner() {
        this.mSelectChaptersSpinnerField.setAdapter(null);
        this.mSelectTopicsSpinnerField.setAdapter(null);
        this.selectedChapter = null;
        this.selectedTopic = null;
    }

    /**
     * A new chapter invalidates only the topic level.
     */
    private void resetTopicSpinner() {
        this.mSelectTopicsSpinnerField.setAdapter(null);
        this.selectedTopic = null;
    }

    /**
     * An empty list leaves the spinner without an adapter and shows an alert. Otherwise the items
     * are sorted with MultiTypeComparator, and a new adapter replaces the old one.
     */
    private void showChapters() {
        if (this.chaptersList.isEmpty()) {
            showError(getString(R.string.no_chapters_available));
        } else {
            Collections.sort(this.chaptersList, new MultiTypeComparator());
            this.chaptersAdapter = new SpinnerItemAdapter(this.getApplicationContext(), this.chaptersList);
            this.mSelectChaptersSpinnerField.setAdapter(this.chaptersAdapter);
        }
    }

    private void showTopics() {
        if (this.topicsList.isEmpty()) {
            showError(getString(R.string.no_topics_available));
        } else {
            Collections.sort(this.topicsList, new MultiTypeComparator());
            this.topicsAdapter = new SpinnerItemAdapter(this.getApplicationContext(), this.topicsList);
            this.mSelectTopicsSpinnerField.setAdapter(this.topicsAdapter);
        }
    }

    /**
     * Skips the dialog while the activity is finishing. The activity is passed as the OK listener,
     * so acknowledging the message reaches onOkClicked.
     */
    private void showInfoDialog(String message) {
        if (!this.isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * A plain alert with no listener, so errors leave the screen open for another try.
     */
    private void showError(String errorMessage) {
        if (!this.isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    /**
     * For Initial class and subjects fill.
     */
    private void showClasses() {

        // Subjects are shown only when classes exist. With no classes the subject spinner also
        // stays empty, and the single notice is about classes.
        if (this.classesList.isEmpty()) {
            showInfoDialog(getString(R.string.no_classes_found));
        } else {
            Collections.sort(this.classesList, new MultiTypeComparator());
            this.classesAdapter = new SpinnerItemAdapter(this, this.classesList);
            this.mSelectClassesSpinnerField.setAdapter(this.classesAdapter);
            if (this.subjectsList.isEmpty()) {
                showInfoDialog(getString(R.string.no_subjects_available));
            } else {
                Collections.sort(this.subjectsList, new MultiTypeComparator());
                this.subjectsAdapter = new SpinnerItemAdapter(this, this.subjectsList);
                this.mSelectSubjectsSpinnerField.setAdapter(this.subjectsAdapter);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        Object obj;
        switch (adapter.getId()) {
            case R.id.select_chapter_spinner_field:
                // The topic level is cleared first, so the old topic is never sent along with the
                // new chapter.
                this.resetTopicSpinner();
                obj = this.chaptersAdapter.getItem(position);
                // The instanceof check skips items that are not of the expected model type,
                // leaving the previous selection in place.
                if (obj instanceof Chapter) {
                    this.selectedChapter = (Chapter) obj;
                    this.loadTopics();
                }
                break;
            case R.id.select_class_spinner_field:
                // Both class and subject picks reset chapter and topic, then reload chapters for
                // the new pair.
                this.resetChapterSpinner();
                obj = this.classesAdapter.getItem(position);
                if (obj instanceof ClassDetails) {
                    this.selectedClass = (ClassDetails) obj;
                    this.loadChapters();
                }
                break;
            case R.id.select_subject_spinner_field:
                this.resetChapterSpinner();
                obj = this.subjectsAdapter.getItem(position);
                if (obj instanceof SubjectItem) {
                    this.selectedSubject = (SubjectItem) obj;
                    this.loadChapters();
                }
                break;
            case R.id.select_topic_spinner_field:
                // A topic pick only records the choice; nothing below it is loaded.
                obj = this.topicsAdapter.getItem(position);
                if (obj instanceof Topic) {
                    this.selectedTopic = (Topic) obj;
                }
                break;
        }
    }

    /**
     * Nothing is cleared when a spinner loses its selection; the last choice stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }
}
