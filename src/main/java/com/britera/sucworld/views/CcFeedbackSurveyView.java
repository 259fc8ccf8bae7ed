/*
 * Takes an organization code and a survey id, checks the organization with the web service, then
 * loads that survey's questions for the questions screen. Typing at least six characters of code
 * posts a name lookup, and a name that is found is shown under the field. Submit is refused until
 * that name is present and a survey id is entered. Submit then posts a request for the survey's
 * questions, parses the reply with Gson into the questions list, and opens
 * CcFeedbackSurveyQuestionsView with it, or shows an error when nothing came back.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.RankedQuestions;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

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

public class CcFeedbackSurveyView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.survey_id_field)
    EditText mSurveyIDField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;

    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;

    /**
     * Created once in setupViews and reused; each questions reply clears it before adding, so
     * results from earlier submits do not build up.
     */
    private List<RankedQuestions> questions;
    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_survey_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity","CcFeedbackSurveyView");
        setupViews();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * Needs config to be set, which setupViews does during onCreate.
     */
    private void fetchQuestions(JSONObject requestObj) {
        DebugLog.logInfo("get feedback questions list URL ",config.clientFeedbackUrl);
        DebugLog.logInfo("get feedback questions list request ",requestObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, config.clientFeedbackUrl, requestObj, response -> {
            AppUtils.dismissLoadingDialog();
            questions.clear();
            try {
                DebugLog.logInfo("get feedback questions list Response ",response.toString());
                // getString throws when the key is missing, and the catch below shows that message
                // in an alert.
                String status = response.getString("ClientFeedbackResult");
                NamedValue data = CommonUtils.parseStatusResponse(this, status);
                if (data.getKey().equalsIgnoreCase("success")) {
                    String value = (String) data.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        Gson parser = new Gson();
                        RankedQuestions[] questionsList = parser.fromJson(value, RankedQuestions[].class);
                        if (questionsList != null && questionsList.length > 0) {
                            for (RankedQuestions item : questionsList) {
                                // Every fetched question starts at rank -1 before it reaches the
                                // questions screen, which reads the rank when a row is tapped.
                                item.setRank(-1);
                                questions.add(item);
                            }
                        }
                    }
                }
                // Runs for every reply that parses, including a non-success status or an empty
                // value; in those cases the list is empty and openQuestions shows the
                // questions-not-found error.
                openQuestions();
            } catch (Exception e) {
                DebugLog.logInfo("get feedback questions list exception ", "" + e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get feedback questions list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    private void fetchOrganizationByCode(String code) {

        // Clearing and hiding the name first means a name from an earlier code cannot satisfy the
        // submit check while this lookup runs, or after it fails.
        mOrganizationNameField.setText("");
        mOrganizationNameField.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The code is sent as the only field of a one-element array that goes under
                // "SUCCODESenapathi".
                object.put("SCHOOLCode", code);
                jsonArray.put(object);
                Map<String, String> obj = new HashMap<>();
                obj.put("SUCCODESenapathi", jsonArray.toString());
                JSONObject rs = new JSONObject(obj.toString());
                fetchOrganizationDetails(rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showError(getString(R.string.internet_fail));
        }

    }

    private void fetchOrganizationDetails(JSONObject requestObject) {
        DebugLog.logInfo("Get Organization Details request url", config.schoolNameByCodeUrl);
        DebugLog.logInfo("Get Organization Details request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, config.schoolNameByCodeUrl, requestObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                String status = response.getString("GetSnamebycodeResult");
                NamedValue data = CommonUtils.parseStatusResponse(this, status);
                if (data.getKey().equalsIgnoreCase("success")) {
                    String value = (String) data.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        JSONArray function = new JSONArray(value);
                        // Only the first element's "OrganizationName" is used, and any later
                        // elements are ignored.
                        if (function.length() > 0) {
                            JSONObject jsonObject = function.getJSONObject(0);
                            String oName = jsonObject.getString("OrganizationName");
                            showOrganizationName(oName);
                            // Returning skips the try-again error below, which covers a
                            // non-success status, an empty value and an empty array alike.
                            return;
                        }
                    }
                }
                showError(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    private void openQuestions() {

        if (!questions.isEmpty()) {
            Intent intent = new Intent(this, CcFeedbackSurveyQuestionsView.class);
            // Passed under "QuestionsList", the key that CcFeedbackSurveyQuestionsView reads in
            // onCreate.
            intent.putExtra("QuestionsList", (Serializable) questions);
            intent.putExtra("OrganizationCode", mOrganizationCodeField.getText().toString().trim());
            startActivity(intent);
        } else {
            showError(getString(R.string.questions_not_found));
        }
    }

    private void setupViews() {
        config = ApiEndpoints.getInstance(this);
        mSubmitBtnField.setOnClickListener(v -> {
            submitSelected();
        });
        questions = new ArrayList<>();
        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String organizationCode = s.toString().trim();
                // Each edit that leaves the trimmed code at six or more characters starts a new
                // lookup, so typing a seventh character sends a second request; shorter codes only
                // hide the name.
                if (organizationCode.length() >= 6) {
                    fetchOrganizationByCode(s.toString().trim());
                } else {
                    mOrganizationNameField.setText("");
                    mOrganizationNameField.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showError(String message) {
        // With this check, a reply that arrives after the screen has started closing shows no
        // alert.
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void showOrganizationName(String organizationName) {
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(organizationName);
    }

    private void submitSelected() {

        // Only a successful lookup fills the name label, so submitting needs a recognised
        // organization code before anything else is checked.
        if (TextUtils.isEmpty(mOrganizationNameField.getText().toString())) {
            showError(getString(R.string.organization_name_cannot_be_empty));
            return;
        }

        String surveyId = mSurveyIDField.getText().toString().trim();
        String errorMsg;

        // surveyId is trimmed, so an id made only of spaces counts as empty.
        if (TextUtils.isEmpty(surveyId)) {
            mSurveyIDField.setError(getString(R.string.survey_id_error));
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                // The body carries mode 3 and the survey id under "QuestionsTypeId", wrapped in a
                // one-element array under "ClientFeedback".
                object.put("Mode", 3);
                object.put("QuestionsTypeId", surveyId);
                jsonArray.put(object);
                Map<String, String> obj = new HashMap<>();
                obj.put("ClientFeedback", jsonArray.toString());
                JSONObject rs = new JSONObject(obj.toString());
                fetchQuestions(rs);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                showError(errorMsg);
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
            showError(errorMsg);
        }
    }

    @Override
    public void onOkClicked() {

    }
}
