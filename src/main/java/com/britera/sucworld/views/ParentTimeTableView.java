/*
 * Lets a parent pick a weekday and see that day's timetable for one student, using two server
 * calls. onCreate takes the student code from the launching intent, fills the day spinner in
 * initViews and posts the code to look up the student's class; the reply sets classId.
 * submitSelected later posts classId and the chosen day, the reply fills timeTables, and
 * openTimeTablesList hands the list to SaTimeTablesListView. Failures before a classId exists go
 * through showError, whose OK button finishes the activity. Failures around the timetable call use
 * showMessage, which leaves the screen open.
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
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrganisationClass;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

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

/**
 * Class providing functional implementation for filtering parent time table
 * @see ParentTimeTableView
 */

public class ParentTimeTableView extends Activity implements LoadListener {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before initViews attaches the adapter
     * and listener to it.
     */
    @BindView(R.id.select_day_spinner_field)
    Spinner mSelectDaySpinnerField;

    private ApiEndpoints apiConfig;

    private String studentCode;

    /**
     * Created in initViews, cleared at each submit and refilled by the timetable reply, so slots
     * from one request never mix with another's.
     */
    private List<TimetableSlot>timeTables;

    /**
     * Set by the spinner's selection listener from the weekday list. It stays null until the
     * spinner reports a selection, and it is sent as the Day of the timetable request.
     */
    private String selectedDay;

    /**
     * -1 means the class lookup has not succeeded yet. submitSelected refuses to request
     * timetables while it holds this value, and only a successful lookup reply replaces it.
     */
    private int classId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_time_table_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "ParentTimeTableView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // With no extras, studentCode stays null.
            studentCode = bundle.getString("StudentUniqueCode");
        }

        initViews();

        String errorMsg = "";

        if (NetworkUtils.isNetworkAvailable(this)){
            JSONArray array = new JSONArray();
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("StudentCode",studentCode);
                array.put(jObj);
                Map<String,String> paramsMap = new HashMap<>();
                // The one-entry map prints as {SUCCODESenapathi=<array text>}, and the JSONObject
                // constructor below parses that text into the request body. A put or parse failure
                // falls to the catch and becomes the error message.
                paramsMap.put("SUCCODESenapathi",array.toString());

                JSONObject requestJObj = new JSONObject(paramsMap.toString());
                fetchStudentClass(requestJObj);
                // Returning here skips showError, so once the request is started, any dialog comes
                // only from the response handlers.
                return;

            }catch (Exception e){
                errorMsg =  e.getMessage();
            }
        }else{
            errorMsg =  getString(R.string.internet_fail);
        }

        // Shows the exception message or the no-network text. The OK dialog is given this activity
        // as listener, which finishes the screen in onOkClicked.
        showError(errorMsg);
    }

    /**
     * Called by the OK dialog that showError opens, so every error shown that way ends this
     * screen.
     */
    @Override
    public void onOkClicked() {
        finishActivity();
    }

    @Override
    public void onResult(Object object) {

    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected(){

        // The lookup has failed or has not answered yet. This is the OK dialog, so confirming it
        // closes the screen.
        if (classId == -1){
            showError(getString(R.string.please_try_after_some_time));

        }else{

            // Empties the previous slots before the new request, so the list passed on holds only
            // this reply's entries.
            timeTables.clear();

            String errorMsg = "";

            if (NetworkUtils.isNetworkAvailable(this)) {

                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                try {

                    // The request carries Mode 10 with the class and the day. It is wrapped like
                    // the lookup: a one-element array under the TimeTable key, turned into an
                    // object through the map's text form.
                    jsonObject.put("Mode",10);
                    jsonObject.put("ClassId",classId);
                    jsonObject.put("Day",selectedDay);

                    array.put(jsonObject);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("TimeTable",array.toString());

                    JSONObject requestJObj = new JSONObject(paramsMap.toString());
                    fetchTimeTables(requestJObj);
                    return;

                }catch (Exception e){
                    errorMsg = e.getMessage();
                }

            }else{
                errorMsg = getString(R.string.internet_fail);
            }

            // Uses a plain alert rather than showError, so a missing network or a bad request
            // leaves the screen open for another try.
            showMessage(errorMsg);
        }
    }

    private void finishActivity(){
        finish();
    }

    private void initViews(){
        apiConfig = ApiEndpoints.getInstance(this);
        timeTables = new ArrayList<>();
        // Entries are cast to String when selected, so this list must hold the day names as
        // strings.
        final List<Object> weekdays = AppUtils.getWeekdayNames(this);
        // If the list is empty no adapter is set, the spinner never reports a selection, and
        // selectedDay stays null.
        if (!weekdays.isEmpty()){
            TextArrayAdapter adapter = new TextArrayAdapter(this,R.layout.custom_spinner_view,weekdays);
            mSelectDaySpinnerField.setAdapter(adapter);
        }

        mSelectDaySpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so it maps straight
                // back to the day name.
                selectedDay = (String) weekdays.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openTimeTablesList(){
        // An empty list, whether the server sent no slots or its reply failed to parse, shows a
        // message instead of opening the list screen.
        if (!timeTables.isEmpty()) {
            Intent intent = new Intent(this, SaTimeTablesListView.class);
            // The ArrayList created in initViews is Serializable, which is what makes this cast
            // valid.
            intent.putExtra("TimeTablesList", (Serializable) timeTables);
            intent.putExtra("ParentOrTeacherEnabled", true);
            startActivity(intent);
        }else {
            showMessage("Time Tables are not yet created.");
        }

    }

    private void showError(String errorMsg){

        // No dialog is opened once the activity is finishing.
        if (!this.isFinishing()) {
            DialogUtils.showOkDialog(this, errorMsg, this);
        }
    }

    private void showMessage(String errorMsg){

        if (!this.isFinishing()) {
            DialogUtils.showAlert(this, errorMsg);
        }
    }

    private void fetchStudentClass(JSONObject requestJObj) {

        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get student class id details url ", apiConfig.ocodeByStuCodeUrl);
        DebugLog.logInfo("get student class id request ", requestJObj.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.ocodeByStuCodeUrl,
                requestJObj, response -> {
            AppUtils.dismissLoadingDialog();

            String errorMsg;

            try {
                DebugLog.logInfo("get student class id Response ", response.toString());
                // The lookup reply carries a status string under GetOcodeByStuCodeResult.
                // parseStatusResponse splits it into a status key and a message value.
                NamedValue namedValue = CommonUtils.parseStatusResponse(ParentTimeTableView.this,
                        response.getString("GetOcodeByStuCodeResult"));

                String status = namedValue.getKey();
                String msg = (String) namedValue.getValue();

                // On success the message is itself JSON array text. Only its first element is
                // read, and its class id becomes classId without any dialog, which leaves the
                // screen ready for submit.
                if (status.equalsIgnoreCase("success")){

                    JSONArray array = new JSONArray(msg);
                    if (array.length() > 0){

                        JSONObject jObj = array.getJSONObject(0);
                        OrganisationClass myClass = new Gson()
                                .fromJson(jObj.toString(), OrganisationClass.class);

                        if (myClass != null){
                            classId = myClass.getClassId();
                        }else{
                            errorMsg = getString(R.string.please_try_after_some_time);
                            showError(errorMsg);
                        }
                    }else{
                        errorMsg = getString(R.string.please_try_after_some_time);
                        showError(errorMsg);
                    }

                }else{
                    // On any other status the server's message is shown, and confirming it closes
                    // the screen.
                    errorMsg = msg;
                    showError(errorMsg);
                }

            } catch (Exception e) {
                // A missing key, a non-string value or malformed JSON also ends in showError.
                DebugLog.logInfo("get student class id response exception e ",
                        e.getMessage());
                errorMsg = e.getMessage();
                showError(errorMsg);
            }

        }, error -> {
            AppUtils.dismissLoadingDialog();
            // ErrorMessages turns the Volley error into display text for the closing dialog.
            String errorMsg =  ErrorMessages.getErrorMessage(error,ParentTimeTableView.this);
            DebugLog.logInfo("get student class id Response error : ", errorMsg);
            showError(errorMsg);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void fetchTimeTables(JSONObject requestJObj){

        DebugLog.logInfo("get submitted time tables list URL ", apiConfig.timeTableUrl);
        DebugLog.logInfo("get submitted time tables list request ", requestJObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.timeTableUrl,
                requestJObj, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get submitted time tables list Response ", response.toString());
                // The slots arrive as JSON array text under TimeTableResult. An empty string skips
                // parsing and leads to the empty-list message.
                String records = response.getString("TimeTableResult");

                if (!TextUtils.isEmpty(records)){

                    TimetableSlot[] timeTablesArray = new Gson().fromJson(records, TimetableSlot[].class);
                    if (timeTablesArray != null && timeTablesArray.length > 0){

                        for (TimetableSlot timeTables1 : timeTablesArray) {
                            // Each slot's start and end time strings are parsed with
                            // parseUtcMdyDateTime and stored back on the slot as dates before it
                            // joins timeTables.
                            timeTables1.setStartDate(CommonUtils
                                    .parseUtcMdyDateTime(timeTables1.getStartTime()));

                            timeTables1.setEndDate(CommonUtils
                                    .parseUtcMdyDateTime(timeTables1.getEndTime()));
                            timeTables.add(timeTables1);
                        }
                    }
                }

            } catch (Exception e) {
                // A parse failure is only logged. Slots added before it stay in the list.
                DebugLog.logInfo("get submitted time tables exception ", e.getMessage() + "");
            }

            // Runs after the try and also after a caught failure, so a bad reply still reaches the
            // empty-list message.
            openTimeTablesList();

        }, error -> {
            DebugLog.logInfo("get submitted time tables error", error + "");
            AppUtils.dismissLoadingDialog();
            // A failed call shows a plain alert. The screen stays open, and a new submit can
            // retry.
            showMessage(getString(R.string.please_try_after_some_time));

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
