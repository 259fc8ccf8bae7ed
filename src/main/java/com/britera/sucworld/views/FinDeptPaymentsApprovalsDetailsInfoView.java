/*
 * Collects the approval for one bill payment and posts it to the server. onCreate wires the views,
 * then reads the BillRecord from the intent and shows its OpName. The user picks a bank and a
 * status from two spinners, types an approver name and, when rejecting, comments, and draws a
 * signature. The signature pad reports back as bytes through onResult. submitApproval checks these
 * inputs in order and sends one PAYMENTStatus record. A success reply opens a non-cancelable
 * dialog that returns the bill number to the caller with RESULT_OK.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.BillRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *  payment approvals info view..*/
public class FinDeptPaymentsApprovalsDetailsInfoView extends Activity implements View.OnClickListener,LoadListener
{
    private TextView organizationCodeField;
    private EditText approvedByNameField;
    private ImageView signatureImage;
    private Spinner reflectedInSpinner,paymentStatusSpinner;
    private LinearLayout commentsLayout;
    private EditText contactPersonField;
    private Button submitButton;
    /**
     * Set from the SelectedApprovalPayment extra; supplies OpCode, BillNo and OpName.
     */
    private BillRecord paymentApproval;
    /**
     * Null until the matching spinner reports a selection; submitApproval reads both.
     */
    private String reflectedIn,selectedStatus;
    /**
     * Raw signature bytes from the pad; null means no signature yet and blocks submission.
     */
    private byte[] signatureBytes;
    private ApiEndpoints apiConfig;

    /**
    * send update request*/
    private void sendUpdateRequest(JSONObject jsonObject)
    {
        DebugLog.logInfo("Update Payments URL ",apiConfig.updatePaymentStatusUrl);
        DebugLog.logInfo("Update Payments request ",jsonObject.toString());
        // Each listener dismisses this dialog before showing its message.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                apiConfig.updatePaymentStatusUrl, jsonObject, new Response.Listener<JSONObject>()
        {
            /**
            * response */
            @Override
            public void onResponse(JSONObject response)
            {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Update Payments Response ",response.toString());
                    // An absent UpdatePAYMENTStatusPostResult key throws into the catch below,
                    // which shows the retry alert.
                    String jsonResponse = response.getString("UpdatePAYMENTStatusPostResult");
                    if(!TextUtils.isEmpty(jsonResponse)) {
                        // success in any case counts as success. Any other text, or an empty one,
                        // leaves the screen open with a retry alert.
                        if (jsonResponse.equalsIgnoreCase("success")) {
                            showSuccessDialog("Payment Updated Successfully");
                        } else {
                            DialogUtils.showAlert(FinDeptPaymentsApprovalsDetailsInfoView.this, getString(R.string.please_try_after_some_time));
                        }
                    }
                    else
                    {
                        DialogUtils.showAlert(FinDeptPaymentsApprovalsDetailsInfoView.this,getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsDetailsInfoView.this, getString(R.string.please_try_after_some_time));

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.logInfo("Update Payments error",""+error);
                AppUtils.dismissLoadingDialog();
                // With a server response the HTTP status code is shown. Without one, the retry
                // message is shown.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null)
                {
                    String errorMessage = "errorMessage : "
                            + response.statusCode;
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsDetailsInfoView.this, errorMessage);
                }
                else
                {
                    DialogUtils.showAlert(FinDeptPaymentsApprovalsDetailsInfoView.this, getString(R.string.please_try_after_some_time));

                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
    * return result..*/
    private void returnResult()
    {
        Intent data=new Intent();
        // The caller gets the handled bill number back under the SelectedBillNumber key.
        data.putExtra("SelectedBillNumber",paymentApproval.getBillNo());
        setResult(RESULT_OK,data);
        // setResult comes before finish so the result reaches the caller.
        finish();
    }

    /**
    * initialise views.*/
    private void initViews()
    {
        organizationCodeField=(TextView)findViewById(R.id.organization_code_field);
        approvedByNameField=(EditText)findViewById(R.id.approved_by_name_field);
        signatureImage=(ImageView)findViewById(R.id.signature_image_field);
        reflectedInSpinner =(Spinner)findViewById(R.id.reflected_in_spinner_field);
        paymentStatusSpinner =(Spinner)findViewById(R.id.payment_status_spinner_field);
        commentsLayout=(LinearLayout)findViewById(R.id.comments_layout_field);
        contactPersonField=(EditText)findViewById(R.id.contact_person_name_field);
        submitButton=(Button)findViewById(R.id.submit_btn_field);
        apiConfig=ApiEndpoints.getInstance(this);

        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);

        // The list is used raw here, so the selection listener checks that each item is a String
        // before taking it.
        final List<String> banks= (List) AppUtils.getBankNames(this);
        SpinnerItemAdapter bankAdapter=new SpinnerItemAdapter(this, (List) banks);
        reflectedInSpinner.setAdapter(bankAdapter);
        reflectedInSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes banks directly, so the adapter's rows must follow the list's
                // order.
                Object object = banks.get(position);
                if (object instanceof String)
                {
                    reflectedIn = (String)object;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The array is copied into a List because SpinnerItemAdapter is given a List.
        String[] statuses=getResources().getStringArray(R.array.payment_status_items);
        final List<String> statusItems=new ArrayList<>(statuses.length);
        for(int i=0;i<statuses.length;i++)
        {
            statusItems.add(statuses[i]);
        }

        SpinnerItemAdapter statusAdapter=new SpinnerItemAdapter(this, (List) statusItems);
        paymentStatusSpinner.setAdapter(statusAdapter);
        paymentStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
            {
                selectedStatus=statusItems.get(position);
                // Only the approved status hides the comments. Every other status, reject or not,
                // shows the comments layout.
                if(selectedStatus.equalsIgnoreCase(getString(R.string.approved)))
                {
                    commentsLayout.setVisibility(View.GONE);
                }
                else {
                    commentsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showSuccessDialog(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_message));
        alertDialog.setMessage(message);
        // Not cancelable, so the only way out is OK, which returns the result and closes the
        // screen.
        alertDialog.setCancelable(false);

        alertDialog.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                returnResult();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
    * show signature pad..*/
    private void pickSignature()
    {
        // Passing this as the listener makes the drawn signature arrive later in onResult.
        DialogUtils.showSignaturePad(this,true,this);
    }

    /**
    * send approval to API server..*/
    private void submitApproval()
    {
        // Trimmed, so a name made only of spaces counts as empty.
        String approvedByName=approvedByNameField.getText().toString().trim();
        if(TextUtils.isEmpty(approvedByName))
        {
            approvedByNameField.setError("Approved By Name cannot be empty.");
            return;
        }
        // Checks run in the order name, signature, comments, network, and the first failure stops
        // submission.
        if(signatureBytes==null)
        {
            DialogUtils.showAlert(this,"Signature is mandatory");
            return;
        }
        String comments="";
        // Comments are required only when the status equals the reject string; for other statuses
        // they stay empty.
        if(selectedStatus.equalsIgnoreCase(getString(R.string.reject)))
        {
            comments=contactPersonField.getText().toString().trim();
            if(TextUtils.isEmpty(comments))
            {
                contactPersonField.setError("Comments cannot be empty.");
                return;
            }
        }
        if(NetworkUtils.isNetworkAvailable(this))
        {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try
            {
                jsonRequest.put("OCODE", paymentApproval.getOpCode());
                jsonRequest.put("BILLNO", paymentApproval.getBillNo());
                // reflectedIn is the bank chosen in the first spinner.
                jsonRequest.put("ReflectedIN", reflectedIn);
                if(selectedStatus.equalsIgnoreCase(getString(R.string.reject)))
                {
                    jsonRequest.put("APPROVALSTATUS","Reject");
                    jsonRequest.put("Comments", comments);
                }
                else
                {
                    // Every status other than reject is sent as Complete with empty comments.
                    jsonRequest.put("APPROVALSTATUS","Complete");
                    jsonRequest.put("Comments", "");
                }
                jsonRequest.put("ApprovedBy", approvedByName);
                // Base64.DEFAULT breaks the output into lines every 76 characters, so the string
                // contains line breaks that JSON escapes.
                String encodedSignature = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
                jsonRequest.put("SIGNATURE",encodedSignature);
                jsonArray.put(jsonRequest);

                Map<String, String> params = new HashMap<>();
                params.put("PAYMENTStatus", jsonArray.toString());
                // HashMap.toString gives {PAYMENTStatus=[...]}. org.json reads = as a key
                // separator, so PAYMENTStatus holds the array itself.
                JSONObject jsonObject = new JSONObject(params.toString());

                sendUpdateRequest(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            DialogUtils.showAlert(this,getString(R.string.internet_fail));
        }
    }
    /**
    * populate details*/
    private void populateDetails()
    {
        // Only OpName is shown, in the view held as organizationCodeField.
        organizationCodeField.setText(paymentApproval.getOpName());
    }
    /**
     * Does nothing; the success dialog has its own OK handler.
     */
    @Override
    public void onOkClicked()
    {

    }

    @Override
    public void onResult(Object result)
    {
        // A null result leaves any earlier signature in place.
        if(result==null)
        {
            return;
        }
        if(result instanceof byte[])
        {
            byte[] bytes=(byte[])result;
            // The bytes are stored before decoding, so they are kept for submission even when no
            // preview bitmap can be made.
            signatureBytes=bytes;
            Bitmap bitmap= CommonUtils.decodeBitmapBytes(bytes);
            if(bitmap==null)
            {
                return;
            }
            signatureImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit_btn_field:

                // The keyboard is hidden first so it does not cover the dialog or field error that
                // may follow.
                AppUtils.hideKeyboard(this,submitButton);
                submitApproval();
                break;

            case R.id.signature_image_field:

                AppUtils.hideKeyboard(this,submitButton);
                pickSignature();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_payment_approvals_details_info_view);
        DebugLog.logInfo("Activity","FinDeptPaymentsApprovalsDetailsInfoView");
        // initViews runs before the bundle is read, so the spinners and buttons are wired even
        // when no record arrives.
        initViews();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            paymentApproval=(BillRecord)bundle.getSerializable("SelectedApprovalPayment");
        }
        // Without a BillRecord the details stay blank, but the views remain active.
        if(paymentApproval==null)
            return;

        populateDetails();
    }
}
