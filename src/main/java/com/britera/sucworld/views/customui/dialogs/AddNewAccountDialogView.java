/*
 * Lets the user pick a staff member of an organization and submit a role setting for them.
 * onCreateDialog builds a full-screen dialog, binds the spinner and reads the organization code
 * from the arguments. It then calls setupSpinner before fetching the staff list, because
 * setupSpinner creates the endpoints and the list that loadFacultyList fills. The fetched profiles
 * back the spinner adapter, and each selection updates selectedStaffCode, which submitSelected
 * packs into a request that addNewAccountant posts. Outcomes appear through DialogUtils dialogs,
 * and those given this as listener come back through onOkClicked or onResult.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen dialog for picking a staff member from the organization's list and posting a role
 * setting for them. It passes itself as the LoadListener to DialogUtils dialogs, and onOkClicked and
 * onResult are its side of that contract.
 */
public class AddNewAccountDialogView extends DialogFragment implements LoadListener {

    /**
     * Receives "refresh" once a success confirmation comes back through onResult; while it is
     * null, that result neither notifies anyone nor closes the dialog.
     */
    private LoadListener callback;
    /**
     * Set in onCreateDialog; dismissDialog checks it for null, so closing before creation does
     * nothing.
     */
    private Dialog dialog;
    private String organizationCode;

    @BindView(R.id.select_staff_spinner_field)
    Spinner mStaffSpinnerField;

    private ApiEndpoints endpoints;
    /**
     * Staff entries in load order. Spinner positions index straight into this list, so it must
     * stay the adapter's list in the same order; loads append and never clear it.
     */
    private ArrayList<Object> staffList;

    /**
     * Stays null until the spinner reports a StaffProfile selection.
     */
    private String selectedStaffCode;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the code under "OrganizationCode", the key onCreateDialog reads back; Android keeps
     * fragment arguments when it recreates the fragment.
     */
    public static synchronized AddNewAccountDialogView newInstance(String organizationCode) {
        AddNewAccountDialogView view = new AddNewAccountDialogView();
        Bundle args = new Bundle();
        args.putString("OrganizationCode", organizationCode);
        view.setArguments(args);
        return view;
    }

    private void loadFacultyList() {
        AppUtils.showLoadingDialog(getActivity());
        // The organization code is appended to the base URL as is, with no separator added.
        String url = endpoints.teachersListUrl + organizationCode;
        DebugLog.logInfo("Faculty list URL ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // The loading dialog is closed before the activity check, so it does not stay up when
            // the fragment is gone.
            AppUtils.dismissLoadingDialog();
            // A dialog turned away or closed before the answer has no activity to show it on.
            if (getActivity() == null) return;
            try {
                DebugLog.logInfo("Faculty list response ", response.toString());
                // The result field holds a JSON array as text, which Gson maps to StaffProfile
                // objects. An empty string or an empty array adds nothing, and populateSpinner
                // then reports that no staff is available. A missing key makes getString throw,
                // which lands in the catch below.
                String GetTeachersListResult = response.getString("GetTeachersListResult");
                if (!TextUtils.isEmpty(GetTeachersListResult)) {
                    StaffProfile[] staffResponse = new com.google.gson.Gson().fromJson(GetTeachersListResult, StaffProfile[].class);
                    if (staffResponse != null && staffResponse.length > 0)
                        staffList.addAll(Arrays.asList(staffResponse));
                }
                populateSpinner();
            } catch (Exception ex) {
                DebugLog.logInfo("Faculty list exception", "" + ex.getMessage());
                showErrorDialog(ex.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("Faculty list error", errorMessage);
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null) return;
            showErrorDialog(errorMessage);
        });
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void setupSpinner() {
        endpoints = ApiEndpoints.getInstance(getActivity());
        staffList = new ArrayList<>();
        mStaffSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into staffList, which works because the
                // adapter was built from that same list. An entry that is not a StaffProfile
                // leaves the previous code in place.
                Object object = staffList.get(position);
                if (object instanceof StaffProfile) {
                    StaffProfile selectedStaff = (StaffProfile) object;
                    selectedStaffCode = selectedStaff.getUcode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populateSpinner() {
        // An empty list shows an OK dialog instead of an adapter; because that dialog's listener
        // is this dialog, pressing OK closes the picker too.
        if (!staffList.isEmpty()) {
            TextArrayAdapter adapter = new TextArrayAdapter(Objects.requireNonNull(getActivity()), R.layout.custom_spinner_view, staffList);
            mStaffSpinnerField.setAdapter(adapter);
        } else {
            showErrorDialog(getString(R.string.no_staff_available));
        }
    }

    /**
     * Passes this as listener, so OK reaches onOkClicked and closes the whole picker, while
     * showAlert passes no listener and leaves the picker open. Both throw if the fragment has no
     * activity.
     */
    private void showErrorDialog(String message) {
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            DialogUtils.showOkDialog(getActivity(), message, this);
    }

    private void showAlert(String message) {
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            DialogUtils.showAlert(getActivity(), message);
    }

    /**
     * Passes this so the confirmation's result returns through onResult, which acts only on
     * "success_message".
     */
    private void showSuccess() {
        if (!Objects.requireNonNull(getActivity()).isFinishing())
            DialogUtils.showSuccessDialog(getActivity(), getString(R.string.accountant_added_successfully), this);
    }

    /**
     * Posts the request with the AppUtils JSON headers. The "RoleSettingResult" text goes through
     * CommonUtils.parseStatusResponse, and only a key equal to "success", in any case, shows the
     * success dialog; any other key, or an exception, shows the retry alert. optString gives an
     * empty string when the field is missing.
     */
    private void addNewAccountant(JSONObject request) {
        DebugLog.logInfo("add new accountant url ", endpoints.roleSettingUrl);
        DebugLog.logInfo("add new accountant request ", request.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest addRequest = new JsonObjectRequest(Request.Method.POST, endpoints.roleSettingUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null) return;
            try {
                DebugLog.logInfo("add new accountant Response ", response.toString());
                String result = response.optString("RoleSettingResult");
                NamedValue responseValue = CommonUtils.parseStatusResponse(Objects.requireNonNull(getActivity()), result);
                String status = responseValue.getKey();
                if (status.equalsIgnoreCase("success"))
                    showSuccess();
                else
                    showAlert(getString(R.string.please_try_after_some_time));
            } catch (Exception ex) {
                DebugLog.logInfo("add new accountant Response exception ", ex.getMessage());
                showAlert(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("add new accountant response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            if (getActivity() == null) return;
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(addRequest);
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    @Override
    public void onResult(Object result) {
        // Only a string equal to "success_message" ignoring case acts on the result, for example
        // "SUCCESS_MESSAGE". It reports "refresh" to the caller and closes, and without a caller
        // nothing happens.
        if (result == null) return;
        if (result instanceof String) {
            String resultString = (String) result;
            if (!TextUtils.isEmpty(resultString) && resultString.equalsIgnoreCase("success_message")) {
                if (callback != null) {
                    callback.onResult("refresh");
                    dismissDialog();
                }
            }
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // When offline, nothing is built or sent and only an alert is shown.
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // A single entry with Mode 2, the selected staff code and RoleNo "103" goes into a
                // one-element array, which is stored under the "RoleSetting" key.
                jsonObject.put("Mode", 2);
                jsonObject.put("UCODE", selectedStaffCode);
                jsonObject.put("RoleNo", "103");
                jsonArray.put(jsonObject);

                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("RoleSetting", jsonArray.toString());
                // The map's text form is parsed back into the JSONObject that addNewAccountant
                // posts.
                addNewAccountant(new JSONObject(jsonParams.toString()));
            } catch (Exception ex) {
                // A failure while building the JSON shows an OK dialog, and its OK closes the
                // picker.
                showErrorDialog(ex.getMessage());
            }
        } else {
            showAlert(getString(R.string.internet_fail));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Full-screen theme without an action bar, and taps outside do not cancel the dialog.
        dialog = new Dialog(Objects.requireNonNull(getActivity()), android.R.style.Theme_Holo_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        final View contentView = View.inflate(getActivity(), R.layout.add_new_account_view, null);
        dialog.setContentView(contentView);

        // Binding must come before setupSpinner, which sets a listener on mStaffSpinnerField.
        ButterKnife.bind(this, contentView);

        DebugLog.logInfo("DialogFragment", "AddNewAccountDialogView");

        Bundle bundle = getArguments();
        if (bundle != null)
            organizationCode = bundle.getString("OrganizationCode");

        setupSpinner();
        // When offline, no request is made, and the error dialog's OK closes the picker.
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            loadFacultyList();
        else
            showErrorDialog(getString(R.string.internet_fail));
        return dialog;
    }
}
