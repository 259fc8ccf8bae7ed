/*
 * Lists the questions stored for one class, subject, chapter and topic, whose ids and code arrive
 * in the intent, and lets an admin add, edit or delete them. onCreate sets up the RecyclerView,
 * reads the ids and, if all are set, posts a request. The reply is parsed into QuizQuestion
 * objects held in one list that the adapter shares. Dialogs report back through onResult: a
 * refresh string reloads, and a delete-keyed value opens a chooser that either edits the question
 * or confirms and posts a delete. selectedQuestion is the question these steps act on.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AnswerSet;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.QuizQuestion;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.QuestionsAdapter;
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment;
import com.britera.sucworld.views.customui.dialogs.EditQuestionnaireAddQuestionDialogView;
import com.britera.sucworld.views.customui.dialogs.InsertQuestionnaireAddQuestionDialogView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminInsertQuestionnaireTwoView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.expandable_list_view)
    RecyclerView questionsListField;

    private ApiEndpoints config;
    /**
     * Created once in initRecycler and handed to the adapter. Loads clear and refill this same
     * list rather than replacing it.
     */
    private List<QuizQuestion> questions;
    private String uniqueCode;
    private QuestionsAdapter questionsAdapter;
    /**
     * The question that the next edit, delete or removal applies to. It is set by a delete-keyed
     * result or by the add button.
     */
    private QuizQuestion selectedQuestion;
    /**
     * -1 marks an id that was never read; onCreate refuses to load while any id is still -1.
     */
    private int selectedClassId = -1;
    private int selectedSubjectId = -1;
    private int selectedChapterId = -1;
    private int selectedTopicId = -1;

    @OnClick(R.id.add_new_question_btn_field)
    public void addNewQuestionSelected() {
        // Starts a fresh question with id -1 carrying the four ids, then opens the insert dialog
        // with the same ids and code. The dialog reports back through onResult.
        this.selectedQuestion = new QuizQuestion();
        this.selectedQuestion.setId(-1);
        this.selectedQuestion.setChapterId(this.selectedChapterId);
        this.selectedQuestion.setSubjectId(this.selectedSubjectId);
        this.selectedQuestion.setClassId(this.selectedClassId);
        this.selectedQuestion.setTopicId(this.selectedTopicId);
        InsertQuestionnaireAddQuestionDialogView dialog = InsertQuestionnaireAddQuestionDialogView.newInstance(this.uniqueCode, this.selectedClassId, this.selectedSubjectId, this.selectedChapterId, this.selectedTopicId);
        dialog.setListener(this);
        dialog.show(this.getFragmentManager().beginTransaction(), "Show Dialog");
    }

    @Override
    public void onOkClicked() {

        finish();

    }

    @Override
    public void onResult(Object object) {

        // Null and empty-string results are ignored.
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            String str = (String) object;
            if (TextUtils.isEmpty(str)) {
                return;
            }
            // String results are compared without regard to case, so "REFRESH" also reloads the
            // list.
            if (str.equalsIgnoreCase("refresh")) {
                this.loadQuestions();
            } else if (str.equalsIgnoreCase("success_message")) {
                // indexOf relies on QuizQuestion equality. For example, with three questions and
                // the selected one at index 1, that row is removed and the last row moves up. If
                // the question is not found, position is -1 and nothing changes.
                int position = this.questions.indexOf(this.selectedQuestion);
                if (position > -1) {
                    this.questions.remove(position);
                    this.questionsAdapter.notifyItemRemoved(position);
                }
            }
        } else if (object instanceof NamedValue) {
            NamedValue nv = (NamedValue) object;
            // Unlike the string results, this key check is case-sensitive. The value is cast to
            // QuizQuestion without a type check.
            if (nv.getKey().equals("delete")) {
                this.selectedQuestion = (QuizQuestion) nv.getValue();
                this.showEditOrDeleteDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_insert_questionnaire_two_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminInsertQuestionnaireTwoView");

        // initRecycler must run before any load, because it creates the questions list that
        // loadQuestions clears.
        initRecycler();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.uniqueCode = extras.getString("UniqueCode");
            // Bundle.getInt returns 0 for a missing key, so an id stays -1 only when the intent
            // carries no extras at all.
            this.selectedClassId = extras.getInt("SelectedClassID");
            this.selectedSubjectId = extras.getInt("SelectedSubjectID");
            this.selectedChapterId = extras.getInt("SelectedChapterID");
            this.selectedTopicId = extras.getInt("SelectedTopicID");
        }

        // If any id is unset, an info dialog is shown instead of loading; acknowledging it
        // finishes the activity.
        if (this.selectedClassId == -1 || this.selectedSubjectId == -1 || this.selectedChapterId == -1 || this.selectedTopicId == -1) {

            String errorMsg = this.getString(R.string.please_try_after_some_time);
            this.showInfo(errorMsg);

        } else {

            this.loadQuestions();
        }
    }

    /**
     * Clears the shared list before asking the server, so a refresh never duplicates rows. The
     * request sends Mode 4 with all four ids, for example SubjectId 5, ClassId 3, ChapterId 8 and
     * TopicId 2.
     */
    private void loadQuestions() {
        Map<String, String> params;
        this.questions.clear();
        String errorMsg;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMsg = this.getString(R.string.internet_fail);
            this.showInfo(errorMsg);
        } else {
            try {
                JSONObject requestJSON;
                JSONArray requestArray = new JSONArray();
                JSONObject requestParams = new JSONObject();
                requestParams.put("Mode", 4);
                requestParams.put("SubjectId", this.selectedSubjectId);
                requestParams.put("ClassId", this.selectedClassId);
                requestParams.put("ChapterId", this.selectedChapterId);
                requestParams.put("TopicId", this.selectedTopicId);
                requestArray.put(requestParams);
                params = new HashMap<>();
                params.put("Questionar", requestArray.toString());

                //encode the parameters
                requestJSON = new JSONObject(params.toString());
                this.fetchQuestions(requestJSON);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                this.showInfo(errorMsg);
            }
        }
    }

    /**
     * Posts the request behind a loading dialog. On a success status it reads the payload as a
     * JSON array of question objects.
     */
    private void fetchQuestions(JSONObject requestJSON) {

        DebugLog.logInfo("get questions list URL ", this.config.questionarUrl);
        DebugLog.logInfo("get questions list request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                this.config.questionarUrl, requestJSON, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get questions Response ", response.toString());

                NamedValue nameValueObj = CommonUtils.parseStatusResponse(AdminInsertQuestionnaireTwoView.this, response.optString("QuestionarResult"));

                if (nameValueObj.getKey().equalsIgnoreCase("success")) {
                    String responseObj = (String)nameValueObj.getValue();
                    // An empty payload or an empty array adds nothing, yet refreshAdapter still
                    // runs below.
                    if (!TextUtils.isEmpty(responseObj)) {
                        JSONArray array = new JSONArray(responseObj);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject questionCategory = array.getJSONObject(i);
                                // optInt and optString fall back to 0 and an empty string for
                                // missing fields rather than throwing.
                                int id = questionCategory.optInt("Id");
                                String question = questionCategory.optString("Question");
                                // CorrectAnswer goes onto the question itself, while Answer1 to
                                // Answer4 go into one AnswerSet. For example, an object with Id 7,
                                // CorrectAnswer "A" and Answer1 "B" becomes question 7 with
                                // correct answer A and one option set whose first answer is B.
                                String ansOne = questionCategory.optString("CorrectAnswer");
                                String ansTwo = questionCategory.optString("Answer1");
                                String ansThree = questionCategory.optString("Answer2");
                                String ansFour = questionCategory.optString("Answer3");
                                String ansFive = questionCategory.optString("Answer4");
                                String coverImg = questionCategory.optString("Picture");
                                QuizQuestion questionObj = new QuizQuestion();
                                questionObj.setId(id);
                                questionObj.setQuestion(question);
                                questionObj.setCorrectAnswer(ansOne);
                                questionObj.setPicture(coverImg);
                                // The ids come from this screen, not from the reply, so every
                                // parsed question carries the current class, subject, chapter and
                                // topic.
                                questionObj.setChapterId(AdminInsertQuestionnaireTwoView.this.selectedChapterId);
                                questionObj.setSubjectId(AdminInsertQuestionnaireTwoView.this.selectedSubjectId);
                                questionObj.setClassId(AdminInsertQuestionnaireTwoView.this.selectedClassId);
                                questionObj.setTopicId(AdminInsertQuestionnaireTwoView.this.selectedTopicId);

                                // Each question gets a one-element list holding its four other
                                // answers.
                                List<AnswerSet> answerOptions = new ArrayList<>(1);
                                AnswerSet answerSet = new AnswerSet();
                                answerSet.setAnswer1(ansTwo);
                                answerSet.setAnswer2(ansThree);
                                answerSet.setAnswer3(ansFour);
                                answerSet.setAnswer4(ansFive);
                                answerOptions.add(answerSet);
                                questionObj.setAnswerOptions(answerOptions);
                                AdminInsertQuestionnaireTwoView.this.questions.add(questionObj);
                            }
                        }
                    }
                }
                AdminInsertQuestionnaireTwoView.this.refreshAdapter();
            } catch (Exception e) {
                DebugLog.logDebug("get questions list Response Exception", e.getMessage());
                // A malformed reply is reported as an alert.
                AdminInsertQuestionnaireTwoView.this.showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, AdminInsertQuestionnaireTwoView.this);
            DebugLog.logDebug("get questions list Response error", errorMessage);
            // The loading dialog is dismissed in both listeners, so a network error does not leave
            // it on screen.
            AppUtils.dismissLoadingDialog();
            AdminInsertQuestionnaireTwoView.this.showError(errorMessage);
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

    private void initRecycler() {
        // Sets the endpoints, creates the shared list and wires the adapter with this activity as
        // its listener. requireNonNull fails at once if the divider drawable cannot be loaded.
        this.config = ApiEndpoints.getInstance(this);
        this.questions = new ArrayList<>();
        this.questionsListField.setHasFixedSize(false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        this.questionsListField.addItemDecoration(decoration);
        this.questionsAdapter = new QuestionsAdapter(this, this.questions, this);
        this.questionsListField.setAdapter(this.questionsAdapter);
    }

    private void showEditDialog(QuizQuestion question) {
        // The edit dialog receives the question object itself and, like the insert dialog, reports
        // back through onResult.
        EditQuestionnaireAddQuestionDialogView dialog = EditQuestionnaireAddQuestionDialogView
                .newInstance(this.uniqueCode, question);
        dialog.setListener(this);
        dialog.show(this.getFragmentManager().beginTransaction(), "Show Dialog");
    }

    private void refreshAdapter() {

        // An empty list is also passed on, so the adapter drops any previous rows.
        this.questionsAdapter.setDataList(this.questions);
        // notifyDataSetChanged redraws every row, since a load can replace the whole list.
        this.questionsAdapter.notifyDataSetChanged();
    }

    private void showInfo(String message) {

        if (!this.isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String errorMessage) {

        if (!this.isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    private void showDeleteSuccess() {

        if (!this.isFinishing()) {
            DialogUtils.showSuccessDialog(this, "Question Deleted Successfully", this);
        }
    }

    private void showEditOrDeleteDialog() {
        // The chooser has its own listener, so its results do not reach onResult; its OK callback
        // does nothing.
        EditOrDeleteDialogFragment dialog = EditOrDeleteDialogFragment.Companion.newInstance();
        dialog.setListener(new LoadListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onResult(Object object) {
                if (object instanceof String) {
                    String str = (String) object;
                    // The chooser's "edit" and "delete" are compared, ignoring case, against the
                    // R.string.edit and R.string.delete texts.
                    if (str.equalsIgnoreCase(AdminInsertQuestionnaireTwoView.this.getString(R.string.edit))) {
                        AdminInsertQuestionnaireTwoView.this.editQuestion();
                    } else if (str.equalsIgnoreCase(AdminInsertQuestionnaireTwoView.this.getString(R.string.delete))) {
                        AdminInsertQuestionnaireTwoView.this.confirmDelete();
                    }
                }
            }
        });
        dialog.show(this.getFragmentManager().beginTransaction(), "Edit Or Delete");
    }

    private void editQuestion() {
        // Acts on selectedQuestion as it was set when the chooser opened.
        this.showEditDialog(this.selectedQuestion);
    }

    private void confirmDelete() {

        if (!this.isFinishing()) {
            // deleteQuestion runs whenever the yes/no dialog reports a result. The object passed
            // is not inspected, and the dialog's OK callback does nothing.
            DialogUtils.showYesNoDialog(this, "Are you sure wants to Delete the Selected Question?", new LoadListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object object) {
                    AdminInsertQuestionnaireTwoView.this.deleteQuestion();
                }
            });
        }
    }

    /**
     * Sends Mode "Delete" with the selected question's id. Unlike the loads, network and build
     * failures here use the plain alert, which leaves the screen open.
     */
    private void deleteQuestion() {
        Map<String, String> params;
        String errorMsg;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMsg = this.getString(R.string.internet_fail);
            this.showError(errorMsg);
        } else {
            try {
                JSONObject requestJSON;
                JSONArray requestArray = new JSONArray();
                JSONObject requestParams = new JSONObject();
                requestParams.put("Mode", "Delete");
                requestParams.put("Id", this.selectedQuestion.getId());
                requestArray.put(requestParams);
                params = new HashMap<>();
                params.put("Questionar", requestArray.toString());

                //encode the parameters
                requestJSON = new JSONObject(params.toString());
                this.sendDelete(requestJSON);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                this.showError(errorMsg);
            }
        }
    }

    private void sendDelete(JSONObject requestJSON) {

        DebugLog.logInfo("delete question URL ", this.config.questionarUrl);
        DebugLog.logInfo("delete question request ", requestJSON.toString());
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                this.config.questionarUrl, requestJSON, response -> {

            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete question Response ", response.toString());

                NamedValue nameValueObj = CommonUtils.parseStatusResponse(AdminInsertQuestionnaireTwoView.this, response.optString("QuestionarResult"));

                // On success only a success dialog is shown, and the list is not changed here. Any
                // other status shows the generic try-again text.
                if (nameValueObj.getKey().equalsIgnoreCase("success")) {
                    AdminInsertQuestionnaireTwoView.this.showDeleteSuccess();
                } else {
                    String errorMsg = AdminInsertQuestionnaireTwoView.this.getString(R.string.please_try_after_some_time);
                    AdminInsertQuestionnaireTwoView.this.showError(errorMsg);
                }
                
            } catch (Exception e) {
                DebugLog.logDebug("delete question Response Exception", e.getMessage());
                AdminInsertQuestionnaireTwoView.this.showError(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, AdminInsertQuestionnaireTwoView.this);
            DebugLog.logDebug("delete question Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            AdminInsertQuestionnaireTwoView.this.showError(errorMessage);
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
}
