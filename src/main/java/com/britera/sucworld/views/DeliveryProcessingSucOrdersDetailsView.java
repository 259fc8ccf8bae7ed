/*
 * Shows one order's details and lets the user mark it completed. onCreate reads the order id, the
 * other ids and the completed flag from the intent, sets up the views in initViews, then posts a
 * lookup through fetchOrderDetails. That response fills orderDetails, which displayDetails and
 * confirmCall read. The complete button runs submitCompletion, which builds the status update and
 * sends it with completeOrder. Load failures and a successful completion use an OK dialog wired to
 * onOkClicked, which finishes the activity, while completion failures use showAlert, which is not
 * given this listener.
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

public class DeliveryProcessingSucOrdersDetailsView extends Activity implements LoadListener {

    private ApiEndpoints serverConfig;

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
    private ImageView photoView;
    private EditText commentsField;
    private Button completeButton;


    /**
     * From the ExecutiveUniqueID extra; sent as EmpID and as the creator and modifier in the
     * completion payload.
     */
    private String executiveUniqueId;
    /**
     * From the RoleID extra set by the list screen; sent as RoleID when completing.
     */
    private String roleId;
    /**
     * From the OrganizationCode extra and sent as OCode. The organization code shown on screen
     * comes from the fetched details instead.
     */
    private String organizationCode;
    /**
     * Read with getInt, so it is 0 when the extra is absent or was put with another type. It is
     * used both in the lookup and in the completion request.
     */
    private int orderId;
    /**
     * Stays null until a lookup response yields a parsed record; confirmCall and displayDetails
     * both check for null.
     */
    private OrderDetails orderDetails = null;

    /**
     * Set from isOrderCompleted before initViews runs, and initViews uses it to hide the
     * completion controls.
     */
    private boolean isCompleted = false;

    private void callPhone(String phoneNo) {
        AppUtils.dialPhone(this, phoneNo);
    }

    /**
     * A non-empty MisProcessChainResult opens the success dialog, which closes the screen through
     * onOkClicked. An empty result or a parse exception goes to showAlert, which gets no listener,
     * so onOkClicked is not reached from it and the complete button stays available.
     */
    private void completeOrder(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("process orders url ", serverConfig.misProcessChainUrl);
        DebugLog.logInfo("process orders request ", params.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.misProcessChainUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("process orders Response ", response.toString());
                    // getString throws when the key is missing, which routes to the catch and
                    // shows the exception message in an alert.
                    String responseData = response.getString("MisProcessChainResult");
                    if (!TextUtils.isEmpty(responseData)) {
                        showSuccessMessage("Order Completed Successfully");
                    }else{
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
                // Network and server errors also use showAlert rather than the closing OK dialog.
                String message = ErrorMessages.getErrorMessage(error, DeliveryProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("process orders Response error : ", message);
                showAlert(message);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }


    /**
     * Builds a single-object Cycle2 array that marks the order Completed with StatusId 2. The same
     * current time goes into CreatedOn and ModifiedOn, and the executive id fills EmpID, CreatedBy
     * and ModifiedBy.
     */
    private void submitCompletion() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject objParams = null;

            JSONArray ordersList = new JSONArray();
            JSONObject req;

            String ordersJson;
            // Taken once, so both timestamps carry identical values.
            String currentDate = CommonUtils.formatDateTimeMdyHms(Calendar.getInstance());
            try {
                req = new JSONObject();

                req.put("RoleName", "Delivery");
                // Fixed values are sent as they stand; only OrderId, EmpID, OCode, RoleID, the
                // timestamps and Comments vary per call.
                req.put("PreRoleid", 17);
                req.put("Mode", "002");
                req.put("OrderId", orderId);
                req.put("EmpID", executiveUniqueId);
                req.put("OCode", organizationCode);
                req.put("RoleID", roleId);
                req.put("StatusId", "2");
                req.put("StatusName", "Completed");
                req.put("CreatedBy", executiveUniqueId);
                req.put("CreatedOn", currentDate);
                req.put("ModifiedBy", executiveUniqueId);
                req.put("ModifiedOn", currentDate);
                req.put("IsDeleted", "0");
                // The text is trimmed, so a field holding only spaces sends an empty Comments
                // value.
                req.put("Comments", commentsField.getText().toString().trim());

                ordersList.put(req);

                ordersJson = ordersList.toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("Cycle2", ordersJson);

                // The map's toString, for example {Cycle2=[{...}]}, is re-parsed by org.json with
                // = as the key separator. This gives an object whose Cycle2 value is the array
                // itself.
                objParams = new JSONObject(params.toString());

                completeOrder(objParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a network, no request is sent and the OK dialog closes the screen.
            showErrorMessage(getString(R.string.internet_fail));

        }
    }

    private void closeView() {
        finish();
    }

    /**
     * Called from the OK dialogs that showErrorMessage and showSuccessMessage open. Finishing here
     * returns to the list, whose onStart reloads it.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * The response field is a JSON array in string form, and only its first element is parsed into
     * OrderDetails. A blank string or an empty array leaves orderDetails unchanged, so
     * displayDetails fills nothing.
     */
    private void fetchOrderDetails(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("processing orders details url ", serverConfig.ordersListCompleteUrl);
        DebugLog.logInfo("processing orders details request ", params.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, serverConfig.ordersListCompleteUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("processing orders Response ", response.toString());
                    // A missing key throws into the catch, whose OK dialog closes the screen.
                    String responseData = response.getString("GetOrdersListCompleteResult");
                    if (!TextUtils.isEmpty(responseData)) {
                        JSONArray jsonArray = new JSONArray(responseData);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Gson jsonParser = new Gson();
                            OrderDetails orderDetails1 = jsonParser.fromJson(jsonObject.toString(), OrderDetails.class);
                            if (orderDetails1 != null) {
                                orderDetails = orderDetails1;
                            }
                        }
                    }
                    // Called outside the emptiness checks so that every handled response reaches
                    // the view; displayDetails itself skips a null record.
                    displayDetails();
                } catch (Exception e) {
                    DebugLog.logInfo("processing orders details response exception", e.getMessage());
                    e.printStackTrace();
                    showErrorMessage(e.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, DeliveryProcessingSucOrdersDetailsView.this);
                DebugLog.logInfo("get processing orders details Response error : ", message);
                showErrorMessage(message);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }


    private void initViews() {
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

        contactNoText.setMovementMethod(LinkMovementMethod.getInstance());
        // Taps on the number go to confirmCall, which asks before dialing.
        contactNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCall();
            }
        });
        completeButton = (Button) findViewById(R.id.complete_btn_field);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCompletion();
            }
        });
        // Depends on isCompleted already being set from the intent, which onCreate does before
        // calling initViews.
        if(isCompleted){
            findViewById(R.id.comments_layout_field).setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }

        serverConfig = ApiEndpoints.getInstance(this);

    }

    /**
     * Shows a confirm dialog only when a number is present. OK dismisses it and dials through
     * AppUtils.dialPhone, Cancel only dismisses it, and a blank number shows the no-contact alert
     * instead.
     */
    private void confirmCall() {
        // Details may not have loaded yet
        final String phone = orderDetails != null ? orderDetails.getContactNumber() : null;
        if (!TextUtils.isEmpty(phone)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.do_you_want_dial_this_no));
            builder.setPositiveButton(getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            callPhone(phone);
                        }
                    });

            builder.setNegativeButton(getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
        } else {
            DialogUtils.showAlert(this,getString(R.string.no_contact_found));
        }
    }

    /**
     * Error and success messages both use the OK dialog with this activity as listener, so both
     * end the activity; showAlert does not pass the listener.
     */
    private void showErrorMessage(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }
    private void showAlert(String message) {
        DialogUtils.showAlert(this,message);
    }

    private void showSuccessMessage(String message) {
        DialogUtils.showOkDialog(this,message,this);
    }
    /**
     * Each field is converted by string concatenation, so numeric getters reach setText as text
     * rather than as an int, which TextView would treat as a resource id.
     */
    private void displayDetails() {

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
            String phone = orderDetails.getContactNumber();
            if (!TextUtils.isEmpty(phone)) {
                // Wrapping the number in u tags and parsing it with Html.fromHtml underlines it;
                // for example, 12345 shows as an underlined 12345.
                phone = "<u>" + phone + "</u>";
                contactNoText.setText(Html.fromHtml(phone));
            }
            String imageString = orderDetails.getPhoto();
            // A non-empty photo string is decoded by CommonUtils. If decoding gives null, the
            // image view keeps what it had, whereas an empty string hides the whole photo layout.
            if (!TextUtils.isEmpty(imageString)) {
                Bitmap bitmap = CommonUtils.decodeProfileBitmap(imageString);
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                }
            }else{
                findViewById(R.id.photo_layout_field).setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pco_processing_orders_details_view);
        DebugLog.logInfo("Activity", "DeliveryProcessingSucOrdersDetailsView");

        // All values are read before initViews because initViews consults isCompleted. Without
        // extras, every field keeps its default.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getInt("SelectedOrderID");
            executiveUniqueId = bundle.getString("ExecutiveUniqueID");
            isCompleted = bundle.getBoolean("isOrderCompleted");
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("RoleID");

        }
        initViews();

        // For order id N, the lookup body becomes {"OrdersList":[{"OrderID":N}]} once the map's
        // toString is re-parsed.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject objParams = null;

            JSONArray ordersList = new JSONArray();
            JSONObject req;

            String ordersJson;
            try {
                req = new JSONObject();

                req.put("OrderID", orderId);

                ordersList.put(req);

                ordersJson = ordersList.toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("OrdersList", ordersJson);

                objParams = new JSONObject(params.toString());

                fetchOrderDetails(objParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a network, the details are never fetched and the OK dialog closes the
            // screen.
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

}
