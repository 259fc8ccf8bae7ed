/*
 * Shows an admin the list of examination subjects and lets them create more. onCreate binds views,
 * reads the "UniqueCode" extra and prepares the recycler view with an empty items list, then calls
 * loadSubjects. loadSubjects builds a Mode 1 request body, and requestSubjects posts it with
 * Volley to the questionar URL. The response fills items with subjects that have a name, and
 * displaySubjects then shows them sorted. The create button opens a dialog, and an "update" result
 * from it through onResult reloads the list.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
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
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter;
import com.britera.sucworld.views.customui.dialogs.AdminExaminationCreateSubjectsDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britera.sucworld.comparators.MultiTypeComparator;

public class AdminExaminationSubjectView extends AppCompatActivity implements LoadListener {

    // region View Binders and Variables

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Holds the SubjectItem records shown by the adapter. It is created in setupRecyclerView and
     * cleared at the start of each load.
     */
    private ArrayList<Object> items;
    /**
     * Set from the intent's "UniqueCode" extra and left null when there are no extras; it is
     * passed to the create dialog.
     */
    private String uniqueCode;
    private ApiEndpoints appConfig;

    // endregion

    // region Application Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examination_subjects_view);

        ButterKnife.bind(this);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        DebugLog.logInfo("Activity", "AdminExaminationSubjectView");

        // setupRecyclerView has to come first, because it creates items and appConfig, which the
        // load and the request depend on.
        setupRecyclerView();
        loadSubjects();
    }

    // endregion

    // region Interface Implementations

    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object result) {
        // A null result returns early. Any other non-String is skipped by the instanceof test, and
        // only "update", ignoring case, reloads.
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            final String value = (String)result;
            if (! TextUtils.isEmpty(value) && value.equalsIgnoreCase("update")) {
                loadSubjects();
            }
        }
    }

    // endregion

    // region Button Click Handlers

    @OnClick(R.id.create_subjects_btn_field)
    public void createSubjectsSelected() {
        // Unlike the classes screen, this dialog gets only uniqueCode and reports back through
        // setListener.
        final AdminExaminationCreateSubjectsDialogView dialog = AdminExaminationCreateSubjectsDialogView.newInstance(uniqueCode);
        dialog.setListener(this);
        // The transaction comes from the framework FragmentManager, not the support one.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!isFinishing()) {
            dialog.show(ft, "Show Dialog");
        }
    }

    // endregion

    // region Private Methods

    // load the list of subjects
    private void loadSubjects() {
        // Clearing first means a reload replaces the previous subjects instead of adding to them.
        items.clear();

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray array = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("Mode", 1);
                obj.put("OCODE", "9");
                array.put(obj);
                Map<String, String> params = new HashMap<>();
                params.put("Questionar", array.toString());
                // The HashMap's toString form, such as {Questionar=[{...}]}, is parsed into the
                // JSONObject sent as the body.
                requestSubjects(new JSONObject(params.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    // request to get subjects from server
    private void requestSubjects(JSONObject request) {
        DebugLog.logInfo("get subjects list URL ", appConfig.questionarUrl);
        DebugLog.logInfo("get subjects list request ", request.toString());

        // The loading dialog is dismissed in both the success and the error callbacks.
        AppUtils.showLoadingDialog(AdminExaminationSubjectView.this);
        JsonObjectRequest getSubCategories = new JsonObjectRequest(Request.Method.POST, appConfig.questionarUrl, request, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("get subjects Response ", response.toString());
                // The "QuestionarResult" string yields a status key and value. On "success", the
                // value is read as a JSON array of SubjectItem.
                final NamedValue status = CommonUtils.parseStatusResponse(AdminExaminationSubjectView.this, response.optString("QuestionarResult"));
                if (status.getKey().equalsIgnoreCase("success")) {
                    final String data = (String) status.getValue();
                    final SubjectItem[] subjects = (new Gson()).fromJson(data, SubjectItem[].class);
                    if (subjects != null && subjects.length > 0) {
                        // keep only records that have a subject name
                        for (SubjectItem item : subjects) {
                            // Subjects with an empty or null name are skipped. For example, four
                            // records with one blank name add three items.
                            if (!TextUtils.isEmpty(item.getSubjectName())) {
                                items.add(item);
                            }
                        }
                    }
                }

                // This is reached whether or not the status was success; an empty items list
                // leaves the current adapter in place.
                displaySubjects();
            } catch (Exception e) {
                DebugLog.logInfo("get subjects list Response Exception", e.getMessage());
                // Parse failures, such as a non-String value or malformed JSON, appear as an
                // alert.
                showErrorMessage(e.getMessage());
            }
        }, error -> {
            final String errorMessage = ErrorMessages.getErrorMessage(error, AdminExaminationSubjectView.this);
            DebugLog.logInfo("get subjects list Response error", errorMessage);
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
        // appConfig provides questionarUrl for requestSubjects.
        appConfig = ApiEndpoints.getInstance(this);

        items = new ArrayList<Object>();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes setup throw if the divider drawable is missing.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, (R.drawable.recycler_decoration_divider))));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setHasFixedSize(false);
    }

    // display the list of subjects from server
    private void displaySubjects() {
        // Sorting with MultiTypeComparator happens before a fresh adapter wraps items; nothing is
        // set when the list is empty.
        if (!items.isEmpty()) {
            Collections.sort(items, new MultiTypeComparator());
            CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(this, items);
            mRecyclerView.setAdapter(adapter);
        }
    }

    // display error message dialog
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            // Passes this activity as the OK dialog's listener argument.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    // show error messages
    private void showErrorMessage(String message) {
        // Skipped while the activity is finishing, so no alert is attached to a closing screen.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    // endregion
}
