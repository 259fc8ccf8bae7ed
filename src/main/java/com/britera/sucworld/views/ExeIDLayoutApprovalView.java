/*
 * Lets an executive record a school's approval of its ID card layout. onCreate binds the views and
 * reads the OrganizationInfo parcel, which supplies the school's name, address, contact, logo and
 * signature. A six-character code is looked up and the school name is shown. The approver then
 * enters a name and number and draws a signature. submitIdLayout merges the parcel data, the form
 * fields and the position into one JSON record and posts it. A success reply shows a dialog whose
 * OK returns to the home screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganisationResponse;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.ParcelData;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExeIDLayoutApprovalView extends Activity implements View.OnClickListener, LoadListener{

    private TextView currentLocation, organizationName, currentDate, currentTime;
    private EditText organizationCode, approvalByName, contactNo;
    private ImageView signatureImage;
    private Button submitBtn;
    private Calendar calendar;
    private LinearLayout organizationNameLayout;
    /**
     * Read once, one second after onCreate starts the helper; they hold 0.0 until then.
     */
    private double lat, lon;
    private LocationHelper locationTracker;

    /**
     * Parcel from the launch extras; its logo and signature are sent along with the approver's
     * signature.
     */
    private ParcelData schoolProfile;
    /**
     * The approver's signature from the pad, sent as PSIGNATURE; null until the pad returns.
     */
    private byte[] imageBytes = null;

    private ApiEndpoints serviceUrls;

    /**
     * Starts the helper and reads the position a second later on the main thread. Only onCreate
     * calls this, so the position is not re-read while the screen stays open.
     */
    private void refreshLocation() {
        locationTracker.initServices();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lat = locationTracker.getLatitude();
                lon = locationTracker.getLongitude();
                currentLocation.setText(lat+" , "+lon);
            }
        }, 1000);

    }

    private void lookupOrganization(String oCode){
        String serverUrl = serviceUrls.organisationByOidAltUrl+oCode;

        if(NetworkUtils.isNetworkAvailable(this))
            fetchOrganization(serverUrl);
        else
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
    }

    /**
     * GET lookup behind a loading dialog, which each callback dismisses first.
     */
    private void fetchOrganization(String serverUrl){
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                serverUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                DebugLog.logInfo("Get Organization Details Response ", response.toString());

                Gson parser = new Gson();

                OrganisationResponse organisationResponse = parser.fromJson(response.toString(), OrganisationResponse.class);

                if (organisationResponse != null) {

                    // The result field holds the profile array as a JSON string, so it is parsed a
                    // second time.
                    SchoolProfile2[] schoolProfiles = parser.fromJson(organisationResponse.getOrganisationByIdResult(), SchoolProfile2[].class);

                    if(schoolProfiles != null && schoolProfiles.length >0) {
                        showOrganization(schoolProfiles[0]);
                        return;
                    }

                }

                // Reached when the wrapper or the array is null or the array is empty; clearing
                // the name keeps submission blocked.
                DialogUtils.showAlert(ExeIDLayoutApprovalView.this, "Please enter valid school code");
                organizationName.setText("");
                organizationNameLayout.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();

                DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.webservice_error_found));

            }
        });

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * CLEAR_TOP brings an existing home screen forward and removes the activities above it, this
     * one included.
     */
    private void goToHome(){
        Intent intent = new Intent(ExeIDLayoutApprovalView.this, HomeScreenView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void bindViews(){
        currentLocation = (TextView) findViewById(R.id.current_location_field);
        organizationName = (TextView) findViewById(R.id.organization_name_field);
        currentDate = (TextView) findViewById(R.id.current_date_field);
        currentTime = (TextView) findViewById(R.id.current_time_field);
        organizationCode = (EditText) findViewById(R.id.organization_code_field);
        approvalByName = (EditText) findViewById(R.id.approval_by_name_field);
        contactNo = (EditText) findViewById(R.id.contact_no_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitBtn = (Button) findViewById(R.id.submit_btn_field);
        organizationNameLayout = (LinearLayout) findViewById(R.id.organization_name_layout_field);

        organizationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is cleared on every edit so a stale name cannot pass submitIdLayout. A
                // lookup fires only at exactly six characters, so "ABC1234" hides the row without
                // querying.
                organizationName.setText("");
                if(s.toString().trim().length() == 6){
                    lookupOrganization(s.toString().trim());
                }else{
                    organizationNameLayout.setVisibility(View.GONE);
                }
            }
        });

        submitBtn.setOnClickListener(ExeIDLayoutApprovalView.this);
        signatureImage.setOnClickListener(ExeIDLayoutApprovalView.this);

        serviceUrls = ApiEndpoints.getInstance(ExeIDLayoutApprovalView.this);
    }

    /**
     * The text "success", in any letter case, shows the OK dialog with this activity as its
     * listener; an empty or different reply asks the user to try later.
     */
    private void handleApprovalResult(String params){

        if(!TextUtils.isEmpty(params)){
            if(params.equalsIgnoreCase("success")){
                DialogUtils.showOkDialog(this, "ID Layout created successfully", this);
            }else{
                DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.please_try_after_some_time));
            }

        }else{
            DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.please_try_after_some_time));
        }
    }

    private void openImagePicker(){

        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Checks the fields in order and stops at the first failure. The name label is filled only by
     * a successful lookup, so it stands in for code validation and its error shows on the code
     * field.
     */
    private void submitIdLayout(){

        if(TextUtils.isEmpty(organizationName.getText().toString())){
            organizationCode.setError("Please enter valid Organization Code");
            return;
        }else if(TextUtils.isEmpty(approvalByName.getText().toString().trim())){
            approvalByName.setError("Please enter valid Approved Name");
            return;
        }else if(TextUtils.isEmpty(contactNo.getText().toString().trim())){
            contactNo.setError("Please enter valid Contact No");
            return;
        }else if (imageBytes == null) {

            DialogUtils.showAlert(this, "Please upload signature");

        } else{

            if (NetworkUtils.isNetworkAvailable(ExeIDLayoutApprovalView.this)) {

                JSONArray array1 = new JSONArray();
                JSONObject obj1 = new JSONObject();

                Calendar cal2 = Calendar.getInstance();

                // Timestamp of this submission, taken when the form is sent rather than when the
                // screen opened.
                String time = CommonUtils.formatDateTimeYmdHms(cal2);

                try {

                    // Base64.encodeToString throws on a null array; the catch below then shows the
                    // retry alert.
                    String schoolLogo = Base64.encodeToString(schoolProfile.getLogo(), Base64.DEFAULT);
                    String schoolPSignature = Base64.encodeToString(schoolProfile.getSignature(), Base64.DEFAULT);
                    String approvalSignature = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                    obj1.put("OCODE", organizationCode.getText().toString().trim());
                    obj1.put("SCHOOLNAME", organizationName.getText().toString());
                    obj1.put("NAME", approvalByName.getText().toString().trim());
                    // SCHOOLNAME comes from the looked-up label and SchoolNameOnIdCard from the
                    // parcel, so the two differ if the typed code names another school.
                    obj1.put("SchoolNameOnIdCard", schoolProfile.getOrganizationName());
                    obj1.put("ADDRESS1", schoolProfile.getAddressLine1());
                    obj1.put("ADDRESS2", schoolProfile.getAddressLine2());
                    obj1.put("CONTACT", schoolProfile.getContactNumber());
                    // Coordinates are sent as strings here.
                    obj1.put("LATITUDE", lat+"");
                    obj1.put("LONGITUDE", lon+"");
                    obj1.put("DATETIME", time);
                    // The approver name is sent twice, under NAME and under APPROVEDBY.
                    obj1.put("APPROVEDBY", approvalByName.getText().toString().trim());
                    obj1.put("PCONTACTNO", contactNo.getText().toString().trim());
                    obj1.put("SIGNATURE",schoolPSignature);
                    obj1.put("LOGO",schoolLogo);
                    obj1.put("PSIGNATURE",approvalSignature);

                    array1.put(obj1);

                    // HashMap.toString gives {SCHOOLIDENTITY=[...]}, which Android's org.json
                    // reads as one key holding the record array.
                    Map<String, String> maplist = new HashMap();
                    maplist.put("SCHOOLIDENTITY", array1.toString());

                    JSONObject listData = new JSONObject(maplist.toString());

                    postIdLayout(listData);


                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.please_try_after_some_time));
                }
            }else{
                DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.internet_fail));
            }
        }


    }

    private void postIdLayout(JSONObject jsonObject){
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("id card layout request", jsonObject.toString());
        DebugLog.logInfo("signature string ", Base64.encodeToString(schoolProfile.getSignature(), Base64.DEFAULT));
        DebugLog.logInfo("id card layout url : ", serviceUrls.schoolIdentityCardUrl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                serviceUrls.schoolIdentityCardUrl, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("id card layout Response", response.toString());

                            if(!TextUtils.isEmpty(response.toString())){
                                // getString throws when the key is missing, which leads to the web
                                // service error alert.
                                String params =  response.getString("SCHOOLIDENTITYCARDResult");
                                handleApprovalResult(params);

                            }else{

                                DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.please_try_after_some_time));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.webservice_error_found));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        AppUtils.dismissLoadingDialog();

                        DialogUtils.showAlert(ExeIDLayoutApprovalView.this, getString(R.string.webservice_error_found));

                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        //Adding request to the queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Making the row visible reveals the name label that submitIdLayout requires.
     */
    private void showOrganization(SchoolProfile2 response) {

        organizationNameLayout.setVisibility(View.VISIBLE);

        organizationName.setText(""+response.getOrganizationName());

    }

    /**
     * Called when the user presses OK on the success dialog.
     */
    @Override
    public void onOkClicked() {

        goToHome();
    }

    @Override
    public void onResult(Object param) {

        // Other result types are ignored. The bytes are kept even when they fail to decode, so the
        // signature check passes while the preview stays unchanged.
        if(param instanceof byte[]){

            imageBytes = (byte[])param;

            Bitmap bitmap = CommonUtils.decodeBitmapBytes(imageBytes);

            if (bitmap == null) return;

            signatureImage.setImageBitmap(bitmap);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signature_image_field:
                openImagePicker();
                break;
            case R.id.submit_btn_field:
                submitIdLayout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exe_id_layout_approval_view);

        DebugLog.logInfo("Activity", "ExeIDLayoutApprovalView");

        // Views are bound before the extras are read, so the listeners exist even when the method
        // returns early below.
        bindViews();

        Bundle b = getIntent().getExtras();

        if(b != null){

            this.schoolProfile = b.getParcelable("OrganizationInfo");

        }

        // With no parcel the method returns without finishing, leaving the date, time and location
        // unset and the tracker null.
        if(schoolProfile  == null){

            return;

        }

        calendar = Calendar.getInstance();
        String date = CommonUtils.formatDateDmyDash(calendar);
        currentDate.setText(date);
        String time = CommonUtils.formatTimeOfDay(calendar);
        currentTime.setText(time);

        locationTracker = LocationHelper.Companion.create(ExeIDLayoutApprovalView.this);
        refreshLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers that early return in onCreate.
        if(locationTracker != null)
            locationTracker.disconnect();
    }

    /**
     * Adds nothing to the base behavior; the position is not refreshed on start here.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
