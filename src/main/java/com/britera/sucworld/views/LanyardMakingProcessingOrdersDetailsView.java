/*
 * Shows one lanyard making order's details and, unless the order is already completed, lets the
 * user mark it Completed with a comment. onCreate reads the order id, executive id, completed
 * flag, organization code and role id from the intent, binds the views, then posts the order id to
 * the complete-orders list URL. fetchOrderDetails keeps the first returned record, and
 * populateDetails fills the text fields, the underlined contact number and the photo. The complete
 * button sends a Completed status through completeOrder and submitOrderStatus. Tapping the contact
 * number asks for confirmation before dialing.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrderDetails;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** This class represents the lanyard making processing order details screen view */
public class LanyardMakingProcessingOrdersDetailsView extends Activity implements LoadListener {

    /**
     * From the SelectedOrderID extra. It is 0 when the extra is missing, since getInt defaults to
     * 0. It is used both for the details fetch and in the complete request.
     */
    private int orderId;
    private String executiveUniqueId;
    /**
     * Must be set before bindViews, which hides the comments layout and complete button when it is
     * true. It is false when the extra is missing.
     */
    private boolean isOrderCompleted;
    private TextView orderIdView, organizationCodeView, totalStudentsView, totalStaffView, estimatedAmountView, amountPaidView, minimumAmountView;
    private TextView paymentModeView, transactionIdView, contactPersonView, contactNoView;
    private EditText commentsView;
    private Button completeButton;
    private ApiEndpoints serverConfig;
    /**
     * Null until a fetch returns at least one record. confirmDial and populateDetails both check
     * for null before using it.
     */
    private OrderDetails orderDetails = null;
    private ImageView photoView;
    /**
     * Sent as OCode in the complete request. It comes from the intent, not from the fetched
     * details.
     */
    private String organizationCode;
    private String roleId;

    private void dialNumber(String number) {
        AppUtils.dialPhone(this, number);
    }

    /**
     * Posts the completion to the process-chain URL. A non-empty MisProcessChainResult opens the
     * success dialog, whose OK finishes the activity. An empty result, a missing key or a request
     * error shows an alert instead and keeps the screen open so the user can try again.
     */
    private void submitOrderStatus(JSONObject requestData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("process orders url ", serverConfig.misProcessChainUrl);
        DebugLog.logInfo("process orders request ", requestData.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, serverConfig.misProcessChainUrl, requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("process orders Response ", response.toString());
                    String statusResult = response.getString("MisProcessChainResult");
                    if (!TextUtils.isEmpty(statusResult)) {
                        showSuccessDialog("Order Completed Successfully");
                    } else {
                        // failed to complete
                        showAlertMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("process orders response exception", e.getMessage());
                    e.printStackTrace();
                    showAlertMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errMsg = ErrorMessages.getErrorMessage(error, LanyardMakingProcessingOrdersDetailsView.this);
                DebugLog.logInfo("process orders Response error : ", errMsg);
                showAlertMessage(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }


    /**
     * Builds a one-element Cycle2 array that marks the order Completed (StatusId 2, with Mode as
     * the string 02) and sends it. Null ids from missing extras are dropped by JSONObject.put, so
     * the request then lacks EmpID, OCode or RoleID. A JSONException is only printed, and nothing
     * is sent.
     */
    private void completeOrder() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject();
            // One timestamp is used for both CreatedOn and ModifiedOn.
            String currentDateTime = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            String roleName = "Lanyard Making";
            int pRoleId = 24;
            String mode = "02";
            try {
                jObject.put("RoleName", roleName);
                jObject.put("PreRoleid", pRoleId);
                jObject.put("Mode", mode);
                jObject.put("OrderId", orderId);
                jObject.put("EmpID", executiveUniqueId);
                jObject.put("OCode", organizationCode);
                jObject.put("RoleID", roleId);
                jObject.put("StatusId", "2");
                jObject.put("StatusName", "Completed");
                jObject.put("CreatedBy", executiveUniqueId);
                jObject.put("CreatedOn", currentDateTime);
                jObject.put("ModifiedBy", executiveUniqueId);
                jObject.put("ModifiedOn", currentDateTime);
                jObject.put("IsDeleted", "0");
                // The comment is trimmed, so "  done " is sent as "done" and a blank box sends an
                // empty string.
                jObject.put("Comments", commentsView.getText().toString().trim());
                jsonArray.put(jObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Cycle2", jsonArray.toString());
                // The map's text form, {Cycle2=[...]}, is parsed back into a JSONObject whose only
                // key is Cycle2.
                JSONObject jsonObject = new JSONObject(params.toString());
                submitOrderStatus(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is sent, and this dialog's OK closes the screen through
            // onOkClicked.
            showRetryMessage(getString(R.string.internet_fail));
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Loads the order from the complete-orders list URL. The result string holds a JSON array, and
     * only its first element is turned into OrderDetails. An empty array leaves orderDetails null,
     * so populateDetails changes nothing. Parse failures and request errors go to
     * showRetryMessage, which ends the screen on OK.
     */
    private void fetchOrderDetails(JSONObject requestData) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders details url ", serverConfig.ordersListCompleteUrl);
        DebugLog.logInfo("processing orders details request ", requestData.toString());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, serverConfig.ordersListCompleteUrl, requestData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());
                    String logInfoArray = response.getString("GetOrdersListCompleteResult");
                    if (!TextUtils.isEmpty(logInfoArray)) {
                        JSONArray tmpArray = new JSONArray(logInfoArray);
                        if (tmpArray.length() > 0) {
                            // Records after index 0 are ignored.
                            JSONObject tmpObj = tmpArray.getJSONObject(0);
                            OrderDetails obj = new Gson().fromJson(tmpObj.toString(), OrderDetails.class);
                            if (obj != null) {
                                orderDetails = obj;
                            }
                        }
                    }
                    // Runs even when nothing was parsed, relying on populateDetails to skip a null
                    // orderDetails.
                    populateDetails();
                } catch (Exception e) {
                    DebugLog.logInfo("processing orders details response exception", e.getMessage());
                    e.printStackTrace();
                    showRetryMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errMsg = ErrorMessages.getErrorMessage(error, LanyardMakingProcessingOrdersDetailsView.this);
                DebugLog.logInfo("get processing orders details Response error : ", errMsg);
                showRetryMessage(errMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    /**
     * Reads isOrderCompleted to decide whether the completion controls show, and sets
     * serverConfig, which every request method reads. onCreate therefore calls it after reading
     * extras and before the fetch.
     */
    private void bindViews() {
        orderIdView = (TextView) findViewById(R.id.order_id_field);
        organizationCodeView = (TextView) findViewById(R.id.organization_code_field);
        totalStudentsView = (TextView) findViewById(R.id.total_students_registered_field);
        totalStaffView = (TextView) findViewById(R.id.total_staff_registered_field);
        estimatedAmountView = (TextView) findViewById(R.id.estimated_amount_field);
        amountPaidView = (TextView) findViewById(R.id.amount_paid_field);
        minimumAmountView = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
        paymentModeView = (TextView) findViewById(R.id.payment_mode_field);
        transactionIdView = (TextView) findViewById(R.id.transaction_id_field);
        contactPersonView = (TextView) findViewById(R.id.contact_person_field);
        contactNoView = (TextView) findViewById(R.id.contact_no_field);
        photoView = (ImageView) findViewById(R.id.photo_field);
        commentsView = (EditText) findViewById(R.id.comments_field);

        // tapping the contact number asks whether to dial it
        contactNoView.setMovementMethod(LinkMovementMethod.getInstance());
        contactNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDial();
            }
        });

        completeButton = (Button) findViewById(R.id.complete_btn_field);
        completeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here waits for the details to load, because completeOrder uses the ids
                // from the intent rather than orderDetails.
                completeOrder();
            }
        });

        if (isOrderCompleted) {
            findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }

        serverConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Reads the number from the fetched details at tap time. With no details or an empty number it
     * shows the no-contact alert instead of asking. The number is held in a final local, so the OK
     * handler dials the same value that was checked.
     */
    private void confirmDial() {
        final String contactNumber = orderDetails != null ? orderDetails.getContactNumber() : null;
        if (!TextUtils.isEmpty(contactNumber)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.do_you_want_dial_this_no));
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialNumber(contactNumber);
                }
            });

            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            DialogUtils.showAlert(this, getString(R.string.no_contact_found));
        }
    }

    /**
     * Passes this activity as the dialog's listener. Its onOkClicked finishes the screen, so this
     * is used when the screen cannot go on.
     */
    private void showRetryMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Used for completion failures. No listener is passed, and the user stays on the details.
     */
    private void showAlertMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Passes this activity as listener, the same as showRetryMessage; onOkClicked here only finishes
     * the activity.
     */
    private void showSuccessDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Each field is built with "" + value, so a null getter result shows as the text null. Numbers
     * show in Java's default string form.
     */
    private void populateDetails() {
        if (orderDetails != null) {
            // populate details
            orderIdView.setText("" + orderDetails.getOrderId());
            organizationCodeView.setText("" + orderDetails.getOrderCode());
            totalStudentsView.setText("" + orderDetails.getRegisteredStudents());
            totalStaffView.setText("" + orderDetails.getRegisteredStaff());
            estimatedAmountView.setText("" + orderDetails.getEstimatedAmount());
            amountPaidView.setText("" + orderDetails.getAmountPaid());
            minimumAmountView.setText("" + orderDetails.getMinimumAmountToPay());
            paymentModeView.setText("" + orderDetails.getPaymentMode());
            transactionIdView.setText("" + orderDetails.getTransactionId());
            contactPersonView.setText("" + orderDetails.getContactName());

            // under line text
            String contactNo = orderDetails.getContactNumber();
            // An empty number leaves the layout's own text in place. Otherwise the number is
            // wrapped in u tags and rendered through Html.fromHtml so it appears underlined.
            if (!TextUtils.isEmpty(contactNo)) {
                String text = "<u>" + contactNo + "</u>";
                contactNoView.setText(Html.fromHtml(text));
            }

            // set image photo
            String encodedPhoto = orderDetails.getPhoto();
            // A non-empty photo string is decoded. If decoding yields null, the image view is left
            // unchanged and its layout stays visible. Only an empty or null string hides the photo
            // layout.
            if (!TextUtils.isEmpty(encodedPhoto)) {
                Bitmap decodeBitmap = CommonUtils.decodeProfileBitmap(encodedPhoto);
                if (decodeBitmap != null) {
                    photoView.setImageBitmap(decodeBitmap);
                }
            } else {
                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handler for the dialogs given this activity as listener (retry, offline and success). Each
     * of them ends the screen here.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    /**
     * This screen takes no action on LoadListener results.
     */
    @Override
    public void onResult(Object data) {

    }

    /**
     * Missing extras leave the field defaults in place. The details request wraps OrderID in a
     * one-element OrdersList array, built the same way as the Cycle2 body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_processing_orders_details_view);
        DebugLog.logInfo("Activity", "LanyardMakingProcessingOrdersDetailsView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getInt("SelectedOrderID");
            executiveUniqueId = extras.getString("ExecutiveUniqueID");
            isOrderCompleted = extras.getBoolean("isOrderCompleted");
            organizationCode = extras.getString("OrganizationCode");
            roleId = extras.getString("RoleID");
        }
        bindViews();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);

        if (isNetworkAvailable) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("OrderID", orderId);
                jsonArray.put(jObject);
                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", jsonArray.toString());
                JSONObject jsonObject = new JSONObject(params.toString());
                fetchOrderDetails(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showRetryMessage(getString(R.string.internet_fail));
        }
    }
}
