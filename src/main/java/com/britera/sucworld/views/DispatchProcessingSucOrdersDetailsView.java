/*
 * Loads a single order over the network when the screen opens and fills the detail fields from it.
 * The user can dial the order's contact number and, unless the launching intent flagged the order
 * completed, post a completion status with a comment. onCreate reads the intent extras first, then
 * bindViews wires the views and loads appConfig, and only after that may fetchOrderDetails or
 * submitCompletion run, since both read appConfig for their URLs. fetchOrderDetails stores the
 * parsed order in orderDetails, which populateViews and callContact both read; until a response
 * arrives it stays null. Both requests go through the application's Volley queue behind a loading
 * dialog that each callback dismisses.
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

/**
 * Shows one order fetched from the server. Unless the order arrived marked completed, the user can
 * mark it completed with a comment. Both OK dialogs pass this activity as their LoadListener, and
 * onOkClicked finishes it.
 */
public class DispatchProcessingSucOrdersDetailsView extends Activity implements LoadListener{
    /**
     * Common
     */
    private OrderDetails orderDetails = null;
    /**
     * Endpoint URLs, assigned as the last step of bindViews; reading a URL from it before then
     * throws NullPointerException.
     */
    private ApiEndpoints appConfig;
    /**
     * Taken from the launching intent, not from the fetched order; when true, bindViews hides the
     * comment area and the complete button, so submitCompletion cannot be reached from the UI.
     */
    private boolean isOrderCompleted = false;
    /**
     * Sent as EmpID, CreatedBy and ModifiedBy in the completion record; null when the extra is
     * absent, since Bundle.getString returns null for a missing key.
     */
    private String executiveId;
    /**
     * Defaults to 0 when the intent lacks SelectedOrderID, because Bundle.getInt returns 0 for a
     * missing key; the same value is used in both the detail request and the completion record.
     */
    private int orderId;
    /**
     * Sent as OCode in the completion record; it comes from the intent, not from the fetched
     * order.
     */
    private String organizationCode;
    private String roleId;

    /**
     * Order Details
     */
    private TextView orderIdView;
    private TextView organizationCodeView;
    private TextView studentsRegisteredView;
    private TextView staffRegisteredView;
    private TextView estimatedAmountView;
    private TextView amountPaidView;
    private TextView minimumAmountView;
    private TextView paymentModeView;
    private TextView transactionIdView;
    private TextView contactPersonView;
    private TextView contactNoView;
    /**
     * submitCompletion sends its trimmed text as Comments without requiring any input, so an empty
     * box posts an empty string.
     */
    private EditText commentsView;
    private ImageView photoView;

    /**
     * Buttons
     */
    private Button completeButton;

    /**
     * Because showErrorDialog and showMessageDialog register this activity, confirming a load
     * error, a no-network message or the success message ends the screen here.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_processing_orders_details_view);
        DebugLog.logInfo("Activity", "DispatchProcessingSucOrdersDetailsView");

        // Extras are read before bindViews because bindViews decides from isOrderCompleted whether
        // to hide the completion controls; with no extras every field keeps its default of 0, null
        // or false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getInt("SelectedOrderID");
            executiveId = bundle.getString("ExecutiveUniqueID");
            isOrderCompleted = bundle.getBoolean("isOrderCompleted");
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("RoleID");
        }

        // Must come before the fetch: it sets appConfig, which fetchOrderDetails reads for its
        // URL.
        bindViews();

        if (NetworkUtils.isNetworkAvailable(DispatchProcessingSucOrdersDetailsView.this)) {

            // Builds a list holding just this order, e.g. for order 42 the array [{"OrderID":42}],
            // which is then placed under the OrdersList key.
            JSONArray orderIdsArray = new JSONArray();
            JSONObject orderIdObj = new JSONObject();
            try {
                orderIdObj.put("OrderID", orderId);
                orderIdsArray.put(orderIdObj);

                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", orderIdsArray.toString());

                // The request body is made by parsing the map's text form back into a JSONObject;
                // if this or any put throws, the exception is only printed, so no request is sent
                // and no dialog appears.
                JSONObject orderIdsParamsObject = new JSONObject(params.toString());
                fetchOrderDetails(orderIdsParamsObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, nothing is fetched and confirming this dialog finishes the activity through
            // onOkClicked.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    /**
     * Complete Order request
     */
    private void processOrders(JSONObject orderIdJson) {
        // The loading dialog is shown before the request is queued; both callbacks dismiss it
        // first, so it closes whether the post succeeds or fails.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("process orders url ", appConfig.misProcessChainUrl);
        DebugLog.logInfo("process orders request ", orderIdJson.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, appConfig.misProcessChainUrl, orderIdJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("process orders Response ", response.toString());
                            // The result key must be present, or getString throws and the catch
                            // shows the exception text; any non-empty value counts as success,
                            // since its content is not inspected.
                            String resultObj = response.getString("MisProcessChainResult");
                            if (!TextUtils.isEmpty(resultObj)) {
                                // Goes through showOkDialog with this activity as listener, whose
                                // onOkClicked finishes it.
                                showMessageDialog("Order Completed Successfully");
                            } else {
                                // This path and the error paths use showAlert, which is given no
                                // LoadListener, unlike the success message.
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("process orders response exception", e.getMessage());
                            e.printStackTrace();
                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                // ErrorMessages builds the alert text from the Volley error, using this activity
                // as context.
                String errorMessage = ErrorMessages.getErrorMessage(error, DispatchProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("process orders Response error : ", errorMessage);
                showAlert(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to volley request queue
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Complete Order
     */
    private void submitCompletion() {
        // Connectivity is checked again here because it may have changed since the details loaded;
        // offline, the OK dialog finishes the activity when confirmed and the typed comment goes
        // with it.
        if (NetworkUtils.isNetworkAvailable(DispatchProcessingSucOrdersDetailsView.this)) {

            JSONArray orderStatusArray = new JSONArray();
            JSONObject orderStatusObject = new JSONObject();
            // Created and modified times both take this one value from the device clock, so the
            // two are always equal in the record.
            String createdOn = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                // Most values are fixed; only the order, employee, organization, role and comment
                // fields vary, taken from the intent extras and the comment box.
                orderStatusObject.put("RoleName", "Dispatch");
                orderStatusObject.put("PreRoleid", 28);
                orderStatusObject.put("Mode", "002");
                orderStatusObject.put("OrderId", orderId);
                orderStatusObject.put("EmpID", executiveId);
                orderStatusObject.put("OCode", organizationCode);
                orderStatusObject.put("RoleID", roleId);
                orderStatusObject.put("StatusId", "2");
                orderStatusObject.put("StatusName", "Completed");
                orderStatusObject.put("CreatedBy", executiveId);
                orderStatusObject.put("CreatedOn", createdOn);
                orderStatusObject.put("ModifiedBy", executiveId);
                orderStatusObject.put("ModifiedOn", createdOn);
                orderStatusObject.put("IsDeleted", "0");
                orderStatusObject.put("Comments", commentsView.getText().toString().trim());

                // The record goes into a one-element array under the Cycle2 key, and the body is
                // built from the map the same way as in onCreate.
                orderStatusArray.put(orderStatusObject);

                Map<String, String> params = new HashMap<String, String>();
                params.put("Cycle2", orderStatusArray.toString());

                JSONObject orderStatusParamsObject = new JSONObject(params.toString());
                processOrders(orderStatusParamsObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    private void closeView() {
        finish();
    }

    /**
     * Reached only after the user confirms the prompt in callContact.
     */
    private void dialPhone(String contactNo) {
        AppUtils.dialPhone(DispatchProcessingSucOrdersDetailsView.this, contactNo);
    }

    /**
     * Get Order Details request
     */
    private void fetchOrderDetails(JSONObject orderIdJson) {
        // Shows the loading dialog before queuing the POST; each callback dismisses it before
        // doing anything else.
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders details url ", appConfig.ordersListCompleteUrl);
        DebugLog.logInfo("processing orders details request ", orderIdJson.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, appConfig.ordersListCompleteUrl, orderIdJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("processing orders Response ", response.toString());
                            // The result is read as text and parsed as a JSON array; a missing key
                            // or unparsable text throws into the catch, whose OK dialog closes the
                            // screen once confirmed.
                            String resultObj = response.getString("GetOrdersListCompleteResult");
                            if (!TextUtils.isEmpty(resultObj)) {
                                JSONArray resultArray = new JSONArray(resultObj);

                                // Only the first element is used, mapped onto OrderDetails by
                                // Gson; an empty array leaves orderDetails untouched.
                                if (resultArray.length() > 0) {
                                    JSONObject resultsObject = resultArray.getJSONObject(0);
                                    Gson gson = new Gson();
                                    OrderDetails details = gson.fromJson(resultsObject.toString(), OrderDetails.class);
                                    // A null result from Gson keeps any earlier details instead of
                                    // clearing them.
                                    if (details != null) {
                                        orderDetails = details;
                                    }
                                }
                            }

                            // Called even when nothing was parsed; populateViews then returns
                            // without touching the views because orderDetails is still null.
                            populateViews();
                        } catch (Exception e) {
                            DebugLog.logInfo("processing orders details response exception", e.getMessage());
                            e.printStackTrace();
                            showErrorDialog(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, DispatchProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("get processing orders details Response error : ", errorMessage);
                // Network failures also use the closing OK dialog, so the screen ends after the
                // user confirms.
                showErrorDialog(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to volley request queue
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Looks up every field once, wires contact tapping and the complete button, hides the
     * completion controls for orders flagged completed, and loads appConfig last, which later
     * requests depend on.
     */
    private void bindViews() {
        orderIdView = (TextView) findViewById(R.id.order_id_field);
        organizationCodeView = (TextView) findViewById(R.id.organization_code_field);
        studentsRegisteredView = (TextView) findViewById(R.id.total_students_registered_field);
        staffRegisteredView = (TextView) findViewById(R.id.total_staff_registered_field);
        estimatedAmountView = (TextView) findViewById(R.id.estimated_amount_field);
        amountPaidView = (TextView) findViewById(R.id.amount_paid_field);
        minimumAmountView = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
        paymentModeView = (TextView) findViewById(R.id.payment_mode_field);
        transactionIdView = (TextView) findViewById(R.id.transaction_id_field);
        contactPersonView = (TextView) findViewById(R.id.contact_person_field);
        contactNoView = (TextView) findViewById(R.id.contact_no_field);
        photoView = (ImageView) findViewById(R.id.photo_field);
        commentsView = (EditText) findViewById(R.id.comments_field);

        // LinkMovementMethod together with the click listener lets the underlined number act as a
        // tap target; the tap goes to callContact, which checks orderDetails itself.
        contactNoView.setMovementMethod(LinkMovementMethod.getInstance());
        contactNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callContact();
            }
        });

        completeButton = (Button) findViewById(R.id.complete_btn_field);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCompletion();
            }
        });

        if (isOrderCompleted) {
            findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }

        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Reads the number from orderDetails at tap time, so before the details load, or when the
     * number is empty, it shows the no-contact alert; otherwise it asks for confirmation and dials
     * only on OK.
     */
    private void callContact() {
        final String contactNo = orderDetails != null ? orderDetails.getContactNumber() : null;
        if (!TextUtils.isEmpty(contactNo)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DispatchProcessingSucOrdersDetailsView.this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.do_you_want_dial_this_no));
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialPhone(contactNo);
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            DialogUtils.showAlert(DispatchProcessingSucOrdersDetailsView.this, getString(R.string.no_contact_found));
        }
    }

    /**
     * Makes the same call as showMessageDialog; the two names only separate error text from
     * success text at the call sites.
     */
    private void showErrorDialog(String message) {
        DialogUtils.showOkDialog(DispatchProcessingSucOrdersDetailsView.this, message, this);
    }

    /**
     * Passes no LoadListener, unlike the two OK-dialog helpers above.
     */
    private void showAlert(String message) {
        DialogUtils.showAlert(DispatchProcessingSucOrdersDetailsView.this, message);
    }

    private void showMessageDialog(String message) {
        DialogUtils.showOkDialog(DispatchProcessingSucOrdersDetailsView.this, message, this);
    }

    /**
     * Does nothing while orderDetails is null. Each value becomes text by appending an empty
     * string, so numbers print in Java's default form and a null getter result shows as the word
     * null.
     */
    private void populateViews() {
        if (orderDetails != null) {
            orderIdView.setText(orderDetails.getOrderId() + "");
            organizationCodeView.setText(orderDetails.getOrderCode() + "");
            studentsRegisteredView.setText(orderDetails.getRegisteredStudents() + "");
            staffRegisteredView.setText(orderDetails.getRegisteredStaff() + "");
            estimatedAmountView.setText(orderDetails.getEstimatedAmount() + "");
            amountPaidView.setText(orderDetails.getAmountPaid() + "");
            minimumAmountView.setText(orderDetails.getMinimumAmountToPay() + "");
            paymentModeView.setText(orderDetails.getPaymentMode() + "");
            transactionIdView.setText(orderDetails.getTransactionId() + "");
            contactPersonView.setText(orderDetails.getContactName() + "");

            // The number is set only when non-empty, wrapped in underline markup so it reads as a
            // link; otherwise the field keeps its layout text.
            final String contactNo = orderDetails.getContactNumber();
            if (!TextUtils.isEmpty(contactNo)) {
                String stringLink = "<u>" + contactNo + "</u>";
                contactNoView.setText(Html.fromHtml(stringLink));
            }

            String photoString = orderDetails.getPhoto();
            if (!TextUtils.isEmpty(photoString)) {
                // If decoding returns null, the photo area stays visible but shows no image; it is
                // hidden only when no photo string came back.
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(photoString);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            } else {
                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
            }
        }
    }
}
