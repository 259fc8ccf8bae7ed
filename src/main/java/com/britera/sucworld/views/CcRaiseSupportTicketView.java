/*
 * Lets a user raise a support ticket: it collects a name, contact number, description, an issue
 * category from a spinner and a drawn signature, then posts them as one JSON record to the ticket
 * endpoint. onCreate reads the login name and role id from the launching intent and wires up the
 * views. Clicks go through onClick either to the signature pad, which returns its captured bytes
 * through onResult, or to submitTicket. submitTicket validates the fields in order and stops at
 * the first failure. sendTicketRequest then posts the record asynchronously behind a loading
 * dialog, and handleSubmitResponse turns the reply into a success dialog carrying the ticket id or
 * a retry alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcRaiseSupportTicketView extends Activity implements View.OnClickListener, LoadListener {

    private EditText issuedByNameField;
    private EditText contactNumberField;
    private EditText descriptionField;
    private Button submitButton;
    private Spinner issueSpinner;
    private ImageView signatureImage;
    /**
     * Set only by the spinner listener, so it stays null until the spinner reports a selection; it
     * is sent as CATAGORY.
     */
    private String category;
    /**
     * Filled from the "OrganizationID" extra in onCreate (and roleId below from "RoleID"); both
     * stay null if the intent carried no extras.
     */
    private String loginName;
    private String roleId;
    private ApiEndpoints serviceUrls;
    /**
     * Null until the signature pad delivers bytes through onResult; submitTicket refuses to send
     * while it is null, and a later signature replaces it.
     */
    private byte[] signatureBytes;

    /**
     * Called only after a successful submission; FLAG_ACTIVITY_CLEAR_TOP makes an existing home
     * screen in the task come forward with the screens above it removed, instead of stacking a new
     * one.
     */
    private void openHomeScreen() {
        Intent homeScreenIntent = new Intent(CcRaiseSupportTicketView.this, HomeScreenView.class);
        homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeScreenIntent);
    }

    private void bindViews() {
        issueSpinner = findViewById(R.id.raise_ticket_spinner_field);
        this.contactNumberField = findViewById(R.id.contact_number_field);
        this.descriptionField = findViewById(R.id.description_comments_field);

        submitButton = findViewById(R.id.submit_btn_field);
        // The button and the signature image share this activity as their click listener; onClick
        // tells them apart by view id.
        submitButton.setOnClickListener(this);

        this.signatureImage = findViewById(R.id.signature_image_field);
        this.signatureImage.setOnClickListener(this);

        this.issuedByNameField = findViewById(R.id.issued_by_name_field);

        serviceUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Expects a JSON array whose first object has STATUS and VALUE. For example,
     * [{"STATUS":"Success","VALUE":"123"}] shows the success dialog with id 123, because the
     * status comparison ignores case. Every other outcome ends in the same retry alert: an empty
     * string, an empty array, another status or a parse failure.
     */
    private void handleSubmitResponse(final String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                final JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() > 0) {
                    final JSONObject json = jsonArray.getJSONObject(0);
                    final String status = json.getString("STATUS");
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase("success")) {
                            final String supportTicketId = json.getString("VALUE");
                            showSuccessDialog(supportTicketId);
                            return;
                        }
                    }
                }
                showRetryError();
                return;
            } catch (Exception ignored) {

            }
        }
        showRetryError();
    }

    /**
     * The isFinishing guard skips the alert when a network callback arrives after the activity has
     * begun finishing.
     */
    private void showRetryError() {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, getString(R.string.please_try_after_some_time));
        }
    }

    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /**
     * Not cancelable, so the only way out is the OK button, which always leads back to the home
     * screen.
     */
    private void showSuccessDialog(final String supportTicketId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setCancelable(false);
        builder.setMessage("Ticket submitted successfully and your Ticket id is " + supportTicketId);
        builder.setNeutralButton(getString(R.string.dialog_ok), (arg0, arg1) -> {
            arg0.dismiss();
            openHomeScreen();
        });
        builder.show();
    }

    private void openSignaturePad() {
        // The pad hands its captured image back through this activity's onResult.
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * The checks run in a fixed order and stop at the first failure: name, contact number
     * presence, contact number format, description, then signature. Only after all of them pass is
     * network availability checked.
     */
    private void submitTicket() {
        AppUtils.hideKeyboard(this, submitButton);

        final String issuedByName = issuedByNameField.getText().toString().trim();
        if (TextUtils.isEmpty(issuedByName)) {
            issuedByNameField.setError("Issued Name Cannot be empty");
            return;
        }

        final String phone = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            contactNumberField.setError("Contact Number Cannot be empty");
            return;
        }
        if (!CommonUtils.isPhoneNumber(phone)) {
            DialogUtils.showAlert(this, "Please enter a valid Contact Number");
            return;
        }

        final String description = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            descriptionField.setError("Description Cannot be empty");
            return;
        }

        if (signatureBytes == null) {
            DialogUtils.showAlert(this, "Please add your signature");
            return;
        }

        // Stays empty only on the success path, which returns before showError; every other path
        // fills it with the exception message or the no-internet text.
        String errMsg = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONArray jsonArray = new JSONArray();
            final JSONObject jsonObject = new JSONObject();
            // Timestamp of the moment of submission, in the year-month-day hour-minute-second
            // layout produced by formatDateTimeYmdHms.
            final String currentDateTime = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());

            try {
                // org.json's put with a null value removes the key, so a null loginName, roleId or
                // category leaves LOGINNAME, ROLEID or CATAGORY out of the record instead of
                // sending null.
                jsonObject.put("LOGINNAME", loginName);
                jsonObject.put("NAME", issuedByName);
                jsonObject.put("ROLEID", roleId);
                // Empty strings are sent for the keys this screen has no data for.
                jsonObject.put("PEMIIONID", "");
                jsonObject.put("OID", "");
                jsonObject.put("OCONTCTNUMBER", phone);
                jsonObject.put("DESCRIPTION", description);
                jsonObject.put("STTUID", "");
                jsonObject.put("STATUS", "open");
                jsonObject.put("CATAGORY", category);
                jsonObject.put("ISSUERAISEDUSER", "");
                jsonObject.put("ISSUEHANDELEDUSER", "");
                jsonObject.put("ISSUERAISEDUSERCATAGORY", "");
                jsonObject.put("DATETIME", currentDateTime);
                // Base64.DEFAULT breaks long output into lines, so the encoded signature contains
                // newlines, which JSONObject escapes in the body.
                jsonObject.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                // The single record is wrapped in a one-element array.
                jsonArray.put(jsonObject);

                final Map<String, String> ticket = new HashMap<>();
                ticket.put("TICKET", jsonArray.toString());
                // Builds the body from the map's toString form, {TICKET=[...]}. Android's lenient
                // org.json parser accepts '=' as the key separator and parses the value as JSON,
                // so TICKET holds a nested array rather than a quoted string.
                final JSONObject request = new JSONObject(ticket.toString());
                sendTicketRequest(request);
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        showError(errMsg);
    }

    /**
     * Queues a POST on the shared request queue; the loading dialog shown here is dismissed first
     * thing in both the success and the error callback.
     */
    private void sendTicketRequest(JSONObject request) {
        DebugLog.logInfo("support ticket url : ", serviceUrls.ticketUrl);
        DebugLog.logInfo("support ticket request", request.toString());

        AppUtils.showLoadingDialog(this);

        final JsonObjectRequest ticketRequest = new JsonObjectRequest(Request.Method.POST, serviceUrls.ticketUrl, request, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("support ticket Response", response.toString());
                if (!TextUtils.isEmpty(response.toString())) {
                    // The reply carries the real result as a string under TICKETResult, which
                    // handleSubmitResponse parses a second time as a JSON array.
                    final String supportTicketJson = response.getString("TICKETResult");
                    handleSubmitResponse(supportTicketJson);
                } else {
                    showError(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            // Every Volley failure shows one generic web service message; the error details are
            // not shown.
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        }) {
            // Adds an explicit JSON Content-Type header to the POST.
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(ticketRequest);
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * The bytes are stored before decoding, so a signature counts as present for submitTicket even
     * when it cannot be decoded into a preview. Null and non-byte results are ignored.
     */
    @Override
    public void onResult(final Object obj) {
        if (obj == null) {
            return;
        }

        if (obj instanceof byte[]) {
            this.signatureBytes = (byte[]) obj;
            final Bitmap bmp = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (bmp == null) {
                return;
            }
            signatureImage.setImageBitmap(bmp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_image_field:
                openSignaturePad();
                break;
            case R.id.submit_btn_field:
                submitTicket();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_raise_ticket_view);

        DebugLog.logInfo("Activity", "CcRaiseSupportTicketView");

        // Without extras, loginName and roleId stay null and are left out of the record when it is
        // built.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginName = bundle.getString("OrganizationID");
            roleId = bundle.getString("RoleID");
        }

        // Must run before the spinner setup below, since it assigns issueSpinner.
        bindViews();

        // spinner initialisation
        String[] items = getResources().getStringArray(R.array.issues_items);
        // The adapter takes a list of Object, so the string array is copied into an
        // ArrayList<Object>.
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(items));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, list);
        issueSpinner.setAdapter(adapter);
        issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores the display text of the chosen item as the ticket category.
                category = arg0.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }
}
