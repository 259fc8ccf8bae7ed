/*
 * Fetches and lists the remarks posted for a student. onCreate takes the login from the intent's
 * "LoginInfo" extra or else from the cache, builds a GET URL from the endpoint prefix, the unique
 * code and ";1800;Student", and queues the request. The reply string is parsed into Notice2 items
 * and shown through ReviewsAdapter, which gets this activity as its callback. Any String passed to
 * onResult is opened as an image URL in ImageViewerDialog. Failures show an alert together with
 * the empty-state text.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.Notice2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.adapters.ReviewsAdapter;
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class PsRemarksView extends android.support.v7.app.AppCompatActivity implements LoadListener {
    private ListView listView;
    private List<Notice2> remarks;
    /**
     * Built once in onCreate and read by requestRemarks.
     */
    private String requestUrl;
    private TextView emptyStateText;
    private LoginUser loginInfo;
    private ApiEndpoints preferences;

    /**
     * Nothing to do: alerts here go through showAlert, which is not given this listener.
     */
    @Override
    public void onOkClicked() {

    }

    /**
     * The adapter reports an image address as a String; other result types are ignored.
     */
    @Override
    public void onResult(Object obj) {
        if (obj instanceof String) {
            showImagePreview((String) obj);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_achievements_view);
        DebugLog.logInfo("Activity", "PsRemarksView");

        // Extras take priority; the cache is only consulted when the intent carries no extras at
        // all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            loginInfo = (LoginUser) bundle.getSerializable("LoginInfo");
        else {
            LoginUser loginInfo = (LoginUser) ObjectCache.loadObject("cache_login_information", this);
            if (loginInfo != null)
                this.loginInfo = loginInfo;
        }
        // Must precede the network branch: building the URL reads preferences, and showError needs
        // emptyStateText.
        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            // For unique code A1 the URL is the endpoint prefix followed by "A1;1800;Student".
            requestUrl = preferences.topicPostedUrl + loginInfo.getUniqueCode() + ";1800;Student";
            DebugLog.logInfo("get remarks list url ", requestUrl);
            requestRemarks();
        } else showError(getString(R.string.internet_fail));
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        emptyStateText = (TextView) findViewById(R.id.no_remarks_found_field);
        remarks = new ArrayList<>();
        preferences = ApiEndpoints.getInstance(this);
    }

    /**
     * The adapter is built over the same remarks list the reply fills.
     */
    private void showRemarks() {
        if (!remarks.isEmpty()) {
            ReviewsAdapter adapter = new ReviewsAdapter(this, remarks);
            adapter.setCallback(this);
            listView.setAdapter(adapter);
        } else showEmptyState();
    }

    /**
     * The alert is skipped while finishing, but the empty-state text is shown either way, so the
     * screen is never left blank after an error.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
        showEmptyState();
    }

    /**
     * Only reveals the text; the list view keeps its current visibility.
     */
    private void showEmptyState() {
        emptyStateText.setVisibility(View.VISIBLE);
    }

    private void requestRemarks() {
        AppUtils.showLoadingDialog(this);
        // A GET request with no body; all parameters travel in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get remarks list ", response.toString());
                String resultStr = response.getString("GetTopicPostedResult");
                if (!TextUtils.isEmpty(resultStr)) {
                    // Parsing the string as a JSONArray first means an empty array skips Gson and
                    // reaches the empty state, and malformed text lands in the catch with its
                    // message.
                    JSONArray jsonArray = new JSONArray(resultStr);
                    if (jsonArray.length() > 0) {
                        Notice2[] list = new Gson().fromJson(jsonArray.toString(), Notice2[].class);
                        if (list != null && list.length > 0) {
                            remarks.addAll(Arrays.asList(list));
                        }
                    }
                }
                showRemarks();
            } catch (Exception e) {
                // Any parse failure shows its message in an alert and reveals the empty-state
                // text.
                showError(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            // Every Volley error is reported with the same generic webservice message.
            showError(getString(R.string.webservice_error_found));
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * The dialog is created regardless, but shown only while the activity is not finishing, to
     * avoid committing a fragment on a closing screen.
     */
    private void showImagePreview(String imageUrl) {
        android.support.v4.app.DialogFragment newFragment = ImageViewerDialog.FACTORY.newInstance(imageUrl);
        if (!isFinishing()) {
            newFragment.show(getSupportFragmentManager(), "Image Preview");
        }
    }
}
