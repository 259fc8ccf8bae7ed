/*
 * Lists an organization's class-teacher mappings and opens a dialog for adding more. onCreate
 * binds the views, creates the list, reads the organization code and calls loadMappings.
 * loadMappings posts a Mode 2 request. The reply replaces teacherClassMappings, and showMappings
 * then removes duplicates, sorts with RankComparator and installs a new adapter. The add dialog
 * reports "refresh" through onResult to trigger a reload.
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

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.RankComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffClassInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ClassTeacherMappingAdapter;
import com.britera.sucworld.views.customui.dialogs.SaAddTeacherClassesMappingDialogView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaClassTeacherDetailsView extends AppCompatActivity implements LoadListener {

    /**
     * Comes from the "OrganizationCode" extra; it goes into the request and into the add dialog.
     */
    private String organizationCode;
    private ApiEndpoints serviceUrls;
    /**
     * Created in setupRecyclerView and cleared at the start of each reply. removeDuplicateMappings
     * points this field at a new list.
     */
    private List<StaffClassInfo> teacherClassMappings;

    private void loadMappings() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OrganisationCode", organizationCode);
                jsonObject.put("Mode", 2);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("ClassTeacherMapping", jsonArray.toString());
                // Produces the body {"ClassTeacherMapping":[{"OrganisationCode":...,"Mode":2}]},
                // because org.json reads the map's {key=value} text leniently.
                sendMappingRequest(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e) {
                showErrorDialog(e.getMessage());
            }
        }
        else {
            // With no network, the screen uses the OK dialog, whose OK finishes the activity.
            // Request failures instead show a plain alert and keep the screen open.
            showRetryDialog(getString(R.string.internet_fail));
        }
    }

    private void sendMappingRequest(JSONObject jsonObject) {
        DebugLog.logInfo("get teacher class mapping URL ", serviceUrls.getClassTeacherMappingUrl);
        DebugLog.logInfo("get teacher class mapping request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, serviceUrls.getClassTeacherMappingUrl,
                jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        // Clearing happens before parsing, so a non-success status, an empty
                        // payload or a parse exception all leave the list empty.
                        teacherClassMappings.clear();
                        DebugLog.logInfo("get teacher class mapping Response ",
                                response.toString());
                        // Gson parses the value only when the status key is "success" and the
                        // value string is non-empty.
                        NamedValue statusResponse = CommonUtils.parseStatusResponse(this, response.getString("ClassTeacherMappingResult"));
                        if (statusResponse.getKey().equalsIgnoreCase("success")) {
                            String result = (String) statusResponse.getValue();
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                StaffClassInfo[] values = gson.fromJson(result,
                                        StaffClassInfo[].class);
                                if (values != null && values.length > 0) {
                                    teacherClassMappings.addAll(Arrays.asList(values));
                                }
                            }
                        }
                        // Called for both success and non-success statuses, so an empty list still
                        // refreshes any existing adapter.
                        showMappings();
                    }
                    catch (Exception e) {
                        DebugLog.logInfo("get teacher class mapping Response exception", "" + e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                },
                error -> {
                            String message = ErrorMessages.getErrorMessage(error, this);
                            DebugLog.logInfo("get teacher class mapping Response error", message);
                            AppUtils.dismissLoadingDialog();
                            showErrorDialog(message);
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @BindView(R.id.class_teachers_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Must run before loadMappings, because it creates serviceUrls and the list. It also needs
     * ButterKnife.bind to have set mRecyclerView.
     */
    private void setupRecyclerView() {
        serviceUrls = ApiEndpoints.getInstance(this);
        teacherClassMappings = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);

        DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        // requireNonNull throws if the divider drawable cannot be loaded.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(divider);
    }

    /**
     * Duplicates are decided by StaffClassInfo's equals and hashCode. Because HashSet keeps the
     * first copy added, reversing first keeps the last one received: for [A1, B, A2] with A1 equal
     * to A2, A2 survives. The set's order is arbitrary, so showMappings sorts afterwards.
     */
    private void removeDuplicateMappings() {
        teacherClassMappings = reverseList(teacherClassMappings);
        HashSet<StaffClassInfo> duplicateRemovedSet = new HashSet<>(teacherClassMappings);
        teacherClassMappings.clear();
        teacherClassMappings.addAll(duplicateRemovedSet);
    }

    /**
     * Returns a reversed copy and leaves the input list untouched.
     */
    private <T> List<T> reverseList(List<T> list) {
        List<T> list1 = new ArrayList<>(list);
        Collections.reverse(list1);
        return list1;
    }

    private void showMappings() {
        // An empty list does not replace the adapter; an adapter set earlier is only notified.
        if (!teacherClassMappings.isEmpty()) {

            removeDuplicateMappings();
            Collections.sort(teacherClassMappings, new RankComparator());
            ClassTeacherMappingAdapter mappingAdapter = new ClassTeacherMappingAdapter(this,
                    teacherClassMappings);
            mRecyclerView.setAdapter(mappingAdapter);
        } else if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void showRetryDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @OnClick(R.id.add_class_teacher_btn_field)
    public void addClassTeachersSelected() {
        SaAddTeacherClassesMappingDialogView mappingDialogView =
                SaAddTeacherClassesMappingDialogView.newInstance(organizationCode, teacherClassMappings);
        mappingDialogView.setListener(this);
        mappingDialogView.show(getFragmentManager(), "Show Dialog");
    }

    @Override
    public void onOkClicked() {
        this.finish();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String message = (String) result;
            // Only the string "refresh", in any case, reloads the mappings from the server.
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("refresh")) {
                loadMappings();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_class_teacher_details_view);
        // Binding must come before setupRecyclerView, which uses mRecyclerView.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaClassTeacherDetailsView");

        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        loadMappings();
    }
}
