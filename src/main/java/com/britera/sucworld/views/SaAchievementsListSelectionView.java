/*
 * Shows one student's achievements fetched from the server and opens the detail screen for the one
 * tapped. onCreate reads the student code from the intent extras and sets up the views. It then
 * builds a POST body and hands it to fetchAchievements, or shows an alert when the network is down
 * or building the body throws. The Volley response appends the parsed items to the achievements
 * list. showAchievements then either binds that list to an adapter or reveals the empty-message
 * view. The click listener indexes into the same list, so list order and adapter order must stay
 * the same.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.Reply;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.AchievementsAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAchievementsListSelectionView extends Activity {

    private String studentUniqueCode;
    private List<Reply> achievements;
    private TextView emptyMessageView;
    private ListView achievementsListView;
    private ApiEndpoints serviceUrls;

    /**
     * Sends the tapped item's serial number as "SelectedValue", with "ImageType" fixed at 100, the
     * same value this screen sends as TID in its request.
     */
    private void openDetails(int _image) {
        Intent intent = new Intent(SaAchievementsListSelectionView.this,
                SaDocumentsDetailsView.class);
        intent.putExtra("SelectedValue", _image);
        intent.putExtra("ImageType", 100);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_students_list_screen_view);
        DebugLog.logInfo("Activity", "SaAchievementsListSelectionView");
        // When there are no extras, studentUniqueCode stays null, and JSONObject.put with a null
        // value drops the SCODE key from the body.
        Bundle _getBundle = getIntent().getExtras();
        if (_getBundle != null) {
            studentUniqueCode = _getBundle.getString("StudentUniqueCode");
        }
        // Must run before the request, because fetchAchievements reads serviceUrls and the
        // callbacks use achievements and the views.
        initViews();

        String _errorMessage;
        boolean _isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (_isNetwork) {
            JSONObject _requestValues = new JSONObject();
            JSONArray _bodyData = new JSONArray();
            try {
                // The values object goes into a one-element array, which is stored under "DOC".
                // For example, {"SCODE":"A1","TID":100} becomes {DOC=[{"SCODE":"A1","TID":100}]}
                // in HashMap.toString. The JSON tokenizer accepts that "=", so the parsed object
                // holds DOC as an array.
                _requestValues.put("SCODE", studentUniqueCode);
                _requestValues.put("TID", 100);
                _bodyData.put(_requestValues);
                HashMap<String, Object> _jsonParams = new HashMap<>();
                _jsonParams.put("DOC", _bodyData.toString());
                JSONObject _finalJsonObject = new JSONObject(_jsonParams.toString());
                fetchAchievements(_finalJsonObject);
                // Skips the showError below, which is reached only when offline or when building
                // the body threw.
                return;
            } catch (Exception e) {
                _errorMessage = e.getMessage();
            }
        } else {
            _errorMessage = getString(R.string.internet_fail);
        }
        showError(_errorMessage);
    }

    private void fetchAchievements(JSONObject _finalJsonObject) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get achievements list Request", _finalJsonObject.toString());
        String _achievementsListUrl = serviceUrls.topicPosted5Url;
        DebugLog.logInfo("get achievements list url", _achievementsListUrl);
        JsonObjectRequest _jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                _achievementsListUrl,
                _finalJsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get achievements list Response", response.toString());
                // A missing key makes getString throw, which the catch turns into an alert with
                // the exception message.
                String _data = response.getString("GetTopicPosted5Result");
                // An empty string, a null result or an empty array leaves the list empty.
                // showAchievements still runs, so the empty-message view appears.
                if (!TextUtils.isEmpty(_data)) {
                    Reply[] _result = new Gson().fromJson(_data, Reply[].class);
                    if (_result != null && _result.length > 0) {
                        // Appends to the list created in initViews. fetchAchievements is called
                        // only from onCreate, so items are not added twice.
                        achievements.addAll(Arrays.asList(_result));
                    }
                }
                showAchievements();
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get documents list error", error + "");
            // The loading dialog is dismissed before the alert on both the error path and the
            // success path.
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(_jsonRequest);
    }

    private void initViews() {
        achievementsListView = (ListView) findViewById(R.id.students_list_view);
        emptyMessageView = (TextView) findViewById(R.id.no_remarks_found_field);
        emptyMessageView.setText(getString(R.string.no_achievements_found));
        // The list exists before the click listener is attached, so a tap always indexes a real
        // list.
        achievements = new ArrayList<>();
        achievementsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to the list because the adapter is built from this same
                // list.
                openDetails(achievements.get(i).getSerialNumber());
            }
        });
        serviceUrls = ApiEndpoints.getInstance(this);
    }

    private void showEmptyView() {
        emptyMessageView.setVisibility(View.VISIBLE);
    }

    private void showAchievements() {
        if (!achievements.isEmpty()) {
            AchievementsAdapter _adapter = new AchievementsAdapter(
                    SaAchievementsListSelectionView.this, achievements);
            achievementsListView.setAdapter(_adapter);
        } else {
            showEmptyView();
        }
    }

    private void showError(String _message) {
        // Skips the alert while finishing, so no dialog is attached to a closing activity.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, _message);
        }
    }

}
