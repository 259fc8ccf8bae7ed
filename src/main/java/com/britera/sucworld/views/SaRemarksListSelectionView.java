/*
 * Lists one student's remarks from the server and lets the user delete one by long-pressing it.
 * onCreate reads the student code from the intent, then initViews creates the list, the endpoint
 * store and the loading dialog that loadRemarks and deleteRemark use, so it must run before
 * either. Loaded remarks fill remarksList, which backs the ReviewsAdapter. A confirmed delete
 * sends a request; after the success dialog's OK, the same object is removed from that list and
 * the adapter is refreshed. String results reported by the adapter open an image preview.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Notice2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ReviewsAdapter;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SaRemarksListSelectionView extends AppCompatActivity implements LoadListener {

    /**
     * Set only from the StudentUniqueCode extra and used as the key in the remarks list URL.
     */
    private String studentCode;

    /**
     * Created in initViews. Each request shows it, and each response or error handler dismisses it
     * before showing any message.
     */
    private Dialog progressDialog = null;

     @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object result) {
        // showRemarksList registers this activity as the ReviewsAdapter callback, so a String the
        // adapter reports is passed on as the address shown by ImageViewerDialog. Results of other
        // types are ignored.
        if (result instanceof String) {
            showImagePreview((String) result);
        }
    }

    private ApiEndpoints sessionStore;

    private ListView listView;

    private TextView noRemarksView;

    /**
     * This one list is shared by the adapter and the long-click handler, so a list position maps
     * straight to the remark shown there.
     */
    private List<Notice2> remarksList;

    private ReviewsAdapter remarksAdapter;

    private void confirmDeleteRemark(final Notice2 remark) {

        if(!isFinishing()) {
            DialogUtils.showYesNoDialog(this, getString(R.string.remarks_delete_alert), new LoadListener() {

                @Override
                public void onOkClicked() {
                }

                @Override
                public void onResult(Object result) {
                    if (result instanceof String) {
                        // Only a result equal to ok, ignoring case, starts the delete. Any other
                        // answer leaves the remark in place.
                        if (((String) result).equalsIgnoreCase("ok")) {
                            deleteRemark(remark);
                        }
                    }
                }
            });
        }
    }

    private void deleteRemark(final Notice2 remark) {
        String message;

        if (NetworkUtils.isNetworkAvailable(this)) {

            progressDialog.show();

            // The remark's serial number plus a fixed suffix forms the delete URL, and the request
            // sends no body.
            String removeReviewApiUrl = sessionStore.editTopicPostedUrl + remark.getSerialNumber() + ";1800;Student";

            DebugLog.logInfo("delete selected remarks url ", removeReviewApiUrl);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                    removeReviewApiUrl,
                    null,
                    response -> {

                        progressDialog.dismiss();

                        try {
                            DebugLog.logInfo("delete selected remarks response ", response.toString());

                            // optString gives an empty string instead of throwing when
                            // EditTopicPostedResult is absent. A success key leads to
                            // onRemarkDeleted; any other key shows the parsed value as the
                            // server's message.
                            NamedValue parsingStatus = CommonUtils.parseStatusResponse(SaRemarksListSelectionView.this, response.optString("EditTopicPostedResult"));

                            String messageFromServer = (String) parsingStatus.getValue();

                            if (parsingStatus.getKey().equalsIgnoreCase("success")) {
                                onRemarkDeleted(remark);
                            } else {
                                showMessage(messageFromServer);
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("delete selected remarks response exception", e.getMessage());
                            showMessage(e.getMessage());
                        }
                    },
                    error -> {

                        String errorMessage = ErrorMessages.getErrorMessage(error, SaRemarksListSelectionView.this);

                        DebugLog.logInfo("delete selected remarks response error ", errorMessage);

                        // The loading dialog is dismissed on errors too, so a failed request does
                        // not leave it on screen under the alert.
                        progressDialog.dismiss();

                        showMessage(errorMessage);
                    });
            SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

        } else {
            message = getString(R.string.internet_fail);
            showMessage(message);
        }
    }

    private void loadRemarks() {
        // Built from studentCode plus the same fixed suffix that deleteRemark uses.
        String remarksListServerUrl = sessionStore.topicPostedUrl + studentCode + ";1800;Student";

        DebugLog.logInfo("get remarks list url ", remarksListServerUrl);

        progressDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                remarksListServerUrl,
                null,
                response -> {

                    progressDialog.dismiss();

                    try {
                        DebugLog.logInfo("get remarks list ", response.toString());

                        // getString throws when GetTopicPostedResult is absent, and the catch then
                        // shows the exception message. An empty value and an empty JSON array both
                        // reach showRemarksList with no items, so the no-remarks text is shown.
                        String remarksDetailJsonInfo = response.getString("GetTopicPostedResult");

                        if (TextUtils.isEmpty(remarksDetailJsonInfo)) {
                            showRemarksList();
                        } else {
                            final JSONArray jsonArray = new JSONArray(remarksDetailJsonInfo);
                            if (jsonArray.length() > 0) {
                                Notice2[] data = new Gson().fromJson(jsonArray.toString(), Notice2[].class);
                                if (data != null && data.length > 0) {
                                    // Items are appended without clearing remarksList. onCreate
                                    // calls loadRemarks once, right after initViews creates the
                                    // list, so the list starts empty.
                                    Collections.addAll(remarksList, data);
                                }
                            }
                            showRemarksList();
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get remarks response exception ", e.getMessage());
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    progressDialog.dismiss();

                    String errorMessage = ErrorMessages.getErrorMessage(error, SaRemarksListSelectionView.this);

                    DebugLog.logInfo("get remarks list response error", errorMessage);

                    showMessage(errorMessage);
                });
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    private void initViews() {
        listView = findViewById(R.id.students_list_view);
        noRemarksView = findViewById(R.id.no_remarks_found_field);
        remarksList = new ArrayList<>();

        sessionStore = ApiEndpoints.getInstance(this);

        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes remarksList directly because the adapter was built from
                // that same list.
                confirmDeleteRemark(remarksList.get(position));

                // Returning true marks the long press as handled, so Android does not also treat
                // it as a normal click.
                return true;
            }
        });

        // Created here so that loadRemarks, which onCreate calls right after initViews, already
        // has a dialog to show.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);

    }

    private void showNoRemarks() {
        noRemarksView.setVisibility(View.VISIBLE);
    }

    private void showRemarksList() {

        // The adapter is only created when at least one remark exists. An empty list shows the
        // no-remarks text and leaves the ListView without an adapter.
        if (!remarksList.isEmpty()) {
            remarksAdapter = new ReviewsAdapter(SaRemarksListSelectionView.this, remarksList);
            remarksAdapter.setCallback(this);
            listView.setAdapter(remarksAdapter);
        } else {
            showNoRemarks();
        }
    }

    private void showMessage(final String message) {
        if(!isFinishing()) {
            DialogUtils.showAlert(SaRemarksListSelectionView.this, message);
        }
    }

    private void showImagePreview(final String bytesUrl) {
        // The dialog is built even when the activity is finishing, but it is shown only while the
        // activity is not finishing.
        DialogFragment imageDialog = ImageViewerDialog.FACTORY.newInstance(bytesUrl);
        if(!isFinishing()) {
            imageDialog.show(getSupportFragmentManager(), "Image Preview");
        }
    }

    /**
     * The remark leaves the list only when the OK dialog's listener receives onOkClicked.
     * remarksAdapter is already set by then, because the remark was picked from a shown list.
     */
    private void onRemarkDeleted(final Notice2 remark) {
        if(!isFinishing()) {
            DialogUtils.showOkDialog(this, getString(R.string.remarks_deleted_successfully), new LoadListener() {
                @Override
                public void onOkClicked() {
                    remarksList.remove(remark);
                    remarksAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(Object result) {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_students_list_screen_view);
        DebugLog.logInfo("Activity", "SaRemarksListSelectionView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.studentCode = extras.getString("StudentUniqueCode");
        }
        initViews();

        // Without a connection no request is made; only the internet_fail alert appears and the
        // list stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadRemarks();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }
}
