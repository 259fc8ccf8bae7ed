/*
 * Activity that lists dated announcements for one organization over a chosen period and lets the
 * user post a new message. onCreate binds the views and setupViews creates the lists and the
 * endpoint holder. A load method then sets fromDate and toDate and calls fetchAnnouncements, which
 * POSTs to the topic details URL. The response listener fills announcements, and showAnnouncements
 * groups them under date headers and hands the rows to the adapter. The segmented group picks the
 * period and the two tab layouts set selectedType; submitSelected posts the message text and, on
 * success, refetches with the same dates.
 */
package com.britera.sucworld.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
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

public class SaAllParentsMessengerView extends AppCompatActivity implements LoadListener, View.OnClickListener {

    /**
     * Endpoint holder from ApiEndpoints.getInstance. It is null until setupViews runs, so every
     * request must come after that.
     */
    private ApiEndpoints sessionManager;
    /**
     * Parsed notes for the current range. The fetch response fills it and it is sorted before
     * grouping; setupViews creates it.
     */
    private List<DatedNote> announcements;
    @BindView(R.id.segmented_group_field)
    SegmentedGroup mSegmentedGroup;
    @BindView(R.id.today_radio_button_field)
    RadioButton mRadioButton;
    @BindView(R.id.no_updates_found_field)
    TextView mNoUpdatesFoundField;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.announcement_image_layout_field)
    LinearLayout mAnnouncementLayoutField;
    @BindView(R.id.fees_image_layout_field)
    LinearLayout mFeesLayoutField;
    @BindView(R.id.message_field)
    EditText mMessageField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.message_layout_field)
    RelativeLayout mMessageLayoutField;
    /**
     * Rows handed to the adapter: header notes (section true) mixed in with the real notes. It is
     * rebuilt from announcements each time they are grouped.
     */
    private List<DatedNote> groupedAnnouncements;
    /**
     * Range bounds sent as FROMDATE and TODATE. The three load methods set them, and the refetch
     * after a successful submit reuses them unchanged.
     */
    private String fromDate, toDate;
    /**
     * Read from the OrganizationCode intent extra and sent as both OCODE and LID. It stays null
     * when the intent carries no extras.
     */
    private String organizationCode;
    /**
     * Set to 0 by onCreate or the announcement tab and to 1 by the fees tab; submitSelected uses
     * it to choose TID.
     */
    private int selectedType = -1;
    /**
     * Period chosen in the segmented group: 0 for today, 1 for last week, 2 for last fortnight. It
     * is passed to the adapter.
     */
    private int periodIndex = 0;

    /**
     * Highlights one tab by giving it the rounded drawable and resetting the other to white;
     * selectFeesTab does the reverse.
     */
    private void selectAnnouncementTab() {
        mFeesLayoutField.setBackgroundColor(Color.WHITE);
        mAnnouncementLayoutField.setBackgroundResource(R.drawable.rounded_circle);
    }

    private void selectFeesTab() {
        mAnnouncementLayoutField.setBackgroundColor(Color.WHITE);
        mFeesLayoutField.setBackgroundResource(R.drawable.rounded_circle);
    }


    /**
     * Wraps the single query object in an array, then in a map under Topicdetails.
     * HashMap.toString gives text like {Topicdetails=[{...}]}, which org.json parses leniently
     * with '=' as the key separator, so the body holds a nested array rather than a string. With
     * no network nothing is sent, and the list stays as the caller cleared it.
     */
    private void fetchAnnouncements() {
        if (NetworkUtils.isNetworkAvailable(SaAllParentsMessengerView.this)) {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("Mode", 2);
                object.put("OCODE", organizationCode);
                object.put("FROMDATE", fromDate);
                object.put("TODATE", toDate);
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("Topicdetails", array.toString());
                JSONObject finalObject = new JSONObject(params.toString());
                requestAnnouncements(finalObject);
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }
    }

    /**
     * Shows a loading dialog that both listeners dismiss before doing anything else, so every
     * completed request closes it.
     */
    private void requestAnnouncements(JSONObject params) {
        AppUtils.showLoadingDialog(SaAllParentsMessengerView.this);
        DebugLog.logInfo("get announcements url ", sessionManager.topicDetailsUrl);
        DebugLog.logInfo("get announcements request ", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                sessionManager.topicDetailsUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get announcements Response ", response.toString());
                            // A missing key throws, which lands in the catch below and shows the
                            // empty state.
                            String JsonResponse = response.getString("GetTopicdetailsResult");
                            NamedValue namedValue = CommonUtils.parseStatusResponse(SaAllParentsMessengerView.this, JsonResponse);
                            // The lists are cleared only for a non-empty success payload.
                            // Otherwise showAnnouncements shows whatever announcements already
                            // holds: empty after clearAnnouncements, but still the previous list
                            // when the fetch follows a submit.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String value = (String) namedValue.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    announcements.clear();
                                    groupedAnnouncements.clear();
                                    Gson gson = new Gson();
                                    DatedNote[] announcementsArray = gson.fromJson(value, DatedNote[].class);
                                    if (announcementsArray != null && announcementsArray.length > 0) {
                                        for (DatedNote note : announcementsArray) {
                                            // Each note gets a sortable timestamp, a day string
                                            // used for grouping and a time-only text, all derived
                                            // from its post date. Section false marks it as a real
                                            // row rather than a header.
                                            note.setTimestamp(CommonUtils.parseAbsoluteLong(note.getPostDate()));
                                            note.setDate(CommonUtils.formatJsonDateDmy(note.getPostDate()));
                                            note.ignoreText(CommonUtils.formatTimestampTimeOnly(note.getPostDate()));
                                            note.setSection(false);
                                            announcements.add(note);
                                        }
                                    }
                                }
                            }
                            showAnnouncements();
                        } catch (Exception e) {
                            DebugLog.logInfo("get announcements response exception", e.getMessage());
                            showNoUpdatesFound();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DebugLog.logInfo("get announcements Response error : ", ErrorMessages.getErrorMessage(error, SaAllParentsMessengerView.this));
                showNoUpdatesFound();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Access the RequestQueue through your singleton class.
        SucApplicationController.getInstance()
                .addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sorts with TimeComparator, then walks the list once and adds a header note whenever a note's
     * date differs from the previous note's. Example: notes dated A, A, B give header A, note,
     * note, header B, note. Equal dates that are not adjacent after sorting would get a second
     * header, so the comparator's order must keep each day together.
     */
    private void groupAnnouncementsByDate() {
        Collections.sort(announcements, new TimeComparator());
        groupedAnnouncements.clear();
        String cachedDate = "";
        int announcementsSize = announcements.size();
        for (int i = 0; i < announcementsSize; i++) {
            DatedNote inboxUpdate = announcements.get(i);
            String date = inboxUpdate.getDate();
            if (!TextUtils.equals(cachedDate, date)) {
                DatedNote temp = new DatedNote();
                temp.setDate(date);
                temp.setSection(true);
                groupedAnnouncements.add(temp);
                cachedDate = date;
            }
            groupedAnnouncements.add(inboxUpdate);
        }
    }

    /**
     * LoadListener callback. showRetryMessage passes this activity to showOkDialog, so pressing OK
     * there closes the activity.
     */
    @Override
    public void onOkClicked() {
        this.finish();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_all_parents_messenger_view);
        DebugLog.logInfo("Activity",
                "SaAllParentsMessengerView");
        // Binding must follow setContentView. setupViews must run before the first load because it
        // creates the lists and sessionManager that fetchAnnouncements and its listener use.
        ButterKnife.bind(this);
        setupViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }
        selectedType = 0; // initially announcement selected.
        loadTodayAnnouncements();
    }

    private void setupViews() {
        // Checked before the listener is attached, so it does not trigger a load; onCreate loads
        // today's notes itself.
        mRadioButton.setChecked(true);
        mSegmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = (RadioButton)
                    findViewById(checkedId);
            // The period is chosen by comparing the button's label with string resources, so any
            // label other than today or last week falls to the fortnight branch. The message box
            // is shown only for today.
            String title = radioButton.getText().toString();
            if (title.equalsIgnoreCase(getString(R.string.today))) {
                mMessageLayoutField.setVisibility(View.VISIBLE);
                periodIndex = 0;
                loadTodayAnnouncements();
            } else if (title.equalsIgnoreCase(getString(R.string.last_week))) {
                mMessageLayoutField.setVisibility(View.GONE);
                periodIndex = 1;
                loadAnnouncementsLastWeek();
            } else {
                periodIndex = 2;
                mMessageLayoutField.setVisibility(View.GONE);
                loadAnnouncementsLastFortnight();
            }
        });
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        announcements = new ArrayList<>();
        sessionManager = ApiEndpoints.getInstance(this);
        mAnnouncementLayoutField.setOnClickListener(this);
        mFeesLayoutField.setOnClickListener(this);
        mSubmitBtnField.setOnClickListener(this);
        groupedAnnouncements = new ArrayList<>();
    }

    /**
     * Detaching the adapter removes stale rows at once while the new request runs.
     * groupedAnnouncements is left as is for groupAnnouncementsByDate to rebuild.
     */
    private void clearAnnouncements() {
        mRecyclerView.setAdapter(null);
        announcements.clear();
    }

    /**
     * After the two steps the range runs from seven days ago to tomorrow: on the 10th, toDate is
     * the 11th and fromDate the 3rd. Calendar is lenient, so a day below 1 rolls back into the
     * previous month.
     */
    private void loadAnnouncementsLastWeek() {
        clearAnnouncements();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1); // increment toDate by one day
        toDate = CommonUtils.formatDateMdySlash(c);
        c.set(Calendar.DATE, c.get(Calendar.DATE) - 8); // decrement week date
        fromDate = CommonUtils.formatDateMdySlash(c);
        fetchAnnouncements();
    }

    /**
     * Same as last week but stepping back 15 days from tomorrow. On the 20th, toDate is the 21st
     * and fromDate the 6th.
     */
    private void loadAnnouncementsLastFortnight() {
        clearAnnouncements();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1); // increment toDate by one day
        toDate = CommonUtils.formatDateMdySlash(c);
        c.set(Calendar.DATE, c.get(Calendar.DATE) - 15); // decrement fortnight date
        fromDate = CommonUtils.formatDateMdySlash(c);
        fetchAnnouncements();
    }

    /**
     * The adapter is rebuilt on every call from the grouped rows and periodIndex. An empty list
     * switches to the no-updates text instead.
     */
    private void showAnnouncements() {
        if (!announcements.isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoUpdatesFoundField.setVisibility(View.GONE);
            groupAnnouncementsByDate();
            Collections.sort(announcements, new TimeComparator());
            AllParentsMessengerAdapter mAdapter = new AllParentsMessengerAdapter(this,
                    groupedAnnouncements, periodIndex);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            showNoUpdatesFound();
        }
    }

    /**
     * isFinishing stops a dialog from being shown over an activity that is closing. OK in this
     * dialog calls onOkClicked, which finishes the activity.
     */
    private void showRetryMessage(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);

    }

    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    /**
     * Checks the trimmed text, then builds the insert payload the same way fetchAnnouncements
     * does, keyed TopicsM. TID depends only on selectedType: 1401 for 0 and 600 otherwise.
     */
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String message = mMessageField.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showMessage(getString(R.string.message_cannot_be_empty));
            return;
        }
        if (NetworkUtils.isNetworkAvailable(SaAllParentsMessengerView.this)) {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                if (selectedType == 0)
                    object.put("TID", 1401);
                else
                    object.put("TID", 600);
                object.put("OCODE", organizationCode);
                object.put("SCODE", "");
                object.put("BCT", "School");
                object.put("SENDER", "");
                object.put("LID", organizationCode);
                object.put("DESCRIPTION", message);
                object.put("PDATE", "");
                object.put("EDATE", "");
                object.put("AID", "");
                object.put("CLASSID", 0);
                object.put("CLASSNAME", "");
                object.put("SIGNATURE", "");
                array.put(object);
                Map<String, String> params = new HashMap<>();
                params.put("TopicsM", array.toString());
                JSONObject finalObject = new JSONObject(params.toString());
                submitAnnouncement(finalObject);
            } catch (Exception e) {
                // Unlike a fetch failure, a JSON failure here uses the OK dialog, and pressing its
                // OK closes the screen.
                showRetryMessage(e.getMessage());
            }
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * InsertTopicsMResult is compared case-insensitively with success. Only then is the box
     * cleared and the list reloaded with the stored fromDate and toDate, without clearing the list
     * first.
     */
    private void submitAnnouncement(JSONObject params) {
        AppUtils.showLoadingDialog(SaAllParentsMessengerView.this);
        DebugLog.logInfo("submit announcements url ", sessionManager.insertTopicsMUrl);
        DebugLog.logInfo("submit announcements request ", params.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.insertTopicsMUrl,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit announcements Response ", response.toString());
                    String JsonResponse = response.getString("InsertTopicsMResult");
                    if (!TextUtils.isEmpty(JsonResponse)) {
                        if (JsonResponse.equalsIgnoreCase("success")) {
                            mMessageField.setText("");
                            fetchAnnouncements();
                        } else {
                            showMessage(getString(R.string.please_try_after_some_time)
                            );
                        }
                    } else {
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("submit announcements response exception", e.getMessage());
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error,
                        SaAllParentsMessengerView.this);
                DebugLog.logInfo("submit announcements Response error : ", errorMessage);
                showMessage(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Access the RequestQueue through your singleton class.
        SucApplicationController.getInstance()
                .addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The range runs from today to tomorrow. fromDate is formatted before the increment, so on the
     * 10th it sends the 10th to the 11th.
     */
    private void loadTodayAnnouncements() {
        clearAnnouncements();
        Calendar c = Calendar.getInstance();
        fromDate = CommonUtils.formatDateMdySlash(c);
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1); // increment toDate by one day
        toDate = CommonUtils.formatDateMdySlash(c);
        fetchAnnouncements();
    }

    /**
     * Used for an empty result, an unparsable response and a network error alike.
     */
    private void showNoUpdatesFound() {
        mRecyclerView.setVisibility(View.GONE);
        mNoUpdatesFoundField.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Tab clicks only set selectedType and the highlight; nothing is fetched. The submit
        // button is the only path to posting.
        switch (view.getId()) {
            case R.id.announcement_image_layout_field: {
                selectedType = 0;
                selectAnnouncementTab();
            }
            break;
            case R.id.fees_image_layout_field: {
                selectedType = 1;
                selectFeesTab();
            }
            break;
            case R.id.submit_btn_field: {
                submitSelected();
            }
            break;
        }
    }
}
