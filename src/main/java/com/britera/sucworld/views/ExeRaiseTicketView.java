/*
 * Collects a support ticket from an executive (issue category, contact number, description and a
 * drawn signature) and posts it as JSON to the ticket endpoint. onCreate reads the executive ID
 * extra, binds the views and fills the category spinner. The submit button then runs submitTicket,
 * which checks the typed fields and the signature, builds the request and hands it to
 * sendTicketRequest. handleTicketResponse parses the server reply and either shows the ticket ID,
 * then returns to the home screen, or shows a retry alert. The signature bytes arrive through
 * onResult and reach submitTicket through the signature field.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the signature image and submit button, and as the
 * LoadListener given to the signature pad.
 */
public class ExeRaiseTicketView extends Activity implements View.OnClickListener, LoadListener {
    private Spinner issueSpinner;
    private EditText contactNumberField;
    private EditText descriptionField;
    private Button submitButton;
    private ImageView signatureImage;
    /**
     * Raw signature bytes; null until onResult receives a byte array, and submitTicket refuses to
     * send while it is null.
     */
    private byte[] signature;


    /**
     * Text of the spinner's current item, written by the selection listener and sent as CATAGORY;
     * null until the spinner reports a selection.
     */
    private String category;
    /**
     * Read from the ExecutiveID extra and sent as both LOGINNAME and OID; stays null if the
     * activity was started without extras.
     */
    private String executiveId;

    private ApiEndpoints configs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_raise_ticket_view);
        DebugLog.logInfo("Activity", "ExeRaiseTicketView");
        Bundle args = getIntent().getExtras();
        if (args != null) {
            executiveId = args.getString("ExecutiveID");
        }


        bindViews();
        // Runs after bindViews because it needs issueSpinner to be assigned.
        prepareSpinners();
    }

    private void prepareSpinners() {
        List<Object> spinnerItemList = new ArrayList<>();
        String[] categoryArray = getResources().getStringArray(R.array.issues_items);
        for (String str : categoryArray) {
            spinnerItemList.add(str);
        }

        SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this, spinnerItemList);
        issueSpinner.setAdapter(spinnerItemAdapter);

        issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item text, not the position, so the category sent is whatever string
                // the issues_items array holds at that index.
                category = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindViews() {
        issueSpinner = (Spinner) findViewById(R.id.raise_ticket_spinner_field);
        contactNumberField = (EditText) findViewById(R.id.contact_number_field);
        descriptionField = (EditText) findViewById(R.id.description_comments_field);


        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);

        signatureImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Endpoint holder that sendTicketRequest later reads for ticketUrl.
        configs = ApiEndpoints.getInstance(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                submitTicket();
                break;

            case R.id.signature_image_field:
                pickSignature();
                break;


        }
    }

    private void pickSignature() {
        // This activity is the LoadListener given to the pad; onResult below is the method that
        // accepts the drawn signature.
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Left empty: this screen acts only on onResult.
     */
    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        // Only byte arrays are accepted; any other result type leaves the previous signature as it
        // was.
        if (result instanceof byte[]) {
            signature = (byte[]) result;
            Bitmap decodedBytes = CommonUtils.decodeBitmapBytes(signature);
            // The bytes are already stored before this check, so a result that fails to decode
            // still counts as a signature; only the preview update is skipped.
            if (decodedBytes == null) {
                return;
            } else {
                signatureImage.setImageBitmap(decodedBytes);
            }

        }
    }

    private void submitTicket() {
        // Checks run in a fixed order and stop at the first failure: contact number present,
        // contact number well formed, description present, signature drawn, network available.
        // Missing text shows setError on its field; the other failures show an alert.
        AppUtils.hideKeyboard(this, submitButton);

        String contactNumber = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber)) {
            contactNumberField.setError("Contact Number Cannot be empty");
            return;
        } else {
            if (!CommonUtils.isPhoneNumber(contactNumber)) {
                DialogUtils.showAlert(this, "Please enter a valid Contact Number");
                return;
            }
        }

        String description = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            descriptionField.setError("Description Cannot be empty");
            return;
        }

        if (signature == null) {
            DialogUtils.showAlert(this, "Please draw your signature");
            return;
        }


        // Checked after the input checks, so an offline user still sees input errors first, and no
        // request is built without a connection.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
            return;
        }


        JSONObject exeObj;

        JSONArray exeArray = new JSONArray();

        Calendar calendar = Calendar.getInstance();
        // Timestamp taken at submit time with the year-month-day hour-minute-second helper and
        // sent as DATETIME.
        String current_date = CommonUtils.formatDateTimeYmdHms(calendar);

        try {

            exeObj = new JSONObject();
            exeObj.put("LOGINNAME", executiveId);
            // Fields this screen has no value for are sent as empty strings rather than left out;
            // STATUS is open for every ticket built here.
            exeObj.put("NAME", "");
            exeObj.put("ROLEID", "");
            exeObj.put("PEMIIONID", "");
            exeObj.put("OID", executiveId);
            exeObj.put("CONTACTNO", contactNumber);
            exeObj.put("DESCRIPTION", description);
            exeObj.put("STTUID", "");
            exeObj.put("STATUS", "open");
            exeObj.put("CATAGORY", category);
            exeObj.put("ISSUERAISEDUSER", "");
            exeObj.put("ISSUEHANDELEDUSER", "");
            exeObj.put("ISSUERAISEDUSERCATAGORY", "");
            exeObj.put("DATETIME", current_date);
            // Base64.DEFAULT breaks the output into lines with newline characters; these are
            // escaped inside the JSON string.
            exeObj.put("SIGNATURE", Base64.encodeToString(signature, Base64.DEFAULT));


            exeArray.put(exeObj);

            Map<String, String> params = new HashMap<>();
            params.put("TICKET", exeArray.toString());

            // HashMap.toString renders {TICKET=[...]}. The lenient org.json parser accepts = as
            // the key separator and parses the bracketed value, so the body holds the array itself
            // under TICKET, not a quoted string.
            JSONObject request = new JSONObject(params.toString());
            DebugLog.logInfo("support ticket request", request.toString());


            sendTicketRequest(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendTicketRequest(JSONObject request) {
        // The loading dialog is dismissed in both the response listener and the error listener, so
        // it closes however the request ends.
        AppUtils.showLoadingDialog(this);
        String url = configs.ticketUrl;

        DebugLog.logInfo("support ticket url : ", url);
        DebugLog.logInfo("support ticket request : ", request.toString());
        JsonObjectRequest requestPost = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("support ticket Response", response.toString());
                    if (!TextUtils.isEmpty(response.toString())) {
                        // TICKETResult is a JSON array encoded as a string. A missing key makes
                        // getString throw, which lands in the catch and shows the web-service
                        // error alert.
                        String resultStr = response.getString("TICKETResult");
                        handleTicketResponse(resultStr);
                    } else {
                        DialogUtils.showAlert(ExeRaiseTicketView.this, getString(R.string.please_try_after_some_time));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(ExeRaiseTicketView.this, getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DialogUtils.showAlert(ExeRaiseTicketView.this, getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Declares a UTF-8 JSON body to the server.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Goes on the application-wide Volley queue. Volley delivers both listeners on the main
        // thread, so they can show dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(requestPost);
    }

    /**
     * Expects a string such as [{"STATUS":"Success","VALUE":"T42"}]; STATUS is compared ignoring
     * case, so this shows ticket T42. An empty string, an empty array, any other status or a parse
     * failure all end in the retry alert.
     */
    private void handleTicketResponse(String resultStr) {
        try {
            if (!TextUtils.isEmpty(resultStr)) {
                JSONArray array = new JSONArray(resultStr);
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("STATUS");
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                        String ticketId = obj.getString("VALUE");
                        showSuccessDialog(ticketId);
                        return;
                    }
                }
            }
            showRetryError();

        } catch (Exception e) {
            showRetryError();
        }
    }

    private void showRetryError() {
        DialogUtils.showAlert(this, getString(R.string.please_try_after_some_time));
    }

    private void showSuccessDialog(String ticketId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        // Not cancelable, so the OK button, which leads to the home screen, is the only way out.
        builder.setCancelable(false);
        builder.setMessage("Ticket submitted successfully and your Ticket id is " + ticketId);
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                openHomeScreen();
            }
        });
        builder.show();
    }

    private void openHomeScreen() {
        Intent mainIntent = new Intent(this, HomeScreenView.class);
        // When a HomeScreenView is already in the task, CLEAR_TOP removes the activities above it,
        // this screen included, instead of stacking another home screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);

    }

}
