/*
 * Lists home works in a ListView, fetched either for a class over a date range or, when no class
 * id is handed over, for a single unique code. onCreate reads the extras, setupViews builds the
 * shared homeWorks list and its adapter, and one of two loaders posts a request whose reply
 * refills that list. Results return through onResult. A date range from DateRangeDialog reloads
 * the class list, a details pair opens the submission screen, and a plain string opens an image
 * preview.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.HomeWorkListAdapter;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.DateRangeDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsHomeWorkSelected extends android.support.v7.app.AppCompatActivity implements LoadListener {
    private List<Notice> homeWorks;
    private HomeWorkListAdapter adapter;
    /**
     * -1 marks individual mode; it stays -1 only when the intent has no extras, since
     * Bundle.getInt returns 0 for a missing key.
     */
    private int selectedClassId = -1;
    private String uniqueCode;
    private String fromDate;
    /**
     * Request form of the range end; the defaults from setupViews are replaced by intent extras or
     * by a DateRangeDialog result.
     */
    private String toDate;
    private String roleId;

    private void showDateRangeDialog() {
        // The dialog starts from the current range strings and reports back through this
        // activity's onResult.
        DateRangeDialog dateRangeDialog = DateRangeDialog.Companion.newInstance(0, fromDate, toDate);
        dateRangeDialog.setLoadListener(this);
        // The dialog is created even while finishing, but it is shown only when the activity is
        // not finishing.
        if (!isFinishing()) {
            dateRangeDialog.show(getSupportFragmentManager(),
                    "Date Selection");
        }
    }

    private void closeScreen() {
        finish();
    }

    private void loadHomeWorksForDates() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // Same request shape as the dates screen: AID, TID, FROMDATE and TODATE in a
                // one-element array stored under HW.
                object.put("AID", selectedClassId);
                object.put("TID", 800);
                object.put("FROMDATE", fromDate);
                object.put("TODATE", toDate);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("HW", array.toString());
                requestHomeWorks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                // Failures before sending use the OK dialog, with this activity as its listener,
                // whose onOkClicked closes the screen.
                showRetryDialog(e.getMessage());
            }
        } else {
            showRetryDialog(getString(R.string.internet_fail));
        }
    }

    private void requestHomeWorks(JSONObject parameters) {
        // The list is emptied and the adapter notified before sending, so old rows disappear while
        // the request runs.
        homeWorks.clear();
        adapter.notifyDataSetChanged();
        String url = ApiEndpoints.getInstance(this).topicPosted20Url;
        DebugLog.logInfo("get home work list URL ", url);
        DebugLog.logInfo("get home work list request ", parameters.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get home work list Response ", response.toString());
                String result = response.getString("GetTopicPosted20Result");
                // An empty result, an empty array or a null parse all leave homeWorks empty and
                // lead to the no-homeworks alert.
                if (!TextUtils.isEmpty(result)) {
                    JSONArray array = new JSONArray(result);
                    if (array.length() > 0) {
                        Gson jsonParser = new Gson();
                        Notice[] itemArray = jsonParser.fromJson(array.toString(), Notice[].class);
                        if (itemArray != null && itemArray.length > 0) {
                            homeWorks.addAll(Arrays.asList(itemArray));
                        }
                    }
                }
                if (!homeWorks.isEmpty()) {
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(getString(R.string.no_homeworks_found));
                }
            } catch (Exception e) {
                DebugLog.logInfo("get home work list Response exception ", e.getMessage());
                // Unreadable replies show the exception text in an alert and leave the list
                // cleared.
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get home work list Response error ", error.getMessage());
            AppUtils.dismissLoadingDialog();
            // Transport errors show a fixed no-information text rather than the error detail.
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void loadIndividualHomeWorks() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                // The individual request sends only the unique code, as SCODE in a one-element
                // array stored under SUB, with no dates.
                object.put("SCODE", uniqueCode);
                object.put("TID", 800);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("SUB", array.toString());
                requestIndividualHomeWorks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                showRetryDialog(e.getMessage());
            }
        } else {
            showRetryDialog(getString(R.string.internet_fail));
        }
    }

    private void requestIndividualHomeWorks(JSONObject parameters) {
        homeWorks.clear();
        adapter.notifyDataSetChanged();
        // A second endpoint whose reply sits under GetTopicPosted16Result; the rest mirrors
        // requestHomeWorks.
        String url = ApiEndpoints.getInstance(this).topicPosted16Url;
        DebugLog.logInfo("get individual home work list URL ", url);
        DebugLog.logInfo("get individual home work list request ", parameters.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get individual home work list Response ", response.toString());
                String result = response.getString("GetTopicPosted16Result");
                if (!TextUtils.isEmpty(result)) {
                    JSONArray array = new JSONArray(result);
                    if (array.length() > 0) {
                        Gson jsonParser = new Gson();
                        Notice[] itemArray = jsonParser.fromJson(array.toString(), Notice[].class);
                        if (itemArray != null && itemArray.length > 0) {
                            homeWorks.addAll(Arrays.asList(itemArray));
                        }
                    }
                }
                if (!homeWorks.isEmpty()) {
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(getString(R.string.no_homeworks_found));
                }
            } catch (Exception e) {
                DebugLog.logInfo("get individual home work list Response exception ", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("get individual home work list Response error ", error.getMessage());
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void openSubmission(Notice homeWorkDetails) {
        Intent intent = new Intent(PsHomeWorkSelected.this, PsHomeWorkSubmissionTwoView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("Details", homeWorkDetails);
        // The unique code travels under two keys, UniqueCode and SelectedStudentDetails.
        intent.putExtra("SelectedStudentDetails", uniqueCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private void setupViews() {
        Calendar fromCalendar = Calendar.getInstance();
        Calendar toCalendar = Calendar.getInstance();
        // Default range: on the 10th, fromDate is the 9th and toDate the 11th, the same shape the
        // dates screen sends.
        toCalendar.add(Calendar.DAY_OF_MONTH, 1);
        toDate = CommonUtils.formatDateMdySlash(toCalendar);

        fromCalendar.add(Calendar.DAY_OF_MONTH, -1);
        fromDate = CommonUtils.formatDateMdySlash(fromCalendar);

        homeWorks = new ArrayList<>();
        ListView listView = (ListView) findViewById(R.id.home_works_list_field);
        LinearLayout changeDatesLayout = (LinearLayout) findViewById(R.id.change_dates_layout_field);
        // Individual mode hides the date-change row; its click listener is still attached, but the
        // row cannot be tapped while it is gone.
        if (selectedClassId == -1) {
            changeDatesLayout.setVisibility(View.GONE);
        }
        changeDatesLayout.setOnClickListener(v -> showDateRangeDialog());
        // homeWorks is never reassigned after this; the request methods change it in place and
        // call notifyDataSetChanged on this adapter.
        adapter = new HomeWorkListAdapter(this, homeWorks, selectedClassId, this);
        adapter.setFilter("4");
        listView.setAdapter(adapter);
    }

    private void showRetryDialog(String cause) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, cause, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showImagePreview(String url) {
        android.support.v4.app.DialogFragment imageDialog = ImageViewerDialog.FACTORY.newInstance(url);
        if (!isFinishing()) {
            imageDialog.show(getSupportFragmentManager(), "Image Preview");
        }
    }

    @Override
    public void onOkClicked() {
        // OK in the retry dialog ends the screen.
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
        // Strings are treated as image URLs for the preview dialog.
        if (object instanceof String) {
            String url = (String) object;
            showImagePreview(url);
        } else if (object instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) object;
            if (namedValue.getKey().equalsIgnoreCase("Date Selection")) {
                // A date selection carries the start in the value and the end in the label.
                fromDate = (String) namedValue.getValue();
                toDate = namedValue.getLabel();
                // Reloading clears the list first, then fills it for the new range.
                loadHomeWorksForDates();
            } else if(namedValue.getKey().equalsIgnoreCase("details")){
                // A details pair carries the chosen Notice as its value.
                Notice homeWorkDetails = (Notice) namedValue.getValue();
                openSubmission(homeWorkDetails);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_home_works_list_view);
        DebugLog.logInfo("Activity", "PsHomeWorkSelected");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedClassId = bundle.getInt("SelectedClassDetails");
            uniqueCode = bundle.getString("UniqueCode");
            // roleId is only forwarded to the submission screen.
            roleId = bundle.getString("role_id");
        }

        // setupViews must run before loading, because the request methods use the homeWorks list
        // and adapter it creates.
        setupViews();
        // Dates handed over by the dates screen replace the default range that setupViews sets.
        if (bundle != null && bundle.getString("FromDate") != null) {
            fromDate = bundle.getString("FromDate");
            toDate = bundle.getString("ToDate");
        }
        // The mode is picked after the extras are read: -1 fetches by unique code, and any other
        // value fetches by class and dates.
        if (selectedClassId == -1) {
            loadIndividualHomeWorks();
        } else {
            loadHomeWorksForDates();
        }
    }
}
