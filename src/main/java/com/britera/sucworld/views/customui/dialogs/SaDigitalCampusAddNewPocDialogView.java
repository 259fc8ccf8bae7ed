/*
 * Lets the user pick staff members from a checkbox list, one by one or all at once, and posts them
 * under the DCPOC key to the URL in dcPocUrl. onCreateDialog binds the views, prepares the list
 * and the select-all toggle in setupViews, loads the staff list from the arguments and then
 * attaches the adapter. StaffProfile results in onResult keep selectedStaff and the select-all box
 * in step. submitSelected builds the JSON, submitNewPoc sends it with Volley and reports the
 * outcome in a dialog, and a success_message result closes the dialog and tells the caller through
 * the listener.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.StaffCheckboxAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaDigitalCampusAddNewPocDialogView extends DialogFragment implements LoadListener {
    @BindView(R.id.staff_list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.select_all_checkbox_field)
    ImageView mSelectAllCheckBoxField;
    private Dialog dialog;
    /**
     * Supplied by the caller through setListener. While it is null, no update is sent.
     */
    private LoadListener listener;
    private ApiEndpoints settings;
    /**
     * Rows are drawn from this list, and selection is kept as each profile's selected flag.
     */
    private List<StaffProfile> staffList;
    /**
     * Rebuilt from the staffList flags after each row change. It is not filled when select-all is
     * turned on, so submit reads staffList in that case.
     */
    private List<StaffProfile> selectedStaff;
    /**
     * When true, submit sends every staff member regardless of selectedStaff.
     */
    private boolean allSelected = false;
    private StaffCheckboxAdapter adapter;

    public static synchronized SaDigitalCampusAddNewPocDialogView newInstance(ArrayList<StaffProfile> staffList) {
        SaDigitalCampusAddNewPocDialogView fragment = new SaDigitalCampusAddNewPocDialogView();
        Bundle args = new Bundle();
        args.putSerializable("StaffList", staffList);
        fragment.setArguments(args);
        return fragment;
    }


    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        JSONObject staffJson;
        // Example: with three staff and select-all on, all three are sent. With it off and one row
        // ticked, only that one is sent.
        if (allSelected) {
            staffJson = buildStaffJson(staffList);
            // If building the JSON fails, null comes back and the submit stops without a message.
            if (staffJson == null) {
                return;
            }
        } else {
            if (selectedStaff.isEmpty()) {
                showError(getString(R.string.please_select_atleast_one_staff));
                return;
            }
            staffJson = buildStaffJson(selectedStaff);
        }
        submitNewPoc(staffJson);
    }


    /**
     * Each profile becomes an object with its StaffCode and a Mode of 1. The array is put into a
     * map under DCPOC, and the map's string form is parsed back into a JSONObject, which holds the
     * array under that key. Any exception is logged and null is returned.
     */
    private JSONObject buildStaffJson(List<StaffProfile> staffProfileList) {
        JSONObject staffRequestJson = null;
        try {
            JSONArray staffArray = new JSONArray();
            for (StaffProfile profile : staffProfileList) {
                JSONObject staffJson = new JSONObject();
                staffJson.put("StaffCode", profile.getUcode());
                staffJson.put("Mode", 1);
                staffArray.put(staffJson);
            }
            Map<String, String> staffMap = new HashMap<>();
            staffMap.put("DCPOC", staffArray.toString());
            staffRequestJson = new JSONObject(staffMap.toString());
        } catch (Exception e) {
            DebugLog.logDebug("getSelectedStaffJsonObject", e.getMessage());
        }
        return staffRequestJson;
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onResult("update");
        }
    }

    /**
     * Runs before the arguments are read, so the empty staffList made here is replaced in
     * onCreateDialog when an argument list exists.
     */
    private void setupViews() {
        settings = ApiEndpoints.getInstance(getActivity());
        staffList = new ArrayList<>();
        selectedStaff = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        settings = ApiEndpoints.getInstance(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);
        selectedStaff = new ArrayList<>();

        // Turning select-all on flags every profile. Turning it off also empties selectedStaff, so
        // no earlier single picks survive.
        mSelectAllCheckBoxField.setOnClickListener(v -> {
            allSelected = !allSelected;
            if (allSelected) {
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            } else {
                selectedStaff.clear();
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            selectAllStaff(allSelected);
        });

    }

    /**
     * Profiles are changed in place, and notifyDataSetChanged redraws the rows. The null check
     * covers the case where no adapter was attached because the list was empty.
     */
    private void selectAllStaff(boolean selected) {
        for (int i = 0; i < staffList.size(); i++) {
            StaffProfile profile = staffList.get(i);
            profile.setSelected(selected);
            staffList.set(i, profile);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every incoming profile is unflagged first, so the list opens with no rows ticked, matching
     * allSelected being false.
     */
    private void setupAdapter() {
        if (!staffList.isEmpty()) {

            for (int i = 0; i < staffList.size(); i++) {
                StaffProfile profile = staffList.get(i);
                profile.setSelected(false);
                staffList.set(i, profile);
            }

            adapter = new StaffCheckboxAdapter(staffList);
            // This fragment is the adapter's listener. StaffProfile results in onResult are
            // treated as row changes.
            adapter.setItemClickListener(this);
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setAdapter(adapter);
        } else {
            showPrompt(getString(R.string.no_staff_available));
        }
    }

    /**
     * Skipped while the activity is finishing. This fragment is handed over as the prompt's
     * listener.
     */
    private void showPrompt(String message) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(), message, this);
        }
    }

    /**
     * A plain alert with no listener, so this dialog stays open for another try.
     */
    private void showError(String errorMsg) {
        DialogUtils.showAlert(getActivity(), errorMsg);
    }

    private void showSuccess(String successMsg) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(), successMsg, this);
        }
    }

    /**
     * Any onOkClicked callback closes this dialog.
     */
    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        if (result instanceof StaffProfile) {
            StaffProfile resultProfile = (StaffProfile) result;
            boolean isSelected = resultProfile.isSelected();
            // Unticking any row clears select-all, so the next submit uses selectedStaff.
            if (!isSelected) {
                allSelected = false;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            for (int i = 0; i < staffList.size(); i++) {
                StaffProfile profile = staffList.get(i);
                // Rows are matched by staff code. The row with that code takes the tapped profile
                // and its state.
                if (Objects.equals(profile.getUcode(), resultProfile.getUcode())) {
                    staffList.set(i, resultProfile);
                }
            }

            selectedStaff.clear();
            for (int i = 0; i < staffList.size(); i++) {
                StaffProfile profile = staffList.get(i);
                if (profile.isSelected()) {
                    selectedStaff.add(profile);
                }
            }

            // Everyone picked one by one also ticks the select-all box
            if (selectedStaff.size() == staffList.size()) {
                // Example: with four staff, ticking the fourth row makes selectedStaff hold 4,
                // equal to the size of staffList, so submit then sends staffList.
                allSelected = true;
                mSelectAllCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
            }

        } else if (result instanceof String) {
            String resultString = (String) result;
            // Only the text success_message, ignoring case, closes the dialog and notifies the
            // caller. Other strings are ignored.
            if (!TextUtils.isEmpty(resultString) && resultString.equalsIgnoreCase("success_message")) {
                dismissDialog();
                notifyUpdate();
            }
        }

    }

    /**
     * The loading dialog shown here is dismissed in both the response and the error callbacks,
     * which Volley runs on the main thread.
     */
    private void submitNewPoc(JSONObject jsonObject) {

        String url = settings.dcPocUrl;
        DebugLog.logInfo("Submit add new poc URL ", url);
        DebugLog.logInfo("Submit add new poc request ", jsonObject.toString());

        AppUtils.showLoadingDialog(getActivity());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("Submit add new poc Response ", response.toString());
                        // optString yields an empty string when DCPOCResult is missing, and that
                        // string is handed to parseStatusResponse like any other value.
                        String statusJson = response.optString("DCPOCResult");

                        String statusResult = CommonUtils.parseStatusResponse(getActivity(), statusJson).getKey();

                        // Only a key equal to success, ignoring case, counts. Any other key shows
                        // the retry message.
                        if (statusResult.equalsIgnoreCase("success")) {
                            showSuccess(getString(R.string.digital_campus_poc_added_successfully));
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }

                    } catch (Exception ex) {
                        // Any exception while reading the status shows its message as the error.
                        DebugLog.logInfo("Submit staff  exception", "" + ex.getMessage());
                        showError(ex.getMessage());
                    }

                },
                error -> {
                    DebugLog.logInfo("Submit staff  error", "" + error);
                    AppUtils.dismissLoadingDialog();
                    // Network and HTTP failures show a generic web service error.
                    showError(getString(R.string.webservice_error_found));
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Must be set before a success_message result arrives, or the caller is not told about the
     * update.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        DebugLog.logInfo("Dialogs", "SaDigitalCampusAddNewPocDialogView");

        // The dialog is built directly with a Holo no-action-bar theme and no title, and outside
        // taps do not close it.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View content = View.inflate(getActivity(), R.layout.digital_campus_add_new_poc_view, null);
        dialog.setContentView(content);
        ButterKnife.bind(this, content);
        // Must follow binding, since setupViews configures the bound RecyclerView and checkbox.
        setupViews();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing StaffList argument leaves null here, which the check below treats like an
            // empty list.
            staffList = (ArrayList) bundle.getSerializable("StaffList");
        }

        if (staffList == null || staffList.isEmpty()) {
            // The dialog is still returned so that the prompt shows over it.
            showPrompt(getString(R.string.no_staff_available));
            return dialog;
        }

        setupAdapter();

        return dialog;
    }
}
