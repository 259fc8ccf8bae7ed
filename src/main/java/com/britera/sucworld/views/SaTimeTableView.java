/*
 * Opens the time-table menu for one organisation: create a time table, view time tables, or play a
 * help video. onCreate sets up the click handlers and an empty class list, then posts a request
 * for the organisation's class names. A successful response fills classList. The create and view
 * actions pass that list on only when it is non-empty, and otherwise show a no-classes alert.
 * Messages use a plain alert, so unlike the OK dialogs elsewhere they do not close the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaTimeTableView extends Activity implements View.OnClickListener {

    private ApiEndpoints appConfig;
    private String organizationCode;
    /**
     * Created empty in initViews and filled only by a successful response. While the request is
     * pending or after it fails, both list actions report that no classes were found.
     */
    private List<ClassDetails> classList;

    /**
     * The create screen also gets the organisation code. The view screen further down gets only
     * the classes.
     */
    private void openCreateTimeTable() {
        if (!classList.isEmpty()) {
            Intent intent = new Intent(this, SaCreateTimeTableView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            // The cast holds because classList is always the ArrayList created in initViews.
            intent.putExtra("ClassesList", (Serializable) classList);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_classes_found));
        }

    }

    /**
     * Shows the loading dialog and posts the class request. Both callbacks dismiss it first.
     */
    private void fetchClassList(JSONObject classRequest) {
        DebugLog.logInfo("Student classes list URL ", appConfig.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", classRequest.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest locationRequest = new JsonObjectRequest(Request.Method.POST,
                appConfig.classNamesByCodeUrl, classRequest,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // getString throws if the key is missing. That lands in the catch below,
                        // which logs it and shows a retry message.
                        String details = response.getString("GetClassNamesbycodeResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, details);
                        // A status other than success leaves classList unchanged and shows
                        // nothing.
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            String classListResponse = (String) namedValue.getValue();
                            Gson gson = new Gson();
                            ClassDetails[] classArray = gson.fromJson(classListResponse, ClassDetails[].class);
                            // The list is replaced only by a non-empty array. A null or empty
                            // result keeps the previous contents, which are empty on first load.
                            if (classArray != null && classArray.length > 0) {
                                classList.clear();
                                classList.addAll(Arrays.asList(classArray));
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are logged and the user is asked to try again.
                        DebugLog.logInfo("Student classes list exception ", "" + e.getMessage());
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                }, error -> {
            // Every network error shows the same retry message.
            DebugLog.logInfo("Student classes list error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(locationRequest);
    }

    /**
     * Must run before the request and any click, because it creates classList and appConfig.
     */
    private void initViews() {
        findViewById(R.id.create_time_table_field).setOnClickListener(this);
        findViewById(R.id.view_time_table_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
        classList = new ArrayList<>();
        appConfig = ApiEndpoints.getInstance(this);

    }


    /**
     * showAlert takes no listener, so dismissing it leaves this screen open.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void openViewTimeTable() {
        if (!classList.isEmpty()) {
            Intent intent = new Intent(this, SaViewTimeTableView.class);
            intent.putExtra("ClassesList", (Serializable) classList);
            startActivity(intent);
        } else {
            showMessage(getString(R.string.no_classes_found));
        }
    }

    public void openVideo() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        // The help video to play is chosen by this mode number.
        intent.putExtra("VideoMode", 32);
        // The scene transition bundle is passed here without the API check that the other screens
        // use.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_time_table_field:
                openCreateTimeTable();
                break;
            case R.id.view_time_table_field:
                openViewTimeTable();
                break;

            case R.id.video_icon_btn_field:
                openVideo();
                break;
            default:
                break;
        }
    }

    /**
     * initViews runs before the extras are read and before the request is sent, so the response
     * callback always has a list to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_time_table_view);
        DebugLog.logInfo("Activity", "SaTimeTableView");
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }
        try {
            String fail = null;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject classRequest = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // The body becomes {SUCCODESenapathi=[{"SCHOOLCode":code}]} in the map's text
                // form, and the JSONObject constructor parses it back.
                classRequest.put("SCHOOLCode", organizationCode);
                jsonArray.put(classRequest);
                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", jsonArray.toString());
                JSONObject requestJson = new JSONObject(params.toString());
                fetchClassList(requestJson);
            } else {
                fail = getString(R.string.internet_fail);
            }
            if (!TextUtils.isEmpty(fail)) {
                showMessage(fail);
            }
        } catch (Exception e) {
            // Exceptions from building the JSON request show their message in the same plain
            // alert.
            showMessage(e.getMessage());
        }

    }
}
