/*
 * Shows an organization's account balance for an academic year and lets the user pay the
 * outstanding part through the Razorpay checkout. onCreate reads the delivery-challan and received
 * amounts from the launching intent and fills the screen through updateAmountViews. It then
 * fetches rejected cards, whose total is subtracted as a wave-off before the screen is recomputed.
 * Three detail buttons post Volley requests and show the returned lists in dialogs. Paying runs a
 * fixed chain: the amount dialog sets paymentAmountPaise, initiatePayment asks a Retrofit endpoint
 * for an order id, startCheckout opens Checkout, and the gateway reports back through
 * onPaymentSuccess or onPaymentError.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.RazorpayApi;
import com.britera.sucworld.network2.RetrofitClient;
import com.britera.sucworld.models.IssueItem;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.PaymentRecord;
import com.britera.sucworld.models.ProductSale;
import com.britera.sucworld.services.UpdatedPaymentOrdersService;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.CustomPaymentDialog;
import com.britera.sucworld.views.customui.dialogs.DeliveryChallansDialogFragment;
import com.britera.sucworld.views.customui.dialogs.PaymentsListDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.RejectedPaymentsDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v7.app.AppCompatActivity;

public class SaAccountInformationDetailsView extends AppCompatActivity implements PaymentResultListener {
    @BindView(R.id.delivery_challan_amount_field)
    TextView mDeliveryChallanAmountField;
    @BindView(R.id.received_amount_field)
    TextView mReceivedAmountField;
    @BindView(R.id.wave_off_field)
    TextView mWaveOffField;
    @BindView(R.id.wave_off_layout_field)
    LinearLayout mWaveOffLayoutField;
    @BindView(R.id.outstanding_amount_field)
    TextView mOutstandingAmountField;
    @BindView(R.id.pay_now_btn_field)
    Button mPayNowBtnField;
    @BindView(R.id.colon_field)
    TextView mColonField;
    @BindView(R.id.outstanding_amount_label_field)
    TextView mOutstandingAmountLabelField;
    /**
     * Raw strings from the intent extras; both are displayed as they are and parsed to integers
     * only when the balance is computed.
     */
    private String deliveryChallanAmount;
    private String receivedAmount;
    private String organizationCode;
    private int academicYear;
    /**
     * Both detail lists are replaced by new empty lists on every updateAmountViews call, so they
     * exist before any detail button can be used, because onCreate always calls it.
     */
    private List<ProductSale> deliveryChallanList;
    private List<PaymentRecord> receivedPaymentList;
    /**
     * Filled only by the rejected-card response and never cleared, so it holds every item received
     * since the activity was created.
     */
    private List<IssueItem> rejectedCardList;
    /**
     * Balance in rupees: set by updateAmountViews, passed to the payment dialog, and reduced in
     * onPaymentSuccess.
     */
    private double outstandingAmount;
    /**
     * Set only when the order-id request succeeds; read by startCheckout and passed to the order
     * update service in both payment callbacks.
     */
    private String orderId;
    private ApiEndpoints urls;
    private Dialog progressDialog;
    /**
     * Amount chosen in the payment dialog, in paise; sent to the order request and to checkout,
     * and converted back to rupees after success.
     */
    private int paymentAmountPaise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_account_information_details_view);
        DebugLog.logInfo("Activity", "SaAccountInformationDetailsView");
        // View injection with Butterknife
        ButterKnife.bind(this);
        // initFields must run before updateAmountViews, which iterates rejectedCardList, and
        // before any request, which needs urls and progressDialog.
        initFields();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            receivedAmount = bundle.getString("PaymentAmount");
            deliveryChallanAmount = bundle.getString("DeliveryChallanAmount");
            organizationCode = bundle.getString("OrganizationCode");
            academicYear = bundle.getInt("AcademicYear");
        }
        // First pass with an empty rejected list, so the wave-off row is hidden and the balance is
        // challan minus received until the rejected-card response arrives.
        updateAmountViews();

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                // Mode 4 together with the organization code and year forms the single entry of
                // the rejected-card request array.
                object.put("Mode", 4);
                object.put("OCODE", organizationCode);
                object.put("year", academicYear);
                array.put(object);

                Map<String, String> params = new HashMap<>();
                params.put("RejectedCards", array.toString());
                // HashMap.toString yields {RejectedCards=[...]}, and the org.json parser accepts
                // '=' as a key separator, so the body becomes an object whose RejectedCards member
                // is the array itself; the detail requests below build their bodies the same way.
                requestRejectedCardAmount(new JSONObject(params.toString()));
                // Returning here leaves the second refresh to the response handler.
                return;
            } catch (Exception ex) {
            }
        }
        // Reached when offline or when building the request throws; the balance is then recomputed
        // without any wave-off.
        updateAmountViews();
    }

    private void initFields() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        urls = ApiEndpoints.getInstance(this);
        rejectedCardList = new ArrayList<>();
    }

    /**
     * Recomputes the screen from the two intent amounts and rejectedCardList. Example: challan
     * "5000", received "3000" and rejected items of 200 and 300 give a wave-off of 500 and a
     * balance of 1500.0, shown in red with the pay button visible.
     */
    private void updateAmountViews() {
        mDeliveryChallanAmountField.setText(deliveryChallanAmount);
        mReceivedAmountField.setText(receivedAmount);

        // Resetting both detail lists here discards any list loaded earlier.
        deliveryChallanList = new ArrayList<>();
        receivedPaymentList = new ArrayList<>();
        int waveOffAmount = 0;

        if (rejectedCardList != null && rejectedCardList.size() > 0) {
            mWaveOffLayoutField.setVisibility(View.VISIBLE);
            for (IssueItem item : rejectedCardList) {
                waveOffAmount = waveOffAmount + item.getAmount();
            }
            mWaveOffField.setText(String.valueOf(waveOffAmount));
        } else {
            mWaveOffLayoutField.setVisibility(View.GONE);
        }

        // The subtraction is done in int before the result is widened to double, so at this point
        // the balance is a whole number of rupees.
        outstandingAmount = CommonUtils.parseIntOrZero(deliveryChallanAmount).intValue() - CommonUtils.parseIntOrZero(receivedAmount).intValue();
        outstandingAmount = outstandingAmount - waveOffAmount;

        // A balance of exactly 0 takes the second branch, so the button is hidden and the colours
        // turn green.
        if (outstandingAmount > 0) {
            mPayNowBtnField.setVisibility(View.VISIBLE);
            mOutstandingAmountField.setTextColor(Color.RED);
            mColonField.setTextColor(Color.RED);
            mOutstandingAmountLabelField.setTextColor(Color.RED);
        } else {
            mPayNowBtnField.setVisibility(View.GONE);
            mOutstandingAmountField.setTextColor(Color.GREEN);
            mColonField.setTextColor(Color.GREEN);
            mOutstandingAmountLabelField.setTextColor(Color.GREEN);
        }
        // String.valueOf on a double shows a decimal part, for example 1500.0.
        mOutstandingAmountField.setText(String.valueOf(outstandingAmount));
        // The listener is reattached on each refresh and replaces the previous one; the dialog
        // reads outstandingAmount when the button is clicked, so it sees the latest balance.
        mPayNowBtnField.setOnClickListener(v -> openPaymentAmountDialog());
    }

    /**
     * Sends a Mode 12 delivery-challan request for the current organization and year, and the list
     * dialog opens from the response handler. When offline, or if building the body throws, an
     * alert shows the reason instead.
     */
    @OnClick(R.id.delivery_challan_amount_details_btn_field)
    public void deliveryChallanAmountDetailsSelected() {
        // Clearing depends on updateAmountViews having created the list during onCreate.
        deliveryChallanList.clear();

        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                object.put("Mode", 12);
                object.put("OCode", organizationCode);
                object.put("DeliveryChallenYear", academicYear);
                array.put(object);

                Map<String, String> params = new HashMap<>();
                params.put("DC", array.toString());
                requestDeliveryChallanDetails(new JSONObject(params.toString()));
                return;

            } catch (Exception ex) {
                message = ex.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

    /**
     * Uses the rejected cards already loaded at start-up and makes no network call; an empty list
     * shows the generic service error.
     */
    @OnClick(R.id.wave_off_btn_field)
    public void waveOffDetailsSelected() {
        if (!rejectedCardList.isEmpty()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment newFragment = RejectedPaymentsDialog.newInstance(rejectedCardList);
            newFragment.show(ft, "Show Dialog");
        } else {
            showMessage(getString(R.string.webservice_error_found));
        }
    }

    /**
     * Mode 0 payment-list request for the organization and year, following the same path as the
     * delivery-challan button.
     */
    @OnClick(R.id.received_amount_btn_field)
    public void receivedAmountDetailsSelected() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                object.put("Mode", 0);
                object.put("OCODE", organizationCode);
                object.put("PaymentYear", academicYear);
                array.put(object);

                Map<String, String> params = new HashMap<>();
                params.put("PMTD", array.toString());
                requestReceivedPaymentDetails(new JSONObject(params.toString()));
                return;

            } catch (Exception ex) {
                message = ex.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

    /**
     * The dialog receives the current balance and an empty fee list; its result is converted to
     * paise and starts the order request.
     */
    private void openPaymentAmountDialog() {
        ArrayList<FeeModule> list = new ArrayList<>();
        CustomPaymentDialog customPaymentDialog = CustomPaymentDialog.Companion.create(outstandingAmount, list);
        customPaymentDialog.setListener(new LoadListener() {
            @Override
            public void onOkClicked() {
            }

            @Override
            public void onResult(Object result) {
                // The dialog returns the amount in rupees; the gateway expects paise
                if (result instanceof Integer) {
                    SaAccountInformationDetailsView.this.paymentAmountPaise = (int) result;
                    // For example, 1500 rupees becomes 150000 paise.
                    SaAccountInformationDetailsView.this.paymentAmountPaise = SaAccountInformationDetailsView.this.paymentAmountPaise * 100;
                } else if (result instanceof Double) {
                    // Fractions below one paisa are rounded to the nearest paisa. For example, 1500.5
                    // becomes 150050.
                    SaAccountInformationDetailsView.this.paymentAmountPaise = (int) Math.round((double) result * 100);
                } else {
                    // Any other result, including null, ends the payment flow with no message.
                    return;
                }
                initiatePayment();
            }
        });
        // The dialog is skipped once the activity is finishing, when its fragment manager may no
        // longer accept transactions.
        if (!isFinishing()) {
            customPaymentDialog.show(getSupportFragmentManager(), CustomPaymentDialog.class.getName());
        }
    }

    /**
     * Builds the order request body: the amount is sent as a string of paise, and the mobile
     * number, merchant id and SCODE are blank.
     */
    private void initiatePayment() {
        String message;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject paymentParams = new JSONObject();
                paymentParams.put("Amount", String.valueOf(this.paymentAmountPaise));
                paymentParams.put("Currency", "INR");
                paymentParams.put("TransactionDate", DateUtils.INSTANCE.formatDateMdyUpper(Calendar.getInstance()));
                paymentParams.put("MobileNo", "");
                paymentParams.put("MerchantId", "");
                paymentParams.put("OCODE", this.organizationCode);
                paymentParams.put("SCODE", "");

                requestOrderId(paymentParams);

                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Reached only when offline or when building the body throws.
        showMessage(message);
    }

    /**
     * Posts params to the payment-list URL. CommonUtils.parseStatusResponse splits the
     * PaymentListResult string into a status key and a JSON payload. Only a success status,
     * matched without regard to case, with a non-empty payload replaces receivedPaymentList.
     */
    private void requestReceivedPaymentDetails(JSONObject params) {

        DebugLog.logInfo("received payment details list URL ", urls.paymentListUrl);
        DebugLog.logInfo("received payment details list request ", params.toString());

        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urls.paymentListUrl, params,
                response -> {

                    try {
                        DebugLog.logInfo("received payment details list Response ", response.toString());

                        // getString throws when the key is missing; the catch logs it, and the
                        // dialog step still runs.
                        String status = response.getString("PaymentListResult");
                        if (!TextUtils.isEmpty(status)) {

                            NamedValue data = CommonUtils.parseStatusResponse(SaAccountInformationDetailsView.this, status);
                            String response_status = data.getKey();

                            if (response_status.equalsIgnoreCase("success")) {
                                String jsonData = (String) data.getValue();
                                if (!TextUtils.isEmpty(jsonData)) {
                                    // The list is cleared only on this path, so any other status
                                    // leaves it as it was.
                                    receivedPaymentList.clear();
                                    PaymentRecord[] array = new Gson().fromJson(jsonData, PaymentRecord[].class);
                                    if (array != null && array.length > 0) {
                                        // A null or empty array leaves the list empty, which the
                                        // dialog step reports as a service error.
                                        receivedPaymentList.addAll(Arrays.asList(array));
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("received payment details list exception", "" + e.getMessage());
                    } finally {
                        // The finally block dismisses the progress dialog on every outcome, before
                        // any list dialog or alert opens.
                        progressDialog.dismiss();
                    }

                    // Runs after the try, so a parse failure still ends in either the list dialog
                    // or an error alert.
                    showReceivedPaymentDialog();

                }, (error) ->

        {
            DebugLog.logInfo("received payment details list error", "" + String.valueOf(error));
            progressDialog.dismiss();
            // A transport or HTTP error skips the dialog and shows the generic service error.
            showMessage(getString(R.string.webservice_error_found));

        }) {

            // Each request in this class declares a JSON body encoded as UTF-8.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> createHeader = new HashMap<String, String>();
                createHeader.put("Content-Type", "application/json; charset=utf-8");
                return createHeader;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Checkout error callback. Code 0 is treated as cancellation and only shows a toast. Any other
     * code marks the order failed through the update service with an empty payment id and shows a
     * fixed alert; the gateway response is only logged.
     */
    public void onPaymentError(int errorCode, String response) {
        if (errorCode == 0) {
            Toast.makeText(this, getString(R.string.payment_cancelled), Toast.LENGTH_SHORT).show();
        } else {
            try {
                UpdatedPaymentOrdersService.companion.start(this, orderId, "", "fail");
                DebugLog.logDebug("Payment Failed", response);
                showMessage(getString(R.string.payment_option_not_enabled_by_organization));
            } catch (Exception ex) {
                DebugLog.logDebug("Payment Failed exception", ex.getMessage());
                showMessage(ex.getMessage());
            }
        }
    }

    /**
     * An empty list, including after a failed or non-success response, shows the generic service
     * error instead of the dialog.
     */
    private void showDeliveryChallanDialog() {
        if (!deliveryChallanList.isEmpty()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment newFragment = DeliveryChallansDialogFragment.newInstance(deliveryChallanList);
            newFragment.show(ft, "Show Dialog");
        } else {
            showMessage(getString(R.string.webservice_error_found));
        }
    }

    /**
     * Checkout success callback: lowers the displayed balance by the paid amount and reports the
     * payment id to the update service as a success.
     */
    public void onPaymentSuccess(String razorPaymentId) {
        try {
            DebugLog.logInfo("Payment success", razorPaymentId);
            // Converts paise back to rupees. For example, 150075 paise
            // subtracts 1500.75.
            outstandingAmount = this.outstandingAmount - (this.paymentAmountPaise / 100.0);
            // Only the text changes; the colours and the pay button keep the state set by
            // updateAmountViews. For example, a balance of 2000.0 after paying 150075 paise shows
            // 499.25.
            this.mOutstandingAmountField.setText(String.valueOf(outstandingAmount));
            UpdatedPaymentOrdersService.companion.start(this, orderId, razorPaymentId, "success");
            showMessage(getString(R.string.payment_made_successfully));
        } catch (Exception ex) {
            DebugLog.logDebug("Payment success exception", ex.getMessage());
            showMessage(ex.getMessage());
        }
    }

    /**
     * Errors and confirmations on this screen, apart from the cancellation toast, are all shown
     * through this alert.
     */
    private void showMessage(final String message) {
        DialogUtils.showAlert(SaAccountInformationDetailsView.this, message);
    }

    /**
     * Asks the order endpoint through Retrofit for a gateway order id; on success the id is stored
     * and checkout opens, otherwise an alert explains the outcome.
     */
    private void requestOrderId(JSONObject paymentParams) {
        progressDialog.show();
        DebugLog.logInfo("get order id details", paymentParams);
        RetrofitClient.factory.create().createRetrofit().create(RazorpayApi.class).getOrderId(paymentParams.toString()).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body();
                        DebugLog.logInfo("get order id details response", result);
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);

                            // "STATUS".toLowerCase() reads the key status, and a missing key
                            // yields fail.
                            String status = json.optString("STATUS".toLowerCase(), "fail");
                            if (status.equalsIgnoreCase("success")) {
                                SaAccountInformationDetailsView.this.orderId = json.optString("orderId", "");
                                // startCheckout runs before the finally block, so the progress
                                // dialog closes just after checkout opens.
                                SaAccountInformationDetailsView.this.startCheckout();
                                return;
                            }
                            SaAccountInformationDetailsView.this.showMessage(getString(R.string.no_information_available));
                            return;
                        }
                        // An empty body shows the HTTP reason phrase.
                        showMessage(response.message());
                    } else {
                        DebugLog.logInfo("get order id details response exception", response.message());
                        showMessage(response.message());
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("get order id details response exception", e.getMessage());
                    SaAccountInformationDetailsView.this.showMessage(e.getMessage());
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures end here, with the exception message as the alert
                // text.
                progressDialog.dismiss();
                DebugLog.logInfo("get order id details response error", t.getMessage());
                SaAccountInformationDetailsView.this.showMessage(t.getMessage());
            }
        });
    }

    /**
     * Same request and parse flow as requestReceivedPaymentDetails, using the
     * DeliveryChallenResult key and ProductSale items and ending in the delivery-challan dialog.
     */
    private void requestDeliveryChallanDetails(JSONObject params) {

        DebugLog.logInfo("delivery challan details list URL ", urls.deliveryChallenUrl);
        DebugLog.logInfo("delivery challan details list request ", params.toString());

        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urls.deliveryChallenUrl, params,
                response -> {

                    try {
                        DebugLog.logInfo("delivery challan details list Response ", response.toString());

                        String status = response.getString("DeliveryChallenResult");
                        if (!TextUtils.isEmpty(status)) {

                            NamedValue data = CommonUtils.parseStatusResponse(SaAccountInformationDetailsView.this, status);
                            String response_status = data.getKey();

                            if (response_status.equalsIgnoreCase("success")) {
                                String jsonData = (String) data.getValue();
                                if (!TextUtils.isEmpty(jsonData)) {
                                    deliveryChallanList.clear();
                                    ProductSale[] array = new Gson().fromJson(jsonData, ProductSale[].class);
                                    if (array != null && array.length > 0) {
                                        deliveryChallanList.addAll(Arrays.asList(array));
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("delivery challan details list exception", "" + e.getMessage());
                    } finally {
                        progressDialog.dismiss();
                    }
                    showDeliveryChallanDialog();

                }, (error) ->

        {
            DebugLog.logInfo("delivery challan details list error", "" + String.valueOf(error));
            progressDialog.dismiss();
            showMessage(getString(R.string.webservice_error_found));

        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> createHeader = new HashMap<String, String>();
                createHeader.put("Content-Type", "application/json; charset=utf-8");
                return createHeader;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens the gateway checkout for the order id stored by requestOrderId and the amount set by
     * the dialog, so both must be set before this runs. The outcome returns through
     * onPaymentSuccess or onPaymentError.
     */
    private void startCheckout() {

        final Activity activity = this;
        final Checkout co = new Checkout();
        co.setKeyID(getString(R.string.payment_gate_way_live_key));
        co.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", this.orderId);
            options.put("name", getString(R.string.app_name));
            options.put("image", AppConstants.attachmentUrl);
            options.put("currency", "INR");
            options.put("amount", this.paymentAmountPaise);
            co.open(activity, options);
        } catch (Exception ex) {
            showMessage(ex.getMessage());
        }
    }

    /**
     * Fetches the rejected cards that feed the wave-off at start-up.
     */
    private void requestRejectedCardAmount(JSONObject params) {

        DebugLog.logInfo("get rejected card amount url", urls.rejectedCardsUrl);
        DebugLog.logInfo("get rejected card amount request ", params.toString());

        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urls.rejectedCardsUrl, params,
                response -> {

                    try {
                        DebugLog.logInfo("get rejected card amount Response ", response.toString());

                        // Unlike the detail requests, this uses optString, so a missing key gives
                        // an empty status that is skipped instead of throwing.
                        String status = response.optString("RejectedCardsResult");
                        if (!TextUtils.isEmpty(status)) {
                            NamedValue result = CommonUtils.parseStatusResponse(SaAccountInformationDetailsView.this, status);
                            String response_status = result.getKey();

                            if (response_status.equalsIgnoreCase("success")) {
                                String jsonData = result.getValue().toString();
                                if (!TextUtils.isEmpty(jsonData)) {
                                    IssueItem[] array = new Gson().fromJson(jsonData, IssueItem[].class);
                                    if (array != null && array.length > 0) {
                                        // Items are appended to the existing list rather than
                                        // replacing it; this request is sent only from onCreate.
                                        rejectedCardList.addAll(Arrays.asList(array));
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("get rejected card amount exception", e.getMessage());
                    } finally {
                        progressDialog.dismiss();
                    }
                    // Recomputes the screen after every response that arrives, even when no cards
                    // were parsed.
                    updateAmountViews();

                }, (error) ->

        {
            DebugLog.logInfo("get rejected card amount error", "" + String.valueOf(error));
            // On an error no alert is shown, and the screen keeps the first-pass amounts without a
            // wave-off.
            progressDialog.dismiss();
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> createHeader = new HashMap<String, String>();
                createHeader.put("Content-Type", "application/json; charset=utf-8");
                return createHeader;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same empty-list rule as showDeliveryChallanDialog, applied to the received payments.
     */
    private void showReceivedPaymentDialog() {
        if (!receivedPaymentList.isEmpty()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment newFragment = PaymentsListDialog.newInstance(receivedPaymentList);
            newFragment.show(ft, "Show Dialog");
        } else {
            showMessage(getString(R.string.webservice_error_found));
        }
    }
}
