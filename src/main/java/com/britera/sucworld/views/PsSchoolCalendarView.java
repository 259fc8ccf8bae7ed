/*
 * Lets the user pick a month and year, posts them with the organization code to a calendar
 * endpoint through Volley, and hands the parsed events to PsSchoolCalendarHolidaysListView.
 * onCreate runs initViews (spinners, listeners, endpoint config) and then reads the organization
 * code from the launching intent. The spinner listeners keep selectedMonth and selectedYear
 * current. The submit button drives submitRequest, then fetchEvents, then openHolidaysList. The
 * events list is owned here: it is cleared before each request and filled from the response before
 * being passed on.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsSchoolCalendarView extends Activity{


    private Spinner monthSpinner;
    private Spinner yearSpinner;

    /**
     * Created once in initViews and reused for every request; fetchEvents clears it first, so only
     * the latest response's events are passed to the list screen.
     */
    private List<LeaveRequest> events;

    /**
     * Set in onCreate after initViews; it stays null when the intent has no extras and is then
     * sent as is in the request.
     */
    private String organizationCode;
    /**
     * One-based month: the listener adds one to the zero-based id of the chosen IdNamePair, so id
     * 0 gives 1 and id 11 gives 12. It stays 0 until the listener runs.
     */
    private int selectedMonth;
    private int selectedYear;

    private ApiEndpoints apiConfig;


    /**
     * The events list goes in as a Serializable extra under "EventsList", the key the list screen
     * reads; the organization code travels with it.
     */
    private void openHolidaysList(){
        Intent studentListView = new Intent(this, PsSchoolCalendarHolidaysListView.class);
        studentListView.putExtra("OrganizationCode", organizationCode);
        studentListView.putExtra("EventsList", (Serializable)events);
        startActivity(studentListView);
    }

    private void initViews(){
        monthSpinner = findViewById(R.id.selected_month_spinner_field);
        yearSpinner = findViewById(R.id.selected_year_spinner_field);

        // The list must exist before any submit, because fetchEvents clears and fills it rather
        // than creating a new one.
        events = new ArrayList<>();


        findViewById(R.id.submit_btn_field).setOnClickListener(v -> submitRequest());


        List<Object> monthItems = AppUtils.getMonthItems(this);
        if(!monthItems.isEmpty()){
            TextArrayAdapter monthSpinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, monthItems);
            monthSpinner.setAdapter(monthSpinnerAdapter);
        }
        // Preselects the current month and year on the spinners; the two fields are written only
        // by the listeners attached below.
        int selectedPos = AppUtils.getCurrentMonthIndex(this);
        monthSpinner.setSelection(selectedPos);


        List<Object> years = AppUtils.getYears();
        TextArrayAdapter yearSpinnerAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, years);
        yearSpinner.setAdapter(yearSpinnerAdapter);
        selectedPos = AppUtils.getCurrentYearIndex();
        yearSpinner.setSelection(selectedPos);



        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                Object item = monthSpinner.getAdapter().getItem(pos);

                // Only IdNamePair items update the month; any other item type leaves the previous
                // value in place.
                if(item instanceof IdNamePair){
                    IdNamePair selectedMonthDetails = (IdNamePair) item;
                    selectedMonth = selectedMonthDetails.getId() + 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });


        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                Object item = yearSpinner.getAdapter().getItem(pos);

                // Only Integer items update the year; other item types keep the earlier value.
                if(item instanceof Integer){
                    selectedYear = (int) item;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });


        apiConfig = ApiEndpoints.getInstance(this);

    }


    /**
     * Builds a one-element JSON array holding the organization code, event type id 300, type label
     * "Student", month and year, and puts it under the "Calender" key. Without a network it only
     * shows an alert. Any exception while building the request is only printed, with no dialog.
     */
    private void submitRequest(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject eventStartObj = new JSONObject();
            String eventsType = "Student";
            int eventsTypeId = 300;


            try {
                eventStartObj.put("OCODE", organizationCode);
                eventStartObj.put("TID", eventsTypeId);
                eventStartObj.put("BCT", eventsType);
                eventStartObj.put("MONTH", selectedMonth);
                eventStartObj.put("YEAR", selectedYear);


                jsonArray.put(eventStartObj);

                Map<String, String> params = new HashMap<>();
                params.put("Calender", jsonArray.toString());
                // The map's text form is parsed back into a JSONObject, and that object is posted
                // as the request body.
                JSONObject jsonObject = new JSONObject(params.toString());

                fetchEvents(jsonObject);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(PsSchoolCalendarView.this, getString(R.string.internet_fail));
        }


    }




    /**
     * Clears the events, shows the loading dialog and POSTs the body. On success it reads the
     * GetTopicPosted12Result string, parses it with Gson as a LeaveRequest array, appends the
     * items and opens the list screen. A failure while reading or parsing shows a "try later"
     * alert instead. A network error shows the text from ErrorMessages.
     */
    private void fetchEvents(JSONObject jsonObject) {
        events.clear();

        String URL = apiConfig.topicPosted12Url;
        DebugLog.logInfo("get events URL ", URL);
        DebugLog.logInfo("get events request request ", jsonObject.toString());
        AppUtils.showLoadingDialog(PsSchoolCalendarView.this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get events Response ", response.toString());
                        String result = response.getString("GetTopicPosted12Result");
                        if (!TextUtils.isEmpty(result)) {
                            Gson parser = new Gson();
                            LeaveRequest[] eventArray = parser.fromJson(result, LeaveRequest[].class);

                            if (eventArray != null && eventArray.length > 0) {
                                events.addAll(Arrays.asList(eventArray));
                            }
                        }

                        // Also reached when the result string is empty, so the list screen then
                        // gets an empty list and shows its no-events view.
                        openHolidaysList();
                    } catch (Exception e) {
                        String errorMessage = getString(R.string.please_try_after_some_time);
                        DialogUtils.showAlert(this, errorMessage);
                    }
                }, error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, PsSchoolCalendarView.this);
                    DebugLog.logInfo("Get Organization Details error", "" + errorMessage);
                    // The loading dialog is dismissed on both the success and error paths before
                    // any alert appears.
                    AppUtils.dismissLoadingDialog();
                    DialogUtils.showAlert(this, errorMessage);
                }) {
            // Sends the body as UTF-8 JSON through the Content-Type header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_school_calendar_view);
        DebugLog.logInfo("Activity", "PsSchoolCalendarView");

        initViews();

        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            organizationCode = bundle.getString("OrganizationCode");
        }
    }

}
