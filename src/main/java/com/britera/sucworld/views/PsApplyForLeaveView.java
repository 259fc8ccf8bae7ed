/*
 * Lets the user enter a reason, a from date, a to date and a drawn signature, then posts them as
 * one record to the insertTopicsMUrl endpoint with Volley. onCreate reads the organization code,
 * unique code and LoginUser from intent extras, and bindViews wires the click targets and starts
 * both calendars. The date picker fragments write back through the two OnDateSetListener fields,
 * and the signature pad writes back through onResult. submitLeave validates in a fixed order and
 * builds the JSON body for sendLeaveRequest, whose success dialog leads to onOkClicked, which
 * finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four tappable views, and as the LoadListener that
 * receives both the signature bytes and the OK press of the success dialog.
 */
public class PsApplyForLeaveView extends Activity implements View.OnClickListener, LoadListener {

    // UI references.
    private EditText reasonField;
    /**
     * submitLeave checks this text, not fromDateValue, to decide whether a date was picked; this
     * works because the listener sets both together.
     */
    private TextView fromDateField;
    private TextView toDateField;
    /**
     * Hold the picked dates and are compared in submitLeave; until a date is picked, each keeps
     * the moment bindViews created it.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private ImageView signatureView;
    private Button applyButton;

    // Values to post
    private String fromDateValue;
    /**
     * The posted date strings come from a different CommonUtils formatter than the on-screen text,
     * so they do not match the field text; they stay null until a date is picked.
     */
    private String toDateValue;
    /**
     * Stays null until the signature pad returns bytes through onResult; submitLeave refuses to
     * post while it is null.
     */
    private byte[] signatureBytes = null;
    private String organizationCode;
    private String uniqueCode;
    private ApiEndpoints apiConfig;

    /**
     * Supplies the class id and name placed in the posted record; it is read only from the
     * "LoginDetail" extra.
     */
    private LoginUser loginDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_apply_for_leave_view);
        DebugLog.logInfo("Activity", "PsApplyForLeaveView");

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            organizationCode = extra.getString("OrganizationCode");
            uniqueCode = extra.getString("UniqueCode");
            loginDetail = (LoginUser) extra.getSerializable("LoginDetail");
        }

        bindViews();
    }

    @Override
    public void onResult(final Object object) {
        if (null == object) {
            return;
        }

        // The bytes are stored before decoding, so even bytes that fail to decode satisfy the
        // signature check in submitLeave; only the preview is skipped.
        if (object instanceof byte[]) {
            signatureBytes = (byte[]) object;
            Bitmap signatureBitMap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (signatureBitMap == null) {
                return;
            }
            signatureView.setImageBitmap(signatureBitMap);
        }
    }

    @Override
    public void onClick(final View clickView) {
        switch (clickView.getId()) {
            case R.id.signature_image_layout_field:
                showSignaturePicker();
                break;
            case R.id.from_date_layout_field:
                showFromDatePicker();
                break;
            case R.id.to_date_layout_field:
                showToDatePicker();
                break;
            case R.id.apply_for_leave_btn_field:
                submitLeave();
                break;
        }
    }

    @Override
    public void onOkClicked() {
        // Called by the OK dialog from showSubmitSuccess, so a successful post ends this screen.
        closeScreen();
    }

    /**
     * Checks run top to bottom and only the first failure is reported. Network and JSON errors use
     * the same message path, while a successful hand-off returns before showMessage.
     */
    private void submitLeave() {
        AppUtils.hideKeyboard(this, applyButton);
        final String reason = reasonField.getText().toString();
        String errorMessage;
        if (TextUtils.isEmpty(reason)) {
            errorMessage = "Reason Cannot be empty";
        } else if (TextUtils.isEmpty(fromDateField.getText().toString())) {
            errorMessage = "From Date Cannot be Empty";
        } else if (TextUtils.isEmpty(toDateField.getText().toString())) {
            errorMessage = "To Date Cannot be Empty";
        } else if (fromCalendar.compareTo(toCalendar) > 0) {
            errorMessage = "To Date should be greater than From Date";
        } else if (null == signatureBytes) {
            errorMessage = "Signature cannot be empty";
        } else {

            // Connectivity is checked only after all fields pass, so a missing field is reported
            // even when offline.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                errorMessage = getString(R.string.internet_fail);
            } else {
                try {

                    final JSONArray jsonArray = new JSONArray();
                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("OCODE", organizationCode);
                    jsonObject.put("TID", 1200);
                    jsonObject.put("SCODE", uniqueCode);
                    jsonObject.put("BCT", "Student");
                    jsonObject.put("SENDER", "Parent");
                    jsonObject.put("LID", uniqueCode);
                    jsonObject.put("DESCRIPTION", reason);
                    jsonObject.put("PDATE", "");
                    jsonObject.put("EDATE", "");
                    jsonObject.put("AID", "1");
                    jsonObject.put("CLASSID", loginDetail.getClassId());
                    jsonObject.put("CLASSNAME", loginDetail.getClassName());
                    jsonObject.put("IMAGES", "");
                    jsonObject.put("Status", "OPEN");
                    jsonObject.put("Request", "YES");
                    jsonObject.put("Response", "YES");
                    jsonObject.put("FROMDATE", fromDateValue);
                    jsonObject.put("TODATE", toDateValue);
                    jsonObject.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));

                    jsonArray.put(jsonObject);

                    // The map's toString yields text like {TopicsM=[{"OCODE":...}]}. Android's
                    // JSONObject parser accepts the unquoted key and '=' as the separator, so
                    // postedData holds TopicsM as a JSON array, not as a quoted string.
                    final Map<String, String> params = new HashMap<>();
                    params.put("TopicsM", jsonArray.toString());

                    final JSONObject postedData = new JSONObject(params.toString());

                    sendLeaveRequest(postedData);
                    // Returning here skips showMessage; from this point sendLeaveRequest handles
                    // all feedback to the user.
                    return;
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                }
            }
        }
        showMessage(errorMessage);

    }

    private void closeScreen() {
        finish();
    }

    /**
     * Calendar.set only records fields and recomputes on the next get, so setting the month before
     * the day cannot roll the date over. For example, 31 March changed to 30 April stays 30 April.
     */
    private final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            fromDateValue = CommonUtils.formatDateMdySlash(fromCalendar);
            fromDateField.setText(CommonUtils.formatDateDmySlash(fromCalendar));
        }
    };

    private void showFromDatePicker() {
        final DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
        final Bundle dataBundle = new Bundle();
        dataBundle.putInt("year", fromCalendar.get(Calendar.YEAR));
        dataBundle.putInt("month", fromCalendar.get(Calendar.MONTH));
        dataBundle.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        dataBundle.putInt("calender_min_max_type", 0);
        dateDialog.setArguments(dataBundle);

        dateDialog.setOnDateSetListener(fromDateListener);
        dateDialog.show(getFragmentManager(), "Date Picker");
    }

    private final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            toDateValue = CommonUtils.formatDateMdySlash(toCalendar);
            toDateField.setText(CommonUtils.formatDateDmySlash(toCalendar));
        }
    };

    private void showToDatePicker() {
        final DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
        final Bundle dataBundle = new Bundle();
        dataBundle.putInt("year", toCalendar.get(Calendar.YEAR));
        dataBundle.putInt("month", toCalendar.get(Calendar.MONTH));
        dataBundle.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        dataBundle.putInt("calender_min_max_type", 0);
        dateDialog.setArguments(dataBundle);

        dateDialog.setOnDateSetListener(toDateListener);
        dateDialog.show(getFragmentManager(), "Date Picker");
    }

    private void bindViews() {
        reasonField = (EditText) findViewById(R.id.reason_for_leave_field);
        fromDateField = (TextView) findViewById(R.id.from_date_field);
        toDateField = (TextView) findViewById(R.id.to_date_field);
        signatureView = (ImageView) findViewById(R.id.signature_image_view);
        applyButton = (Button) findViewById(R.id.apply_for_leave_btn_field);
        applyButton.setOnClickListener(this);
        findViewById(R.id.signature_image_layout_field).setOnClickListener(this);
        findViewById(R.id.from_date_layout_field).setOnClickListener(this);
        findViewById(R.id.to_date_layout_field).setOnClickListener(this);

        // Both calendars start at the current time, so each picker first opens on today.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Alerts are skipped once the activity is finishing, since Volley callbacks may arrive after
     * the screen has been closed.
     */
    private void showMessage(final String message) {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    private void showSubmitSuccess() {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showOkDialog(this, "Request Submitted Successfully", this);
    }

    private void showSignaturePicker() {
        if (isFinishing()) {
            return;
        }

        // Passes this as the LoadListener, so the pad's result reaches onResult, which acts only
        // on a byte array.
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Shows the loading dialog before queuing; both the success and the error listener dismiss it
     * before showing any message.
     */
    private void sendLeaveRequest(final JSONObject postedData) {
        final String url = apiConfig.insertTopicsMUrl;

        DebugLog.logInfo("submit URL ", url);
        DebugLog.logInfo("submit request ", postedData.toString());

        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, postedData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit Response ", response.toString());
                    // getString throws if the key is absent, and the catch turns that into an
                    // alert with the exception text.
                    final String insertTopicsMResult = response.getString("InsertTopicsMResult");

                    // Only a result equal to "success", ignoring case, counts as submitted; an
                    // empty or any other value gets the generic retry message.
                    if (TextUtils.isEmpty(insertTopicsMResult)
                            || !insertTopicsMResult.equalsIgnoreCase("success")) {
                        showMessage(getString(R.string.please_try_after_some_time));
                    } else {
                        showSubmitSuccess();
                    }
                } catch (Exception e) {
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // ErrorMessages turns the VolleyError into display text, which is logged and then
                // shown.
                final String errorMessage = ErrorMessages.getErrorMessage(error, PsApplyForLeaveView.this);
                DebugLog.logInfo("submit error", errorMessage);

                AppUtils.dismissLoadingDialog();
                showMessage(errorMessage);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jr);
    }
}
