/*
 * Lets the user enter a reason, pick one date and draw a signature, then posts them as one record
 * to the insertTopicsMUrl endpoint with Volley. onCreate loads the LoginUser from ObjectCache;
 * without it, the screen shows a retry dialog whose OK closes the activity, and the views are
 * never bound. With it, bindViews wires the click targets, and the picker and signature pad write
 * back through dateListener and onResult. submitPtm validates the input and builds the body for
 * sendPtmRequest, whose success dialog also closes the screen through onOkClicked.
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
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsApplyForPTMView extends Activity implements View.OnClickListener, LoadListener {

    // UI references.
    private EditText reasonField;
    /**
     * submitPtm checks this text, not dateValue, to decide whether a date was picked; dateListener
     * sets both together.
     */
    private TextView dateField;
    private Calendar calendar;
    private ImageView signatureView;
    private Button applyButton;
    /**
     * The posted date string comes from a different CommonUtils formatter than the displayed text;
     * it stays null until a date is picked.
     */
    private String dateValue;
    private String organizationCode;
    private String uniqueCode;
    private LoginUser loginDetail;
    /**
     * Stays null until onResult receives bytes; submitPtm refuses to post while it is null.
     */
    private byte[] signatureBytes = null;
    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_apply_for_ptm_view);
        DebugLog.logInfo("Activity", "PsApplyForPTMView");

        // The login record comes only from the cache, not from intent extras, and supplies the
        // organization code, unique code and class fields.
        final Object loginObject = ObjectCache.loadObject("cache_login_information", this);
        if (null != loginObject) {
            loginDetail = (LoginUser) loginObject;
        }
        // When no login is cached, bindViews is skipped, so no click listener is registered and
        // the only way out is the dialog's OK, which finishes the activity.
        if (null == loginDetail) {
            final String message = getString(R.string.please_try_after_some_time);
            showSuccessMessage(message);
        } else {
            organizationCode = loginDetail.getOrganizationCode();
            uniqueCode = loginDetail.getUniqueCode();
            bindViews();
        }
    }

    @Override
    public void onResult(final Object object) {
        if (null == object) {
            return;
        }

        // The bytes are stored before decoding, so undecodable bytes still pass the signature
        // check; only the preview is skipped.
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
            case R.id.date_layout_field:
                showDatePicker();
                break;
            case R.id.apply_for_ptm_btn_field:
                submitPtm();
                break;
        }
    }

    /**
     * Only the first failed check is shown. Both network branches end at the return below, so the
     * final alert is reached only by a validation failure.
     */
    private void submitPtm() {
        AppUtils.hideKeyboard(this, applyButton);
        final String reason = reasonField.getText().toString();
        String errorMessage;
        if (TextUtils.isEmpty(reason)) {
            errorMessage = "Reason Cannot be empty";
        } else if (TextUtils.isEmpty(dateField.getText().toString())) {
            errorMessage = "Date Cannot be Empty";
        } else if (null == signatureBytes) {
            errorMessage = "Signature cannot be empty";
        } else {

            if (NetworkUtils.isNetworkAvailable(this)) {
                try {

                    final JSONArray jsonArray = new JSONArray();
                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("OCODE", organizationCode);
                    jsonObject.put("TID", 101);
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
                    // The single picked date is sent as both FROMDATE and TODATE, so the record
                    // always covers one day.
                    jsonObject.put("FROMDATE", dateValue);
                    jsonObject.put("TODATE", dateValue);
                    jsonObject.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));

                    jsonArray.put(jsonObject);

                    // The map's toString gives {TopicsM=[...]}, which Android's JSONObject parser
                    // reads with an unquoted key and '=' separator, so TopicsM is posted as a JSON
                    // array.
                    final Map<String, String> params = new HashMap<>();
                    params.put("TopicsM", jsonArray.toString());

                    final JSONObject postedData = new JSONObject(params.toString());

                    sendPtmRequest(postedData);

                } catch (Exception ex) {
                    // A failure while building the body is only printed to the log; no alert is
                    // shown and nothing is posted.
                    ex.printStackTrace();
                }
            } else {

                DialogUtils.showAlert(this, getString(R.string.internet_fail));
            }
            return;
        }
        DialogUtils.showAlert(this, errorMessage);
    }

    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Calendar.set defers recomputation to the next get, so the order of these three calls
            // cannot roll the date over.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            dateValue = CommonUtils.formatDateMdySlash(calendar);
            dateField.setText(CommonUtils.formatDateDmySlash(calendar));
        }
    };

    /**
     * The picker opens on the date held by calendar, which is today until one is picked.
     */
    private void showDatePicker() {
        final DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();

        final Bundle dataBundle = new Bundle();
        dataBundle.putInt("year", calendar.get(Calendar.YEAR));
        dataBundle.putInt("month", calendar.get(Calendar.MONTH));
        dataBundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        dataBundle.putInt("calender_min_max_type", 0);
        dialogFragment.setArguments(dataBundle);

        dialogFragment.setOnDateSetListener(dateListener);
        // This overload of show commits the given transaction itself.
        dialogFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    private void closeScreen() {
        finish();
    }

    private void bindViews() {
        reasonField = (EditText) findViewById(R.id.reason_for_ptm_field);
        dateField = (TextView) findViewById(R.id.date_field);
        signatureView = (ImageView) findViewById(R.id.signature_image_view);
        applyButton = (Button) findViewById(R.id.apply_for_ptm_btn_field);
        applyButton.setOnClickListener(this);
        findViewById(R.id.signature_image_layout_field).setOnClickListener(this);
        findViewById(R.id.date_layout_field).setOnClickListener(this);

        calendar = Calendar.getInstance();
        apiConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Used both for the missing-login case and for a successful post; in both cases OK leads to
     * onOkClicked and closes the screen.
     */
    private void showSuccessMessage(final String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    private void showSignaturePicker() {
        // Passes this as the LoadListener, so the pad's result reaches onResult, which acts only
        // on a byte array.
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * The loading dialog shown here is dismissed first in either listener.
     */
    private void sendPtmRequest(final JSONObject postedData) {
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
                    // getString throws if the key is missing; that exception is only printed,
                    // leaving no message on screen.
                    final String insertTopicsMResult = response.getString("InsertTopicsMResult");

                    // An empty result and any value other than "success", ignoring case, both get
                    // the retry message.
                    if (TextUtils.isEmpty(insertTopicsMResult)) {
                        DialogUtils.showAlert(PsApplyForPTMView.this, getString(R.string.please_try_after_some_time));
                    } else {
                        if (insertTopicsMResult.equalsIgnoreCase("success")) {
                            showSuccessMessage("Request Submitted Successfully");
                        } else {
                            DialogUtils.showAlert(PsApplyForPTMView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                DebugLog.logInfo("submit error", error + "");

                AppUtils.dismissLoadingDialog();

                // An error carrying response data is shown with its HTTP status code, for example
                // "errorMessage:500"; errors without a response body get the retry message.
                final NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    final String errorMessage = "errorMessage:" + response.statusCode;
                    DialogUtils.showAlert(PsApplyForPTMView.this, errorMessage);
                } else {
                    DialogUtils.showAlert(PsApplyForPTMView.this, getString(R.string.please_try_after_some_time));
                }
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
