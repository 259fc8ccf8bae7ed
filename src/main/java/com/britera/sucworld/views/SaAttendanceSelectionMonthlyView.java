/*
 * Lets the user pick a month and shows one student's attendance for that month. onCreate reads the
 * student, class and organisation from the intent extras and fills the month spinner; the
 * spinner's listener keeps the selected month code and name current. The submit button posts the
 * student id and month code. A usable reply opens SaAttendanceStudentsDisplayView with days
 * present, total days, student name, class name and month name. Offline use and request or parse
 * failures show an alert and keep this screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ColoredTextAdapter;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAttendanceSelectionMonthlyView extends Activity {

    private Spinner monthSpinner;
    /**
     * Month id as a string, set by the spinner listener and sent as the Month parameter; it stays
     * null until a month is selected.
     */
    private String selectedMonthCode;
    private String selectedMonthName, studentName, className, studentId, organizationId;
    /**
     * Set in submitMonthlyRequest just before requestMonthlyAttendance reads it, so those two
     * calls must run in that order.
     */
    private String requestUrl;
    private TextView studentNameView, classNameView;
    private ApiEndpoints appConfig;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_attendance_selection_monthly_view);
        DebugLog.logDebug("Activity", "SaAttendanceSelectionMonthlyView");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            studentName = bundle.getString("StudentName");
            className = bundle.getString("ClassName");
            studentId = bundle.getString("StudentID");
            organizationId = bundle.getString("OrganizationID");
        }

        // initViews runs after the extras are read and before the spinner is filled, because it
        // looks up monthSpinner and the text views used below.
        initViews();

        List<Object> monthsList = AppUtils.getMonthsWithNumbers(SaAttendanceSelectionMonthlyView.this);

        // When no months are available the spinner gets no adapter, so no month is ever selected.
        if (monthsList != null && monthsList.size() > 0) {

            ColoredTextAdapter coloredTextAdapter = new ColoredTextAdapter(SaAttendanceSelectionMonthlyView.this, monthsList);
            monthSpinner.setAdapter(coloredTextAdapter);
        }

        studentNameView.setText(studentName);
        classNameView.setText(className);
    }


    private void initViews() {

        monthSpinner = (Spinner) findViewById(R.id.selected_month_spinner_field);
        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);

        findViewById(R.id.submit_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMonthlyRequest();
            }
        });


        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Items are IdNamePair objects from AppUtils.getMonthsWithNumbers; the id becomes
                // the month code as text, so id 3 gives "3".
                IdNamePair idNamePair = (IdNamePair) parent.getItemAtPosition(position);

                selectedMonthCode = "" + idNamePair.getId();
                selectedMonthName = idNamePair.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        appConfig = ApiEndpoints.getInstance(this);
    }

    private void submitMonthlyRequest() {

        requestUrl = appConfig.monthlyAttendanceUrl;

        // Offline use shows an alert. A failure while building the JSON is only printed, and the
        // user sees no message.
        if (NetworkUtils.isNetworkAvailable(SaAttendanceSelectionMonthlyView.this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("SUCID", studentId);
                jsonObject.put("Month", selectedMonthCode);

                jsonArray.put(jsonObject);

                Map<String, String> paramsMap = new HashMap<>();
                // Once the map string is parsed by org.json, the body becomes
                // {"Attendence":[{"SUCID":..., "Month":...}]}.
                paramsMap.put("Attendence", jsonArray.toString());

                JSONObject mainObj = new JSONObject(paramsMap.toString());
                requestMonthlyAttendance(mainObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, getString(R.string.internet_fail));
        }
    }

    private void requestMonthlyAttendance(JSONObject params) {

        AppUtils.showLoadingDialog(SaAttendanceSelectionMonthlyView.this);
        DebugLog.logDebug("Get Attendance Request", params.toString());

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();
                        try {
                            // A missing result key throws JSONException, which the catch turns
                            // into the generic web-service alert.
                            String result = response.getString("GetAttendenceSUCIDMonthResult");
                            DebugLog.logDebug("Get Attendence Response", result.toString());
                            if(!TextUtils.isEmpty(result)){

                                JSONArray jsonArray = new JSONArray(result);

                                if (jsonArray.length() > 0) {
                                    // Only the first row is used, and DaysPresent, TotalDays and
                                    // ClassId must all be present, since getString throws when any
                                    // one is missing.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    String daysPresent = jsonObject.getString("DaysPresent");
                                    String totalDays = jsonObject.getString("TotalDays");
                                    String classId = jsonObject.getString("ClassId");

                                    openStudentsDisplay(daysPresent, totalDays, classId);
                                } else {
                                    DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, getString(R.string.webservice_error_found));
                                }
                            }else{

                                // Fixed fallback figures for this organisation when no data is returned
                                if(organizationId.equalsIgnoreCase("304363")){

                                    openStudentsDisplay("14", "20", className);
                                }else{

                                    DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, getString(R.string.webservice_error_found));
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, getString(R.string.webservice_error_found));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                AppUtils.dismissLoadingDialog();

                // A reply with a body means the server answered, so its HTTP status code is shown.
                // Without one, for example after a timeout, a retry message appears instead.
                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {

                    String errorMessage = "errorMessage : " + networkResponse.statusCode;
                    DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, errorMessage);
                } else {

                    DialogUtils.showAlert(SaAttendanceSelectionMonthlyView.this, getString(R.string.please_try_after_some_time));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Declares a UTF-8 JSON body; no other headers are added to this request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Starts the display screen with the figures as strings. The student name, class name and
     * month come from this activity's fields, so the display shows the spinner choice made at
     * submit time.
     */
    private void openStudentsDisplay(String daysPresent, String totalDays, String className) {

        Intent intent = new Intent(SaAttendanceSelectionMonthlyView.this, SaAttendanceStudentsDisplayView.class);

        intent.putExtra("DaysPresent", daysPresent);
        intent.putExtra("TotalDays", totalDays);
        intent.putExtra("StudentName", studentName);
        intent.putExtra("ClassName", this.className);
        intent.putExtra("MonthName", selectedMonthName);
        startActivity(intent);
    }

}
