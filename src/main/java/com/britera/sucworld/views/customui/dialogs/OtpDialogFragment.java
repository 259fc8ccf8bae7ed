/*
 * Asks a server to send a one-time password for one of several flows, then checks the code the
 * user types against the one returned in the reply. onCreateDialog reads the authentication type
 * and a code from the arguments and sets the header text through initViews. It then builds a
 * request body whose fields depend on the type and posts it with requestOtp through the
 * application's Volley queue. The response handler stores the returned code in expectedOtp. Later,
 * submitOtp compares the trimmed input with it on the device and, on a match, hands a NamedValue
 * keyed "update" to the listener and closes. Create instances with newInstance so the arguments
 * exist, and call setListener before the user submits.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtpDialogFragment extends DialogFragment {

    /**
     * Comes from the UniqueCode argument. Depending on the type, it is sent as a school code, a
     * mobile number or a driver code.
     */
    private String uniqueCode;
    /**
     * Selects the header text, request fields, URL and response key. It stays -1 when no arguments
     * were set, and -1 matches no case.
     */
    private int authenticationType = -1;

    private EditText otpField;
    private Button submitButton;
    private LoadListener setListener;

    /**
     * Kept so dismissDialog can close the dialog built in onCreateDialog.
     */
    private Dialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Set in onCreateDialog before requestOtp reads it.
     */
    private String requestUrl;
    /**
     * Holds the code from the last successful reply and is null until one arrives. submitOtp
     * rejects every input while it is empty.
     */
    private String expectedOtp;
    /**
     * Assigned in initViews. onCreateDialog reads its URL fields only after initViews has run.
     */
    private ApiEndpoints settings;

    public static OtpDialogFragment newInstance(int authenticationType, String uniqueCode) {
        OtpDialogFragment obj = new OtpDialogFragment();

        Bundle args = new Bundle();
        // onCreateDialog reads these values back under the same two keys.
        args.putInt("AuthenticationType", authenticationType);
        args.putString("UniqueCode", uniqueCode);
        obj.setArguments(args);
        return obj;
    }

    private void requestOtp(final JSONObject request) {
        // The loading dialog is dismissed in both the success and the error callback.
        AppUtils.showLoadingDialog(getActivity());
        DebugLog.logDebug("get One time password request url ", requestUrl);
        DebugLog.logDebug("get One time password request ", request.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, request,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        // The response carries the OTP, so its body is not logged
                        DebugLog.logDebug("get One time password Response ", "received");
                        // Type 100 uses the mobile OTP endpoint, whose reply uses a different
                        // result key from the other types.
                        String jsonString = response.optString(authenticationType == 100 ? "MOBILEOTPResult" : SoapResultNames.sendOtpResult);
                        // The result string is split into a status key and a message. On success,
                        // the message is itself the text of a JSON array.
                        NamedValue statusMessage = CommonUtils.parseStatusResponse(getActivity(), jsonString);
                        String status = statusMessage.getKey();
                        String message = (String) statusMessage.getValue();

                        // On success with a non-empty OTP the handler returns without an alert,
                        // leaving the dialog open for input. An empty array also returns silently,
                        // and a blank OTP swaps in the try-later text. Any other status shows the
                        // server's message.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray array = new JSONArray(message);
                            if (array.length() > 0) {
                                expectedOtp = array.getJSONObject(0).optString("OTP");

                                if (TextUtils.isEmpty(expectedOtp))
                                    message = getString(R.string.please_try_after_some_time);
                                else
                                    return;
                            } else
                                return;
                        }

                        showMessage(message);

                    } catch (Exception e) {
                        // Parse failures end here, and the exception's message is shown to the
                        // user.
                        DebugLog.logDebug("get One time password Response exception", e.getMessage());
                        showMessage(e.getMessage());
                    }
                }, error -> {
            String message = ErrorMessages.getErrorMessage(error, getActivity());
            DebugLog.logDebug("get One time password Response error", message);
            AppUtils.dismissLoadingDialog();
            showMessage(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Only the content type is added; the body is the JSON object passed in.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The callbacks run later, possibly after the fragment is detached, which is why
        // showMessage checks the activity.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void initViews(View lView) {

        otpField = lView.findViewById(R.id.one_time_password_field);
        submitButton = lView.findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(v -> submitOtp());

        TextView headerBarField = lView.findViewById(R.id.header_bar_field);
        String message = null;
        // Types 1 and 2 share the change-password text, and types 100 and 4 share the
        // sales-franchise text. For any other value, message stays null and String.valueOf turns
        // it into the text null.
        switch (authenticationType) {
            case 0:
                message = getString(R.string.change_organization_details_confirmation_message);
                break;
            case 1:
                message = getString(R.string.change_password_confirmation_message);
                break;
            case 2:
                message = getString(R.string.change_password_confirmation_message);
                break;
            case 3:
                message = getString(R.string.total_fees_reports_confirmation_message);
                break;
            case 100:
            case 4:
                message = getString(R.string.sales_franchise_otp_message);
                break;
        }

        headerBarField.setText(String.valueOf(message));

        // This must be set before onCreateDialog builds the request, because the request reads its
        // endpoint URLs from this object.
        settings = ApiEndpoints.getInstance(getActivity());
        otpField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showMessage(String message) {
        // A reply may arrive after the fragment is detached. Then getActivity is null or isAdded
        // is false, and the message is dropped.
        Activity activity = getActivity();
        if (activity != null && isAdded())
            DialogUtils.showAlert(activity, message);
    }

    private void submitOtp() {
        AppUtils.hideKeyboard(getActivity(), submitButton);
        String resultMessage;
        // The input is trimmed, so surrounding spaces do not cause a mismatch with expectedOtp.
        String otp = otpField.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            otpField.setError(getString(R.string.one_time_password_error));
            return;
        } else if (TextUtils.isEmpty(expectedOtp)) {
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        } else if (otp.equals(expectedOtp)) {
            NamedValue namedValue = new NamedValue();
            namedValue.setKey("update");
            namedValue.setValue(otp);

            // Without a listener a correct code cannot be delivered, so the user sees the
            // try-later text and the dialog stays open.
            if (setListener != null) {
                setListener.onResult(namedValue);
                dismissDialog();
                return;
            } else
                resultMessage = getString(R.string.please_try_after_some_time);
        } else {
            resultMessage = getString(R.string.enter_valid_OTP);
        }
        showMessage(resultMessage);
    }

    public void setListener(LoadListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        //inflating view
        View lView = View.inflate(getActivity(), R.layout.authentication_dialog_view, null);
        dialog.setContentView(lView);
        DebugLog.logDebug("DialogFragment", "AuthenticationDialogFragment");


        // The arguments must be read before initViews, which picks the header text from
        // authenticationType.
        Bundle args = getArguments();
        if (args != null) {
            uniqueCode = args.getString("UniqueCode");
            authenticationType = args.getInt("AuthenticationType");
        }

        initViews(lView);

        // With no network, no request is sent and expectedOtp stays null, so every later submit
        // shows the try-later message.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showMessage(getString(R.string.internet_fail));
            return dialog;
        }

        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // sendMotpUrl is the default, and only type 100 switches to mobileOtpUrl. For an
            // unmatched type the object stays empty and is still sent.
            requestUrl = settings.sendMotpUrl;
            if (authenticationType == 0) {
                jsonObject.put("SCHOOLCode", uniqueCode);
                jsonObject.put("Name", "Organisation Details Edit");
                jsonObject.put("Type", "Organisation");
                jsonObject.put("MobileNo", "MobileNo");
            } else if (authenticationType == 1) {
                jsonObject.put("SCHOOLCode", uniqueCode);
                jsonObject.put("Name", "Forget Password");
                jsonObject.put("Type", "Organisation");
                jsonObject.put("MobileNo", "");
            } else if (authenticationType == 2) {
                jsonObject.put("SCHOOLCode", "");
                jsonObject.put("Name", "Parent Forget Password");
                jsonObject.put("Type", "Parent");
                // Example: for type 2 the code is a parent's mobile number, so SCHOOLCode is empty
                // and MobileNo carries the code.
                jsonObject.put("MobileNo", uniqueCode);
            } else if (authenticationType == 3) {
                jsonObject.put("SCHOOLCode", uniqueCode);
                jsonObject.put("Name", "Fees Report");
                jsonObject.put("Type", "Organisation");
                jsonObject.put("MobileNo", "");
            } else if (authenticationType == 100) {
                requestUrl = settings.mobileOtpUrl;
                jsonObject.put("Type", "NewMobileOTP");
                jsonObject.put("MobileNo", uniqueCode);
            } else if (authenticationType == 4) {
                requestUrl = settings.sendMotpUrl;
                // Type 4 sends the code under DCODE and has no SCHOOLCode or MobileNo field.
                jsonObject.put("DCODE", uniqueCode);
                jsonObject.put("Type", "BusDriver");
                jsonObject.put("Name", "Forget Password");
            }
            array.put(jsonObject);
            HashMap<String, String> hashMap = new HashMap<>();
            // The one-element array goes under the MOTP key, and the map's text is parsed back
            // into the JSONObject used as the POST body.
            hashMap.put("MOTP", array.toString());
            JSONObject request = new JSONObject(hashMap.toString());
            requestOtp(request);

        } catch (Exception e) {
            // Errors while building the JSON are shown as an alert, and the dialog is still
            // returned.
            showMessage(e.getMessage());
        }
        return dialog;
    }
}
