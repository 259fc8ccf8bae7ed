/*
 * Loads and shows a student's fee position (total, concession, paid and due amounts) and lets the
 * user view breakdowns, open the receipt and collection screens, export a PDF summary and pay
 * online through Razorpay Checkout. Loading is one chain of Volley requests started from onCreate:
 * organization details, then fee modules, then concessions, then paid receipts, with each response
 * handler starting the next step and the last one filling the summary views. Paying is a second
 * chain: the payment dialog's success result sets the amount, a Retrofit call creates an order,
 * another fetches the gateway key, and then Checkout opens. Checkout's callbacks update the totals
 * and, for role "4", post a fee record. Both chains share the activity's fields, so each step
 * reads what the earlier steps stored.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.callbacks.RazorpayApi;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeeModule;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.ModuleAmount;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.network2.RetrofitClient;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.PdfReportBuilder;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.services.UpdatedPaymentOrdersService;
import com.britera.sucworld.views.customui.dialogs.CustomPaymentDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for its buttons, as the listener passed to DialogUtils.showOkDialog and
 * to CustomPaymentDialog, and as the Razorpay PaymentResultListener that receives Checkout's
 * outcome.
 */
public class SaFeesCollectionView extends AppCompatActivity implements View.OnClickListener, LoadListener, PaymentResultListener {
    /**
     * The collect button is hidden for role "4" in initViews. The paid, concession, total, share
     * and pay buttons are shown or hidden through AppUtils by the summary methods once data
     * arrives.
     */
    private Button totalFeesButton, concessionButton, collectFeesButton, paidFeesButton, shareButton;
    private LoginUser loginInfo;
    private Dialog progressDialog;
    private StudentInfo2 selectedStudent;
    private String organizationCode;
    private TextView totalFeesAmountView, concessionAmountView, paidAmountView, dueAmountView;
    private SchoolProfile2 organization;
    private List<FeeModule> totalFeesList;
    private File pdfFile;
    private PdfReportBuilder pdfDocument;
    private List<ModuleAmount> concessionList;
    /**
     * Amounts are in whole rupees except amountInPaise. totalFees and concessionTotal start at
     * zero and only grow by +=, so they rely on the load chain running each summing step once.
     * amountPaid is recomputed from the receipts in updateAmountSummary and raised after a
     * successful payment.
     */
    private int concessionTotal = 0, amountPaid = 0, totalFees, amountInPaise;
    /**
     * Total minus paid and concession, set in updateAmountSummary and lowered in onPaymentSuccess.
     * It is the figure handed to the payment dialog.
     */
    private double dueAmount;
    private List<FeeReceipt> paidFees;
    /**
     * Filled by matchPaidFees and either empty or holding every FeeModule of totalFeesList. It
     * decides whether the share button appears and supplies the PDF rows.
     */
    private List<FeeModule> matchedFees;
    private ClassDetails selectedClass;
    /**
     * roleId starts as "" but is replaced by the intent value whenever extras exist. orderId is
     * set by fetchOrderId and keyId by requestPaymentGateway, and startCheckout reads both.
     */
    private String roleId = "", orderId, keyId;
    private ApiEndpoints urlConfig;
    private Button payNowButton;
    /**
     * The module picked in the payment dialog. Its balance gives amountInPaise, and
     * recordCollectedFees reports it.
     */
    private FeeModule selectedFee;

    /**
     * Extras are optional: without them, or without a class or student, the screen falls back to
     * the cached login user, so a student viewing their own fees needs no extras. If no cached
     * login is found, only a message is shown; the views are never set up, and the dialog's
     * listener is this activity, whose onOkClicked finishes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_view);
        DebugLog.logDebug("Activity", "SaFeesCollectionView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedStudent = (StudentInfo2) bundle.get("SelectedStudent");
            selectedClass = (ClassDetails) bundle.get("SelectedClass");
            totalFeesList = (List<FeeModule>) bundle.getSerializable("FeesCollectionList");
            organizationCode = bundle.getString("OrganizationCode");
            roleId = bundle.getString("role_id");
        }
        Object object = ObjectCache.loadObject("cache_login_information", this);
        if (object instanceof LoginUser) {
            loginInfo = (LoginUser) object;
        }
        if (loginInfo == null) {
            showDialogMessage(getString(R.string.please_try_after_some_time));
        } else {
            // The fallback objects carry only the name, code, id and card fields copied from the
            // login record.
            if (selectedClass == null) {
                selectedClass = new ClassDetails();
                selectedClass.setClassName(loginInfo.getClassName());
                selectedClass.setClassId(loginInfo.getClassId());
            }
            if (selectedStudent == null) {
                selectedStudent = new StudentInfo2();
                selectedStudent.setStudentCode(loginInfo.getUniqueCode());
                selectedStudent.setStudentName(loginInfo.getStudentName());
                selectedStudent.setIdCardNo(loginInfo.getIdCardNo());
            }
            // initViews must run before the request because it creates urlConfig, which
            // fetchOrganization reads for its URL, and the lists that the later steps fill.
            initViews();
            String errorMessage;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    // JSONObject's parser accepts the map's key=value toString text, so the body
                    // holds the one key with the array as its value. After dispatch, return skips
                    // the error dialog; a JSON exception falls through and its message is shown
                    // instead.
                    jsonObject.put("SCHOOLCode", organizationCode);
                    jsonArray.put(jsonObject);
                    Map<Object, Object> requestParams = new HashMap<>();
                    requestParams.put("SUCCODESenapathi", jsonArray.toString());
                    fetchOrganization(new JSONObject(requestParams.toString()));
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
            showDialogMessage(errorMessage);
        }
    }

    private void initViews() {
        // This dialog is used only by the two Retrofit payment calls. The Volley requests use
        // AppUtils' loading dialog instead.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        totalFeesAmountView = (TextView) findViewById(R.id.total_fees_amount_field);
        paidAmountView = (TextView) findViewById(R.id.total_fees_paid_field);
        dueAmountView = (TextView) findViewById(R.id.fees_amount_due_field);
        concessionAmountView = (TextView) findViewById(R.id.fees_concession_field);
        paidFeesButton = (Button) findViewById(R.id.paid_fees_details_btn_field);
        totalFeesButton = (Button) findViewById(R.id.total_fees_details_btn_field);
        collectFeesButton = (Button) findViewById(R.id.collect_fees_btn_field);
        collectFeesButton.setOnClickListener(this);
        totalFeesButton.setOnClickListener(this);
        paidFeesButton.setOnClickListener(this);
        concessionButton = (Button) findViewById(R.id.fees_concession_btn_field);
        concessionButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.share_btn_field);
        shareButton.setOnClickListener(this);
        concessionList = new ArrayList<>();
        if (totalFeesList == null)
            totalFeesList = new ArrayList<>();
        // Role "4" is also the only role that gets the pay-now button and the fee record after
        // payment. updateAmountSummary later calls AppUtils.showView on this same button when
        // totalFees is non-zero.
        if (!TextUtils.isEmpty(roleId) && roleId.equalsIgnoreCase("4")) {
            collectFeesButton.setVisibility(View.GONE);
        }
        urlConfig = ApiEndpoints.getInstance(this);
        paidFees = new ArrayList<>();
        matchedFees = new ArrayList<>();
        payNowButton = (Button) findViewById(R.id.pay_now_btn_field);
        payNowButton.setOnClickListener(this);
    }

    /**
     * Every message from showDialogMessage passes this activity as its listener. Confirming any of
     * them, whether a load error, missing fee data or a recorded receipt, therefore ends the
     * screen.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object resultObject) {
        if (resultObject instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) resultObject;
            if (namedValue.getKey().equalsIgnoreCase("success")) {
                selectedFee = (FeeModule) namedValue.getValue();
                // Checkout expects the amount in paise
                amountInPaise = (int) Math.round(selectedFee.getBalance() * 100.0);
                createOrder();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_fees_details_btn_field:
                showTotalFeesDetails();
                break;
            case R.id.paid_fees_details_btn_field:
                openPaidFees();
                break;
            case R.id.fees_concession_btn_field:
                showConcessionDetails();
                break;
            case R.id.collect_fees_btn_field:
                openCollectFees();
                break;
            case R.id.share_btn_field:
                sharePdf();
                break;
            case R.id.pay_now_btn_field:
                openPaymentDialog();
                break;
        }
    }

    /**
     * Does nothing until receipts have loaded. Request code 0 pairs with onActivityResult, which
     * removes the returned receipt's module. OrganizationCode is stored both in the bundle and
     * directly under the same key with the same value.
     */
    private void openPaidFees() {
        if (!paidFees.isEmpty()) {
            Intent feesIntent = new Intent(this, SaFeesCollectionPaidFeesView.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PaidFeesList", (Serializable) paidFees);
            bundle.putString("OrganizationCode", organizationCode);
            feesIntent.putExtra("SelectedStudent", selectedStudent);
            feesIntent.putExtra("SelectedClass", selectedClass);
            feesIntent.putExtra("OrganizationCode", organizationCode);
            feesIntent.putExtra("OrganizationName", organization.getOrganizationName());
            feesIntent.putExtra("TotalFeesList", (Serializable) totalFeesList);
            feesIntent.putExtra("role_id", roleId);
            feesIntent.putExtras(bundle);
            startActivityForResult(feesIntent, 0);
        }
    }

    /**
     * The dialog gets the current dueAmount and the fee modules. This activity is registered as
     * its listener, and onResult handles a success result.
     */
    private void openPaymentDialog() {
        CustomPaymentDialog paymentDialog = CustomPaymentDialog.Companion.create(dueAmount, totalFeesList);
        paymentDialog.setListener(this);
        if (!isFinishing()) {
            paymentDialog.show(getSupportFragmentManager(), CustomPaymentDialog.class.getName());
        }
    }

    /**
     * When the receipts screen returns OK with SelectedFeesDetails, every local receipt with that
     * module id is removed. For example, receipts for modules 3, 5 and 3 with module 3 returned
     * leave only module 5. The totals are then recomputed; if no details came back, the summary is
     * recomputed from unchanged data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    FeeReceipt feeDetails = (FeeReceipt) bundle.getSerializable("SelectedFeesDetails");
                    if (feeDetails != null) {
                        int feesId = feeDetails.getModuleId();
                        Iterator<FeeReceipt> iterator = paidFees.iterator();
                        while (iterator.hasNext()) {
                            FeeReceipt feesObject = iterator.next();
                            if (feesId == feesObject.getModuleId())
                                iterator.remove();
                        }
                    }
                    updateAmountSummary();
                }
            }
        }
    }

    /**
     * Does nothing when external storage is not writable. The target is StudentFeesDateDetails.pdf
     * inside an app-named folder. An existing file is deleted first, and deleteFile also removes a
     * file of the same name from the app's private files directory. createNewFile throws if the
     * folder is absent; that is only logged, and buildAndOpenPdf later checks whether the file
     * exists.
     */
    private void sharePdf() {
        if (AppUtils.isExternalStorageWritable()) {
            String albumName = getString(R.string.app_name);
            File file = new File(Environment.getExternalStorageDirectory(), albumName);
            pdfFile = new File(file.getPath() + File.separator + "StudentFeesDateDetails.pdf");
            try {
                if (pdfFile.exists()) {
                    if (pdfFile.delete()) {
                        deleteFile(pdfFile.getName());
                    }
                }
                pdfFile.createNewFile();
            } catch (Exception e) {
                DebugLog.logDebug("File Creation Exception ", e.getMessage());
            }
            // The builder is given its own name string, while init receives pdfFile, the file that
            // buildAndOpenPdf checks and opens.
            pdfDocument = PdfReportBuilder.create(this, getString(R.string.app_name), "StudentFeesDetails.pdf");
            pdfDocument.init(pdfFile);
            buildAndOpenPdf();
        }
    }

    /**
     * Skips showing anything while the activity is finishing. Unlike showToast, this message's OK
     * ends the screen through onOkClicked.
     */
    private void showDialogMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showToast(String message) {
        if (!isFinishing()) {
            DialogUtils.showToast(this, message);
        }
    }

    /**
     * Expects organization, orderId and keyId to be set by the earlier steps. The amount is the
     * same paise value sent when creating the order. Exceptions from building the options or
     * opening Checkout become a toast, and the outcome arrives at onPaymentSuccess or
     * onPaymentError.
     */
    private void startCheckout() {
        final Checkout checkout = new Checkout();
        checkout.setKeyID(keyId);
        checkout.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", orderId);
            options.put("name", organization.getOrganizationName());
            options.put("image", organization.getOrganizationPhoto());
            options.put("currency", "INR");
            options.put("amount", amountInPaise);
            checkout.open(this, options);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * The response is read under FeesPaymentResult. On success the value is the receipt number,
     * shown in an OK dialog whose confirmation finishes the activity. Otherwise the value is shown
     * as a toast. The JSON header is set here directly rather than through
     * AppUtils.getJsonHeaders.
     */
    private void postFeesPayment(final JSONObject params) {
        String feesUrl = urlConfig.feesPaymentUrl;
        DebugLog.logDebug("fees payment URL ", feesUrl);
        DebugLog.logDebug("fees payment request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest feesRequest = new JsonObjectRequest(Request.Method.POST, feesUrl, params,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    DebugLog.logDebug("fees payment Response ", response.toString());
                    NamedValue feesResult = AppUtils.parseWebServiceResponse(SaFeesCollectionView.this, "FeesPaymentResult", response);
                    boolean status = feesResult.getKey().equalsIgnoreCase("success");
                    String message = (String) feesResult.getValue();
                    if (status) {
                        message = String.format("Fees Received Successfully and Receipt Number is %s", message);
                        showDialogMessage(message);
                    } else
                        showToast(message);
                }, error -> {
            String message = ErrorMessages.getErrorMessage(error, SaFeesCollectionView.this);
            DebugLog.logDebug("fees payment error", message);
            AppUtils.dismissLoadingDialog();
            showToast(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(feesRequest);
    }

    /**
     * Does nothing when no modules are loaded. Otherwise it adds one row per module and puts
     * totalFees in the footer.
     */
    private void showTotalFeesDetails() {
        if (!totalFeesList.isEmpty()) {
            Dialog noticeDialog = new Dialog(this, R.style.DialogFragmentStyle);
            View view = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_view, null);
            LinearLayout feesLayout = (LinearLayout) view.findViewById(R.id.add_more_fees_types_layout_field);
            for (FeeModule module : totalFeesList) {
                View rowView = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_list_items, null);
                TextView feesType = (TextView) rowView.findViewById(R.id.fees_type_name_field);
                TextView feesAmount = (TextView) rowView.findViewById(R.id.fees_type_amount_field);
                feesType.setText(module.getFeesModuleName());
                feesAmount.setText("Rs " + module.getAmount());
                feesLayout.addView(rowView);
            }
            TextView titleField = (TextView) view.findViewById(R.id.title_text_field);
            TextView feesAmountField = (TextView) view.findViewById(R.id.total_fees_amount_field);
            titleField.setText(getString(R.string.total_fees));
            feesAmountField.setText("Rs " + totalFees);
            noticeDialog.setContentView(view);
            noticeDialog.show();
        }
    }

    /**
     * Reuses the total-fees layouts, but no title is set, so the layout's own title text stays.
     * The footer shows concessionTotal.
     */
    private void showConcessionDetails() {
        if (!concessionList.isEmpty()) {
            Dialog noticeDialog = new Dialog(this, R.style.DialogFragmentStyle);
            View view = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_view, null);
            LinearLayout feesLayout = (LinearLayout) view.findViewById(R.id.add_more_fees_types_layout_field);
            for (ModuleAmount module : concessionList) {
                View rowView = View.inflate(this, R.layout.sa_fees_collection_total_fees_details_list_items, null);
                TextView feesType = (TextView) rowView.findViewById(R.id.fees_type_name_field);
                TextView feesAmount = (TextView) rowView.findViewById(R.id.fees_type_amount_field);
                feesType.setText(module.getModuleName());
                feesAmount.setText("Rs " + module.getAmount());
                feesLayout.addView(rowView);
            }
            TextView feesAmountField = (TextView) view.findViewById(R.id.total_fees_amount_field);
            feesAmountField.setText("Rs " + concessionTotal);
            noticeDialog.setContentView(view);
            noticeDialog.show();
        }
    }

    /**
     * Sends the summed amounts as ints. It reads organization, so it relies on the organization
     * request having succeeded.
     */
    private void openCollectFees() {
        Intent intent = new Intent(this, SaFeesCompleteDisplayView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organization.getOrganizationName());
        intent.putExtra("SelectedClass", selectedClass);
        intent.putExtra("SelectedStudent", selectedStudent);
        intent.putExtra("TotalAmount", totalFees);
        intent.putExtra("AmountPaid", amountPaid);
        intent.putExtra("ConcessionFees", concessionTotal);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private void closeView() {
        finish();
    }

    /**
     * Order of sections: header, student summary, dividers, one row per matched module, a gap, the
     * signature footer, then save. Due Amount is copied from dueAmountView's text, so it keeps the
     * "Rs" prefix and decimal, for example "Rs 1500.0", while the other figures are raw numbers.
     * The layout ids are reused from another layout; each field's label comes from the text built
     * here.
     */
    private void buildPdf() {
        View view = AppUtils.createHeaderView(this, organization.getOrganizationName());
        pdfDocument.addHeader(view);
        view = View.inflate(this, R.layout.pdf_add_student_info_view, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_field);
        TextView totalFeesTextView = (TextView) view.findViewById(R.id.total_marks_field);
        TextView classTextView = (TextView) view.findViewById(R.id.class_name_field);
        TextView amountPaidTextView = (TextView) view.findViewById(R.id.marks_obtained_field);
        TextView amountDueTextView = (TextView) view.findViewById(R.id.exam_name_field);
        TextView concessionTextView = (TextView) view.findViewById(R.id.percentage_field);
        String text = "Name : <strong>" + selectedStudent.getStudentName() + "</strong>";
        nameTextView.setText(CommonUtils.fromHtml(text));
        text = "Class : <strong>" + selectedStudent.getClassName() + "</strong>";
        classTextView.setText(CommonUtils.fromHtml(text));
        text = "Total Fees : <strong>" + totalFees + "</strong>";
        totalFeesTextView.setText(CommonUtils.fromHtml(text));
        text = "Fees Paid : <strong>" + amountPaid + "</strong>";
        amountPaidTextView.setText(CommonUtils.fromHtml(text));
        text = "Due Amount : <strong>" + dueAmountView.getText().toString() + "</strong>";
        amountDueTextView.setTextColor(ContextCompat.getColor(this, R.color.red));
        amountDueTextView.setText(CommonUtils.fromHtml(text));
        text = "Concession Amount : <strong>" + concessionTotal + "</strong>";
        concessionTextView.setText(CommonUtils.fromHtml(text));
        pdfDocument.addParagraph(view);
        View lineView = View.inflate(this, R.layout.pdf_line_view, null);
        pdfDocument.addDivider(lineView);
        view = View.inflate(this, R.layout.pdf_line_view, null);
        pdfDocument.addDivider(view);
        pdfDocument.addDivider(lineView);
        // matchedFees is empty when no receipts were loaded, so the PDF then has no module rows.
        // Each row's paid figure is the amount matchPaidFees stored on the module.
        for (int i = 0; i < matchedFees.size(); i++) {
            View rowView = View.inflate(this, R.layout.pdf_fees_details_list_items, null);
            TextView feesType = (TextView) rowView.findViewById(R.id.fees_type_field);
            TextView totalAmount = (TextView) rowView.findViewById(R.id.total_amount_field);
            TextView feesPaidAmount = (TextView) rowView.findViewById(R.id.fees_paid_field);
            FeeModule feesModule = matchedFees.get(i);
            feesType.setText(feesModule.getFeesModuleName());
            feesPaidAmount.setText(String.valueOf(feesModule.getTotalAmountPaid()));
            totalAmount.setText(String.valueOf(feesModule.getAmount()));
            pdfDocument.addRow(rowView);
        }
        view = View.inflate(this, R.layout.pdf_add_signatures_view, null);
        // Leaves 100 units of space before the signature footer.
        pdfDocument.advanceY(100);
        pdfDocument.addFooter(view);
        pdfDocument.savePdf();
    }

    /**
     * Sends OCODE, CLASSID and SCODE under Discount. Going offline or hitting a JSON error shows a
     * toast and ends the chain: paid fees are never fetched and the summary is not filled.
     */
    private void fetchConcession() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("CLASSID", selectedClass.getClassId());
                jsonObject.put("SCODE", selectedStudent.getStudentCode());
                jsonArray.put(jsonObject);
                Map<Object, Object> requestParams = new HashMap<>();
                requestParams.put("Discount", jsonArray.toString());
                postConcessionRequest(new JSONObject(requestParams.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showToast(errorMessage);
    }

    /**
     * Both the success and the error handler go on to fetchPaidFees, so concessions are optional
     * to the load. The result text holds a JSON array whose first object has STATUS and VALUE, and
     * VALUE is itself a JSON array of ModuleAmount. A missing key throws, and the exception is
     * caught and logged.
     */
    private void postConcessionRequest(final JSONObject params) {
        String receiptsUrl = urlConfig.concessionListUrl;
        DebugLog.logDebug("get Student concession list URL ", receiptsUrl);
        DebugLog.logDebug("get Student concession list request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest requestDefinition = new JsonObjectRequest(Request.Method.POST, receiptsUrl, params,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        concessionList.clear();
                        DebugLog.logDebug("get Student concession list Response ", response.toString());
                        String jsonResponse = response.getString("GetFeesDiscountStandardsResult");
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            JSONArray jsonArray = new JSONArray(jsonResponse);
                            if (jsonArray.length() > 0) {
                                JSONObject object = jsonArray.getJSONObject(0);
                                String status = object.getString("STATUS");
                                if (!TextUtils.isEmpty(status)) {
                                    String value = object.getString("VALUE");
                                    if (!TextUtils.isEmpty(value)) {
                                        if (status.equalsIgnoreCase("success")) {
                                            Gson parser = new Gson();
                                            ModuleAmount[] array = parser.fromJson(value, ModuleAmount[].class);
                                            if (array != null && array.length > 0) {
                                                concessionList.addAll(Arrays.asList(array));
                                                // Runs only when at least one concession was parsed.
                                                // Otherwise the concession layout is left as it is
                                                // and concessionTotal stays 0.
                                                updateConcessionSummary();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("get Student concession list Response Exception", e.getMessage());
                    }
                    fetchPaidFees();
                }, (VolleyError error) -> {
            DebugLog.logDebug("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            fetchPaidFees();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(requestDefinition);
    }

    /**
     * Sends empty FromDate and ToDate with the student code. It behaves the same as
     * fetchConcession when offline or on a JSON error.
     */
    private void fetchPaidFees() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("FromDate", "");
                jsonObject.put("ToDate", "");
                jsonObject.put("SCODE", selectedStudent.getStudentCode());
                jsonArray.put(jsonObject);
                Map<Object, Object> requestParams = new HashMap<>();
                requestParams.put("FeesDetails", jsonArray.toString());
                postPaidFeesRequest(new JSONObject(requestParams.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showToast(errorMessage);
    }

    /**
     * Receipts are appended without clearing, relying on this running once per screen. The parsed
     * array is turned back into text for Gson. On a network error only the loading dialog is
     * dismissed, so the summary views keep their initial text.
     */
    private void postPaidFeesRequest(final JSONObject params) {
        String receiptsUrl = urlConfig.paidFeesListUrl;
        DebugLog.logDebug("get Student paid fees list URL ", receiptsUrl);
        DebugLog.logDebug("get Student paid fees list request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest requestDefinition = new JsonObjectRequest(Request.Method.POST, receiptsUrl, params,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logDebug("get Student paid fees list Response ", response.toString());
                        String jsonResponse = response.getString("StudentFeeDetilsResult");
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            JSONArray jsonArray = new JSONArray(jsonResponse);
                            if (jsonArray.length() > 0) {
                                Gson parser = new Gson();
                                FeeReceipt[] feesReceipts = parser.fromJson(jsonArray.toString(), FeeReceipt[].class);
                                if (feesReceipts != null && feesReceipts.length > 0)
                                    paidFees.addAll(Arrays.asList(feesReceipts));
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("get Student paid fees list Response exception ", "" + e.getMessage());
                    }
                    // Runs even when the response could not be parsed, so the total and concession
                    // still produce a due figure.
                    updateAmountSummary();
                }, (VolleyError error) -> {
            DebugLog.logDebug("get Student paid fees list Response error", "" + error);
            AppUtils.dismissLoadingDialog();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(requestDefinition);
    }

    /**
     * Reached only after a successful payment and only for role "4". AMOUNT is the unrounded
     * balance in rupees, whereas the order used paise. CLASSLEVEL also carries the class id, and
     * the module id is sent both as text under ID and as a number under MODULEID. One timestamp
     * fills CreateOn and DateTime.
     */
    private void recordCollectedFees() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray feesArray = new JSONArray();
                String todayDate = CommonUtils.formatDateTimeMdyHms(Calendar.getInstance());
                JSONObject feesObject = new JSONObject();
                feesObject.put("OCODE", organizationCode);
                feesObject.put("CLASSID", selectedClass.getClassId());
                feesObject.put("CLASSNAME", selectedClass.getClassName());
                feesObject.put("CLASSLEVEL", selectedClass.getClassId());
                feesObject.put("FEESMODULENAME", selectedFee.getFeesModuleName());
                feesObject.put("AMOUNT", selectedFee.getBalance());
                feesObject.put("CURRENCY", "Rupees");
                feesObject.put("SCODE", selectedStudent.getStudentCode());
                feesObject.put("STUDENTNAME", selectedStudent.getStudentName());
                feesObject.put("ID", "" + selectedFee.getModuleId());
                feesObject.put("CreateBy", organizationCode);
                feesObject.put("CreateOn", todayDate);
                feesObject.put("ModifiedBy", "");
                feesObject.put("ModifiedOn", "");
                feesObject.put("MODULEID", selectedFee.getModuleId());
                feesObject.put("PARENTCONTACTNUMBER", selectedStudent.getContactNo());
                feesObject.put("COLLECTEDFROM", selectedStudent.getCollectedFrom());
                feesObject.put("RECEIVEDBY", selectedStudent.getReceivedBy());
                feesObject.put("DateTime", todayDate);
                feesObject.put("PARENTSIGNATURE", "");
                feesObject.put("RECEIVERSIGNATURE", "");
                feesArray.put(feesObject);
                Map<Object, Object> requestParams = new HashMap<>();
                requestParams.put("FEES", feesArray.toString());
                JSONObject jsonObject = new JSONObject(requestParams.toString());
                postFeesPayment(jsonObject);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else
            errorMessage = getString(R.string.internet_fail);
        showToast(errorMessage);
    }

    /**
     * Adds each module's amount to totalFees; for example, modules of 3000 and 2000 show "Rs
     * 5000". The chain then continues to concessions. An empty list shows a message instead, which
     * stops the chain, and confirming it closes the screen.
     */
    private void calculateTotalFees() {
        if (!totalFeesList.isEmpty()) {
            for (FeeModule module : totalFeesList)
                totalFees += module.getAmount();
            totalFeesAmountView.setText("Rs " + totalFees);
            fetchConcession();
        } else
            showDialogMessage(getString(R.string.fees_info_not_available));
    }

    /**
     * Recomputes amountPaid from the current receipts, refreshes matchedFees, and derives due as
     * totalFees minus (amountPaid + concessionTotal) in int arithmetic before storing it as a
     * double. For example, total 5000, paid 3000 and concession 500 give 1500, shown as "Rs
     * 1500.0" because %s formats the double. It runs at the end of loading and after a receipt is
     * removed.
     */
    private void updateAmountSummary() {
        amountPaid = 0;
        if (!paidFees.isEmpty()) {
            for (FeeReceipt receipt : paidFees)
                amountPaid += receipt.getTotalAmountPaid();
        }
        if (amountPaid != 0)
            AppUtils.showView(paidFeesButton);
        else
            AppUtils.hideView(paidFeesButton);
        matchPaidFees();
        if (totalFees != 0) {
            AppUtils.showView(collectFeesButton);
            AppUtils.showView(totalFeesButton);
        }
        if (!matchedFees.isEmpty())
            AppUtils.showView(shareButton);
        paidAmountView.setText(String.format(Locale.getDefault(), "Rs %d", amountPaid));
        double feesAmount = totalFees - (amountPaid + concessionTotal);
        dueAmount = feesAmount;
        String amount = String.format("Rs %s", feesAmount);
        dueAmountView.setText(amount);
        // Pay now is shown only for role "4" with a positive due. Nothing here hides it again when
        // due drops to zero.
        if (dueAmount > 0 && !TextUtils.isEmpty(roleId) && roleId.equalsIgnoreCase("4"))
            AppUtils.showView(payNowButton);
    }

    /**
     * Makes the concession layout visible and adds each amount to concessionTotal; for example,
     * 300 and 200 give 500. A zero total hides the button and leaves the amount view's text
     * unchanged.
     */
    private void updateConcessionSummary() {
        findViewById(R.id.fees_concession_layout_field).setVisibility(View.VISIBLE);
        if (!concessionList.isEmpty()) {
            for (ModuleAmount amount : concessionList)
                concessionTotal += amount.getAmount();
        }
        if (concessionTotal != 0) {
            AppUtils.showView(concessionButton);
            String amount = "Rs " + concessionTotal;
            concessionAmountView.setText(amount);
        } else
            AppUtils.hideView(concessionButton);
    }

    /**
     * Each module's totalAmountPaid is reset to 0, then set from the receipts with the same module
     * id. With several receipts for one module the last one wins; they are not summed. Every
     * module is added whether or not it matched. If either list is empty, matchedFees stays empty
     * and the modules are not reset. The FeeModule objects changed here are the same ones in
     * totalFeesList, which is also passed to other screens.
     */
    private void matchPaidFees() {
        matchedFees.clear();
        if (!totalFeesList.isEmpty() && !paidFees.isEmpty()) {
            for (FeeModule module : totalFeesList) {
                int moduleId = module.getModuleId();
                module.setTotalAmountPaid(0);
                for (FeeReceipt receipt : paidFees) {
                    int feeId = receipt.getModuleId();
                    if (moduleId == feeId)
                        module.setTotalAmountPaid(receipt.getTotalAmountPaid());
                }
                matchedFees.add(module);
            }
        }
    }

    /**
     * Modules passed in through the intent skip the request and go straight to summing. Otherwise
     * it sends OCODE, CLASSID and SCODE under Standards. Failures show an OK dialog, which closes
     * the screen.
     */
    private void fetchTotalFees() {
        if (totalFeesList.isEmpty()) {
            String errorMessage;
            if (NetworkUtils.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonObject.put("OCODE", organizationCode);
                    jsonObject.put("CLASSID", selectedClass.getClassId());
                    jsonObject.put("SCODE", selectedStudent.getStudentCode());
                    jsonArray.put(jsonObject);
                    Map<Object, Object> requestParams = new HashMap<>();
                    requestParams.put("Standards", jsonArray.toString());
                    postTotalFeesRequest(new JSONObject(requestParams.toString()));
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            } else {
                errorMessage = getString(R.string.internet_fail);
            }
            showDialogMessage(errorMessage);
        } else
            calculateTotalFees();
    }

    /**
     * The list is cleared first, and calculateTotalFees runs whatever the status. A non-success
     * status therefore leaves the list empty and leads to the fees-not-available message.
     * Exceptions show their message in an OK dialog.
     */
    private void postTotalFeesRequest(final JSONObject params) {
        String feesModuleUrl = urlConfig.totalFeesListUrl;
        DebugLog.logDebug("Get Total Fees list URL ", feesModuleUrl);
        DebugLog.logDebug("Get Total Fees list request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest requestDefinition = new JsonObjectRequest(Request.Method.POST, feesModuleUrl, params,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        totalFeesList.clear();
                        DebugLog.logDebug("Get Fees collection Details list Response ", response.toString());
                        NamedValue feesStandardResult = CommonUtils.parseStatusResponse(this, response.getString("GetFeesStandardsResult"));
                        String status = feesStandardResult.getKey();
                        if (status.equalsIgnoreCase("success")) {
                            String value = (String) feesStandardResult.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                Gson parser = new Gson();
                                FeeModule[] feeModules = parser.fromJson(value, FeeModule[].class);
                                if (feeModules != null && feeModules.length > 0) {
                                    totalFeesList.addAll(Arrays.asList(feeModules));
                                }
                            }
                        }
                        calculateTotalFees();
                    } catch (Exception e) {
                        DebugLog.logDebug("Get Total Fees list exception", "" + e.getMessage());
                        showDialogMessage(e.getMessage());
                    }
                }, error -> {
            DebugLog.logDebug("Get Total Fees list error", "" + error.getMessage());
            AppUtils.dismissLoadingDialog();
            showDialogMessage(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(requestDefinition);
    }

    /**
     * Retrofit delivers these callbacks on Android's main thread, so they can touch views. The
     * body is JSON whose status is read under the lowercase key "status", defaulting to "fail". A
     * success stores orderId and moves on to the key request. Any other status gives the
     * payment-not-enabled toast. The finally block always dismisses the progress dialog.
     */
    private void fetchOrderId(JSONObject params) {
        progressDialog.show();
        DebugLog.logDebug("get order id details", params);
        Call<String> call = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi.class).getOrderId(params.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String payload = response.body();
                        DebugLog.logDebug("get order id details response", payload);
                        if (payload != null && !TextUtils.isEmpty(payload)) {
                            JSONObject object = new JSONObject(payload);
                            String status = object.optString("STATUS".toLowerCase(), "fail");
                            if (status.equalsIgnoreCase("success")) {
                                orderId = object.optString("orderId", "");
                                fetchPaymentKey();
                            } else
                                showToast(getString(R.string.payment_option_not_enabled_by_organization));
                        } else
                            showToast(response.message());
                    } else {
                        DebugLog.logDebug("get order id details response exception", response.message());
                        showToast(response.message());
                    }
                } catch (Exception e) {
                    DebugLog.logDebug("get order id details response exception", e.getMessage());
                    showToast(e.getMessage());
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                DebugLog.logDebug("get order id details response error", t.getMessage());
                showToast(t.getMessage());
            }
        });
    }


    /**
     * The amount is sent as the text of the paise value, for example "125050". MobileNo,
     * MerchantId and OCODE are empty, and the student code identifies the payer.
     */
    private void createOrder() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Amount", String.valueOf(amountInPaise));
                jsonObject.put("Currency", "INR");
                jsonObject.put("TransactionDate", DateUtils.INSTANCE.formatDateMdyUpper(Calendar.getInstance()));
                jsonObject.put("MobileNo", "");
                jsonObject.put("MerchantId", "");
                jsonObject.put("OCODE", "");
                jsonObject.put("SCODE", selectedStudent.getStudentCode());
                fetchOrderId(jsonObject);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else
            errorMessage = getString(R.string.internet_fail);
        showToast(errorMessage);
    }

    /**
     * The result is read under SoapResultNames.schoolDetailsResult. On success the first array
     * element becomes organization and the fee step starts. A success with an empty array starts
     * nothing further, leaving the screen unfilled. A non-success value or a network error is
     * shown in an OK dialog.
     */
    private void fetchOrganization(JSONObject params) {
        DebugLog.logDebug("Get Organization Details request url ", urlConfig.organizationDetailsUrl);
        DebugLog.logDebug("Get Organization Details request ", params.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest requestDefinition = new JsonObjectRequest(Request.Method.POST, urlConfig.organizationDetailsUrl, params,
                (JSONObject response) -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logDebug("Get Organization Details Response ", response.toString());
                        NamedValue profileResult = CommonUtils.parseStatusResponse(this, response.getString(SoapResultNames.schoolDetailsResult));
                        String status = profileResult.getKey();
                        String value = (String) profileResult.getValue();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = new JSONArray(value);
                            if (jsonArray.length() > 0) {
                                JSONObject object = jsonArray.getJSONObject(0);
                                Gson parser = new Gson();
                                organization = parser.fromJson(object.toString(), SchoolProfile2.class);
                                fetchTotalFees();
                            }
                        } else {
                            showDialogMessage(value);
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("Get Organization Details Response exception ", e.getMessage());
                        showDialogMessage(getString(R.string.please_try_after_some_time));
                    }
                }, error -> {
            DebugLog.logDebug("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showDialogMessage(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(requestDefinition);
    }

    /**
     * Only the organization code is sent to look up the gateway key.
     */
    private void fetchPaymentKey() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("OCODE", organizationCode);
                requestPaymentGateway(jsonObject);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else
            errorMessage = getString(R.string.internet_fail);
        showToast(errorMessage);
    }

    /**
     * The key is read from value[0].secretKeyDetails[0].key, and nothing else in the details is
     * used. startPayment runs after any response that did not throw, including unsuccessful or
     * non-success ones. In those cases keyId keeps whatever it held before, and startPayment
     * decides by whether it is empty.
     */
    private void requestPaymentGateway(JSONObject params) {
        progressDialog.show();
        DebugLog.logDebug("get organization payment gateway details", params);
        Call<String> call = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi.class).getRazorpayKeys(params.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String payload = response.body();
                        DebugLog.logDebug("get organization payment gateway details response", payload);
                        NamedValue namedValue = CommonUtils.parseStatusResponseObject(SaFeesCollectionView.this, payload);
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            Object secretKey = namedValue.getValue();
                            if (secretKey instanceof JSONArray) {
                                JSONArray tempArray = (JSONArray) secretKey;
                                if (tempArray.length() > 0) {
                                    JSONArray array = tempArray.getJSONObject(0).getJSONArray("secretKeyDetails");
                                    if (array.length() > 0) {
                                        JSONObject jsonObject = array.getJSONObject(0);
                                        keyId = jsonObject.optString("key", "");
                                    }
                                }
                            }
                        }
                    }
                    startPayment();
                } catch (Exception e) {
                    DebugLog.logDebug("get organization payment gateway details response", e.getMessage());
                    showToast(e.getMessage());
                } finally {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                DebugLog.logDebug("get organization payment gateway details response", t.getMessage());
                showToast(t.getMessage());
            }
        });
    }

    /**
     * A null or empty keyId gives the payment-not-enabled toast instead of opening Checkout.
     */
    private void startPayment() {
        if (!TextUtils.isEmpty(keyId))
            startCheckout();
        else
            showToast(getString(R.string.payment_option_not_enabled_by_organization));
    }

    /**
     * Skips the work while finishing. Any exception from building or opening the PDF is shown as a
     * toast.
     */
    private void buildAndOpenPdf() {
        if (isFinishing())
            return;
        try {
            buildPdf();
            if (pdfFile.exists()) {
                pdfDocument.openPdf(pdfFile);
            } else {
                showToast(getString(R.string.no_file_found));
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * s is the payment id from Checkout and is passed to the order-update service with orderId and
     * "success". Integer division drops the paise: 125050 becomes 1250. For example, a due of
     * 1500.0 then shows "Rs 250.0". Role "4" then posts the fee record. Exceptions are logged and
     * shown as a toast.
     */
    public void onPaymentSuccess(String s) {
        try {
            DebugLog.logDebug("Payment success", s);
            int amount = amountInPaise / 100;
            dueAmount -= amount;
            String amountDue = String.format("Rs %s", dueAmount);
            amountPaid += amount;
            String amountPaidStr = String.format(Locale.getDefault(), "Rs %d", amountPaid);
            paidAmountView.setText(amountPaidStr);
            dueAmountView.setText(amountDue);
            UpdatedPaymentOrdersService.companion.start(this, orderId, s, "success");
            showToast(getString(R.string.payment_made_successfully));
            if (roleId.equalsIgnoreCase("4"))
                recordCollectedFees();
        } catch (Exception e) {
            DebugLog.logDebug("Payment success exception", e.getMessage());
            showToast(e.getMessage());
        }
    }

    /**
     * Code 0 is treated as cancellation: it only shows a toast through Toast directly, without the
     * isFinishing check, and never calls the service. Any other code reports the order to the
     * service with an empty payment id and "fail", then shows the payment-not-enabled toast.
     */
    public void onPaymentError(int i, String s) {
        if (i == 0) {
            Toast.makeText(this, getString(R.string.payment_cancelled), Toast.LENGTH_SHORT).show();
        } else {
            try {
                DebugLog.logDebug("Payment failed", i + " error code " + s);
                UpdatedPaymentOrdersService.companion.start(this, orderId, "", "fail");
                showToast(getString(R.string.payment_option_not_enabled_by_organization));
            } catch (Exception e) {
                DebugLog.logDebug("Payment Failed exception", e.getMessage());
                showToast(e.getMessage());
            }
        }
    }
}
