/*
 * Shows an organization's registered student and staff counts with the card cost derived from
 * them, and collects the payment details for an ID card order. onCreate reads the organization
 * code from the intent extras and the role from the cached login, then posts the code to the count
 * endpoint; the reply fills the counts, and updateTotals derives the estimate and the minimum
 * payment. The signature pad and the image chooser report back through onResult. Camera or gallery
 * results pass through onActivityResult into a crop dialog, and a bitmap delivered to
 * onBitmapLoaded becomes the payment proof. submitOrder checks the form against the selected
 * payment mode and packs the fields, counts and Base64 images into one JSON record for postOrder;
 * on success the OK dialog's onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;
import com.britera.sucworld.views.customui.BasePermissionActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * Taps on the signature image, payment proof image and submit button are routed through onClick;
 * LoadListener supplies onOkClicked and onResult for the dialogs, and BitmapCallback supplies
 * onBitmapLoaded.
 */
public class StudentUniqueCardsOrdersView extends BasePermissionActivity implements View.OnClickListener,
        LoadListener, BitmapCallback {
    private ApiEndpoints urls;
    /**
     * Both stay null until an image arrives, and submitOrder refuses to send without the
     * signature, and without the proof unless the mode is online payment.
     */
    private byte[] signatureBytes = null, paymentProofBytes;
    private ImageView signatureImage, paymentProofImage;
    private Button submitButton;
    private EditText amountField, contactNumberField, contactNameField, transactionIdField, commentsField;
    private TextView totalStudentsField, totalStaffField, totalCostField, totalEqualField, minimumAmountField;
    private String paymentMode, organizationCode, roleId;
    /**
     * paymentModeIndex is the spinner position and stays -1 until an item is selected; the four
     * numbers stay 0 until the count request succeeds.
     */
    private int registeredStudents, registeredStaff, estimatedAmount, minimumAmountToPay, paymentModeIndex;
    /**
     * Holds either the camera's output target or the image picked in the gallery; showCropDialog
     * reads it after either result.
     */
    private Uri imageUri;
    private LinearLayout takePhotoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_unique_cards_orders_view);
        DebugLog.logInfo("Activity","StudentUniqueCardsOrdersView");
        // Resetting these on every create means a recreated activity never keeps an earlier
        // signature or earlier totals.
        signatureBytes = null;
        registeredStudents = registeredStaff = estimatedAmount = minimumAmountToPay = 0;
        paymentModeIndex = -1;
        initViews();
        Bundle bundle = getIntent().getExtras();
        LoginUser loginUser;
        Object loginCache;
        // Without extras organizationCode stays null and is sent as such in both requests.
        if(bundle != null){
            organizationCode = bundle.getString("OrganizationCode");
        }
        loginCache = ObjectCache.loadObject("cache_login_information", this);
        // With no cached login the screen stays open without asking for permissions or loading
        // counts, so the totals remain zero.
        if(loginCache == null){
            return;
        }
        // A cached object of another type leaves roleId null, which is later sent as RoleID.
        if(loginCache instanceof LoginUser){
            loginUser = (LoginUser) loginCache;
            roleId = loginUser.getRoleId();
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 100 is passed back to onPermissionsGranted, which does nothing, so the
        // count request below does not wait for the user's answer.
        super.requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 100);
        String errorMessage;
        // Only a failed build of the request or a missing network reaches the error dialog below;
        // a built request returns before it.
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONArray requestArray = new JSONArray();
            JSONObject mainObject = new JSONObject();
            try{
                mainObject.put("OCode", organizationCode);
                requestArray.put(mainObject);
                Map<String,String> requestMap = new HashMap<String,String>();
                requestMap.put("Cycle12Count", requestArray.toString());
                // The map's toString form is {Cycle12Count=[...]}; JSONObject accepts '=' between
                // key and value, so the body becomes an object whose Cycle12Count member is the
                // array holding the organization code.
                JSONObject jsonObject = new JSONObject(requestMap.toString());
                this.fetchStudentStaffCounts(jsonObject);
                return;
            }catch(Exception e){
                errorMessage = e.getMessage();
            }
        }else{
            errorMessage = getString(R.string.internet_fail);
        }
        // The OK dialog gets this activity as its listener, and onOkClicked finishes the screen.
        this.showErrorDialog(errorMessage);
    }

    @Override
    protected void onDestroy() {
        // Hands the last image URI to AppUtils.onUriReceived before the activity is torn down.
        AppUtils.onUriReceived(this, imageUri);
        super.onDestroy();
    }

    /**
     * Permissions are only requested; nothing on this screen reacts to the grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object){
        if(object == null){
            return;
        }
        if(object instanceof String){
            String value = (String) object;
            if(!TextUtils.isEmpty(value)){
                // Only "camera", in any case, opens the camera; every other non-empty string opens
                // the gallery.
                if(value.equalsIgnoreCase("camera")){
                    openCamera();
                }else{
                    openGallery();
                }
            }
        }else if(object instanceof byte[]) {
            byte[] mBytes = (byte[]) object;
            signatureBytes = mBytes;
            Bitmap mBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            // If the bytes do not decode, they are still kept as the signature but the image view
            // is left as it was.
            if(mBitmap == null){
                return;
            }
            signatureImage.setImageBitmap(mBitmap);
        }
    }

    private void closeScreen(){
        this.finish();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap){
        Bitmap mBitmap = AppUtils.scaleBitmap(bitmap);
        paymentProofBytes = CommonUtils.bitmapToJpegBytes(mBitmap);
        paymentProofImage.setImageBitmap(mBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent driveData){
        // Cancelled or failed picks leave imageUri and the proof unchanged.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            // A gallery result (code 1) stores the picked URI and then falls through to the camera
            // case, so both sources open the crop dialog; a camera result (code 0) relies on the
            // URI openCamera already set.
            case 1:
                imageUri = driveData.getData();
            case 0:
                this.showCropDialog();
                break;
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.signature_image_field:
                requestSignature();
                break;
            case R.id.payment_proof_image_field:
                requestPaymentProof();
                break;
            case R.id.submit_btn_field:
                submitOrder();
                break;
        }
    }

    private void showCropDialog(){
        // A gallery result with no data leaves imageUri null, which ends here with a retry message
        // instead of a crop.
        if(imageUri == null){
            this.showMessage(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        // The crop dialog receives the URI as a string and reports back to this activity.
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(imageUri.toString());
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(mFragmentTransaction, "Crop Image");
    }

    private void initViews(){
        totalStudentsField = (TextView) findViewById(R.id.total_students_registered_field);
        totalStaffField = (TextView) findViewById(R.id.total_staff_registered_field);
        totalCostField = (TextView) findViewById(R.id.total_cost_field);
        totalEqualField = (TextView) findViewById(R.id.total_equal_to_values_field);
        minimumAmountField = (TextView) findViewById(R.id.minimum_amount_to_pay_field);
        Spinner paymentModeSpinner = (Spinner) findViewById(R.id.payment_mode_spinner_field);
        contactNameField = (EditText) findViewById(R.id.contact_person_name_field);
        amountField = (EditText) findViewById(R.id.transaction_payment_amount_field);
        contactNumberField = (EditText) findViewById(R.id.contact_no_field);
        transactionIdField = (EditText) findViewById(R.id.payment_mode_transaction_id);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        paymentProofImage = (ImageView) findViewById(R.id.payment_proof_image_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo_layout_field);
        commentsField = (EditText) findViewById(R.id.comments_field);
        signatureImage.setOnClickListener(this);
        paymentProofImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        String[] paymentModeLabels = getResources().getStringArray(R.array.payment_mode_items);
        // With an empty label array the spinner gets no adapter and paymentModeIndex stays -1.
        if(paymentModeLabels.length > 0) {
            List<String> list = new ArrayList<>(paymentModeLabels.length);
            list.addAll(Arrays.asList(paymentModeLabels));
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, (List) list);
            paymentModeSpinner.setAdapter(adapter);
            paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Both the index and the label are kept: submitOrder checks the ID length by
                    // index but decides on the proof photo by label.
                    paymentModeIndex = position;
                    paymentMode = adapterView.getItemAtPosition(position).toString();
                    // Online payment hides the photo section and sets the transaction ID filters
                    // from createLengthFilters(20); every other mode shows the photo section and
                    // uses 6, matching the lengths submitOrder checks.
                    if(paymentMode.equalsIgnoreCase(getString(R.string.online_payment))){
                        takePhotoLayout.setVisibility(View.GONE);
                        transactionIdField.setFilters(CommonUtils.createLengthFilters(20));
                    }else{
                        takePhotoLayout.setVisibility(View.VISIBLE);
                        transactionIdField.setFilters(CommonUtils.createLengthFilters(6));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        urls = ApiEndpoints.getInstance(this);
        // Gives imageUri an initial value, so showCropDialog has a URI even before a photo is
        // taken.
        imageUri = AppUtils.getPhotoFileUri(this);
    }

    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh URI is made for each capture, and the camera writes its picture there through
        // EXTRA_OUTPUT.
        imageUri = AppUtils.getPhotoFileUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the camera branch in onActivityResult; if no camera app resolves,
            // nothing happens and no message is shown.
            startActivityForResult(intent,0);
        }
    }

    private void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Request code 1 is the gallery branch in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1);
        } catch (ActivityNotFoundException ex) {
            // No app can pick an image; nothing to do
        }
    }

    private void showErrorDialog(String message) {
        // Both dialog helpers skip showing anything once the activity is finishing.
        if(!isFinishing()) {
            // This activity is passed as the dialog's listener, so its OK button leads to
            // onOkClicked and closes the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message){
        if(isFinishing()){
            return;
        }
        DialogUtils.showAlert(this, message);
    }

    private void requestSignature(){
        if(isFinishing()){
            return;
        }
        DialogUtils.showSignaturePad(this, true, this);
    }

    private void submitOrder(){
        String statusMessage;
        // Checks run in order and stop at the first failure, so only one error shows at a time.
        AppUtils.hideKeyboard(this, submitButton);
        String payTransactionId  = transactionIdField.getText().toString().trim();
        if(TextUtils.isEmpty(payTransactionId)){
            transactionIdField.setError("Transaction ID cannot be empty");
            return;
        }
        // Indexes 0 and 1 need exactly 6 characters and get their own messages; any other index,
        // including -1, is checked as an online payment ID.
        if((this.paymentModeIndex == 0) || (this.paymentModeIndex == 1)){
            if(payTransactionId.length() != 6) {
                if(this.paymentModeIndex == 0){
                    this.showMessage(getString(R.string.invalid_cheque));
                }else{
                    this.showMessage(getString(R.string.invalid_dd));
                }
                return;
            }
        }else if(payTransactionId.length() != 20){
            if(payTransactionId.length() < 4 || !payTransactionId.substring(0,4).equalsIgnoreCase("MOJO")) {
                this.showMessage("Please enter the valid Payment ID value");
                return;
            }
        }
        String amountToPay = amountField.getText().toString().trim();
        if(TextUtils.isEmpty(amountToPay)){
            amountField.setError("Transaction Amount cannot be empty");
            return;
        }
        String contactName = contactNameField.getText().toString().trim();
        if(TextUtils.isEmpty(contactName)){
            contactNameField.setError("Contact Name cannot be empty");
            return;
        }
        String contactNumber = contactNumberField.getText().toString().trim();
        if(TextUtils.isEmpty(contactNumber)){
            contactNumberField.setError("Contact Number cannot be empty");
            return;
        }
        if(!CommonUtils.isPhoneNumber(contactNumber)) {
            this.showMessage("Please enter valid Contact Number");
            return;
        }
        // The proof photo is required for every mode except one labelled "Online Payment",
        // compared without case.
        if(!paymentMode.equalsIgnoreCase("Online Payment")) {
            if (paymentProofBytes == null) {
                this.showMessage("Please enter payment proof");
                return;
            }
        }
        if(signatureBytes == null){
            this.showMessage("Please upload Contact Person Signature");
            return;
        }
        if(NetworkUtils.isNetworkAvailable(this)){
            // Disabling the button prevents a second submit while the post is in flight; every
            // failure path re-enables it.
            AppUtils.disableView(submitButton);
            JSONArray requestArray = new JSONArray();
            JSONObject mainObject = new JSONObject();
            // The same date is sent for both processing and completion.
            String submitDate = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try{
                mainObject.put("OrderId","");
                mainObject.put("OCode",organizationCode);
                mainObject.put("RegisteredStudents",registeredStudents);
                mainObject.put("RegisteredStaff",registeredStaff);
                // The estimated, minimum and paid amounts go as strings, while the two counts go
                // as numbers.
                mainObject.put("EstimatedAmount",estimatedAmount+"");
                mainObject.put("AmountPaid", amountToPay);
                mainObject.put("MinimumAmountTopay",minimumAmountToPay+"");
                mainObject.put("PaymentMode", paymentMode);
                mainObject.put("TransactionID", payTransactionId);
                mainObject.put("ContactName", contactName);
                mainObject.put("ContactNumber", contactNumber);
                String comments = commentsField.getText().toString().trim();
                mainObject.put("Comments", comments);
                mainObject.put("Mode",1+"");
                mainObject.put("ProcessingDate", submitDate);
                mainObject.put("CompletedDate", submitDate);
                // The organization code fills both "made by" fields.
                mainObject.put("ProcessingMadeBy", organizationCode);
                mainObject.put("CompleteMadeBy", organizationCode);
                mainObject.put("RoleID", roleId);
                mainObject.put("Show",0);
                mainObject.put("Root1", 0);
                mainObject.put("Root2", 0);
                String encodedImage = "";
                // For online payment Photo is an empty string; otherwise paymentProofBytes is
                // non-null here because of the check above.
                if(!paymentMode.equalsIgnoreCase("Online Payment")) {
                    encodedImage = Base64.encodeToString(paymentProofBytes,
                            Base64.DEFAULT);
                }
                mainObject.put("Photo", encodedImage);
                encodedImage = Base64.encodeToString(signatureBytes,
                        Base64.DEFAULT);
                mainObject.put("Signature", encodedImage);
                requestArray.put(mainObject);
                Map<String,String> requestMap = new HashMap<String,String>();
                // As in onCreate, the map's toString form is parsed by JSONObject, so the body is
                // an object whose Cycle2Orders member is the one-record array.
                requestMap.put("Cycle2Orders", requestArray.toString());
                JSONObject jsonObject = new JSONObject(requestMap.toString());
                this.postOrder(jsonObject);
                return;
            }catch(Exception e){
                // Only a failure while building the request reaches here, so the button is
                // re-enabled before the message appears.
                AppUtils.enableView(submitButton);
                statusMessage = e.getMessage();
            }
        }else{
            statusMessage = getString(R.string.internet_fail);
        }
        this.showMessage(statusMessage);
    }

    /**
     * Fills the count, cost and amount fields from registeredStudents and registeredStaff, at 50
     * per card.
     */
    private void updateTotals(){
        totalStudentsField.setText(String.valueOf(registeredStudents));
        totalStaffField.setText(String.valueOf(registeredStaff));
        StringBuilder builder = new StringBuilder();
        int count = registeredStudents + registeredStaff;
        builder.append("(").append(registeredStudents);
        builder.append(" + ").append(registeredStaff);
        builder.append(") * ").append(50);
        totalCostField.setText(builder.toString());
        // For example, 120 students and 30 staff give 150 cards, an estimate of 7500 and a minimum
        // of 3750; the estimate is always a multiple of 50, so halving it never drops a remainder.
        estimatedAmount = count * 50;
        totalEqualField.setText(estimatedAmount+" INR ");
        minimumAmountToPay = estimatedAmount/2;
        minimumAmountField.setText(minimumAmountToPay+" INR ");
    }

    private void requestPaymentProof(){
        if(isFinishing()){
            return;
        }
        // The chooser answers through onResult with the source name.
        DialogUtils.showImageChooser(this, this);
    }

    private void fetchStudentStaffCounts(JSONObject mRequestObject){
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get student staff details url", urls.countStaffStudentUrl);
        DebugLog.logInfo("get student staff details request", mRequestObject.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urls.countStaffStudentUrl,
                mRequestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject mObject) {
                        AppUtils.dismissLoadingDialog();
                        String errorMessage;
                        try {
                            DebugLog.logInfo("get student staff details Response", mObject.toString());
                            // The result member is itself a JSON array encoded as a string, so it
                            // is parsed a second time below.
                            String studentStaffResponse = mObject.getString("GetCountStaffStudentResult");
                            // An empty result or an empty array returns without a message, leaving
                            // the counts and totals at zero.
                            if (TextUtils.isEmpty(studentStaffResponse)) {
                                return;
                            }
                            JSONArray counstArray = new JSONArray(studentStaffResponse);
                            if (counstArray.length() <= 0) {
                                return;
                            }
                            // Only the first record is read.
                            JSONObject jsonObject = counstArray.getJSONObject(0);
                            String studentCountStr = jsonObject.getString("StudentCount");
                            String staffCountStr = jsonObject.getString("StaffCount");
                            // The two counts go through different CommonUtils parsers before
                            // updateTotals computes the amounts from them.
                            registeredStudents = CommonUtils.parseIntOrZero(studentCountStr);
                            registeredStaff = CommonUtils.parseNonNegativeInt(staffCountStr);
                            updateTotals();
                            return;
                        } catch (Exception e) {
                            DebugLog.logInfo("get student staff details Response exception", e.getMessage());
                            errorMessage = getString(R.string.please_try_after_some_time);
                        }
                        // Reached only when parsing throws; the dialog's OK closes the screen.
                        showErrorDialog(errorMessage);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                DebugLog.logInfo("get student staff details Response error", "" + error.getMessage());
                // A failed request also goes through the OK dialog, so the user cannot stay on a
                // screen without counts.
                showErrorDialog(getString(R.string.please_try_after_some_time));
            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the JSON body as UTF-8 for the service.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    private void postOrder(JSONObject mRequestObject){
        DebugLog.logInfo("submit student unique cards order request url ", urls.idCardOrderUrl);
        DebugLog.logInfo("submit student unique cards order request", mRequestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, urls.idCardOrderUrl,
                mRequestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject mObject) {
                        AppUtils.dismissLoadingDialog();
                        // The button is re-enabled on every reply, so the user can retry after a
                        // failure message.
                        AppUtils.enableView(submitButton);
                        try {
                            DebugLog.logInfo("submit student unique cards order response ", "" + mObject.toString());
                            String responseMessage = mObject.getString("IDCardOrderPlacingNEWResult");
                            if(!TextUtils.isEmpty(responseMessage)){
                                // Only "success", in any case, counts as placed; any other text
                                // falls through to the retry message.
                                if(responseMessage.equalsIgnoreCase("success")){
                                    // Shown through showErrorDialog so this activity is the
                                    // dialog's listener, and onOkClicked then closes the screen.
                                    showErrorDialog("Order Placed successfully");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("submit student unique cards order response exception ", "" + e.getMessage());
                            // A reply missing IDCardOrderPlacingNEWResult shows the exception's
                            // own message and leaves the screen open.
                            showMessage(e.getMessage());
                            return;
                        }
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.enableView(submitButton);
                AppUtils.dismissLoadingDialog();
                DebugLog.logInfo("submit student unique cards order response error ", "" + error.getMessage());
                // Network or server errors leave the form as filled, so it can be sent again.
                showMessage(getString(R.string.webservice_error_found));
            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

}
