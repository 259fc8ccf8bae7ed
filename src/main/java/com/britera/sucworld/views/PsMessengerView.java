/*
 * Shows a student's announcements for today, the last week or the last fortnight in a
 * RecyclerView. onCreate reads the student code from the intent and posts it to the
 * student-details endpoint; that reply supplies the organisation code and class id, and only then
 * does the first (today) announcements request run. Each tap on the segmented group clears the
 * list, recomputes the shared fromDate/toDate fields and posts another request. Replies are parsed
 * with Gson, given timestamps, sorted with TimeComparator and shown, or else the empty-state text
 * appears. Errors before the first load open an OK dialog whose button finishes the activity,
 * while announcement failures only show the empty state.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.TimeComparator;
import com.britera.sucworld.models.DatedNote;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.SegmentedGroup;
import com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsMessengerView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    @BindView(R.id.no_updates_found_field)
    TextView mNoUpdatesFoundField;
    @BindView(R.id.today_radio_button_field)
    RadioButton mRadioButton;
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.segmented_group_field)
    SegmentedGroup mSegmentedGroup;
    /**
     * Filled by the announcements reply and emptied before each new date range; the adapter is
     * built over this same list.
     */
    private List<DatedNote> announcements;
    /**
     * 0 for today, 1 for last week, 2 for the fortnight; set by the segment listener and handed to
     * the adapter.
     */
    private int filterIndex = 0;
    /**
     * organisationCode comes from the student-details reply; studentCode comes from the
     * "UniqueCode" intent extra.
     */
    private String organisationCode, studentCode;
    /**
     * Stays 0 until the student-details reply sets it; optInt also yields 0 when the key is
     * absent.
     */
    private int classId;
    /**
     * Written by the load methods immediately before requestAnnouncements reads them into the
     * request body.
     */
    private String fromDate, toDate;
    private ApiEndpoints preferences;

    /**
     * showError passes this activity as the OK dialog's listener, so acknowledging any error
     * dialog here closes the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object obj) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_messenger_view);
        DebugLog.logInfo("Activity", "PsMessengerView");
        // Must follow setContentView so the ids exist, and precede initViews, which uses the bound
        // fields.
        ButterKnife.bind(this);
        initViews();

        String errorMessage;
        // Without extras studentCode stays null and the request is still sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentCode = bundle.getString("UniqueCode");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // The body is a one-element JSON array, serialised to a string and wrapped under the
            // key "SUCCODESenapathi".
            JSONArray jsonArray = new JSONArray();
            JSONObject params = new JSONObject();
            try {
                params.put("StudentCode", this.studentCode);
                jsonArray.put(params);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("SUCCODESenapathi", jsonArray.toString());
                // paramsMap.toString() gives text like {SUCCODESenapathi=[{"StudentCode":"A1"}]};
                // the org.json tokenizer accepts = as a key separator, so the key maps to the
                // parsed array.
                postStudentDetailsRequest(new JSONObject(paramsMap.toString()));
                // Returning here skips showError; from now on, errors are reported by the request
                // listeners.
                return;
            } catch (Exception e) {
                // Any failure while building or parsing the body ends up in the OK dialog and so
                // finishes the screen; the message may be null.
                errorMessage = e.getMessage();
            }
        } else errorMessage = getString(R.string.internet_fail);

        showError(errorMessage);
    }

    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        // The today button is checked before the listener is attached, so no request fires here;
        // the first load waits for the student-details reply.
        mRadioButton.setChecked(true);
        // The range is chosen by comparing the checked button's label with string resources; any
        // label other than today or last week falls to the fortnight branch.
        mSegmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = (RadioButton) findViewById(checkedId);
            String name = radioButton.getText().toString();
            if (name.equalsIgnoreCase(getString(R.string.today))) {
                filterIndex = 0;
                loadTodayAnnouncements();
            } else if (name.equalsIgnoreCase(getString(R.string.last_week))) {
                filterIndex = 1;
                loadLastWeekAnnouncements();
            } else {
                filterIndex = 2;
                loadFortnightAnnouncements();
            }
        });
        announcements = new ArrayList<>();
        preferences = ApiEndpoints.getInstance(this);
    }

    /**
     * Clearing the list and detaching the adapter keeps results from an earlier range out of the
     * new one while the request is in flight.
     */
    private void clearAnnouncements() {
        announcements.clear();
        mRecyclerView.setAdapter(null);
    }

    private void loadTodayAnnouncements() {
        clearAnnouncements();
        Calendar calendar = Calendar.getInstance();
        fromDate = CommonUtils.formatDateMdySlash(calendar);

        // The lenient Calendar rolls an overflowing day into the next month: on 31 January, day 32
        // becomes 1 February, so the range is today to tomorrow.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        toDate = CommonUtils.formatDateMdySlash(calendar);

        requestAnnouncements();
    }

    private void loadLastWeekAnnouncements() {
        clearAnnouncements();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        toDate = CommonUtils.formatDateMdySlash(calendar);

        // Subtracting 8 from tomorrow gives seven days before today: with today the 10th, toDate
        // is the 11th and fromDate the 3rd; negative days roll back into the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 8);
        fromDate = CommonUtils.formatDateMdySlash(calendar);

        requestAnnouncements();
    }

    private void loadFortnightAnnouncements() {
        clearAnnouncements();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        toDate = CommonUtils.formatDateMdySlash(calendar);

        // Subtracting 15 from tomorrow gives 14 days before today: with today the 10th, toDate is
        // the 11th and day -4 normalises to the 26th of a 30-day previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 15);
        fromDate = CommonUtils.formatDateMdySlash(calendar);

        requestAnnouncements();
    }

    /**
     * Sorts the shared list in place before building the adapter, which also receives filterIndex;
     * an empty list switches to the empty-state text instead.
     */
    private void showAnnouncements() {
        if (!announcements.isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoUpdatesFoundField.setVisibility(View.GONE);
            Collections.sort(announcements, new TimeComparator());
            AllParentsMessengerAdapter adapter = new AllParentsMessengerAdapter(this, announcements, filterIndex);
            mRecyclerView.setAdapter(adapter);
        } else showEmptyState();
    }

    private void showEmptyState() {
        mRecyclerView.setVisibility(View.GONE);
        mNoUpdatesFoundField.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is skipped while the activity is finishing, so a late reply does not open a
     * window on a closing screen.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    /**
     * Offline, nothing is sent and no message appears; the list the caller cleared stays empty.
     */
    private void requestAnnouncements() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject params = new JSONObject();
            try {
                params.put("Mode", 1);
                params.put("OCODE", organisationCode);
                params.put("SCODE", studentCode);
                params.put("CLASSID", classId);
                params.put("FROMDATE", fromDate);
                params.put("TODATE", toDate);
                jsonArray.put(params);

                // Wrapped the same way as the student-details body, here under "Topicdetails".
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("Topicdetails", jsonArray.toString());
                postAnnouncementsRequest(new JSONObject(paramsMap.toString()));
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }
    }

    /**
     * The loading dialog shown here is dismissed first thing in both the success and error
     * listeners.
     */
    private void postStudentDetailsRequest(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get student details url ", preferences.ocodeByStuCodeUrl);
        DebugLog.logInfo("get student details request ", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.ocodeByStuCodeUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get student details Response ", response.toString());
                    String resultStr = response.getString("GetOcodeByStuCodeResult");
                    NamedValue result = CommonUtils.parseStatusResponse(PsMessengerView.this, resultStr);
                    // Only a "success" status with non-empty data and at least one row reaches the
                    // announcements load; anything else ends silently, with no list and no
                    // message.
                    if (result.getKey().equalsIgnoreCase("success")) {
                        String data = (String) result.getValue();
                        if (!TextUtils.isEmpty(data)) {
                            JSONArray jsonArray = new JSONArray(data);
                            if (jsonArray.length() > 0) {
                                // Only the first row of the reply is used.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                organisationCode = jsonObject.optString("OrganisationCode");
                                classId = jsonObject.optInt("ClassId");

                                // The first announcements load runs here, with filterIndex still 0
                                // to match the pre-checked today button.
                                loadTodayAnnouncements();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures go to the OK dialog, which finishes the screen.
                    DebugLog.logInfo("get student details response exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, PsMessengerView.this);
                DebugLog.logInfo("get student details Response error : ", errorMessage);
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("Content-Type", "application/json; charset=utf-8");
                return paramsMap;
            }
        };
        // Queued on the application's shared Volley queue; Volley delivers the listener callbacks
        // on the main thread, so they may touch views.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void postAnnouncementsRequest(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get announcements url ", preferences.topicDetailsUrl);
        DebugLog.logInfo("get announcements request ", params.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.topicDetailsUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get announcements Response ", response.toString());
                    String resultStr = response.getString("GetTopicdetailsResult");
                    NamedValue result = CommonUtils.parseStatusResponse(PsMessengerView.this, resultStr);
                    // A non-success status still falls through to showAnnouncements, which shows
                    // the empty state for an empty list.
                    if (result.getKey().equalsIgnoreCase("success")) {
                        String data = (String) result.getValue();
                        if (!TextUtils.isEmpty(data)) {
                            DatedNote[] list = new Gson().fromJson(data, DatedNote[].class);
                            if (list != null && list.length > 0) {
                                for (DatedNote note : list) {
                                    // The timestamp parsed from the post date is what
                                    // TimeComparator orders by; setSection(false) is set on every
                                    // row taken from the reply.
                                    note.setTimestamp(CommonUtils.parseAbsoluteLong(note.getPostDate()));
                                    note.setSection(false);
                                    PsMessengerView.this.announcements.add(note);
                                }
                            }
                        }
                    }
                    showAnnouncements();
                } catch (Exception e) {
                    // Unlike the student-details request, failures here show the empty state
                    // without a dialog, so the screen stays open.
                    DebugLog.logInfo("get announcements response exception", e.getMessage());
                    showEmptyState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, PsMessengerView.this);
                DebugLog.logInfo("get announcements Response error : ", errorMessage);
                // The derived message is only logged; the user sees the empty-state text.
                showEmptyState();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("Content-Type", "application/json; charset=utf-8");
                return paramsMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }
}
