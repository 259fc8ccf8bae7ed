/*
 * Lists the calendar events for the organization, month and year given in the starting intent, and
 * lets the user add or delete them. loadEvents builds the request, and sendGetEvents posts it,
 * refills the shared events list and rebuilds the adapter through showEvents. A row tap stores
 * selectedEvent, and confirmDelete asks before deleteSelectedEvent and sendDeleteEvent ask the
 * server to remove it. The row leaves the local list only when the success dialog is closed and
 * onOkClicked runs. The add dialog gets this activity as its listener, and a LeaveRequest passed
 * to onResult reloads the whole list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.EventListAdapter;
import com.britera.sucworld.views.customui.dialogs.AddEventDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaSchoolCalendarHolidaysListView extends Activity implements LoadListener {

    private ListView eventsList;
    /**
     * Backing list for the adapter. It is cleared before each load and again when the response
     * arrives, then sorted in place before display, so a row position is an index into this list.
     */
    private ArrayList<LeaveRequest> events;
    /**
     * Row chosen by a tap. deleteSelectedEvent reads its id and onOkClicked removes it. It stays
     * set if the delete is cancelled.
     */
    private LeaveRequest selectedEvent;
    private ApiEndpoints apiUrls;
    /**
     * Month and year sent to the server; both stay 0 when the intent carries no extras.
     */
    private int selectedMonth;
    private int selectedYear;
    private String organizationCode;

    /**
     * Null until the first load returns at least one event; each later non-empty load replaces it
     * with a new adapter.
     */
    private EventListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_school_calendar_holidays_list_view);
        DebugLog.logInfo("Activity", "SaSchoolCalendarHolidaysListView");
        initViews();
        // initViews must run before loadEvents because it creates the events list and sets
        // apiUrls, and sendGetEvents uses both.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.organizationCode = extras.getString("OrganizationCode");
            this.selectedMonth = extras.getInt("SelectedMonth");
            this.selectedYear = extras.getInt("SelectedYear");
        }
        loadEvents();
    }

    @Override
    public void onOkClicked() {
        // ArrayList.remove(Object) matches by equals; if selectedEvent is null or no longer in the
        // list, nothing changes.
        this.events.remove(this.selectedEvent);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(Object object) {
        // Null and any result that is not a LeaveRequest are ignored. A LeaveRequest triggers a
        // full reload from the server rather than being inserted locally.
        if (object == null) {
            return;
        }
        if (object instanceof LeaveRequest) {
            loadEvents();
        }
    }

    private void initViews() {
        eventsList = findViewById(R.id.events_list);
        events = new ArrayList<>();
        View addBtn = findViewById(R.id.add_events_btn_field);
        addBtn.setOnClickListener(view -> showAddEventDialog());


        // position indexes events directly, which holds because showEvents sorts this same list
        // before building the adapter.
        eventsList.setOnItemClickListener((parent, view, position, id) -> {
            selectedEvent = events.get(position);
            confirmDelete();
        });
        this.apiUrls = ApiEndpoints.getInstance(SaSchoolCalendarHolidaysListView.this);

    }

    private void showEvents() {
        // On an empty result no adapter is created, and any earlier adapter keeps showing the list
        // that sendGetEvents already cleared.
        if (!events.isEmpty()) {
            Collections.sort(events,new MultiTypeComparator());
            adapter = new EventListAdapter(this, events);
            eventsList.setAdapter(adapter);
        }
    }

    private void showSuccess(String message) {
        // Skips the dialog while the activity is finishing, so a late network callback does not
        // open one on a closing screen.
        if (!isFinishing()) {
            // Passing this as the listener is what routes the dialog's OK to onOkClicked.
            DialogUtils.showOkDialog(SaSchoolCalendarHolidaysListView.this, message, this);
        }
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.delete_event_alert));
        // Dismisses the confirmation first, then starts the delete, which opens its own loading
        // dialog.
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            deleteSelectedEvent();
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(SaSchoolCalendarHolidaysListView.this, message);
        }
    }

    private void loadEvents() {
        String message;
        // When offline, or when building the body throws, control falls through to showError with
        // the internet message or the exception message; the return after sending skips that on
        // success.
        if (NetworkUtils.isNetworkAvailable(SaSchoolCalendarHolidaysListView.this)) {
            JSONObject leaveTransactionJsonRequest = new JSONObject();
            JSONArray leaveTransactionJsonArr = new JSONArray();
            try {
                leaveTransactionJsonRequest.put("OCODE", this.organizationCode);
                // The body holds the organization code, fixed TID and BCT values, and the month
                // and year from the intent.
                leaveTransactionJsonRequest.put("TID", 300);
                leaveTransactionJsonRequest.put("BCT", "Student");
                leaveTransactionJsonRequest.put("MONTH", this.selectedMonth);
                leaveTransactionJsonRequest.put("YEAR", this.selectedYear);
                leaveTransactionJsonArr.put(leaveTransactionJsonRequest);
                Map<String, String> requestData = new HashMap<>();
                // HashMap.toString renders this as {Calender=[{...}]}. Android's org.json parser
                // accepts '=' as a key separator and an unquoted key, so the posted object holds
                // Calender as a nested JSON array.
                requestData.put("Calender", leaveTransactionJsonArr.toString());
                sendGetEvents(new JSONObject(requestData.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    private void deleteSelectedEvent() {
        String message;
        if (NetworkUtils.isNetworkAvailable(SaSchoolCalendarHolidaysListView.this)) {
            JSONObject leaveTransactionJsonRequest = new JSONObject();
            JSONArray leaveTransactionJsonArr = new JSONArray();
            try {
                // If nothing was selected, getSno throws inside the try and its message is shown
                // through showError.
                leaveTransactionJsonRequest.put("AID", this.selectedEvent.getSno());
                // Uses the same Calender wrapping as loadEvents, carrying the event id and a fixed
                // MODE value.
                leaveTransactionJsonRequest.put("MODE", 2);
                leaveTransactionJsonArr.put(leaveTransactionJsonRequest);
                Map<String, String> requestData = new HashMap<>();
                requestData.put("Calender", leaveTransactionJsonArr.toString());
                sendDeleteEvent(new JSONObject(requestData.toString()));
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showError(message);
    }

    private void sendGetEvents(JSONObject jsonRequest) {
        // Clearing before the request removes stale rows while the loading dialog is shown.
        this.events.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        DebugLog.logInfo("get events URL ", this.apiUrls.topicPosted12Url);
        DebugLog.logInfo("get events request request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(SaSchoolCalendarHolidaysListView.this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, this.apiUrls.topicPosted12Url, jsonRequest, response -> {
            AppUtils.dismissLoadingDialog();
            // Clearing again when the response arrives means two overlapping loads replace each
            // other's rows instead of appending to them.
            this.events.clear();
            try {
                DebugLog.logInfo("get events Response ", response.toString());
                // getString throws if the key is missing; the catch then shows the exception
                // message.
                String resultStr = response.getString("GetTopicPosted12Result");
                // The result is a JSON array string of events. An empty string adds no rows, and
                // showEvents then leaves the cleared list as it is.
                if (!TextUtils.isEmpty(resultStr)) {
                    LeaveRequest[] listItems = new Gson().fromJson(resultStr, LeaveRequest[].class);
                    if (listItems != null && listItems.length > 0) {
                        events.addAll(Arrays.asList(listItems));
                    }
                }
                showEvents();
            } catch (Exception e) {
                DebugLog.logInfo("get events exception ", "" + e.getMessage());
                showError(e.getMessage());
            }

        }, error -> {
            DebugLog.logInfo("get events error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Every request failure shows the same generic message, and the list stays empty
            // because it was cleared before sending.
            showError(getString(R.string.no_information_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void sendDeleteEvent(JSONObject jsonRequest) {
        DebugLog.logInfo("delete event URL ", this.apiUrls.topicPosted121Url);
        DebugLog.logInfo("delete event request ", jsonRequest.toString());
        AppUtils.showLoadingDialog(SaSchoolCalendarHolidaysListView.this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, this.apiUrls.topicPosted121Url, jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("delete event Response ", response.toString());
                            // The result string goes through CommonUtils.parseStatusResponse, and
                            // the key it returns is compared with success, ignoring case.
                            String resultStr = response.getString("GetTopicPosted121Result");
                            NamedValue statusVal = CommonUtils.parseStatusResponse(SaSchoolCalendarHolidaysListView.this, resultStr);
                            String status = statusVal.getKey();
                            if (status.equalsIgnoreCase("success")) {
                                // Closing this dialog calls onOkClicked, which removes the row.
                                showSuccess(getString(R.string.delete_event_successfully));
                            } else {
                                // Any other status leaves the row in the list.
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("delete event exception ", "" + e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("delete event error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        showError(getString(R.string.no_information_available));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void showAddEventDialog() {
        // The dialog gets only the organization code; this activity receives its callbacks through
        // setListener.
        AddEventDialog addEventDialog = AddEventDialog.newInstance(this.organizationCode);
        addEventDialog.setListener(SaSchoolCalendarHolidaysListView.this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        addEventDialog.show(fragmentTransaction, "Add Event");
    }
}
