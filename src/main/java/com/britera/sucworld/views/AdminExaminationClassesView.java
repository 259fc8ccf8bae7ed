/*
 * Shows an admin the list of examination classes and lets them create more. onCreate binds views,
 * reads the "UniqueCode" extra and prepares the recycler view together with the empty items list,
 * then starts loadClasses. loadClasses builds a Mode 0 request body, and requestClasses posts it
 * with Volley to the questionar URL. The response handler fills items and passes them to
 * displayClasses. The create button opens a dialog; when that dialog reports "update" through
 * onResult, the list is cleared and fetched again.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.dialogs.AdminExaminationCreateClassesDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britera.sucworld.comparators.MultiTypeComparator;

public class AdminExaminationClassesView extends AppCompatActivity implements LoadListener {

    // region View Binders and Variables

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Holds the ClassDetails records shown by the adapter. It is created in setupRecyclerView,
     * cleared at the start of each load and also handed to the create dialog.
     */
    private ArrayList<Object> items;
    /**
     * Comes from the launching intent's "UniqueCode" extra and stays null when the intent carries
     * no extras.
     */
    private String uniqueCode;
    private ApiEndpoints appConfig;

    // endregion

    // region Application Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examination_classes_view);

        ButterKnife.bind(this);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        DebugLog.logInfo("Activity", "AdminExaminationClassesView");

        // setupRecyclerView must run first, because it creates items and appConfig, which
        // loadClasses and requestClasses use.
        setupRecyclerView();
        loadClasses();
    }

    // endregion

    // region Interface Implementations

    @Override
    public void onOkClicked() {
    }

    /**
     * Only a String equal to "update", ignoring case, triggers a reload. A null result or any
     * other type fails the instanceof test and is ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result instanceof String) {
            final String value = (String)result;
            if (! TextUtils.isEmpty(value) && value.equalsIgnoreCase("update")) {
                loadClasses();
            }
        }
    }

    // endregion

    // region Button Click Handlers

    @OnClick(R.id.create_class_btn_field)
    public void createClassesSelected() {
        // The dialog receives uniqueCode and the current items, and reports back through this
        // activity's onResult.
        final AdminExaminationCreateClassesDialogView dialog = AdminExaminationCreateClassesDialogView.newInstance(uniqueCode, items);
        dialog.setCallback(this);
        // The isFinishing check stops the dialog from being shown on an activity that is closing.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), "Show Dialog");
        }
    }

    // endregion

    // region Private Methods

    // load the list of classes
    private void loadClasses() {
        // Clearing first makes a reload replace the earlier results instead of appending to them.
        items.clear();

        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                final JSONArray array = new JSONArray();
                final JSONObject object = new JSONObject();
                object.put("Mode", 0);
                object.put("OCODE", "9");
                array.put(object);
                final Map<String, String> params = new HashMap<>();
                params.put("Questionar", array.toString());
                // The map's toString form, such as {Questionar=[{...}]}, is parsed back into a
                // JSONObject that becomes the request body.
                requestClasses(new JSONObject(params.toString()));
                // Returning here skips the error dialog, so only a network failure or an exception
                // while building the request reaches showErrorDialog.
                return;
            }
            catch (Exception e) {
                // Both paths that do not return assign errorMessage, so it is always set when
                // showErrorDialog runs.
                errorMessage = e.getMessage();
            }
        }
        else {
            errorMessage = getString(R.string.internet_fail);
        }

        showErrorDialog(errorMessage);
    }

    // request to get classes from server
    private void requestClasses(JSONObject request) {
        DebugLog.logInfo("get classes list URL ", appConfig.questionarUrl);
        DebugLog.logInfo("get classes list request ", request.toString());

        // Both the success and the error callbacks dismiss this loading dialog.
        AppUtils.showLoadingDialog(AdminExaminationClassesView.this);
        JsonObjectRequest getSubCategories = new JsonObjectRequest(Request.Method.POST, appConfig.questionarUrl, request, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get classes Response ", response.toString());
                // The "QuestionarResult" string is split into a status key and value. When the key
                // is "success", the value is read as a JSON array of ClassDetails.
                final NamedValue status = CommonUtils.parseStatusResponse(AdminExaminationClassesView.this, response.optString("QuestionarResult"));
                if (status.getKey().equalsIgnoreCase("success")) {
                    final String data = (String) status.getValue();
                    final ClassDetails[] classes = (new Gson()).fromJson(data, ClassDetails[].class);
                    // Records with an empty or null staff id are dropped. For example, three
                    // records where one has "" as its staff id add two items.
                    if (classes != null && classes.length > 0) {
                        // keep only records that have a staff id
                        for (ClassDetails item : classes) {
                            if (!TextUtils.isEmpty(item.getStaffId())) {
                                items.add(item);
                            }
                        }
                    }
                }
                // This runs even when the status is not success; with no items it leaves the
                // adapter as it was.
                displayClasses();
            } catch (Exception e) {
                DebugLog.logInfo("get classes list Response Exception", e.getMessage());
                // Parse failures, such as a value that is not a String or malformed JSON, are
                // shown as an alert rather than the OK dialog.
                showErrorMessage(e.getMessage());
            }
        }, error -> {
            final String errorMessage = ErrorMessages.getErrorMessage(error, AdminExaminationClassesView.this);
            DebugLog.logInfo("get classes list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorMessage(errorMessage);
        }) {
            // sending request header
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(getSubCategories);
    }

    // setup the recycler view to display the list
    private void setupRecyclerView() {
        // appConfig supplies questionarUrl for every request made by this screen.
        appConfig = ApiEndpoints.getInstance(this);

        items = new ArrayList<Object>();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull throws at setup if the divider drawable cannot be loaded.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, (R.drawable.recycler_decoration_divider))));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setHasFixedSize(false);
    }

    // display the list of classes from server
    private void displayClasses() {
        // Items are sorted with MultiTypeComparator before a new adapter is built over them; an
        // empty list sets no adapter.
        if (! items.isEmpty()) {
            Collections.sort(items, new MultiTypeComparator());
            final CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(this, items);
            mRecyclerView.setAdapter(adapter);
        }
    }

    // display error message dialog
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            // Passes this activity as the listener argument of the OK dialog.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    // show error messages
    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    // endregion
}
