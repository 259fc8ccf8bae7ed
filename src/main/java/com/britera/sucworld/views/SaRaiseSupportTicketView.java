/*
 * Collects a support ticket and posts it to the ticket endpoint. The ticket holds an issue
 * category, the issuer's name, a contact number, a description and a drawn signature. onCreate
 * reads the organization and role ids from the intent and fills the issue spinner from a string
 * array. Tapping the signature image opens a signature pad with this activity as its listener, and
 * byte results reaching onResult become the signature. submitTicket validates the fields, builds
 * the body and calls sendTicket. handleTicketResponse then shows the ticket id, which leads home,
 * or shows an error alert.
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

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaRaiseSupportTicketView extends Activity implements View.OnClickListener, LoadListener {

    private Spinner issueSpinner;
    private Button submitButton;
    private EditText contactNumberField;
    private EditText descriptionField;
    /**
     * Sent twice in the ticket body, as LOGINNAME and as OID.
     */
    private String organizationId;
    private String roleId;
    /**
     * Text of the chosen issue; it stays null until the spinner reports a selection.
     */
    private String category;
    private EditText issuedByField;
    private ImageView signatureImage;

    /**
     * Set only in onResult. submitTicket refuses to send while this is null.
     */
    private byte[] signatureBytes;
    private ApiEndpoints appConfig;

    /**
     * Left empty; errors on this screen go through DialogUtils.showAlert, which is given no
     * listener.
     */
    @Override
    public void onOkClicked() {

    }

    /**
     * Results other than byte arrays are ignored. The bytes are stored before decoding, so if
     * decodeBitmapBytes returns null the signature still counts for submission but the preview
     * image is not updated.
     */
    @Override
    public void onResult(Object result) {
        if (result == null)
            return;

        if (result instanceof byte[]) {

            signatureBytes = (byte[]) result;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (bitmap == null) {
                return;
            }
            signatureImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_raise_ticket_view);
        DebugLog.logInfo("Activity", "SaRaiseSupportTicketView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationId = bundle.getString("OrganizationID");
            roleId = bundle.getString("RoleID");
        }

        initViews();

        String[] issues = getResources().getStringArray(R.array.issues_items);
        // The issue spinner lists the entries of R.array.issues_items in resource order.
        ArrayList issuesList = new ArrayList<>(Arrays.asList(issues));

        TextArrayAdapter arrayAdapter = new TextArrayAdapter(this,
                R.layout.custom_spinner_view, issuesList);
        issueSpinner.setAdapter(arrayAdapter);

        issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text of the selected item, which is later sent as CATAGORY.
                category = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing HomeScreenView in the task,
     * including this one when the home screen is below it.
     */
    private void openHome() {
        Intent intent = new Intent(SaRaiseSupportTicketView.this, HomeScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initViews() {
        issueSpinner = (Spinner) findViewById(R.id.raise_ticket_spinner_field);
        contactNumberField = (EditText) findViewById(R.id.contact_number_field);
        descriptionField = (EditText) findViewById(R.id.description_comments_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);

        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        signatureImage.setOnClickListener(this);

        issuedByField = (EditText) findViewById(R.id.issued_by_name_field);
        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Only a "success" status (any case) with a non-empty payload shows the ticket id. Any other
     * status, or an empty payload, falls through to the generic no-information alert.
     */
    private void handleTicketResponse(String ticketResponse) {
        NamedValue pair = CommonUtils.parseStatusResponse(this, ticketResponse);
        String status = pair.getKey();
        if (status.equalsIgnoreCase("success")) {
            String result = (String) pair.getValue();
            if (!TextUtils.isEmpty(result)) {
                showTicketDialog(result);
                return;
            }
        }
        showError(getString(R.string.no_information_available));
    }

    /**
     * No alert is shown once the activity is finishing.
     */
    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    /**
     * Not cancelable, so the only way out is the OK button, which dismisses the dialog and goes
     * home.
     */
    private void showTicketDialog(String ticketNumber) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Ticket submitted successfully and your Ticket id is "+ticketNumber);
        alertDialog.setNeutralButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            openHome();
        });
        alertDialog.show();
    }

    private void pickSignature() {
        if (!isFinishing()) {
            DialogUtils.showSignaturePad(this, true, this);
        }
    }

    private void submitTicket() {

        // Hides the keyboard, then checks the inputs in order and stops at the first failure. The
        // checks are the issuer name, the contact number (empty first, then
        // CommonUtils.isPhoneNumber), the description, and finally the signature.
        AppUtils.hideKeyboard(this, submitButton);

        String issuedBy = issuedByField.getText().toString().trim();
        if (TextUtils.isEmpty(issuedBy)) {
            issuedByField.setError("Issued Name Cannot be empty");
            return;
        }

        String contact = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            contactNumberField.setError("Contact Number Cannot be empty");
            return;
        }
        if (!CommonUtils.isPhoneNumber(contact)) {
            DialogUtils.showAlert(this, "Please enter a valid Contact Number");
            return;
        }

        String description = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            descriptionField.setError("Description Cannot be empty");
            return;
        }

        if (signatureBytes == null) {
            DialogUtils.showAlert(this, "Please add your signature");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            // The creation time comes from the device clock at submit time, formatted by
            // formatDateTimeYmdHms.
            Calendar calendar = Calendar.getInstance();
            String createdTime = CommonUtils.formatDateTimeYmdHms(calendar);

            try {
                // Several keys are sent as empty strings, STATUS is always "open", and CATAGORY
                // carries the spinner text.
                jsonObject.put("LOGINNAME", organizationId);
                jsonObject.put("NAME", issuedBy);
                jsonObject.put("ROLEID", roleId);
                jsonObject.put("PEMIIONID", "");
                jsonObject.put("OID", organizationId);
                jsonObject.put("CONTACTNO", contact);
                jsonObject.put("DESCRIPTION", description);
                jsonObject.put("STTUID", "");
                jsonObject.put("STATUS", "open");
                jsonObject.put("CATAGORY", category);
                jsonObject.put("ISSUERAISEDUSER", "");
                jsonObject.put("ISSUEHANDELEDUSER", "");
                jsonObject.put("ISSUERAISEDUSERCATAGORY", "");
                jsonObject.put("DATETIME", createdTime);
                // A flag of 0 is Base64.DEFAULT, so the signature is standard Base64 with line
                // breaks.
                jsonObject.put("SIGNATURE", Base64.encodeToString(signatureBytes, 0));

                jsonArray.put(jsonObject);

                // Wrapped as {"TICKET":[{...}]}: the one-entry HashMap's toString is parsed back
                // by JSONObject.
                Map<String, String> params = new HashMap<>();
                params.put("TICKET", jsonArray.toString());

                JSONObject ticketParams = new JSONObject(params.toString());
                DebugLog.logInfo("support ticket request", ticketParams.toString());
                sendTicket(ticketParams);
            } catch (Exception e) {
                showError(e.getMessage());
            }

        } else {
            showError(getString(R.string.internet_fail));
        }
    }

    private void sendTicket(JSONObject jsonObject) {
        DebugLog.logInfo("support ticket url : ", appConfig.ticketUrl);
        DebugLog.logInfo("support ticket request : ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest profileDataReq = new JsonObjectRequest(Request.Method.POST, appConfig.ticketUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("support ticket Response", jsonObject.toString());
                            String response = jsonObject.toString();
                            if (!TextUtils.isEmpty(response)) {
                                // A response without a TICKETResult key throws, and the exception
                                // message is shown as the error.
                                String ticketResult = jsonObject.getString("TICKETResult");
                                handleTicketResponse(ticketResult);
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }

                        } catch (Exception e) {
                            DebugLog.logInfo("support ticket Response Exception", e.getMessage());
                            showError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages converts the Volley error into user-facing text, which is logged
                // and then shown.
                String errorMessage = ErrorMessages.getErrorMessage(error, SaRaiseSupportTicketView.this);
                DebugLog.logInfo("support ticket Response Error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(profileDataReq);
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id: the signature image opens the pad and the submit button sends
        // the ticket.
        int id = view.getId();
        switch (id) {
            case R.id.signature_image_field:
                pickSignature();
                break;
            case R.id.submit_btn_field:
                submitTicket();
                break;
        }
    }
}
