/*
 * Collects a description, a from/to date range and a drawn signature, checks them, and posts them
 * as one topic record to the server's insert-topics endpoint. onCreateDialog loads the cached
 * login and then bindViews wires one click handler. That handler opens the date pickers, whose
 * listeners write the two calendars and date strings, or opens the signature pad, whose bytes come
 * back through onResult, or runs submitEvent. submitEvent builds the JSON and hands it to
 * postEvent. A "success" reply shows an OK dialog, and its onOkClicked fills the LeaveRequest,
 * passes it to the listener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddEventDialog extends DialogFragment implements View.OnClickListener, LoadListener, BitmapCallback {

    private Dialog dialog;
    /**
     * These hold the strings sent to the server and copied into the result. They come from
     * formatDateMdySlash, while the visible fields use formatDateDmySlash, so a field's text and
     * its stored string are not interchangeable.
     */
    private String toDate, fromDate;
    private TextView fromDateView, toDateView;
    private EditText descriptionField;
    private ImageView signatureView;
    private Button submitButton;
    /**
     * Both calendars are created in bindViews with the current time, and the date listeners change
     * only year, month and day, so the time of day stays at creation time. fromCalendar is created
     * first, so picking equal dates never makes it compare as later.
     */
    private Calendar fromCalendar, toCalendar;
    /**
     * Stays null until the signature pad returns bytes through onResult; submitEvent refuses to
     * post while it is null.
     */
    private byte[] signature = null;
    private ApiEndpoints appConfig;
    private LeaveRequest eventRequest;
    private LoadListener listener;

    private LoginUser loginInfo;
    private String organizationCode;
    private String studentCode;

    /**
     * Receives the picked start date. The picker's zero-based month matches Calendar.MONTH, so it
     * is stored without adjustment.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDate = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateView.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate = CommonUtils.formatDateMdySlash(toCalendar);
            toDateView.setText(CommonUtils.formatDateDmySlash(toCalendar));
        }
    };

    /**
     * Checks run in a fixed order and only the first failure is shown: empty trimmed description,
     * empty from field, empty to field, from date after to date, missing signature. Example: from
     * 10 June and to 9 June gives compareTo > 0 and the range alert, while the same day for both
     * passes. Once all checks pass and the network is up, the record is posted; any exception
     * while building it, or no network, ends in showError.
     */
    private void submitEvent() {
        AppUtils.hideKeyboard(getActivity(), submitButton);
        String description = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            DialogUtils.showAlert(getActivity(), "Description Cannot be empty");
        } else if (TextUtils.isEmpty(fromDateView.getText().toString())) {
            DialogUtils.showAlert(getActivity(), "From Date Cannot be Empty");
        } else if (TextUtils.isEmpty(toDateView.getText().toString())) {
            DialogUtils.showAlert(getActivity(), "To Date Cannot be Empty");
        } else if (fromCalendar.compareTo(toCalendar) > 0) {
            DialogUtils.showAlert(getActivity(), "To Date should be greater than From Date");
        } else if (signature == null) {
            showError(getString(R.string.signature_error));
        } else {
            String errorMessage;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                try {
                    JSONArray eventsJsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("OCODE", organizationCode);
                    jsonObject.put("TID", 300);
                    jsonObject.put("SCODE", studentCode);
                    jsonObject.put("BCT", "Student");
                    jsonObject.put("SENDER", "Parent");
                    jsonObject.put("LID", studentCode);
                    jsonObject.put("DESCRIPTION", description);
                    jsonObject.put("PDATE", "");
                    jsonObject.put("EDATE", "");
                    jsonObject.put("AID", "1");
                    // If no login was cached, loginInfo is null here and the call throws, which
                    // the catch below turns into an error alert.
                    jsonObject.put("CLASSID", loginInfo.getClassId());
                    jsonObject.put("CLASSNAME", loginInfo.getClassName());
                    jsonObject.put("IMAGES", "");
                    jsonObject.put("Status", "OPEN");
                    jsonObject.put("Request", "YES");
                    jsonObject.put("Response", "YES");
                    jsonObject.put("FROMDATE", fromDate);
                    jsonObject.put("TODATE", toDate);
                    // The raw signature bytes travel as a Base64 string.
                    jsonObject.put("SIGNATURE", Base64.encodeToString(signature, Base64.DEFAULT));
                    eventsJsonArray.put(jsonObject);

                    // HashMap.toString renders the map as {TopicsM=[...]}. org.json accepts '=' as
                    // a key separator and parses the unquoted value as an array, so the body is an
                    // object whose TopicsM member is a JSON array rather than a string.
                    Map<String, String> eventsJson = new HashMap<>();
                    eventsJson.put("TopicsM", eventsJsonArray.toString());
                    JSONObject requestJson = new JSONObject(eventsJson.toString());
                    postEvent(requestJson);
                    // Returning here skips showError; from this point on, results are reported by
                    // postEvent's callbacks.
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
            showError(errorMessage);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Copies the current form values into the LeaveRequest created in bindViews. It runs only from
     * onOkClicked, after a successful post.
     */
    private void finishWithResult() {
        eventRequest.setDescription(descriptionField.getText().toString());
        eventRequest.setFromDate(fromDate);
        eventRequest.setToDate(toDate);
        listener.onResult(eventRequest);
        dismissDialog();
    }

    /**
     * Opens the picker on fromCalendar's date, which is today until one is chosen, using the same
     * zero-based month that the listener receives back.
     */
    private void showFromDatePicker() {
        DatePickerDialogFragment date = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", fromCalendar.get(Calendar.YEAR));
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        date.setArguments(args);
        /** Set call back to capture selected date */
        date.setOnDateSetListener(fromDateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Must run after the content view is set. It also creates the calendars and the LeaveRequest
     * that the date listeners, submitEvent and finishWithResult depend on.
     */
    private void bindViews(View view) {
        descriptionField = view.findViewById(R.id.event_details_field);
        fromDateView = view.findViewById(R.id.from_date_field);
        toDateView = view.findViewById(R.id.to_date_field);
        signatureView = view.findViewById(R.id.signature_image_view);
        submitButton = view.findViewById(R.id.add_event_btn_field);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        eventRequest = new LeaveRequest();
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        view.findViewById(R.id.to_date_layout_field).setOnClickListener(this);
        view.findViewById(R.id.signature_image_layout_field).setOnClickListener(this);
        this.appConfig = ApiEndpoints.getInstance(getActivity());
    }

    public static AddEventDialog newInstance(String organieszationCode) {
        AddEventDialog dialogFragment = new AddEventDialog();
        Bundle b = new Bundle();
        b.putString("OrganizationCode", organieszationCode);
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    /**
     * Skips the alert while the activity is finishing. getActivity() is called without a null
     * check, so callers expect the fragment to still be attached.
     */
    private void showError(final String errorMessage) {
        if (!getActivity().isFinishing()) {
            DialogUtils.showAlert(getActivity(), errorMessage);
        }
    }

    /**
     * Passes this fragment as the OK callback, so tapping OK leads to onOkClicked and then
     * finishWithResult.
     */
    private void showSuccess() {
        DialogUtils.showOkDialog(getActivity(), "Event Created Successfully", this);
    }

    private void pickSignature() {
        // The drawn signature comes back through onResult as a byte array.
        DialogUtils.showSignaturePad(getActivity(), true, this);
    }


    /**
     * Shows a loading dialog, then enqueues a POST on the app-wide Volley queue. Both callbacks
     * close the loading dialog before checking that the fragment is still attached, so it does not
     * stay on screen after a detach. Only a case-insensitive "success" in InsertTopicsMResult
     * counts as success; any other value, a missing key or a network error shows an alert.
     */
    private void postEvent(JSONObject json) {
        DebugLog.logInfo("submit URL ", appConfig.insertTopicsMUrl);
        DebugLog.logInfo("submit request ", json.toString());

        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, appConfig.insertTopicsMUrl, json,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    try {
                        DebugLog.logInfo("submit Response ", response.toString());
                        String result = response.getString("InsertTopicsMResult");
                        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                            showSuccess();
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } catch (Exception e) {
                        showError(e.getMessage());
                    }
                },
                error -> {
                    String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                    DebugLog.logInfo("submit error", errorMessage);
                    AppUtils.dismissLoadingDialog();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    showError(errorMessage);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(getRequest);
    }


    /**
     * Same as showFromDatePicker, but it starts from toCalendar and reports to toDateListener.
     */
    private void showToDatePicker() {
        DatePickerDialogFragment date = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", toCalendar.get(Calendar.YEAR));
        args.putInt("month", toCalendar.get(Calendar.MONTH));
        args.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 2);
        date.setArguments(args);
        /** Set call back to capture selected date */
        date.setOnDateSetListener(toDateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    @Override
    public void onOkClicked() {
        finishWithResult();
    }

    @Override
    public void onResult(Object identifier) {
        if (identifier == null) {
            return;
        }
        if (identifier instanceof byte[]) {
            signature = (byte[]) identifier;
            Bitmap theImage = CommonUtils.decodeBitmapBytes(signature);
            if (theImage == null) {
                return;
            }
            signatureView.setImageBitmap(theImage);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.signature_image_layout_field:
                pickSignature();
                break;
            case R.id.add_event_btn_field:
                submitEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.add_event_view, null);
        dialog.setContentView(view);
        DebugLog.logInfo("DialogFragment", "SaCreateEventDialogView");
        Object data = ObjectCache.loadObject("cache_login_information", getActivity());
        if (data != null) {
            loginInfo = (LoginUser) data;
        }
        if (loginInfo != null) {
            organizationCode = loginInfo.getOrganizationCode();
            studentCode = loginInfo.getUniqueCode();
        }
        bindViews(view);
        return dialog;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
