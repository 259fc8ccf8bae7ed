/*
 * Shows an organization's academic-year history and lets the user switch the app to a chosen year.
 * onCreate posts the organization code to the history endpoint, fetchHistoryList turns the reply
 * into AcademicYearInfo rows, and showHistoryList binds them to the RecyclerView. Tapping a row
 * stores its year in academicYear and asks for confirmation. A yes leads requestAcademicYearUrl
 * and fetchAcademicYearUrl to fetch that year's server URL, store it as the base URL in
 * ApiEndpoints, publish the change on ContentValuesBus and finish. Failures before the list
 * appears use OK dialogs that close the screen, while failures during the switch use alerts that
 * leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.AcademicYearInfo;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ContentValuesBus;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaHistoryView extends Activity implements LoadListener {

    private RecyclerView recyclerView;

    /**
     * Typed as Object, so the click handler must check each row's type. The same list instance is
     * handed to the adapter, and rows are only appended after a successful history fetch.
     */
    private List<Object> historyItems;

    private String organizationCode;

    /**
     * Set when a row is tapped and read later by requestAcademicYearUrl and notifyHistoryChanged,
     * so the year sent to the server and the year published are those of the last tapped row.
     */
    private String academicYear;

    /**
     * Supplies both history URLs and receives the new base URL when a switch succeeds.
     */
    private ApiEndpoints apiConfig;

    private void initViews() {
        recyclerView = findViewById(R.id.history_list_view);
        historyItems = new ArrayList<>();
        apiConfig = ApiEndpoints.getInstance(this);

        recyclerView.setHasFixedSize(false);

        /* Divider between history rows */
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // instead of passing null to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position from the touch listener indexes historyItems directly, which relies
                // on the adapter showing the list in its own order. Only AcademicYearInfo rows
                // start a switch.
                Object record = historyItems.get(position);
                if (record instanceof AcademicYearInfo) {
                    academicYear = ((AcademicYearInfo) record).getAcademicYear();
                    confirmAcademicYearSwitch();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void requestAcademicYearUrl() {
        String errorMessage;
        // Builds {"AcademicYearHistory": [{"Year": academicYear}]} for fetchAcademicYearUrl. With
        // no network, or on a JSON failure, the message is shown as an alert and the screen stays
        // open.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerRequest = new JSONObject();
            JSONArray yearArray = new JSONArray();
            try {
                innerRequest.put("Year", academicYear);
                yearArray.put(innerRequest);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("AcademicYearHistory", yearArray.toString());
                // HashMap.toString renders the map as {AcademicYearHistory=[...]}, and the
                // JSONObject constructor parses that text, accepting = as the key separator, so
                // the key's value arrives as a JSON array rather than a string.
                JSONObject keyRequest = new JSONObject(requestMap.toString());
                fetchAcademicYearUrl(keyRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showMessage(errorMessage);
    }

    private void fetchAcademicYearUrl(JSONObject jsonObject) {
        DebugLog.logInfo("Get Organizations History Selected Academic URL ", apiConfig.academicYearHistoryAltUrl);
        DebugLog.logInfo("Get Organizations History Selected Academic request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);

        // The reply handler dismisses the loading dialog before parsing, so the spinner is gone
        // whichever branch follows.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiConfig.academicYearHistoryAltUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organizations History Selected Academic Response ", response.toString());

                // parseStatusResponse splits the raw result string into a status key and a value.
                // Here the key is compared case-insensitively, unlike in the list fetch.
                NamedValue statusValue = CommonUtils.parseStatusResponse(SaHistoryView.this, response.getString("AcademicYearHistoryResult"));
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    String urlResponse = (String) statusValue.getValue();
                    if (!TextUtils.isEmpty(urlResponse)) {
                        // The value is JSON array text, and only the URL of its first object is
                        // used, so an array with two entries still switches to the first one.
                        JSONArray urlJsonArray = new JSONArray(urlResponse);
                        if (urlJsonArray.length() > 0) {
                            JSONObject urlObject = urlJsonArray.getJSONObject(0);
                            String apiUrl = urlObject.getString("URL");
                            // The base URL is stored before the change is published and the screen
                            // closes.
                            apiConfig.setBaseUrl(apiUrl);
                            notifyHistoryChanged();
                            return;
                        }
                    }
                }
                // Reached for a non-success status, an empty value or an empty array. An alert is
                // shown and the user can pick another year.
                showMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("Get Organizations History Selected Academic Response Exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaHistoryView.this);
            DebugLog.logInfo("Get Organizations History Selected Academic error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void notifyHistoryChanged() {
        NamedValue namedValue = new NamedValue();
        namedValue.setKey("tag_change_history");
        namedValue.setValue(academicYear);
        // Publishes the key "tag_change_history" with the chosen year on the shared subject, then
        // closes this screen.
        ContentValuesBus.instance.getSubject().onNext(namedValue);
        closeView();
    }

    private void closeView() {
        finish();
    }

    private void fetchHistoryList(JSONObject jsonObject) {
        DebugLog.logInfo("Get Organizations History list URL ", apiConfig.academicYearHistoryUrl);
        DebugLog.logInfo("Get Organizations History list request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiConfig.academicYearHistoryUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organizations History list Response ", response.toString());

                // Unlike fetchAcademicYearUrl, the status key must equal "success" exactly. Any
                // other key leaves the list untouched and falls through to showHistoryList.
                NamedValue statusValue = CommonUtils.parseStatusResponse(SaHistoryView.this, response.getString("GetAcademicYearHistoryURLResult"));
                if (statusValue.getKey().equals("success")) {
                    String responseData = (String) statusValue.getValue();
                    if (!TextUtils.isEmpty(responseData)) {
                        Gson jsonParser = new Gson();
                        // Gson maps the value text straight to an AcademicYearInfo array. A null
                        // or empty array adds nothing.
                        AcademicYearInfo[] yearInfoArray = jsonParser.fromJson(responseData, AcademicYearInfo[].class);
                        if (yearInfoArray != null && yearInfoArray.length > 0) {
                            historyItems.addAll(Arrays.asList(yearInfoArray));
                        }
                    }
                }
                // Called on every path without an exception, so an empty result still produces the
                // no-information dialog.
                showHistoryList();
            } catch (Exception e) {
                DebugLog.logInfo("Get Organizations History list Response Exception", e.getMessage());
                showErrorDialog(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organizations History list error", error.getMessage() + "");
            AppUtils.dismissLoadingDialog();
            // Network errors get a fixed no-information text instead of the Volley error, and
            // dismissing the OK dialog closes the screen.
            showErrorDialog(getString(R.string.no_information_available));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showHistoryList() {
        // A new adapter with highlighting is created on each call. An empty list instead shows the
        // OK dialog, which finishes the activity through onOkClicked.
        if (!historyItems.isEmpty()) {
            CustomRecyclerAdapter customRecyclerAdapter = new CustomRecyclerAdapter(this, historyItems);
            customRecyclerAdapter.enableHighlight();
            recyclerView.setAdapter(customRecyclerAdapter);
        } else {
            showErrorDialog(getString(R.string.no_information_available));
        }
    }

    /**
     * The OK dialog gets this activity as its listener, and onOkClicked closes the view. showMessage
     * leaves the activity open. Neither shows a dialog once the activity is finishing.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void confirmAcademicYearSwitch() {
        if (!isFinishing()) {
            // The prompt is built by AndroidUtils.replaceText from the switch message resource,
            // the chosen year and the "#$" marker.
            String message = AndroidUtils.INSTANCE.replaceText(getString(R.string.switch_to_academic_year_message), academicYear, "#$");
            DialogUtils.showYesNoDialog(this, message, new LoadListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onResult(Object result) {
                    // Only the string result "ok" continues. Any other result, including null,
                    // ends without a request.
                    if (result instanceof String && ((String) result).equals("ok")) {
                        requestAcademicYearUrl();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_history_view);
        DebugLog.logInfo("Activity", "SaHistoryView");

        Bundle bundle = getIntent().getExtras();
        // Without extras, organizationCode stays null. org.json's put with a null value removes
        // the key, so the request then carries an empty object.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }

        // Must run before the fetch, because the response handler appends to historyItems and
        // binds recyclerView, both of which are created there.
        initViews();

        String errorMessage;
        // Same request shape as requestAcademicYearUrl, with the key "URL" wrapping
        // [{"OrganizationCode": code}]. Failures here use showErrorDialog, so dismissing them
        // closes the screen, since the list never loads.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject innerRequest = new JSONObject();
            JSONArray codeArray = new JSONArray();
            try {
                innerRequest.put("OrganizationCode", organizationCode);
                codeArray.put(innerRequest);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("URL", codeArray.toString());
                JSONObject keyRequest = new JSONObject(requestMap.toString());
                fetchHistoryList(keyRequest);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorDialog(errorMessage);
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }
}
