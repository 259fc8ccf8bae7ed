/*
 * Collects a name, a mobile number and an address, checks that none is blank, and posts them with
 * the creator's unique code to the petrol bunk endpoint. newInstance puts the code in the
 * arguments, onCreateDialog reads it and wires the submit button, and submitName builds the
 * request that requestSubmitName sends. A success status opens a success dialog with this fragment
 * as its listener. onOkClicked then dismisses this dialog, and onResult can pass a refresh signal
 * to the callback set through setCallback.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PetrolCreditAddNewNamesDialogView extends DialogFragment implements LoadListener {

    @BindView(R.id.name_field)
    EditText mNameField;

    @BindView(R.id.mobile_no_field)
    EditText mMobileNoField;

    @BindView(R.id.address_field)
    EditText mAddressField;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    private ApiEndpoints repository;
    private Dialog dialog;

    /**
     * Optional: it stays null unless setCallback is called, and onResult then skips the refresh
     * notice.
     */
    private LoadListener callback;
    /**
     * Read from the UniqueCode argument in onCreateDialog and sent as CreatedBy; it is null when
     * there are no arguments.
     */
    private String uniqueCode;

    /**
     * Dismisses only a dialog that is still showing, so a repeated OK does nothing more.
     */
    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Keeping the code in the arguments bundle rather than in a field lets it survive the fragment
     * being recreated.
     */
    public static PetrolCreditAddNewNamesDialogView newInstance(String uniqueCode) {
        PetrolCreditAddNewNamesDialogView fragment = new PetrolCreditAddNewNamesDialogView();
        Bundle args = new Bundle();
        args.putString("UniqueCode", uniqueCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also sets repository, which requestSubmitName reads for the URL, so no request can be sent
     * before this runs.
     */
    private void setupSubmitButton() {
        repository = ApiEndpoints.getInstance(getActivity());

        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName();
            }
        });
    }

    /**
     * Skips the alert when the activity is gone or finishing, which can happen when a response
     * arrives late.
     */
    private void showError(String aMessage) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), aMessage);
        }
    }

    private void showSuccessMessage() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(), "Name Inserted Successfully", this);
        }
    }

    /**
     * Fields are checked in the order name, mobile, address. The first blank one gets an inline
     * error and stops the submit, so later fields are not flagged in the same pass. Values are
     * trimmed, so a field holding only spaces counts as blank.
     */
    private void submitName() {

        AppUtils.hideKeyboard(getActivity(), mSubmitBtnField);

        String errorMessage;

        String enteredName = mNameField.getText().toString().trim();
        if (TextUtils.isEmpty(enteredName)) {
            mNameField.setError(getString(R.string.name_cannot_be_empty));
            return;
        }

        String mobileNo = mMobileNoField.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            mMobileNoField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }

        String address = mAddressField.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            mAddressField.setError(getString(R.string.address_cannot_be_empty));
            return;
        }

        boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
        // When offline, or if building the JSON throws, control falls through to showError; a
        // successful send returns before it.
        if (isOnline) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // Mode 5 is sent as-is alongside the trimmed values, wrapped in an array under the
                // PetrolBunk key.
                jsonObject.put("Mode", 5);
                jsonObject.put("EmpName", enteredName);
                jsonObject.put("MobileNumber", mobileNo);
                jsonObject.put("Address", address);
                jsonObject.put("CreatedBy", uniqueCode);
                jsonArray.put(jsonObject);

                Map<String, String> formPostContent = new HashMap<>();
                formPostContent.put("PetrolBunk", jsonArray.toString());

                // Lets make requestSubmitName  //
                JSONObject jsonRequestObject = new JSONObject(formPostContent.toString());
                requestSubmitName(jsonRequestObject);

                return;
            } catch (Exception exception) {
                errorMessage = exception.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showError(errorMessage);
    }

    /**
     * Dismisses the loading dialog on every reply. An empty PetrolBunkResult or a non-success
     * status is treated as a retry-later error, and a success status as an inserted name.
     */
    private void requestSubmitName(JSONObject jsonRequestObject) {

        AppUtils.showLoadingDialog(getActivity());

        DebugLog.logInfo("submit names url ", repository.petrolBunkUrl);
        DebugLog.logInfo("submit names request ", jsonRequestObject.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, repository.petrolBunkUrl, jsonRequestObject, response -> {

            AppUtils.dismissLoadingDialog();
            try {

                DebugLog.logInfo("submit names Response ", response.toString());

                // Retrieve JSON Response //
                String jsonResponse = response.getString("PetrolBunkResult");
                if (TextUtils.isEmpty(jsonResponse)) {
                    showError(getString(R.string.please_try_after_some_time));
                    return;
                }

                // parseStatusResponse supplies the status as the key, and the comparison below
                // ignores case.
                NamedValue namedValue = CommonUtils.parseStatusResponse(getActivity(), jsonResponse);
                String status = namedValue.getKey();

                if (status.equalsIgnoreCase("success")) {
                    showSuccessMessage();

                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception exception) {
                DebugLog.logInfo("submit names Response exception", exception.getMessage());
                showError(exception.getMessage());
            }

        }, error -> {

            // The error text is worked out before the loading dialog is dismissed, and both paths
            // end in showError.
            String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logInfo("submit names Response error", errorMessage);

            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Must be set before a success for onResult to reach the caller.
     */
    public void setCallback(LoadListener aCallback) {
        callback = aCallback;
    }

    @Override
    public void onOkClicked() {

        dismissDialog();
    }

    /**
     * Reacts only to the String success_message, compared ignoring case, by sending refresh to the
     * callback; null, non-String or other values do nothing.
     */
    @Override
    public void onResult(Object aResult) {

        if (aResult == null) {
            return;
        }

        if (aResult instanceof String) {

            String message = (String) aResult;
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("success_message")) {
                if (callback != null) {
                    callback.onResult("refresh");
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // A styled Dialog with no title replaces the base one, and touches outside it do not close
        // it.
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        // Setting the Custom Layout inside Dialog //
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.petrol_credit_add_new_names_view, null, false);
        dialog.setContentView(dialogView);

        // Binding comes first because setupSubmitButton uses mSubmitBtnField.
        ButterKnife.bind(this, dialogView);

        Bundle bundle = getArguments();
        if (null != bundle) {
            uniqueCode = bundle.getString("UniqueCode");
        }
        DebugLog.logInfo("DialogFragment", "PetrolCreditAddNewNamesDialogView");

        setupSubmitButton();

        return dialog;
    }
}
