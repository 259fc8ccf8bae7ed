/*
 * Shows one order's details and, for orders not yet completed, lets the executive mark the order
 * complete. onCreate reads the order id, executive id and completed flag, sets up the views, then
 * posts an OrderID body to ordersListCompleteUrl; the first element of the response array is
 * parsed into the details field and copied into the text views. The complete button builds a Mode
 * 12 Cycle2Status body dated today and posts it to changeStatusUrl. Tapping the contact number
 * asks for confirmation before dialing the number held in details.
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
 * Shows one order fetched by id. Unless opened with isOrderCompleted true, it offers a complete
 * button that posts a status change. Error and success dialogs both get this activity as their
 * LoadListener, and onOkClicked finishes the activity. showAlert alerts get no listener and leave the
 * screen open.
 */
public class FinLanyardProcessingOrdersDetailsView extends Activity implements LoadListener {

    private TextView orderIdView, organizationCodeView, totalStudentsView, totalStaffView, estimatedAmountView;
    private TextView amountPaidView, minimumAmountView, paymentModeView, transactionIdView, contactPersonView, contactNoView;
    private ImageView photoView;
    /**
     * Stays null until a fetch returns a parsed record; populateViews and confirmDial both check
     * for null, so a screen with no data shows blanks and reports no contact.
     */
    private OrderDetails details = null;
    private Button completeButton;
    /**
     * Must be set from the intent before initViews runs, since initViews hides the complete
     * controls based on it.
     */
    private boolean isCompleted = false;
    private ApiEndpoints apiUrls;
    private String executiveId;
    /**
     * Read with getInt, so a missing SelectedOrderID extra gives 0, and that id is then requested.
     */
    private int orderId;

    /**
     * Delegates dialing to AppUtils; it is called only after the user confirms in confirmDial.
     */
    private void dialNumber(String no) {
        AppUtils.dialPhone(this, no);
    }

    /**
     * Posts the completion body to changeStatusUrl; both callbacks dismiss the loading dialog
     * before showing any result.
     */
    private void sendCompleteRequest(JSONObject statusRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("process orders url ", apiUrls.changeStatusUrl);
        DebugLog.logInfo("process orders request ", statusRequest.toString());
        JsonObjectRequest statusChangeRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.changeStatusUrl, statusRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("process orders Response ", response.toString());
                    String status = response.getString("ChangeStatusResult");
                    // Only emptiness is checked; a non-empty result shows the success dialog,
                    // whose OK finishes the screen.
                    if (!TextUtils.isEmpty(status)) {
                        showSuccessDialog("Order Completed Successfully");
                    } else {
                        // Failures here use showAlert, which has no listener, so the screen stays
                        // open and the button can be pressed again.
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
                String errorMessage = ErrorMessages.getErrorMessage(error, FinLanyardProcessingOrdersDetailsView.this);
                DebugLog.logInfo("process orders Response error : ", errorMessage);
                showAlert(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(statusChangeRequest);
    }

    private void completeOrder() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray ordersList = new JSONArray();
            JSONObject order = new JSONObject();
            String today = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                // Same shape as the accept request on the pending list, but with Mode 12.
                order.put("Mode", "12");
                order.put("OrderId", orderId);
                order.put("ChangeDate", today);
                order.put("ChangePerson", executiveId);
                ordersList.put(order);

                // HashMap.toString gives {Cycle2Status=[...]}, and the JSONObject parser treats =
                // as a key separator, so the body carries Cycle2Status as an array of one object.
                HashMap payload = new HashMap();
                payload.put("Cycle2Status", ordersList.toString());

                JSONObject ordersListRequest = new JSONObject(payload.toString());
                sendCompleteRequest(ordersListRequest);
            } catch (Exception e) {
                // A failure here only prints the stack trace; nothing is sent and no dialog
                // appears.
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
     * Requests details for the single order id; every outcome dismisses the loading dialog first.
     */
    private void fetchOrderDetails(JSONObject ordersDetailsRequest) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders details url ", apiUrls.ordersListCompleteUrl);
        DebugLog.logInfo("processing orders details request ", ordersDetailsRequest.toString());
        JsonObjectRequest orderDetailsRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.ordersListCompleteUrl, ordersDetailsRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());
                    // The result is a JSON array held in a string; only its first element is used,
                    // and any further elements are ignored.
                    String data = response.getString("GetOrdersListCompleteResult");
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray detailsArray = new JSONArray(data);
                        if (detailsArray.length() > 0) {
                            JSONObject detailsObject = detailsArray.getJSONObject(0);
                            Gson parser = new Gson();
                            OrderDetails orderDetails = parser.fromJson(detailsObject.toString(), OrderDetails.class);
                            // A null parse leaves details at its previous value, which is null on
                            // first load.
                            if (orderDetails != null) {
                                details = orderDetails;
                            }
                        }
                    }
                    // populateViews runs even when nothing was parsed; it then does nothing, and
                    // the screen stays blank without a dialog.
                    populateViews();
                } catch (Exception e) {
                    DebugLog.logInfo("processing orders details response exception", e.getMessage());
                    e.printStackTrace();
                    // Parse failures and a missing result key show the closing dialog, since the
                    // screen cannot work without details.
                    showErrorDialog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, FinLanyardProcessingOrdersDetailsView.this);
                DebugLog.logInfo("get processing orders details Response error : ", errorMessage);
                showErrorDialog(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(orderDetailsRequest);
    }

    private void initViews() {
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
        // The click listener, not the text, decides what a tap does: it reads the number from
        // details rather than from the view.
        contactNoView.setMovementMethod(LinkMovementMethod.getInstance());
        contactNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDial();
            }
        });
        completeButton = (Button) findViewById(R.id.complete_btn_field);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeOrder();
            }
        });
        // Completed orders hide both the comments area and the complete button, so completeOrder
        // cannot be reached from the screen.
        if (isCompleted) {
            findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }
        // apiUrls is only set here, so initViews must run before any request is built.
        apiUrls = ApiEndpoints.getInstance(this);
    }

    private void confirmDial() {
        // Reads the number from details, not from the view, so before a fetch succeeds this falls
        // through to the no-contact alert.
        final String contactNumber = details != null ? details.getContactNumber() : null;
        if (!TextUtils.isEmpty(contactNumber)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dialog_message));
            alertDialog.setMessage(getString(R.string.do_you_want_dial_this_no));
            // The number is captured as a final local, so the dial uses the value seen when the
            // dialog opened.
            alertDialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialNumber(contactNumber);
                }
            });
            alertDialog.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            DialogUtils.showAlert(this, getString(R.string.no_contact_found));
        }
    }

    private void showErrorDialog(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }

    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Unlike showAlert, this passes the activity as the listener, so confirming the success
     * message finishes the screen.
     */
    private void showSuccessDialog(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    private void populateViews() {
        if (details != null) {
            // Concatenating with an empty string turns each value into text; a null object value
            // shows as the word null.
            orderIdView.setText("" + details.getOrderId());
            organizationCodeView.setText("" + details.getOrderCode());
            totalStudentsView.setText("" + details.getRegisteredStudents());
            totalStaffView.setText("" + details.getRegisteredStaff());
            estimatedAmountView.setText("" + details.getEstimatedAmount());
            amountPaidView.setText("" + details.getAmountPaid());
            minimumAmountView.setText("" + details.getMinimumAmountToPay());
            paymentModeView.setText("" + details.getPaymentMode());
            transactionIdView.setText("" + details.getTransactionId());
            contactPersonView.setText("" + details.getContactName());
            String no = details.getContactNumber();
            // An empty number leaves the layout's own text in place; otherwise the number is
            // wrapped in underline tags and rendered through Html.fromHtml so it appears
            // underlined.
            if (!TextUtils.isEmpty(no)) {
                String text = "<u>" + no + "</u>";
                contactNoView.setText(Html.fromHtml(text));
            }
            String photo = details.getPhoto();
            // A photo string is decoded by CommonUtils; if decoding yields null, the photo area
            // stays visible but holds no image. With no photo string, the whole photo area is
            // hidden.
            if (!TextUtils.isEmpty(photo)) {
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(photo);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            } else {
                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(Object object) {

    }

    /**
     * Both the error dialog and the success dialog route here, so confirming either one leaves the
     * screen.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_processing_orders_details_view);
        DebugLog.logInfo("Activity", "FinLanyardProcessingOrdersDetailsView");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getInt("SelectedOrderID");
            executiveId = bundle.getString("ExecutiveUniqueID");
            // getBoolean defaults to false when the extra is absent, so callers that omit it get
            // the complete button.
            isCompleted = bundle.getBoolean("isOrderCompleted");
        }
        initViews();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray ordersList = new JSONArray();
            JSONObject order = new JSONObject();
            try {
                // This body uses the key OrderID, unlike the OrderId key in the status-change
                // body.
                order.put("OrderID", orderId);
                ordersList.put(order);

                HashMap payload = new HashMap();
                payload.put("OrdersList", ordersList.toString());

                JSONObject ordersListRequest = new JSONObject(payload.toString());
                fetchOrderDetails(ordersListRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Starting offline shows the no-internet message, and confirming it closes the screen.
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

}
