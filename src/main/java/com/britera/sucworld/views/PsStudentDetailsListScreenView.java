/*
 * Lists the students handed over under "StudentsList" and, when one is tapped, logs in as that
 * student by posting the student code to the student-login endpoint. A successful response is
 * parsed into a LoginUser, given the password from the intent, and followed by the language
 * dialog. This activity is the dialog's LoadListener: onResult caches the login with the chosen
 * language and opens the home screen. Errors at each step go through showError. Back returns to
 * the login screen with the language set to English.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.adapters.StudentDetailsAdapter2;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsStudentDetailsListScreenView extends Activity implements LoadListener {


    /**
     * Replaced by the intent list in onCreate; the click handler indexes it by list position, so
     * it has to be the same list the adapter shows.
     */
    private List<StudentInfo> students;

    private ListView studentsListView;

    /**
     * "en" by default from initViews; changed only when onResult gets a NamedValue keyed "finish",
     * and written into the login record by openHomeScreen.
     */
    private String language;

    /**
     * A blank LoginUser from initViews until loginStudent replaces it with the record parsed from
     * the server.
     */
    private LoginUser loginDetails;

    /**
     * Read from the intent and copied onto each LoginUser parsed in loginStudent.
     */
    private String password;

    private ApiEndpoints apiConfig;

    /**
     * Stores the chosen language in the login record through setUnusedText before caching it under
     * "cache_login_information", so the cached record carries the language. It then clears
     * AppConstants.featureOne and starts the home screen without finishing this activity.
     */
    private void openHomeScreen() {
        loginDetails.setUnusedText(language);
        ObjectCache.saveObject("cache_login_information", this, loginDetails, 1);

        AppConstants.featureOne = false;

        Intent homeScreen = new Intent(this, HomeScreenView.class);
        startActivity(homeScreen);
    }

    /**
     * Sets back-enabled and remember-me on the current login record before the dialog opens, so
     * openHomeScreen later caches them; setListener routes the dialog's result to onResult.
     */
    private void showLanguageDialog(){
        loginDetails.setBackEnabled(Boolean.TRUE);

        loginDetails.setRememberMe(Boolean.TRUE);

        LanguageSelectionDialog fragment = LanguageSelectionDialog.newInstance();
        fragment.setListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        fragment.show(ft, "Language Selection");
    }



    private void initViews(){
        studentsListView = findViewById(R.id.students_list_view);
        loginDetails = new LoginUser();

        studentsListView.setOnItemClickListener((parent, view, position, id) -> {

            StudentInfo studentInfo = students.get(position);
            String idCardNumber = studentInfo.getStudentCode();
            fetchStudentDetails(idCardNumber);
        });

        apiConfig = ApiEndpoints.getInstance(this);
        language = "en";
        students = new ArrayList<>();

    }


    /**
     * The studentLoginResult string goes through CommonUtils.parseStatusResponse, which yields a
     * status key and a payload. Only a case-insensitive "success" with a non-empty JSON array
     * leads on, and then only its first element is parsed. "success" with an empty array shows the
     * generic try-later text. Any other key shows the payload itself as the error.
     */
    private void loginStudent(JSONObject jsonObject) {

        AppUtils.showLoadingDialog(this);
        String URL = apiConfig.studentLoginDetailsUrl;
        DebugLog.logInfo("get student login details url ", URL);
        DebugLog.logInfo("get student login details request ", jsonObject.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get student login details Response ", response.toString());
                String result = response.getString(SoapResultNames.studentLoginResult);
                NamedValue authenticate = CommonUtils.parseStatusResponse(this, result);
                String keyword = authenticate.getKey();
                String detailsResult = (String) authenticate.getValue();

                if(keyword.equalsIgnoreCase("success")){
                    JSONArray jsonArray = new JSONArray(detailsResult);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObj = jsonArray.getJSONObject(0);


                        Gson parser = new Gson();
                        loginDetails = parser.fromJson(jsonObj.toString(), LoginUser.class);

                        // Set Password
                        loginDetails.setPassword(password);

                        showLanguageDialog();
                        // The return keeps the showError call below from running on the success
                        // path.
                        return;
                    } else {
                        detailsResult = getString(R.string.please_try_after_some_time);
                    }
                }

                showError(detailsResult);
                } catch (Exception e) {
                    DebugLog.logInfo("get student login details response exception e ", e.getMessage());

                    // Any exception, including a JSON or Gson parse failure, shows its own
                    // message.
                    showError(e.getMessage());
                }
                }, error -> {
                    AppUtils.dismissLoadingDialog();
                    String errorMessage = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("get student login details Response error : ", errorMessage);
                    showError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
            return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }


    private void setupStudentsAdapter(){
        StudentDetailsAdapter2 studentDetailsAdapter = new StudentDetailsAdapter2(this, students);
        studentsListView.setAdapter(studentDetailsAdapter);
    }



    /**
     * Skips the alert once the activity is finishing, so no dialog is attached to a screen that is
     * going away.
     */
    private void showError(String errorMessage) {
        if (!isFinishing())
            DialogUtils.showAlert(this, errorMessage);
    }



    /**
     * Wraps the student code as IDCARDNO in a one-element array under "Slogindetails" and returns
     * after handing it to loginStudent, so only a JSON failure or a missing network reaches
     * showError.
     */
    private void fetchStudentDetails(String idCardNumber) {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();

            JSONObject ewaRequestObj = new JSONObject();
            try {
                ewaRequestObj.put("IDCARDNO", idCardNumber);
                jsonArray.put(ewaRequestObj);

                Map<String, String> params = new HashMap<>();
                params.put("Slogindetails", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());

                loginStudent(jsonObject);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_students_details_info_view);
        DebugLog.logInfo("Activity", "PsStudentDetailsListScreenView");
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            students = (List<StudentInfo>) bundle.getSerializable("StudentsList");

            password = bundle.getString("Password");
        }

        // The adapter is set only for a non-empty list; a missing or empty extra leaves the
        // ListView empty.
        if (students != null && !students.isEmpty()) {
            setupStudentsAdapter();
        }
    }


    @Override
    public void onOkClicked(){
    }

    /**
     * A null result is ignored. The String "finish" opens the home screen with the current
     * language, and any other String is ignored. A NamedValue always opens the home screen, but it
     * changes the language only when its key is "finish": ("finish", "fr") switches to "fr", while
     * any other key keeps the earlier language.
     */
    @Override
    public void onResult(Object obj){
        if (obj == null) {
            return;
        }

        if (obj instanceof String) {
            String state = (String) obj;
            if (!state.equalsIgnoreCase("finish")) {
                return;
            }
            openHomeScreen();
        } else if (obj instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) obj;
            String key = namedValue.getKey();
            if (key.equalsIgnoreCase("finish")) {
                String lang = (String) namedValue.getValue();
                language = lang;
            }
            openHomeScreen();
        }
    }



    /**
     * Resets the app language to "en" and brings the login screen forward with CLEAR_TOP and
     * REORDER_TO_FRONT; super is not called, so this method does not finish the activity itself.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,LoginScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AppUtils.setLanguage(this, "en");
        startActivity(intent);
    }

}
