/*
 * Lets the user pick a from date and a to date, then fetches organisation summaries for that range
 * and shows them in PhotosListDialog. initViews starts both dates at the current day. The row
 * clicks open date pickers whose listeners update the matching calendar, and submitRequest posts
 * the current range; the reply fills students and showStudentsDialog displays it. Each date is
 * held twice: as a month/day/year string sent to the server and as day/month/year text shown on
 * screen. A missing network, a failed or malformed reply and an empty result all show plain
 * alerts, so the screen stays open for another search.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.OrganisationSummary;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.PhotosListDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class providing functional implementation for filtering and displaying list of new photos
 * @see PcoNewPhotosView
 */

public class PcoNewPhotosView extends Activity implements View.OnClickListener{

    private TextView fromDateView;

    private TextView toDateView;

    /**
     * Holds the chosen from date. Its picker opens on it, and its listener writes the picked day
     * back into it.
     */
    private Calendar fromCalendar;

    private Calendar toCalendar;

    /**
     * Month/day/year form of fromCalendar, sent as FromDate. initViews and the date listener keep
     * it in step with the shown text.
     */
    private String fromDate;

    private String toDate;

    /**
     * Filled by the count reply and handed to PhotosListDialog; cleared at each submit.
     */
    private ArrayList<OrganisationSummary> students;

    private ApiEndpoints config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_photos_view);
        DebugLog.logInfo("Activity", "PcoNewPhotosView");

        initViews();

    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews send clicks here, and any other id is
        // ignored.
        switch (v.getId()){
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;

            case R.id.submit_btn_field:
                submitRequest();
                break;
        }
    }

    private void initViews(){
        fromDateView = (TextView)findViewById(R.id.from_date_field);
        toDateView = (TextView)findViewById(R.id.to_date_field);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        config = ApiEndpoints.getInstance(this);
        students = new ArrayList<>();

        // The request string and the shown text are formatted from the same calendar, so both name
        // the same day.
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
        fromDateView.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));

        toDate = CommonUtils.formatDateMdySlash(toCalendar);
        toDateView.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));

        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        findViewById(R.id.submit_btn_field).setOnClickListener(this);
    }

    private void showToDatePicker(){
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker opens on the current to date. The month is passed zero-based, as Calendar
        // stores it.
        bundle.putInt("year", toCalendar.get(Calendar.YEAR));
        bundle.putInt("month", toCalendar.get(Calendar.MONTH));
        bundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        // Both pickers pass the same value 2 under this key.
        bundle.putInt("calender_min_max_type", 2);
        dialogFragment.setArguments(bundle);
        dialogFragment.setOnDateSetListener(toDateListener);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        dialogFragment.show(beginTransaction, "Date Picker");
    }

    private void showFromDatePicker(){
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        bundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        bundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 2);
        dialogFragment.setArguments(bundle);
        dialogFragment.setOnDateSetListener(fromDateListener);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        dialogFragment.show(beginTransaction, "Date Picker");
    }

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Month, year and day are all set before the formatters read the calendar. The time of
            // day is left unchanged.
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
            toDateView.setText(CommonUtils.formatDateDmySlashChecked(toCalendar));
        }
    };

    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateView.setText(CommonUtils.formatDateDmySlashChecked(fromCalendar));
        }
    };

    private void submitRequest(){

        // drop the results of an earlier search before fetching new ones
        students.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();

            try{

                // Mode 0 and the two month/day/year strings go as a one-element array under the
                // Count key.
                jsonObject.put("Mode",0);
                jsonObject.put("FromDate",fromDate);
                jsonObject.put("ToDate",toDate);

                array.put(jsonObject);

                Map<String,String>paramsMap = new HashMap<>();
                paramsMap.put("Count",array.toString());

                // The map's text form is parsed back into the request object. A failure is only
                // printed, so no request is sent and no alert is shown.
                JSONObject requestJObj = new JSONObject(paramsMap.toString());
                fetchStudentsCount(requestJObj);

            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            // Without a network only an alert appears, and the picked dates stay as they are.
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    private void fetchStudentsCount(JSONObject requestJObj){

        DebugLog.logInfo("get students count URL ", config.registeredStudentCountUrl);
        DebugLog.logInfo("get students count request ", requestJObj.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.registeredStudentCountUrl,
                requestJObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Both listeners dismiss the loading dialog first, so it closes whatever the
                // outcome.
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get students count Response ", response.toString());
                    // The summaries arrive as JSON array text under RegisteredStudentCountResult.
                    // An empty string skips parsing.
                    String records = response.getString("RegisteredStudentCountResult");

                    if (!TextUtils.isEmpty(records)){

                        OrganisationSummary[] elements = new Gson().fromJson(records, OrganisationSummary[].class);
                        if (elements != null && elements.length > 0){

                            for (int i = 0; i < elements.length; i++) {
                                OrganisationSummary sattObj = elements[i];
                                students.add(sattObj);
                            }
                        }
                    }

                    // Also reached with an empty list, which then shows the webservice error text
                    // instead of the dialog.
                    showStudentsDialog();

                } catch (Exception e) {
                    DebugLog.logInfo("get students count exception ", e.getMessage() + "");
                    e.printStackTrace();
                    // A missing key or a malformed reply gives the generic try-later alert.
                    showMessage(getString(R.string.please_try_after_some_time));
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DebugLog.logInfo("get students count error", error + "");
                AppUtils.dismissLoadingDialog();
                // A failed call shows the no-information text, which differs from the message for
                // an empty result.
                showMessage(getString(R.string.no_information_available));
            }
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

    private void showMessage(String msg){
        DialogUtils.showAlert(this,msg);
    }

    private void showStudentsDialog(){
        // Only a non-empty list opens the photos dialog.
        if (students != null && students.size() > 0){
            PhotosListDialog dialog = PhotosListDialog.newInstance(students);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            dialog.show(ft, "Show Dialog");
        }else{
            showMessage(getString(R.string.webservice_error_found));
        }
    }
}
