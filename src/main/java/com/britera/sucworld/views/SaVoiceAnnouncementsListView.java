/*
 * Lists the voice announcements posted for an organization and lets roles other than 4 add or
 * delete them. onCreate reads the organization code and role from the intent, builds the views and
 * the fetch URL, and asks for recording and storage permissions. It then loads the list with a GET
 * whose result fills announcements and the adapter. Tapping a row opens a playback dialog. A long
 * press asks for confirmation and posts a delete, and the success dialog calls back onOkClicked to
 * drop the row locally. The add dialog reports back through onResult, where an "update" string
 * reloads the list.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Message3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.AnnouncementsAdapter;
import com.britera.sucworld.views.customui.dialogs.PlayRecordAudioDialog;
import com.britera.sucworld.views.customui.dialogs.VoiceAnnouncementDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaVoiceAnnouncementsListView extends BasePermissionActivity implements LoadListener {

    private ListView announcementsList;
    private ApiEndpoints config;
    /**
     * Shared by the adapter and the click handlers; created in initViews and refilled in place on
     * each fetch.
     */
    private List<Message3> announcements;
    private String roleId, notificationsUrl, organizationCode;
    private AnnouncementsAdapter announcementsAdapter;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_voice_announcements_list_view);
        DebugLog.logInfo("Activity", "SaVoiceAnnouncementsListView");
        // A turned screen gets its add dialog back from the framework without the listener.
        VoiceAnnouncementDialog restoredDialog = (VoiceAnnouncementDialog) getFragmentManager().findFragmentByTag("Add Voice Announcements");
        if (restoredDialog != null) restoredDialog.setListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
        }
        // Must run before the URL line, because initViews sets config, which the URL reads.
        initViews();
        // The URL joins the organization code and two fixed values with semicolons.
        notificationsUrl = config.topicPosted11Url + organizationCode + ";" + "2200" + ";School";
        // Asked once on create with request code 100; onPermissionsGranted does nothing with the
        // grant.
        super.requestPermissionsIfNeeded(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,}, R.string.runtime_permissions_txt, 100);
        loadAnnouncements();
    }

    private void showAddAnnouncementDialog() {
        // A new dialog is made on each tap and given this activity as listener, so its result
        // comes back through onResult.
        VoiceAnnouncementDialog dialog = VoiceAnnouncementDialog.newInstance(organizationCode);
        dialog.setListener(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!isFinishing()) {
            dialog.show(ft, "Add Voice Announcements");
        }
    }

    private void confirmDelete(final int sno) {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);
        deleteAlert.setTitle(getString(R.string.dialog_message));
        deleteAlert.setMessage(getString(R.string.delete_announcement));
        deleteAlert.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            // The delete request is sent before the confirm dialog closes; its outcome arrives
            // later through sendDeleteRequest's callbacks.
            deleteAnnouncement(sno);
            dialog.dismiss();
        });
        deleteAlert.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        if (!isFinishing()) {
            deleteAlert.show();
        }
    }

    private void deleteAnnouncement(int sno) {
        String msg;
        // Without a network no request is built and the no-connection message is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject params = new JSONObject();
            try {
                params.put("SNO", sno);
                jsonArray.put(params);
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("Voice", jsonArray.toString());
                // The map's text form is parsed back into a JSONObject holding the Voice key; a
                // failure here drops to the catch and shows its message.
                JSONObject request = new JSONObject(requestMap.toString());
                sendDeleteRequest(request);
                return;
            } catch (Exception e) {
                msg = e.getMessage();
            }
        } else {
            msg = getString(R.string.internet_fail);
        }
        showMessage(msg);
    }

    private void sendDeleteRequest(JSONObject request) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("delete voice announcement request", request.toString());
        DebugLog.logInfo("delete voice announcement request URL", config.deleteVoiceUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, config.deleteVoiceUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("delete voice announcement response", response.toString());
                String responseStr = response.getString("DeleteVoiceResult");
                // Only a DeleteVoiceResult equal to success, ignoring case, counts as deleted; any
                // other text, empty included, shows the retry message.
                if (!TextUtils.isEmpty(responseStr) && responseStr.equalsIgnoreCase("success")) {
                    showDeleteSuccess();
                } else {
                    showMessage(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logInfo("delete voice announcement exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            // ErrorMessages turns the Volley error into a display string, which is both logged and
            // shown.
            String errorMessage = ErrorMessages.getErrorMessage(error, SaVoiceAnnouncementsListView.this);
            DebugLog.logInfo("delete voice announcement error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Goes on the app-wide queue; the loading dialog shown above is dismissed in each
        // callback.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void loadAnnouncements() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchNotifications();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void fetchNotifications() {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get notifications url : ", notificationsUrl);
        // A GET with no body; the whole query travels in notificationsUrl.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, notificationsUrl, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get notifications response : ", response.toString());
                String announcementsStr = response.getString("GetTopicPosted11Result");
                if (!TextUtils.isEmpty(announcementsStr)) {
                    Gson jsonParser = new Gson();
                    // Cleared only when the result text is non-empty, so an empty result keeps the
                    // old rows and shows them again.
                    announcements.clear();
                    Message3[] announcementsArray = jsonParser.fromJson(announcementsStr, Message3[].class);
                    if (announcementsArray != null && announcementsArray.length > 0) {
                        Collections.addAll(announcements, announcementsArray);
                    }
                }
                // Called even when nothing was added, so an empty list ends in the
                // no-announcements message.
                showAnnouncements();
            } catch (Exception e) {
                DebugLog.logInfo("get notifications response exception : ", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, SaVoiceAnnouncementsListView.this);
            DebugLog.logInfo("get notifications response error : ", errorMessage);
            showMessage(errorMessage);
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void showAudioDialog(Message3 message3) {
        // Only the announcement's serial number is passed to the playback dialog.
        DialogFragment dialog = PlayRecordAudioDialog.newInstance(message3.getSno());
        if (!isFinishing()) {
            dialog.show(getFragmentManager(), "Show Audio");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    private void initViews() {
        announcementsList = (ListView) findViewById(R.id.announcements_list);
        announcements = new ArrayList<>();
        Button addAnnouncement = (Button) findViewById(R.id.add_release_voice_announcements_btn_field);
        // Role 4 gets no add button; roleId comes from the intent extras read just before this
        // call.
        if (roleId.equals("4")) {
            addAnnouncement.setVisibility(View.GONE);
        }
        addAnnouncement.setOnClickListener(v -> showAddAnnouncementDialog());
        announcementsList.setOnItemClickListener((parent, view, position, id) -> {
            // Failures while opening playback are shown as an alert instead of escaping the click
            // handler.
            try {
                Message3 message3 = announcements.get(position);
                showAudioDialog(message3);
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        });
        announcementsList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Role 4 can only listen: its long press neither saves a position nor opens the delete
            // prompt.
            if (!roleId.equals("4")) {
                // Remembered so onOkClicked can remove this row after a confirmed delete. This only
                // holds if the list is not reloaded in between.
                selectedPosition = position;
                Message3 message3 = announcements.get(position);
                confirmDelete(message3.getSno());
            }
            // Returning true consumes the long press, also for role 4, so no plain click follows
            // it.
            return true;
        });
        config = ApiEndpoints.getInstance(this);
    }

    private void showAnnouncements() {
        if (!announcements.isEmpty()) {
            // A new adapter is set on each non-empty load; onOkClicked later updates whichever one
            // is current.
            announcementsAdapter = new AnnouncementsAdapter(this, announcements);
            announcementsList.setAdapter(announcementsAdapter);
        } else {
            showMessage(getString(R.string.no_announcements_found));
        }
    }

    private void showMessage(String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    private void showDeleteSuccess() {
        if (!isFinishing()) {
            // The activity goes in as the LoadListener, and onOkClicked below then removes the
            // deleted row.
            DialogUtils.showOkDialog(this, getString(R.string.voice_announcement_deleted_successfully), this);
        }
    }

    @Override
    public void onOkClicked() {
        // Removes by the index saved on long press; the list is not refetched, so only this local
        // copy changes.
        announcements.remove(this.selectedPosition);
        if (announcementsAdapter != null)
            announcementsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(Object ob) {
        // Only a String equal to update, ignoring case, triggers a reload; any other result, null
        // included, is ignored.
        if (ob != null && ob instanceof String) {
            if (((String) ob).equalsIgnoreCase("update"))
                loadAnnouncements();
        }
    }
}
