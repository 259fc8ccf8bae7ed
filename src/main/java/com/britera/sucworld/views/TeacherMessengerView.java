/*
 * Shows a teacher the notes posted for an organization over Today, Last week or Last 15 days, and
 * lets the teacher post a new message as an Announcement or Fees type. onCreate binds the views,
 * reads OrganizationCode from the intent, sets messageType to 0 and loads Today. Choosing a period
 * sets fromDate, toDate and periodIndex, empties the list and calls fetchAnnouncements, which
 * posts a Topicdetails request through the shared Volley queue. The response replaces topics, and
 * showTopics sorts them and hands them to a new adapter. Submitting posts a TopicsM request, and
 * on "success" it clears the text box and refetches with the current date range.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that DialogUtils.showOkDialog can call back onOkClicked, and
 * implements View.OnClickListener for the two tab layouts and the submit button.
 */
public class TeacherMessengerView extends AppCompatActivity implements LoadListener, View.OnClickListener {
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
     * Created in setupViews and filled only by requestAnnouncements; the same list object is
     * sorted and passed to each new adapter.
     */
    private List<DatedNote> topics;

    /**
     * Stays null when the intent has no extras; it is sent as OCODE in both requests and also as
     * SENDER and LID when posting.
     */
    private String organizationCode;

    private ApiEndpoints serverUrls;

    /**
     * Start of the requested range, formatted by formatDateMdySlash; it is set by loadToday,
     * loadLastWeek or loadLast15Days before each fetch and reused by the refetch after a submit.
     */
    private String fromDate;

    /**
     * End of the requested range, always one day after today, so the current day's posts fall
     * inside the range.
     */
    private String toDate;

    // 0: Announcements , 1: Fees
    private int messageType = -1;

    /**
     * 0 for Today, 1 for Last week, 2 for Last 15 days; set by the segment listener and passed to
     * the adapter.
     */
    private int periodIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_messenger_view);

        DebugLog.logInfo("Activity", "TeacherMessengerView");

        // Must follow setContentView, because the bound views are looked up in the layout that was
        // just set.
        ButterKnife.bind(this);

        // Runs before loadToday because it creates topics and serverUrls, which clearList and the
        // request both use.
        setupViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Sets the announcement type up front, so a submit made before any tab tap takes the
        // announcement branch in submitSelected.
        messageType = 0;

        loadToday();
    }

    /**
     * Gives the rounded drawable to one tab and resets the other to white, so only the selected
     * type looks highlighted.
     */
    private void highlightAnnouncementTab() {
        mFeesLayoutField.setBackgroundColor(Color.WHITE);

        mAnnouncementLayoutField.setBackgroundResource(R.drawable.rounded_circle);
    }

    private void highlightFeesTab() {
        mAnnouncementLayoutField.setBackgroundColor(Color.WHITE);

        mFeesLayoutField.setBackgroundResource(R.drawable.rounded_circle);
    }

    /**
     * Posts a read request for the current fromDate and toDate. Without a network it does nothing,
     * so the list emptied by clearList stays blank and no dialog appears.
     */
    private void fetchAnnouncements() {

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();

            JSONObject parameter = new JSONObject();

            try {
                // Mode 2 together with the organization code and the date range make up the single
                // entry of the parameter array.
                parameter.put("Mode", 2);
                parameter.put("OCODE", organizationCode);
                parameter.put("FROMDATE", fromDate);
                parameter.put("TODATE", toDate);

                jsonArray.put(parameter);

                final String TOPICDETAILS = "Topicdetails";

                // The one-entry map's toString gives {Topicdetails=[...]}; org.json's lenient
                // parser accepts the unquoted key and the = separator, so the body becomes an
                // object whose Topicdetails member is the parameter array.
                Map<String, String> requestInnerJSONObject = new HashMap<>();
                requestInnerJSONObject.put(TOPICDETAILS, jsonArray.toString());

                requestAnnouncements(new JSONObject(requestInnerJSONObject.toString()));
            } catch (Exception e) {
                // JSON construction errors are shown as an alert, and no request is sent.
                showAlert(e.getMessage());
            }

        }

    }

    /**
     * Shows the loading dialog, and both the success and the error callbacks dismiss it before
     * doing anything else, so it never outlives the request.
     */
    private void requestAnnouncements(JSONObject body) {

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get announcements url ", serverUrls.topicDetailsUrl);

        DebugLog.logInfo("get announcements request ", body.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrls.topicDetailsUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("get announcements Response ", response.toString());

                    // The result string is split by parseStatusResponse into a key and a payload.
                    // Only a key of "success" with a non-empty payload replaces the list; in any
                    // other case topics is left as it was.
                    String statusResponse = response.getString("GetTopicdetailsResult");

                    NamedValue getStatusResponse = CommonUtils.parseStatusResponse(TeacherMessengerView.this, statusResponse);

                    if (getStatusResponse.getKey().equalsIgnoreCase("success")) {

                        String parentResponse = (String) getStatusResponse.getValue();

                        if (!TextUtils.isEmpty(parentResponse)) {

                            // Cleared just before parsing, so a refetch after a submit replaces
                            // the shown notes instead of appending duplicates.
                            topics.clear();

                            Gson gson = new Gson();
                            DatedNote[] response1 = gson.fromJson(parentResponse, DatedNote[].class);
                            if (response1 != null && response1.length > 0) {
                                for (DatedNote savedNote : response1) {
                                    // Each note receives a numeric timestamp parsed from its post
                                    // date before it is added to the list.
                                    savedNote.setTimestamp(CommonUtils.parseAbsoluteLong(savedNote.getPostDate()));

                                    savedNote.setSection(false);

                                    topics.add(savedNote);
                                }
                            }

                        }
                    }

                    // Runs even when the status is not success. With an empty list this falls
                    // through to the no-updates view, and after a refetch it redraws the previous
                    // notes.
                    showTopics();
                } catch (Exception e) {
                    // A missing GetTopicdetailsResult key or a Gson failure ends here; it is only
                    // logged and shown as the no-updates view, with no dialog.
                    DebugLog.logInfo("get announcements response exception", e.getMessage());

                    showNoUpdates();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();

                String message = ErrorMessages.getErrorMessage(error, TeacherMessengerView.this);

                DebugLog.logInfo("get announcements Response error : ", message);

                // Network and server errors are logged and shown as the no-updates view; the user
                // gets no alert.
                showNoUpdates();
            }
        }) {
            // Sets the JSON content type header on the POST.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Range runs from 15 days before tomorrow up to tomorrow. For example, on 10 March in a
     * non-leap year, toDate is 11 March, and the day field becomes 11 - 15 = -4, which the lenient
     * Calendar resolves to 24 February.
     */
    private void loadLast15Days() {

        clearList();

        Calendar calendar = Calendar.getInstance();

        // DAY_OF_MONTH past the month's end rolls over because the default Calendar is lenient;
        // for example, 31 January + 1 becomes 1 February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        toDate = CommonUtils.formatDateMdySlash(calendar);

        // get re-reads the already advanced day, so the subtraction is measured from tomorrow and
        // not from today.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 15);

        fromDate = CommonUtils.formatDateMdySlash(calendar);

        fetchAnnouncements();

    }

    /**
     * Same as the 15-day range but 8 days back from tomorrow; on 10 March it gives fromDate 3
     * March and toDate 11 March.
     */
    private void loadLastWeek() {

        clearList();

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        toDate = CommonUtils.formatDateMdySlash(calendar);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 8);

        fromDate = CommonUtils.formatDateMdySlash(calendar);

        fetchAnnouncements();

    }

    /**
     * Checks Today before attaching the listener, so no fetch fires from here; the first load
     * comes from onCreate.
     */
    private void setupViews() {
        mRadioButton.setChecked(true);

        mSegmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Picks the period by comparing the checked button's label with string resources, and
            // any label other than Today or Last week counts as Last 15 days.
            String checkedValue = ((RadioButton) findViewById(checkedId)).getText().toString();

            if (checkedValue.equalsIgnoreCase(getString(R.string.today))) {

                periodIndex = 0;

                // The message composer is shown only for Today, so a teacher can post only while
                // viewing the current day.
                mMessageLayoutField.setVisibility(View.VISIBLE);

                loadToday();
            } else if (checkedValue.equalsIgnoreCase(getString(R.string.last_week))) {

                periodIndex = 1;

                mMessageLayoutField.setVisibility(View.GONE);

                loadLastWeek();
            } else {// last 15 days

                periodIndex = 2;

                mMessageLayoutField.setVisibility(View.GONE);

                loadLast15Days();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setHasFixedSize(false);

        // Must exist before the first clearList or response, and both are reached only after this
        // method runs.
        topics = new ArrayList<>();

        serverUrls = ApiEndpoints.getInstance(this);

        mAnnouncementLayoutField.setOnClickListener(this);

        mFeesLayoutField.setOnClickListener(this);

        mSubmitBtnField.setOnClickListener(this);

    }

    /**
     * Detaches the adapter and empties the list, so the screen shows nothing while the new range
     * is being fetched.
     */
    private void clearList() {
        mRecyclerView.setAdapter(null);

        topics.clear();
    }

    /**
     * Sorts topics in place with TimeComparator and builds a new adapter on every call, passing
     * periodIndex along with the list.
     */
    private void showTopics() {

        if (!topics.isEmpty()) {
            Collections.sort(topics, new TimeComparator());

            AllParentsMessengerAdapter postsAdapter = new AllParentsMessengerAdapter(this, topics, periodIndex);

            mNoUpdatesFoundField.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mRecyclerView.setAdapter(postsAdapter);
        } else {
            showNoUpdates();
        }

    }

    /**
     * The OK dialog reports back to this activity, so pressing OK reaches onOkClicked and closes
     * the screen. The isFinishing check avoids showing a dialog on an activity that is closing.
     */
    private void showMessageDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlert(String toast) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, toast);
        }
    }

    @Override
    public void onResult(Object result) {
    }

    /**
     * The result here is compared directly with "success" rather than going through
     * parseStatusResponse. On success the text box is cleared and the current range is fetched
     * again; an empty or other result shows the generic retry alert.
     */
    private void submitAnnouncement(JSONObject body) {

        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("submit announcements url ", serverUrls.insertTopicsMUrl);

        DebugLog.logInfo("submit announcements request ", body.toString());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrls.insertTopicsMUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("submit announcements Response ", response.toString());

                    String statusResponse = response.getString("InsertTopicsMResult");

                    if (!TextUtils.isEmpty(statusResponse)) {

                        if (statusResponse.equalsIgnoreCase("success")) {

                            mMessageField.setText("");

                            fetchAnnouncements();

                        } else {

                            showAlert(getString(R.string.please_try_after_some_time));
                        }

                    } else {
                        showAlert(getString(R.string.please_try_after_some_time));
                    }

                } catch (Exception e) {
                    DebugLog.logInfo("submit announcements response exception", e.getMessage());

                    // A missing InsertTopicsMResult key is shown as an alert with the exception
                    // message.
                    showAlert(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();

                String message = ErrorMessages.getErrorMessage(error, TeacherMessengerView.this);

                DebugLog.logInfo("submit announcements Response error : ", message);

                // Unlike a read failure, a failed post is shown to the user as an alert.
                showAlert(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Closes the screen after the OK dialog from showMessageDialog, which is shown only when
     * building the submit request throws.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Range runs from today to tomorrow; on 31 January this gives fromDate 31 January and toDate 1
     * February through Calendar rollover.
     */
    private void loadToday() {

        clearList();

        Calendar calendar = Calendar.getInstance();

        fromDate = CommonUtils.formatDateMdySlash(calendar);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        toDate = CommonUtils.formatDateMdySlash(calendar);

        fetchAnnouncements();
    }

    private void showNoUpdates() {
        mRecyclerView.setVisibility(View.GONE);
        mNoUpdatesFoundField.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the text first, so whitespace-only input counts as empty. Unlike fetching, having no
     * network here shows an alert.
     */
    private void submitSelected() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);

        String message = mMessageField.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            showAlert("Message Cannot be Empty?");
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {

                JSONArray jsonArray = new JSONArray();

                JSONObject parameter = new JSONObject();

                try {
                    // messageType is 0 from onCreate or the Announcement tap and 1 after the Fees
                    // tap, which selects TID 1401 or 600.
                    if (messageType == 0) { // Announcement
                        parameter.put("TID", 1401);
                    } else { // Fees
                        parameter.put("TID", 600);
                    }
                    parameter.put("OCODE", organizationCode);
                    parameter.put("SCODE", "");
                    parameter.put("BCT", "School");
                    // The organization code is sent as the owner, the sender and LID alike.
                    parameter.put("SENDER", organizationCode);
                    parameter.put("LID", organizationCode);
                    parameter.put("DESCRIPTION", message);
                    parameter.put("PDATE", "");

                    parameter.put("EDATE", "");
                    parameter.put("AID", "");
                    parameter.put("CLASSID", 0);
                    parameter.put("CLASSNAME", "");
                    parameter.put("SIGNATURE", "");

                    jsonArray.put(parameter);

                    final String TOPICS = "TopicsM";

                    // Wrapped the same way as the read request, under the TopicsM key.
                    Map<String, String> requestInnerJSONObject = new HashMap<>();
                    requestInnerJSONObject.put(TOPICS, jsonArray.toString());

                    submitAnnouncement(new JSONObject(requestInnerJSONObject.toString()));
                } catch (Exception e) {
                    // A failure here shows the OK dialog, and acknowledging it finishes the
                    // activity.
                    showMessageDialog(e.getMessage());
                }
            } else {
                showAlert(getString(R.string.internet_fail));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps only change messageType and the highlight and trigger no fetch; the value is
        // read later when submitting.
        switch (v.getId()) {

            case R.id.announcement_image_layout_field:

                messageType = 0; // Announcement

                highlightAnnouncementTab();

                break;

            case R.id.fees_image_layout_field:

                messageType = 1; // Fees

                highlightFeesTab();

                break;

            case R.id.submit_btn_field:

                submitSelected();

                break;
        }
    }

}
