/*
 * Loads one order's details when the screen opens, shows them in read-only fields and, unless the
 * intent marks the order completed, posts a completion record to the process-chain endpoint.
 * onCreate reads the intent extras, binds the views (which also obtains ApiEndpoints), then sends
 * the fetch. The Volley response stores the parsed OrderDetails in the orderDetails field, and
 * both populateViews and the contact-number tap read that field. Both requests follow one pattern:
 * a one-element JSON array wrapped under a single key, a loading dialog shown before queuing and
 * dismissed in either listener, and a JSON Content-Type header. Failures on the fetch path go
 * through showErrorDialog, which hands this activity to the dialog as its listener, while failures
 * after a submit reply use showAlert, which hands it none.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one name-printing processing order and lets the executive mark it completed. This activity
 * is passed as the listener to its OK dialogs, and onOkClicked closes the screen.
 */
public class NamePrintingOnLanyatdProcessingOrdersDetailsView extends Activity
        implements LoadListener {
        /**
         * Stays null until a fetch reply yields a non-null first element. populateViews and
         * showContactDialog both check for null, so a contact tap before the reply arrives gets
         * the no-contact alert.
         */
        private OrderDetails orderDetails = null;
        private TextView orderIdText;
        private TextView organizationCodeText;
        private TextView totalStudentsText;
        private TextView totalStaffText;
        private TextView estimatedAmountText;
        private TextView amountPaidText;
        private TextView minimumAmountText;
        private TextView paymentModeText;
        private TextView transactionIdText;
        private TextView contactPersonText;
        private TextView contactNoText;
        private EditText commentsField;
        private Button completeButton;
        /**
         * Assigned at the end of bindViews. Both request methods read their URLs from it, so
         * bindViews has to run before either request is built.
         */
        private ApiEndpoints apiConfig;

        /**
         * Copied from the intent extras in onCreate and sent back in the completion record. They
         * stay null, and orderId stays 0, when the intent carries no extras.
         */
        private String executiveId;
        private String organizationCode;
        private String roleId;
        private int orderId;
        /**
         * Read from the extras before bindViews runs, because bindViews uses it to hide the
         * comments block and the complete button.
         */
        private boolean isOrderCompleted = false;
        private ImageView photoView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.pco_processing_orders_details_view);

                DebugLog.logInfo("Activity", "NamePrintingOnLanyatdProcessingOrdersDetailsView");

                // Without extras every field keeps its default, so the fetch is sent with OrderID
                // 0.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                        orderId = bundle.getInt("SelectedOrderID");
                        executiveId = bundle.getString("ExecutiveUniqueID");
                        isOrderCompleted = bundle.getBoolean("isOrderCompleted");
                        organizationCode = bundle.getString("OrganizationCode");
                        roleId = bundle.getString("RoleID");
                }

                // Must follow the extras read, because it needs isOrderCompleted, and precede the
                // fetch, because it sets apiConfig.
                bindViews();

                if (NetworkUtils.isNetworkAvailable(this)) {
                        JSONArray requestListArray = new JSONArray();
                        JSONObject requestObject = new JSONObject();
                        try {
                                requestObject.put("OrderID", orderId);
                                requestListArray.put(requestObject);
                                // The map holds one entry, so for order 1042 its toString is
                                // {OrdersList=[{"OrderID":1042}]}. Android's org.json parser
                                // accepts the unquoted key and '=' as the separator and reads the
                                // value as a real array, which gives the body
                                // {"OrdersList":[{"OrderID":1042}]}.
                                Map<String, String> requestParams = new HashMap<String, String>();
                                requestParams.put("OrdersList", requestListArray.toString());
                                JSONObject request = new JSONObject(requestParams.toString());
                                fetchOrderDetails(request);
                        } catch (Exception e) {
                                // A build failure only prints the trace, so no request is sent and
                                // the fields stay empty.
                                e.printStackTrace();
                        }
                } else {
                        // Offline at open: this activity is the dialog's listener, and its
                        // onOkClicked finishes the screen.
                        showErrorDialog(getString(R.string.internet_fail));
                }
        }

        /**
         * Posts the order-list request and fills the screen from the first order in the reply.
         * Volley delivers both callbacks on the main thread, so they can touch views directly.
         */
        private void fetchOrderDetails(JSONObject requestData) {

                AppUtils.showLoadingDialog(this);
                DebugLog.logInfo("processing orders details url ",
                                apiConfig.ordersListCompleteUrl);
                DebugLog.logInfo("processing orders details request ", requestData.toString());

                JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST,
                                apiConfig.ordersListCompleteUrl, requestData,
                                new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                                AppUtils.dismissLoadingDialog();
                                                try {
                                                        DebugLog.logInfo("processing orders Response ", response.toString());
                                                        // The result is itself a JSON array encoded as a
                                                        // string, so it is parsed a second time below.
                                                        // getString throws when the key is absent, and that
                                                        // lands in the catch.
                                                        String result = response
                                                                        .getString("GetOrdersListCompleteResult");

                                                        if (!TextUtils.isEmpty(result)) {
                                                                JSONArray array = new JSONArray(result);
                                                                // Only the first element is read, and any further
                                                                // orders in the array are not used.
                                                                if (array.length() > 0) {
                                                                        JSONObject object = array.getJSONObject(0);
                                                                        Gson parser = new Gson();
                                                                        OrderDetails details = parser
                                                                                        .fromJson(object.toString(), OrderDetails.class);

                                                                        // An empty result or an empty array leaves
                                                                        // orderDetails as it was.
                                                                        if (details != null) {
                                                                                orderDetails = details;
                                                                        }
                                                                }
                                                        }

                                                        // Runs even when nothing was parsed, because
                                                        // populateViews does nothing while orderDetails is
                                                        // null.
                                                        populateViews();
                                                } catch (Exception e) {
                                                        DebugLog.logInfo("processing orders details response exception",
                                                                        e.getMessage());
                                                        e.printStackTrace();
                                                        // Parse failures go through the dialog that routes
                                                        // to onOkClicked, so closing it ends the screen.
                                                        showErrorDialog(e.getMessage());
                                                }
                                        }
                                }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                                AppUtils.dismissLoadingDialog();
                                                // ErrorMessages turns the VolleyError into display
                                                // text for the same closing dialog that parse
                                                // failures use.
                                                String errorMessage = ErrorMessages.getErrorMessage(error,
                                                                NamePrintingOnLanyatdProcessingOrdersDetailsView.this);
                                                DebugLog.logInfo("get processing orders details Response error : ",
                                                                errorMessage);
                                                showErrorDialog(errorMessage);
                                        }
                                }) {
                        // Every request from this screen sends this JSON Content-Type header.
                        @Override
                        public Map<String, String> getHeaders() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/json; charset=utf-8");
                                return params;
                        }
                };

                SucApplicationController.getInstance().addToRequestQueue(postReq);

        }

        /**
         * Looks up every view, wires the contact and complete taps, hides the completion controls
         * for completed orders and obtains apiConfig.
         */
        private void bindViews() {
                orderIdText = (TextView) findViewById(R.id.order_id_field);
                organizationCodeText = (TextView) findViewById(R.id.organization_code_field);
                totalStudentsText = (TextView) findViewById(R.id.total_students_registered_field);
                totalStaffText = (TextView) findViewById(R.id.total_staff_registered_field);
                estimatedAmountText = (TextView) findViewById(R.id.estimated_amount_field);
                amountPaidText = (TextView) findViewById(R.id.amount_paid_field);
                minimumAmountText = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
                paymentModeText = (TextView) findViewById(R.id.payment_mode_field);
                transactionIdText = (TextView) findViewById(R.id.transaction_id_field);
                contactPersonText = (TextView) findViewById(R.id.contact_person_field);
                contactNoText = (TextView) findViewById(R.id.contact_no_field);
                photoView = (ImageView) findViewById(R.id.photo_field);
                commentsField = (EditText) findViewById(R.id.comments_field);

                // populateViews shows the number as underlined HTML text. A tap on it opens a
                // confirmation dialog before any dialing.
                contactNoText.setMovementMethod(LinkMovementMethod.getInstance());
                contactNoText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                showContactDialog();
                        }
                });

                completeButton = (Button) findViewById(R.id.complete_btn_field);
                completeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                submitCompletion();
                        }
                });

                // A completed order is view-only: with the button gone, submitCompletion cannot be
                // reached.
                if (isOrderCompleted) {
                        findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
                        completeButton.setVisibility(View.GONE);
                }

                apiConfig = ApiEndpoints.getInstance(this);
        }

        /**
         * Reads the number at tap time, not at bind time, so it sees whatever the latest fetch
         * stored. The variable is final so the OK listener can capture it.
         */
        private void showContactDialog() {
                final String contactNumber = orderDetails != null ? orderDetails.getContactNumber() : null;
                // Empty numbers, null numbers and details not yet loaded all take the else branch
                // and show the no-contact alert.
                if (!TextUtils.isEmpty(contactNumber)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.dialog_message));
                        builder.setMessage(getString(R.string.do_you_want_dial_this_no));
                        builder.setPositiveButton(getString(R.string.dialog_ok),
                                        new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        // Dismisses the dialog first, then hands the number
                                                        // to AppUtils.dialPhone.
                                                        dialPhone(contactNumber);
                                                }
                                        }
                        );

                        builder.setNegativeButton(getString(R.string.dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                }
                                        }
                        );

                        builder.show();
                } else {
                        DialogUtils.showAlert(NamePrintingOnLanyatdProcessingOrdersDetailsView.this,
                                        getString(R.string.no_contact_found));
                }
        }

        /**
         * Sends one completion record for this order. When offline it uses the closing OK dialog;
         * a JSON build error only prints a trace.
         */
        private void submitCompletion() {

                if (NetworkUtils.isNetworkAvailable(this)) {

                        JSONArray requestListArray = new JSONArray();
                        JSONObject requestObject = new JSONObject();

                        // One timestamp, taken at tap time, fills both CreatedOn and ModifiedOn,
                        // and executiveId fills EmpID, CreatedBy and ModifiedBy.
                        String datetime = CommonUtils.formatDateMdySlash(Calendar.getInstance());

                        try {
                                // These constants go out unchanged with every completion:
                                // PreRoleid as a number, and Mode, StatusId and IsDeleted as
                                // strings.
                                requestObject.put("RoleName", "Name Printing");
                                requestObject.put("PreRoleid", 24);

                                requestObject.put("Mode", "002");
                                requestObject.put("OrderId", orderId);
                                requestObject.put("EmpID", executiveId);
                                requestObject.put("OCode", organizationCode);
                                requestObject.put("RoleID", roleId);
                                requestObject.put("StatusId", "2");
                                requestObject.put("StatusName", "Completed");
                                requestObject.put("CreatedBy", executiveId);
                                requestObject.put("CreatedOn", datetime);
                                requestObject.put("ModifiedBy", executiveId);
                                requestObject.put("ModifiedOn", datetime);
                                requestObject.put("IsDeleted", "0");
                                // Comments are trimmed and may be empty, because nothing here
                                // requires text.
                                requestObject.put("Comments", commentsField.getText().toString().trim());

                                requestListArray.put(requestObject);
                                Map<String, String> requestParams = new HashMap<String, String>();
                                // The same envelope parsing as the fetch, under the key Cycle2,
                                // gives a body of the form
                                // {"Cycle2":[{...,"StatusName":"Completed",...}]}.
                                requestParams.put("Cycle2", requestListArray.toString());
                                JSONObject request = new JSONObject(requestParams.toString());
                                submitProcessOrders(request);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                } else {
                        showErrorDialog(getString(R.string.internet_fail));
                }
        }

        private void dialPhone(String phoneNumber) {
                AppUtils.dialPhone(this, phoneNumber);
        }

        /**
         * Used when the screen is offline and when the fetch fails, so acknowledging a failed load
         * leaves the screen.
         */
        private void showErrorDialog(String text) {
                DialogUtils.showOkDialog(this, text, this);
        }

        /**
         * Shows an alert. It passes no listener, so dismissing it keeps the screen open.
         */
        private void showAlert(String text) {
                DialogUtils.showAlert(this, text);
        }

        /**
         * Required by LoadListener; this screen takes no action on it.
         */
        @Override
        public void onResult(Object object) {
        }

        @Override
        public void onOkClicked() {
                closeScreen();
        }

        private void closeScreen() {
                this.finish();
        }

        /**
         * Posts the completion record to the process-chain URL. The reply counts as success
         * whenever MisProcessChainResult is non-empty, and its content is not inspected further.
         */
        private void submitProcessOrders(JSONObject requestData) {

                AppUtils.showLoadingDialog(this);
                DebugLog.logInfo("process orders url ", apiConfig.misProcessChainUrl);
                DebugLog.logInfo("process orders request ", requestData.toString());

                JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST,
                                apiConfig.misProcessChainUrl, requestData,
                                new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                                AppUtils.dismissLoadingDialog();
                                                try {
                                                        DebugLog.logInfo("process orders Response ", response.toString());
                                                        // getString throws if the key is missing, and the
                                                        // catch then shows the exception message.
                                                        String result = response.getString("MisProcessChainResult");
                                                        if (!TextUtils.isEmpty(result)) {
                                                                // The success dialog routes to onOkClicked and closes
                                                                // the screen. Failures below use showAlert, which
                                                                // leaves the screen open for a retry.
                                                                showSuccessDialog("Order Completed Successfully");
                                                        } else {
                                                                showAlert(getString(R.string.please_try_after_some_time));
                                                        }
                                                } catch (Exception e) {
                                                        DebugLog.logInfo("process orders response exception",
                                                                        e.getMessage());
                                                        e.printStackTrace();
                                                        showAlert(e.getMessage());
                                                }
                                        }
                                }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                                AppUtils.dismissLoadingDialog();
                                                String errorMessage = ErrorMessages.getErrorMessage(error,
                                                                NamePrintingOnLanyatdProcessingOrdersDetailsView.this);
                                                DebugLog.logInfo("process orders Response error : ", errorMessage);
                                                showAlert(errorMessage);
                                        }
                                }) {
                        @Override
                        public Map<String, String> getHeaders() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Content-Type", "application/json; charset=utf-8");
                                return params;
                        }
                };

                SucApplicationController.getInstance().addToRequestQueue(postReq);

        }

        /**
         * Behaves the same as showErrorDialog: same call, same listener.
         */
        private void showSuccessDialog(String text) {
                DialogUtils.showOkDialog(this, text, this);
        }

        /**
         * Copies each OrderDetails field into its TextView. Concatenating with an empty string
         * turns numbers into text and turns a null field into the text null.
         */
        private void populateViews() {
                if (orderDetails != null) {
                        orderIdText.setText("" + orderDetails.getOrderId());
                        organizationCodeText.setText("" + orderDetails.getOrderCode());
                        totalStudentsText.setText("" + orderDetails.getRegisteredStudents());
                        totalStaffText.setText("" + orderDetails.getRegisteredStaff());
                        estimatedAmountText.setText("" + orderDetails.getEstimatedAmount());
                        amountPaidText.setText("" + orderDetails.getAmountPaid());
                        minimumAmountText.setText("" + orderDetails.getMinimumAmountToPay());
                        paymentModeText.setText("" + orderDetails.getPaymentMode());
                        transactionIdText.setText("" + orderDetails.getTransactionId());
                        contactPersonText.setText("" + orderDetails.getContactName());

                        String contact = orderDetails.getContactNumber();
                        // Wraps the number in u tags and renders it with Html.fromHtml so it shows
                        // underlined. An empty number leaves the field as laid out.
                        if (!TextUtils.isEmpty(contact)) {
                                String contactNumber = "<u>" + contact + "</u>";
                                contactNoText.setText(Html.fromHtml(contactNumber));
                        }

                        String photo = orderDetails.getPhoto();
                        // A non-empty photo string is decoded by CommonUtils.decodeProfileBitmap.
                        // If decoding returns null, the photo block stays visible with no image;
                        // only an empty or null string hides the block.
                        if (!TextUtils.isEmpty(photo)) {
                                Bitmap bmp = CommonUtils.decodeProfileBitmap(photo);
                                if (bmp != null) {
                                        photoView.setImageBitmap(bmp);
                                }
                        } else {
                                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
                        }
                }
        }
}
