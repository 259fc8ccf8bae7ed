/*
 * Lists an organization's announcements and lets the user add one through
 * SaAddNewAnnouncementDialog or delete one by long-pressing it. On start the list is fetched by a
 * GET request whose URL carries the organization code, and the parsed Notification2 entries back
 * the ListView adapter. A long press stores the entry's serial number in selectedAnnouncementId,
 * which the confirm dialog, the delete request and the later local removal in onResult all read.
 * onResult also accepts a "refresh" string that clears the list and fetches it again.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.Notification2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaAnnouncementsAdapter;
import com.britera.sucworld.views.customui.dialogs.SaAddNewAnnouncementDialog;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAnnouncementsListView extends Activity implements LoadListener {

    private List<Notification2> announcements;
    private ListView announcementsList;
    private SaAnnouncementsAdapter adapter;
    private String organizationCode;
    private ApiEndpoints urls;
    /**
     * Stays -1 until the first long press; afterwards it holds the sno of the last long-pressed
     * entry, even when the deletion was cancelled.
     */
    private int selectedAnnouncementId = -1;

    private void initViews() {
        announcementsList = (ListView) findViewById(R.id.announcements_list);
        View addReleaseAnnouncementsBtn = findViewById(R.id.add_release_announcements_btn_field);
        addReleaseAnnouncementsBtn.setOnClickListener(v -> {
            showReleaseDialog();
        });

        announcements = new ArrayList<>();
        urls = ApiEndpoints.getInstance(this);

        // position indexes announcements directly, which holds because the adapter is built over
        // this same list; returning true consumes the long press.
        announcementsList.setOnItemLongClickListener((parent, view, position, id) -> {
            Notification2 notification2 = announcements.get(position);
            selectedAnnouncementId = notification2.getSno();
            confirmDelete();
            return true;
        });
    }

    private void showReleaseDialog() {
        // The add dialog is given this activity as listener, so its results arrive in onResult.
        SaAddNewAnnouncementDialog dialog = SaAddNewAnnouncementDialog.newInstance(organizationCode, "School");
        dialog.setListener(this);
        dialog.show(getFragmentManager().beginTransaction(), "Release Results");
    }

    private void showAnnouncements() {
        // An empty list raises an alert instead of showing an empty ListView; each call builds a
        // new adapter over the same announcements list.
        if (!announcements.isEmpty()) {
            adapter = new SaAnnouncementsAdapter(this, announcements);
            announcementsList.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_announcements_found));
        }
    }

    /**
     * Deletion starts only from the Yes button; No just closes the dialog and leaves
     * selectedAnnouncementId as it was.
     */
    private void confirmDelete() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.dialog_message));
        // set the message to display
        alert.setMessage(getString(R.string.delete_announcement));
        // add a button
        alert.setPositiveButton(getString(R.string.yes_text), (dialog, which) -> {
            dialog.dismiss();
            deleteAnnouncement();
        });
        alert.setNegativeButton(getString(R.string.no_text), (dialog, which) -> {
            // dismiss dialog
            dialog.dismiss();
        });
        alert.show();
    }

    private void showMessage(String message) {
        // Dialogs are skipped once the activity is finishing, because a response can arrive after
        // the user has left and a dialog shown then can fail.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showDeleteSuccess() {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, getString(R.string.announcement_deleted_successfully), this);
        }
    }

    /**
     * Sends the stored serial number as SNO in a one-element array under
     * MASTERTOPICSHISTORYDELETE; the map-to-JSONObject round trip works because org.json reads the
     * '=' in HashMap.toString as a key separator.
     */
    private void deleteAnnouncement() {
        if (NetworkUtils.isNetworkAvailable(SaAnnouncementsListView.this)) {
            try {
                JSONArray requestArray = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("SNO", selectedAnnouncementId);
                requestArray.put(json);

                Map<String, String> params = new HashMap<>();
                params.put("MASTERTOPICSHISTORYDELETE", requestArray.toString());

                requestDelete(new JSONObject(params.toString()));

            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the delete and dismisses the loading dialog in both callbacks; the list is not changed
     * here, since the row is removed later in onResult.
     */
    private void requestDelete(JSONObject jsonObject) {
        String url = urls.masterTopicsHistoryDeleteUrl;
        DebugLog.logInfo("delete announcement URL ", url);
        DebugLog.logInfo("delete announcement request ", jsonObject.toString());

        AppUtils.showLoadingDialog(SaAnnouncementsListView.this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST, url,
                jsonObject, response -> {

            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("delete announcement Response ", response.toString());

                String status = response.getString("MASTERTOPICSHISTORYDELETEResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(SaAnnouncementsListView.this, status);
                String message = (String) namedValue.getValue();
                // The status key must be exactly "success", case-sensitive; otherwise the parsed
                // value is shown as the error text.
                if (namedValue.getKey().equals("success")) {
                    showDeleteSuccess();
                } else {
                    showError(message);
                }

            } catch (Exception e) {
                DebugLog.logInfo("delete announcement exception", e.getMessage());
                showError(e.getMessage());
            }

        }, errorResponse -> {

            String errMsg = ErrorMessages.getErrorMessage(errorResponse, SaAnnouncementsListView.this);

            DebugLog.logInfo("delete announcement error", errMsg);
            AppUtils.dismissLoadingDialog();

            showError(errMsg);

        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches announcements by GET with no body, using the endpoint plus the organization code and
     * a fixed ';'-separated suffix. Results are appended, so a caller wanting a fresh list clears
     * announcements first.
     */
    private void loadAnnouncements() {

        AppUtils.showLoadingDialog(this);

        String newResultUrl = urls.topicPosted2Url + organizationCode + ";1401;School";
        DebugLog.logInfo("get notifications url : ",newResultUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, newResultUrl,
                null,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get notifications response : ",response.toString());

                        String jsonResponse = response.getString("GetTopicPosted2Result");

                        if (!TextUtils.isEmpty(jsonResponse)) {
                            Gson jsonParser = new Gson();
                            Notification2[] notification2Array = jsonParser.fromJson(jsonResponse, Notification2[].class);
                            if (notification2Array != null && notification2Array.length > 0) {
                                // Collections.addAll keeps the server's order.
                                Collections.addAll(announcements, notification2Array);
                            }
                        }
                        // Also reached when the result is empty, so the no-announcements alert
                        // covers that case.
                        showAnnouncements();

                    }catch(Exception e){

                        DebugLog.logInfo("get notifications response exception  ",e.getMessage());
                        showError(e.getMessage());
                    }
                },
                error -> {
                    AppUtils.dismissLoadingDialog();
                    String errMsg = ErrorMessages.getErrorMessage(error, SaAnnouncementsListView.this);
                    DebugLog.logInfo("get notifications response Error  ", errMsg);
                    showError( errMsg);
                });

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * showMessage is called only when there is no network at start, so its OK ends the screen from
     * here.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    /**
     * Handles string results from the dialogs this activity is registered with, compared
     * case-insensitively: "refresh" reloads the whole list, and "success_message" drops the
     * deleted entry locally without refetching.
     */
    @Override
    public void onResult(Object object) {
        if (object instanceof String) {
            String message = (String) object;
            if (!TextUtils.isEmpty(message)) {
                if (message.equalsIgnoreCase("refresh")) {
                    // reload the whole list instead of appending to the old entries
                    announcements.clear();
                    // Notified right after clearing so that the ListView shows no stale rows while
                    // the reload runs.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadAnnouncements();
                } else if (message.equalsIgnoreCase("success_message")) {
                    // Removing through the iterator lets the list shrink during the loop; every
                    // entry with the deleted sno goes, and the adapter is notified after each
                    // removal.
                    Iterator<Notification2> iterator = announcements.iterator();
                    while (iterator.hasNext()) {
                        Notification2 notification = iterator.next();
                        if (notification.getSno() == selectedAnnouncementId) {
                            iterator.remove();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_announcements_list_view);
        DebugLog.logInfo("Activity", "SaAnnouncementsListView");
        // initViews runs before the extras are read, which works because organizationCode is used
        // only later, in loadAnnouncements and the add dialog.
        initViews();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            organizationCode = b.getString("OrganizationCode");
        }
        // Without a network the OK dialog is shown, and its OK finishes the activity through
        // onOkClicked.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadAnnouncements();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
