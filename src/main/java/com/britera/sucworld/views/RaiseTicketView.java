/*
 * Collects a support ticket and posts it as JSON to the ticket endpoint. The ticket holds an issue
 * category from a spinner, a contact number, a description and a drawn signature. onCreate builds
 * the views and the spinner list and reads the user code from the launching intent. A tap on the
 * signature image opens the signature pad, whose bytes come back through onResult and are kept for
 * submission. A tap on submit runs submitPayment, which checks the fields in order, builds the
 * request body and hands it to sendPaymentRequest; its Volley callbacks report the outcome in an
 * alert through showTicketResult and showMessage.
 */
package com.britera.sucworld.views;

import android.app.Activity;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the LoadListener for the signature pad, so both button
 * taps and the pad result come back into this instance.
 */
public class RaiseTicketView extends Activity implements View.OnClickListener, LoadListener
{
    private Spinner issueSpinner;
    private EditText contactNumberField;
    private EditText descriptionField;
    private ImageView signatureImage;
    /**
     * Raw signature image bytes from the pad, null until a signature arrives; submitPayment
     * refuses to send while it is null, and the bytes are Base64 encoded into the SIGNATURE field.
     */
    private byte[] signatureBytes;
    private Button submitButton;
    private ApiEndpoints urlConfig;
    /**
     * Read from the UniqueCode extra in onCreate and sent as both LOGINNAME and OID. If the extra
     * is missing this is null, and JSONObject.put with a null value drops the key, so both are
     * then left out of the ticket.
     */
    private String userCode;

    private void initViews()
    {
        issueSpinner = (Spinner)this.findViewById(R.id.raise_ticket_spinner_field);

        contactNumberField = (EditText)this.findViewById(R.id.contact_number_field);
        descriptionField = (EditText)this.findViewById(R.id.description_comments_field);
        submitButton = (Button)this.findViewById(R.id.submit_btn_field);
        // Both click listeners are this activity; onClick tells them apart by view id.
        submitButton.setOnClickListener(this);

        signatureImage = (ImageView)this.findViewById(R.id.signature_image_field);
        signatureImage.setOnClickListener(this);

        urlConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * The result is a JSON array as text, and only its first element is read. STATUS equal to
     * "success", ignoring case, shows VALUE as the ticket id. Anything else, or text that does not
     * parse, shows the generic retry message.
     */
    private void showTicketResult(String result)
    {
        String message = getString(R.string.please_try_after_some_time);

        try
        {
            // Only index 0 is read and any further elements are ignored; an empty array throws
            // into the catch, which leaves the retry message in place.
            JSONObject first = new JSONArray(result).getJSONObject(0);
            if(first.getString("STATUS").equalsIgnoreCase("success"))
            {
                message = "Ticket submitted successfully and your Ticket id is " + first.getString("VALUE");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        showMessage(message);
    }

    private void showMessage(String message)
    {
        // A response can arrive after the screen has started closing; skipping the alert then
        // avoids opening a dialog on a finishing activity.
        if(isFinishing())
        {
            return;
        }

        DialogUtils.showAlert(this, message);
    }

    private void pickSignature() {
        // This activity is passed as the LoadListener, so the pad's result comes back through
        // onResult.
        DialogUtils.showSignaturePad(this, true, this);
    }

    private void submitPayment()
    {
        // Checks stop at the first failure: empty contact number, a number rejected by
        // CommonUtils.isPhoneNumber, empty description, then missing signature. Field errors
        // appear on the EditText itself; the signature error appears in an alert.
        AppUtils.hideKeyboard(this, submitButton);

        String contactNumber = contactNumberField.getText().toString().trim();
        if (TextUtils.isEmpty(contactNumber))
        {
            contactNumberField.setError("Contact Number Cannot be empty");
            return;
        }

        if(CommonUtils.isPhoneNumber(contactNumber) == false)
        {
            contactNumberField.setError("Please enter a valid Contact Number");
            return;
        }

        String description = descriptionField.getText().toString().trim();
        if (TextUtils.isEmpty(description))
        {
            descriptionField.setError("Description Cannot be empty");
            return;
        }

        if(signatureBytes == null)
        {
            DialogUtils.showAlert(this, "Please upload Signature");
            return;
        }

        // The network check comes only after every field passes, so users without a connection
        // still see field errors first.
        boolean connected = NetworkUtils.isNetworkAvailable(this);
        if (connected)
        {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();

            Calendar calendar = Calendar.getInstance();
            String dateTime = CommonUtils.formatDateTimeYmdHms(calendar);

            try
            {
                // The same record as an executive's ticket, with the signed-in user's code.
                object.put("LOGINNAME", userCode);
                object.put("NAME", "");
                object.put("ROLEID", "");
                object.put("PEMIIONID", "");
                object.put("OID", userCode);
                object.put("CONTACTNO", contactNumber);
                object.put("DESCRIPTION", description);
                object.put("STTUID", "");
                // Every new ticket is created with STATUS open, and CATAGORY is the text of the
                // spinner's current item.
                object.put("STATUS", "open");
                object.put("CATAGORY", issueSpinner.getSelectedItem().toString());
                object.put("ISSUERAISEDUSER", "");
                object.put("ISSUEHANDELEDUSER", "");
                object.put("ISSUERAISEDUSERCATAGORY", "");
                object.put("DATETIME", dateTime);
                // Base64.DEFAULT inserts line breaks into long output; they travel inside the JSON
                // string as escaped newlines.
                object.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                array.put(object);

                Map<String, String> params = new HashMap<String, String>();
                params.put("TICKET", array.toString());

                // HashMap.toString gives the form {TICKET=[...]}. The lenient JSON tokener
                // accepts '=' as the key separator, so the value becomes a nested array rather
                // than a string. This only works while the key is a plain word.
                JSONObject jsonObject = new JSONObject(params.toString());
                DebugLog.logInfo("payment updates request", jsonObject.toString());
                sendPaymentRequest(jsonObject);

            }catch (Exception e){
                // A failure while building the body is only printed: no request is sent, no
                // message is shown, and the loading dialog has not been opened yet.
                e.printStackTrace();
            }

        }
        else
        {
            showMessage(this.getString(R.string.internet_fail));
        }
    }

    private void sendPaymentRequest(JSONObject request)
    {
        String url = this.urlConfig.ticketUrl;
        DebugLog.logInfo("payment updates url : ", url);
        // Both callbacks dismiss this loading dialog first, whatever the result.
        AppUtils.showLoadingDialog(this);

        // POST request
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try
                {
                    DebugLog.logInfo("payment updates Response", response.toString());
                    if (!TextUtils.isEmpty(response.toString()))
                    {
                        // TICKETResult holds the JSON array text that showTicketResult parses; if
                        // the key is missing, getString throws and the catch shows the exception
                        // message instead.
                        showTicketResult(response.getString("TICKETResult"));
                    }
                    else
                    {
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // Every transport or HTTP error gets the same generic web service message; the
                // VolleyError details are not shown.
                showMessage(RaiseTicketView.this.getString(R.string.webservice_error_found));
            }
        }){
            // request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result)
    {
        // A null result leaves any earlier signature in place.
        if (result == null)
        {
            return;
        }

        if(result instanceof byte[])
        {
            // The bytes are stored before decoding, so a signature counts for submission even if
            // no preview bitmap can be built from it.
            signatureBytes = (byte[]) result;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);

            if(bitmap == null)
            {
                return;
            }

            signatureImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.submit_btn_field:
                submitPayment();
                break;

            case R.id.signature_image_field:
                pickSignature();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raise_ticket_view);

        DebugLog.logInfo("Activity", "RaiseTicketView");

        this.initViews();
        // The Administration menu puts the signed-in user's code, and TicketView hands it on.
        userCode = getIntent().getStringExtra("UniqueCode");

        // The issue categories come from a string array resource; copying them into an ArrayList
        // gives the adapter a resizable list of Objects instead of the fixed-size Arrays.asList
        // view.
        String[] announcements = getResources().getStringArray(R.array.issues_items);

        List<Object> itemList = new ArrayList<Object>(Arrays.asList(announcements));

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, itemList);
        issueSpinner.setAdapter(adapter);
        // submitPayment reads the selected issue from the spinner itself.
        issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }
}
