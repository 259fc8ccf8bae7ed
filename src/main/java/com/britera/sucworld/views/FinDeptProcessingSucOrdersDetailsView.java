/*
 * Shows the details of one order and lets the finance department mark it complete. onCreate reads
 * the order id, the executive id and a completion flag from the intent, then posts the order id to
 * the complete-orders URL. The first element of the returned array is parsed into orderDetails and
 * written into the text fields, an underlined contact number and a decoded photo. Tapping the
 * number asks for confirmation and then dials it. The Complete button posts a Mode "02" status
 * change carrying the trimmed comments; both it and the comments area are hidden when the order is
 * already completed. Load errors and a successful completion both end in the OK dialog that closes
 * the screen, while a failed completion only shows an alert and leaves the screen open.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinDeptProcessingSucOrdersDetailsView extends Activity implements LoadListener {

    private TextView orderIdField, organizationCodeField, totalStudentsField, totalStaffField;
    private TextView estimatedAmountField, amountPaidField, minimumAmountField, paymentModeField;
    private TextView transactionIdField, contactPersonField, contactNumberView;
    private ImageView photoView;

    private EditText commentsField;
    private Button completeButton;

    /**
     * Stays null until a response with at least one element arrives; populateDetails and
     * onContactClicked both check for null before using it.
     */
    private OrderDetails orderDetails = null;

    private ApiEndpoints config;

    private String executiveId;
    /**
     * Read from the intent with getInt, so it is 0 when the extra is missing, and sent in both the
     * details request and the completion request.
     */
    private int orderId;
    /**
     * Must be read from the intent before initViews runs, because initViews uses it to hide the
     * comments and Complete controls.
     */
    private boolean isCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_dept_processing_orders_details_view);
        DebugLog.logInfo("Activity", "FinDeptProcessingSucOrdersDetailsView");

        Bundle data = getIntent().getExtras();
        if (null != data) {
            orderId = data.getInt("SelectedOrderID");
            executiveId = data.getString("ExecutiveUniqueID");
            isCompleted = data.getBoolean("isOrderCompleted");
        }

        initViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray list = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            // The single record carries the order id under OrderID and is wrapped under
            // OrdersList, matching the envelope the pending-orders list uses.
            try {
                jsonObject.put("OrderID", orderId);
                list.put(jsonObject);

                Map map = new HashMap();
                map.put("OrdersList", list.toString());
                JSONObject mObject = new JSONObject(map.toString());

                fetchOrderDetails(mObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorWithRetry(getString(R.string.internet_fail));
        }
    }

    private void fetchOrderDetails(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("processing orders details url ", config.ordersListCompleteUrl);
        DebugLog.logInfo("processing orders details request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(1 /* POST */, config.ordersListCompleteUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("processing orders Response ", response.toString());

                            // The result is JSON text of an array, not a nested array, so it is
                            // read as a string and parsed into a JSONArray here.
                            String objString = response.getString("GetOrdersListCompleteResult");

                            if (!TextUtils.isEmpty(objString)) {
                                JSONArray array = new JSONArray(objString);
                                // Only element 0 is used; an empty array or empty text leaves
                                // orderDetails null, so populateDetails then changes nothing and
                                // the fields keep their layout defaults.
                                if (array.length() > 0) {
                                    JSONObject jsonObject = array.getJSONObject(0);

                                    OrderDetails orderRecord = new Gson().fromJson(jsonObject.toString(), OrderDetails.class);

                                    if (null != orderRecord) {
                                        orderDetails = orderRecord;
                                    }
                                }
                            }

                            // Runs after every response that parses without throwing, even when no
                            // record was found.
                            populateDetails();
                        } catch (Exception e) {
                            DebugLog.logInfo("processing orders details response exception", e.getMessage());
                            e.printStackTrace();
                            // A parsing failure goes to the OK dialog, which closes the screen
                            // because there is nothing to show.
                            showErrorWithRetry(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("get processing orders details Response error : ", errorMessage);
                showErrorWithRetry(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        orderIdField = (TextView) findViewById(R.id.order_id_field);
        organizationCodeField = (TextView) findViewById(R.id.organization_code_field);
        totalStudentsField = (TextView) findViewById(R.id.total_students_registered_field);
        totalStaffField = (TextView) findViewById(R.id.total_staff_registered_field);
        estimatedAmountField = (TextView) findViewById(R.id.estimated_amount_field);
        amountPaidField = (TextView) findViewById(R.id.amount_paid_field);
        minimumAmountField = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
        paymentModeField = (TextView) findViewById(R.id.payment_mode_field);
        transactionIdField = (TextView) findViewById(R.id.transaction_id_field);

        contactPersonField = (TextView) findViewById(R.id.contact_person_field);
        contactNumberView = (TextView) findViewById(R.id.contact_no_field);
        // The number is set later as underlined HTML text, not a real link, so the click listener
        // below is what reacts to a tap.
        contactNumberView.setMovementMethod(LinkMovementMethod.getInstance());
        contactNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked();
            }
        });

        photoView = (ImageView) findViewById(R.id.photo_field);

        commentsField = (EditText) findViewById(R.id.comments_field);

        completeButton = (Button) findViewById(R.id.complete_btn_field);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteClicked();
            }
        });

        // For an already completed order, the screen is read-only: the comments area and Complete
        // button are removed from the layout.
        if (isCompleted) {
            findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }

        config = ApiEndpoints.getInstance(this);
    }

    private void onContactClicked() {
        // Tapping before the details have loaded finds orderDetails null, so the no-contact alert
        // is shown instead of the dial prompt.
        String number = null != orderDetails ? orderDetails.getContactNumber() : null;

        if (!TextUtils.isEmpty(number)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.do_you_want_dial_this_no));
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The number captured above is dialed only after the user confirms with OK;
                    // Cancel just closes the prompt.
                    dialPhone(number);
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            String error = getString(R.string.no_contact_found);
            DialogUtils.showAlert(this, error);
        }
    }

    private void dialPhone(String phoneNumber) {
        AppUtils.dialPhone(this, phoneNumber);
    }

    private void onCompleteClicked() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray list = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Today's date is taken when Complete is pressed and sent as ChangeDate in the format
            // CommonUtils.formatDateMdySlash produces.
            String currentDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());

            try {
                jsonObject.put("OrderId", orderId);
                // Mode "02" is the completion action on the status endpoint, the same endpoint and
                // Cycle2Status envelope the pending-orders screen uses with Mode "01".
                jsonObject.put("Mode", "02");
                jsonObject.put("ChangeDate", currentDate);
                jsonObject.put("ChangePerson", executiveId);

                // Trimmed comments are sent even when empty; for example, "  ok  " is sent as "ok"
                // and blank input as an empty string.
                String comments = commentsField.getText().toString().trim();

                jsonObject.put("Comments", comments);
                list.put(jsonObject);

                Map map = new HashMap();
                map.put("Cycle2Status", list.toString());
                JSONObject mObject = new JSONObject(map.toString());

                submitCompletion(mObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorWithRetry(getString(R.string.internet_fail));
        }
    }

    private void submitCompletion(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("process orders url ", config.changeStatusUrl);
        DebugLog.logInfo("process orders request ", jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(1 /* POST */, config.changeStatusUrl, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("process orders Response ", response.toString());

                            String objString = response.getString("ChangeStatusResult");

                            // Any non-empty ChangeStatusResult counts as success; its content is
                            // not checked.
                            if (!TextUtils.isEmpty(objString)) {
                                showSuccessDialog("Order Completed Successfully");
                            } else {
                                showAlert(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("process orders response exception", e.getMessage());
                            e.printStackTrace();
                            // Failures use a plain alert so the screen stays open and Complete can
                            // be pressed again.
                            showAlert(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinDeptProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("process orders Response error : ", errorMessage);
                showAlert(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    private void closeView() {
        finish();
    }

    private void showErrorWithRetry(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * This uses the same OK dialog and listener as showErrorWithRetry, so both success and errors
     * lead to onOkClicked, which closes the screen.
     */
    private void showSuccessDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void populateDetails() {
        if (null != orderDetails) {
            // Concatenating with an empty string turns each value into text, so an order id of 42
            // shows as "42" and a null value shows as "null".
            orderIdField.setText("" + orderDetails.getOrderId());
            organizationCodeField.setText("" + orderDetails.getOrderCode());
            totalStudentsField.setText("" + orderDetails.getRegisteredStudents());
            totalStaffField.setText("" + orderDetails.getRegisteredStaff());
            estimatedAmountField.setText("" + orderDetails.getEstimatedAmount());
            amountPaidField.setText("" + orderDetails.getAmountPaid());
            minimumAmountField.setText("" + orderDetails.getMinimumAmountToPay());

            paymentModeField.setText("" + orderDetails.getPaymentMode());
            transactionIdField.setText("" + orderDetails.getTransactionId());

            contactPersonField.setText("" + orderDetails.getContactName());
            String number = orderDetails.getContactNumber();
            // An empty number leaves the field's layout text in place, and the tap handler then
            // shows the no-contact alert.
            if (!TextUtils.isEmpty(number)) {
                String html = "<u>" + number + "</u>";
                contactNumberView.setText(Html.fromHtml(html));
            }

            String image = orderDetails.getPhoto();
            if (!TextUtils.isEmpty(image)) {
                // When decoding returns null, the photo area stays visible but empty; it is hidden
                // only when no photo text came back at all.
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(image);
                if (null != bitmap) {
                    photoView.setImageBitmap(bitmap);
                }
            } else {
                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
            }
        }
    }

    /**
     * This activity is the listener passed to every showOkDialog here, and onOkClicked closes the
     * screen.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }
}
