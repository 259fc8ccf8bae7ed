/*
 * Lists an organization's digital-campus points of contact and lets the user add or delete them.
 * onCreate binds views, runs initViews, reads OrganizationCode and StaffList from the intent and
 * calls requestPocList, which posts Mode 3 and rebuilds pocList from the reply. Adding goes
 * through SaDigitalCampusAddNewPocDialogView, whose "update" result refetches the list. A
 * NamedValue keyed "delete" arriving in onResult is confirmed, then sent as Mode 8, and the person
 * is removed locally on success. showError dialogs finish the activity on OK, while showAlert
 * dialogs leave it open.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.NamedComparator;
import com.britera.sucworld.models.ContactPerson;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DigitalCampusPocAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.SaDigitalCampusAddNewPocDialogView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDigitalCampusPocView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.poc_members_list)
    RecyclerView mRecyclerView;

    private ApiEndpoints settings;
    private DigitalCampusPocAdapter adapter;
    /**
     * Starts empty in initViews and is replaced by the StaffList extra when extras exist. The add
     * dialog is built from it.
     */
    private ArrayList<StaffProfile> staffList;
    /**
     * Taken from the OrganizationCode extra and sent with each list request.
     */
    private String organizationCode;
    /**
     * Cleared and refilled on each successful list reply, and trimmed in place after a delete.
     */
    private List<ContactPerson> pocList;
    /**
     * Shared by both requests: shown when one is queued and dismissed first in each callback.
     */
    private Dialog progressDialog;

    @OnClick(R.id.add_new_poc_btn_field)
    public void addNewPocSelected() {
        // An empty staff list opens no dialog, only an alert.
        if (!staffList.isEmpty()) {
            SaDigitalCampusAddNewPocDialogView dialog = SaDigitalCampusAddNewPocDialogView
                    .newInstance(staffList);
            dialog.setListener(this);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (!isFinishing())
                dialog.show(ft, "Show Fragment");
        } else {
            showAlert(getString(R.string.no_staff_available));
        }
    }

    /**
     * Builds DCPOC holding one object with the person's StaffCode and Mode 8, then hands it to
     * sendDeleteRequest.
     */
    private void deletePoc(ContactPerson person) {
        final String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray requestArray = new JSONArray();
            JSONObject bodyObj = new JSONObject();
            try {
                bodyObj.put("StaffCode", person.getUniqueCode());
                bodyObj.put("Mode", 8);
                requestArray.put(bodyObj);

                Map<String, String> innerObject = new HashMap<>();
                innerObject.put("DCPOC", requestArray.toString());
                JSONObject requestObj = new JSONObject(innerObject.toString());
                sendDeleteRequest(requestObj, person);
                // Returning here skips the alert; only an exception or a missing connection
                // reaches it.
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showAlert(errorMessage);
    }

    private void sendDeleteRequest(JSONObject requestObj, ContactPerson person) {
        progressDialog.show();
        // Deletes go to dcPocAltUrl, while list fetches use dcPocUrl.
        String url = settings.dcPocAltUrl;
        DebugLog.logInfo("delete poc details url ", url);
        DebugLog.logInfo("delete poc details request ", requestObj.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                requestObj,
                jsonObject -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("delete poc details Response ", jsonObject.toString());
                        String serverResult = jsonObject.getString("DCPOCResult");
                        NamedValue statusValue = CommonUtils.parseStatusResponse(SaDigitalCampusPocView.this,
                                serverResult);
                        // Success removes the person from the shown list without refetching. Any
                        // other status alerts that no information is available and leaves the list
                        // unchanged.
                        if (statusValue.getKey().equalsIgnoreCase("success")) {
                            removePocFromList(person);
                        } else {
                            showAlert(getString(R.string.no_information_available));
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("delete poc details Response exception", e.getMessage());
                        showAlert(e.getMessage());
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    // ErrorMessages turns network failures into text, which is shown as an alert,
                    // so the screen stays open.
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaDigitalCampusPocView.this);
                    DebugLog.logInfo("delete poc details Response error", errorMessage);
                    showAlert(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Finds the first entry with the same unique code; no match changes nothing. Deleting the
     * second of three rows gives position 1, and the adapter, constructed with pocList in
     * showPocs, is told that row 1 was removed.
     */
    private void removePocFromList(ContactPerson person) {
        int position = -1;
        for (int i = 0; i < pocList.size(); i++) {
            ContactPerson c = pocList.get(i);
            if (c.getUniqueCode().equals(person.getUniqueCode())) {
                position = i;
                break;
            }
        }

        if (position > -1) {
            pocList.remove(position);
            adapter.notifyItemRemoved(position);

        }
    }

    /**
     * Sends {DCPOC=[{"organizationCode":..., "Mode":3}]}. Failures here show a dialog through
     * showError rather than a plain alert.
     */
    private void requestPocList() {
        final String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray requestArray = new JSONArray();
            JSONObject bodyObj = new JSONObject();
            try {
                bodyObj.put("organizationCode", organizationCode);
                bodyObj.put("Mode", 3);
                requestArray.put(bodyObj);

                Map<String, String> innerObject = new HashMap<>();
                innerObject.put("DCPOC", requestArray.toString());
                JSONObject requestObj = new JSONObject(innerObject.toString());
                sendPocListRequest(requestObj);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    private void sendPocListRequest(JSONObject requestObj) {
        progressDialog.show();
        String url = settings.dcPocUrl;
        DebugLog.logInfo("get poc list url ", url);
        DebugLog.logInfo("get poc list request ", requestObj.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                requestObj,
                jsonObject -> {
                    progressDialog.dismiss();
                    try {
                        DebugLog.logInfo("get poc list Response ", jsonObject.toString());
                        String serverResult = jsonObject.getString("DCPOCResult");
                        NamedValue statusValue = CommonUtils.parseStatusResponse(SaDigitalCampusPocView.this,
                                serverResult);
                        // pocList is cleared only on a success status. Any other status keeps the
                        // previous entries, which showPocs then shows again.
                        if (statusValue.getKey().equalsIgnoreCase("success")) {
                            String serverJSON = (String) statusValue.getValue();
                            Gson parser = new Gson();
                            ContactPerson[] persons = parser.fromJson(serverJSON,
                                    ContactPerson[].class);
                            pocList.clear();
                            if (persons != null && persons.length > 0) {
                                for (ContactPerson person : persons) {
                                    // Entries with an empty name are dropped, so a reply of three
                                    // people with one nameless leaves two.
                                    if (!TextUtils.isEmpty(person.getName())) {
                                        pocList.add(person);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, and showPocs still runs with whatever
                        // pocList holds.
                        DebugLog.logInfo("get poc list Response exception", e.getMessage());
                    }
                    showPocs();
                },
                error -> {
                    progressDialog.dismiss();
                    String errorMessage = ErrorMessages.getErrorMessage(error, SaDigitalCampusPocView.this);
                    DebugLog.logInfo("get poc list Response error", errorMessage);
                    showAlert(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Must run after ButterKnife.bind, since it configures mRecyclerView. It must also run before
     * the extras are read, since it resets staffList to an empty list.
     */
    private void initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        pocList = new ArrayList<>();
        settings = ApiEndpoints.getInstance(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        staffList = new ArrayList<>();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(
                ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void showPocs() {
        if (!pocList.isEmpty()) {
            // Sorts with NamedComparator and builds a fresh adapter with this as its listener, so
            // its events reach onResult.
            Collections.sort(pocList, new NamedComparator());

            adapter = new DigitalCampusPocAdapter(this,
                    pocList,
                    this);
            mRecyclerView.setAdapter(adapter);
        } else {
            // When a refresh empties the list, an adapter made from an earlier fill is notified
            // before the alert.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showAlert(getString(R.string.digital_poc_not_yet_appointed));
        }
    }

    private void showError(final String errorMessage) {
        // The listener is this, so OK finishes the activity. Only list-request setup failures (a
        // JSON error or no connection) come here.
        if (!isFinishing())
            DialogUtils.showOkDialog(this, errorMessage, SaDigitalCampusPocView.this);
    }

    private void confirmDelete(final ContactPerson person) {
        String message = getString(R.string.delete_campus_poc_confirmation_alert);
        // The confirmation text is passed to AndroidUtils.replaceText along with the person's name
        // and the "#$" marker.
        String finalMessage = AndroidUtils.INSTANCE.replaceText(message, person.getName(), "#$");
        if (!isFinishing())
            DialogUtils.showConfirmDialog(this,
                    finalMessage,
                    "success",
                    new LoadListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onResult(Object resultObject) {
                            // Confirming calls deletePoc, which checks the network before sending;
                            // onOkClicked in this listener does nothing.
                            deletePoc(person);
                        }
                    });
    }

    private void showAlert(String message) {
        // No listener is passed, so dismissing this alert keeps the activity open.
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object resultObject) {
        // A String "update" in any case refetches the list. A NamedValue keyed exactly "delete"
        // must carry the ContactPerson to confirm. Null and other results are ignored.
        if (resultObject == null) return;

        if (resultObject instanceof String) {
            String value = (String) resultObject;
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("update")) {
                requestPocList();
            }
        } else if (resultObject instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) resultObject;
            if (namedValue.getKey().equals("delete")) {
                ContactPerson person = (ContactPerson) namedValue.getValue();
                confirmDelete(person);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_digital_campus_poc_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaDigitalCampusPocView");

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Replaces the empty staffList from initViews; the unchecked cast assumes the extra is
            // an ArrayList of StaffProfile.
            staffList = (ArrayList<StaffProfile>) bundle.getSerializable("StaffList");
        }

        // Runs even without extras. organizationCode is then null, and put leaves that key out of
        // the request.
        requestPocList();
    }
}
