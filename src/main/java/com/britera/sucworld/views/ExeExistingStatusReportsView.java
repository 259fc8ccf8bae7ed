/*
 * Lets a logged-in executive file a status report on an existing organization, with a camera
 * photo, a drawn signature and the device position. onCreate needs the ExecutiveLoginInfo extra,
 * then binds the views, shows the date and time and starts the location helper. An organization
 * code of six or more characters is looked up over the network and the returned name is shown.
 * submitReport will not send until that name is shown and both images are held. The report is
 * posted as JSON through the shared Volley queue, and a success reply leads to closing the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganisationResponse;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.UserProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExeExistingStatusReportsView extends Activity implements View.OnClickListener, BitmapCallback, LoadListener{
    /**
     * organizationName is a read-only label filled only by the code lookup; the user never types
     * into it.
     */
    private TextView currentLocation, organizationName, currentDate, currentTime;
    private EditText organizationCode, servedToName, contactNo, details;
    private ImageView signatureImage, profileImage;
    private Button submitBtn;
    private Calendar calendar;
    private String organizationNameStr;
    /**
     * Set one second after refreshLocation starts the helper; until then both hold 0.0, and a
     * report sent earlier carries those values.
     */
    private double lat, lon;
    private LocationHelper locationTracker;

    /**
     * Read from the launch extras; onCreate finishes the screen when it is missing, so later
     * methods use it without a null check.
     */
    private UserProfile executiveInfo;
    private ApiEndpoints serviceUrls;
    /**
     * Holds the last submit URL; sendExistingStatusReport overwrites it on each call.
     */
    private String url;
    /**
     * Made once in bindViews; the camera writes the full photo to this URI and the crop dialog
     * reads it back from there.
     */
    private Uri mPhotoUri;
    /**
     * Signature bytes from the signature pad, sent as SIGNATURE; null until the pad returns a
     * result.
     */
    private byte[] imageBytes = null;
    /**
     * JPEG bytes of the scaled, cropped camera photo, sent as SCHOOLPHOTO; null until a cropped
     * bitmap arrives.
     */
    private byte[] photoBytes = null;


    /**
     * Posts the built report behind a blocking loading dialog, which each callback dismisses
     * before doing anything else.
     */
    private void sendExistingStatusReport(JSONObject jsonObject){

        AppUtils.showLoadingDialog(this);

        url = serviceUrls.executiveExistingOrgUrl;

        DebugLog.logInfo("Existing School Registration Request url ", url);

        DebugLog.logInfo("Existing School Registration Request", jsonObject.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppUtils.dismissLoadingDialog();

                        try {
                            DebugLog.logInfo("Existing School Registration Response", response.toString());

                            // getString throws when the key is absent, which lands in the catch
                            // below and shows the web service error rather than the retry message.
                            String params =  response.getString("ExecutiveExistingOrgResult");

                            if(!TextUtils.isEmpty(params)){

                                // Only the text "success", in any letter case, counts as accepted;
                                // any other non-empty reply asks the user to try later.
                                if(params.equalsIgnoreCase("success")){

                                    showSubmittedDialog();

                                }else{

                                    DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.please_try_after_some_time));

                                }

                            }else{

                                DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.please_try_after_some_time));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.webservice_error_found));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("Existing School Registration error", ""+error);

                        AppUtils.dismissLoadingDialog();

                        DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.webservice_error_found));

                    }
                }
        ){
            // Overrides the headers so the POST body is declared as UTF-8 JSON.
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
     * Checks the form in a fixed order and stops at the first failure, so one tap shows at most
     * one error.
     */
    private void submitReport() {
        AppUtils.hideKeyboard(ExeExistingStatusReportsView.this, submitBtn);

        // The name label stays empty until a lookup succeeds, so this check also rejects an
        // unconfirmed code. The error goes on the code field because the label cannot be edited.
        if(TextUtils.isEmpty(organizationName.getText().toString().trim())){
            organizationCode.setError("Organization Name cannot be Empty.");
            return;
        }else if(TextUtils.isEmpty(details.getText().toString().trim())){
            details.setError("Details cannot be Empty.");
            return;
        }else if(TextUtils.isEmpty(servedToName.getText().toString().trim())){
            servedToName.setError("Served Name cannot be empty");
            return;
        }else if(TextUtils.isEmpty(contactNo.getText().toString().trim())){
            contactNo.setError("Contact Number cannot be Empty.");
            return;
        }else if(!CommonUtils.isPhoneNumber(contactNo.getText().toString().trim())){
            DialogUtils.showAlert(ExeExistingStatusReportsView.this, "Please enter valid Contact Number.");
            return;
        } else if (photoBytes == null) {

            DialogUtils.showAlert(this, "Please upload your photo");

        } else if (imageBytes == null) {

            DialogUtils.showAlert(this, "Please upload your signature");

        }
        else{
            if (NetworkUtils.isNetworkAvailable(ExeExistingStatusReportsView.this)) {

                JSONObject obj1 = new JSONObject();

                String loginId = executiveInfo.getLoginId();

                // One date string is used as both the creation and the posting date.
                String time = CommonUtils.formatDateYmdWithDashes(Calendar.getInstance());

                // Base64.DEFAULT inserts line breaks, which travel as escaped characters inside
                // the JSON string.
                String imageByte = Base64.encodeToString(photoBytes, Base64.DEFAULT);

                String signByte = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                JSONArray array1 = new JSONArray();

                try {

                    obj1.put("OCODE", organizationCode.getText().toString().trim());
                    obj1.put("CONTACTNAME", servedToName.getText().toString().trim());
                    obj1.put("CONTACTNUMBER", contactNo.getText().toString().trim());
                    obj1.put("DETAILS", details.getText().toString().trim());
                    obj1.put("LAT", lat);
                    obj1.put("LONGT", lon);
                    obj1.put("EXECUTIVECODE", loginId);
                    obj1.put("CREATEDDATE", time);
                    obj1.put("POSTEDDATE", time);
                    obj1.put("SCHOOLPHOTO", imageByte);
                    obj1.put("SIGNATURE", signByte);

                    array1.put(obj1);

                    // HashMap.toString gives text like {EXECUTIVEORGREG=[{...}]}. Android's
                    // org.json parser accepts = between a key and its value, so listData becomes
                    // one key holding the report array.
                    Map<String, String> maplist = new HashMap();
                    maplist.put("EXECUTIVEORGREG", array1.toString());

                    JSONObject listData = new JSONObject(maplist.toString());

                    sendExistingStatusReport(listData);


                } catch (Exception e) {
                    // A JSON failure here is only logged: no dialog appears and nothing is sent.
                    e.printStackTrace();
                }
            }else{
                DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Shows the name from the first matching profile; submitReport later treats a non-empty label
     * as proof of a valid code.
     */
    private void showOrgName(SchoolProfile2 response) {

        organizationName.setVisibility(View.VISIBLE);

        organizationNameStr = response.getOrganizationName();

        organizationName.setText(""+organizationNameStr);



    }

    /**
     * Opens the camera at once when the permission is held. Otherwise it asks for it and leaves
     * onRequestPermissionsResult to open the camera on a grant.
     */
    private void checkCameraPermission(){

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED){

            requestCameraPermission();

        }else{

            launchCamera();

        }
    }

    /**
     * Hands the saved photo URI to the crop dialog with this activity as its listener;
     * onBitmapLoaded then takes the cropped image.
     */
    private void openCropDialog(){
        if(mPhotoUri == null){
            showMessage(getString(R.string.please_try_after_some_time));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog dlg = CropImageDialog.newInstance(mPhotoUri.toString());
        dlg.setCropListener(this);
        dlg.show(ft, "Crop Image");

    }


    private void closeScreen(){
        finish();
    }

    /**
     * Starts the location helper and reads the position one second later on the main thread, shown
     * as "lat , lon". onCreate and onStart both call this, so a first launch reads twice and each
     * return to the screen reads again.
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

    /**
     * Builds the lookup URL by appending the code; with no network it only alerts and the name
     * stays hidden.
     */
    private void lookupOrganization(String oCode){
        String serverUrl = serviceUrls.organisationByOidAltUrl+oCode;

        if(NetworkUtils.isNetworkAvailable(this))
            fetchOrganization(serverUrl);
        else
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
    }

    private void fetchOrganization(final String serverUrl){
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                serverUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                // Drops replies for a code that has since changed. Typing "ABC1234" after "ABC123"
                // sends two lookups, and the reply built for "ABC123" no longer matches the field.
                // The loading dialog was already dismissed above.
                if(!serverUrl.equals(serviceUrls.organisationByOidAltUrl + organizationCode.getText().toString().trim()))
                    return;

                DebugLog.logInfo("Get Organization Details Response ", response.toString());

                Gson parser = new Gson();

                // The reply carries the profiles as a JSON string inside its result field, so it
                // is parsed twice: once for the wrapper and once for the array.
                OrganisationResponse organisationResponse = parser.fromJson(response.toString(), OrganisationResponse.class);

                if (organisationResponse != null) {

                    SchoolProfile2[] schoolProfiles = parser.fromJson(organisationResponse.getOrganisationByIdResult(), SchoolProfile2[].class);

                    if(schoolProfiles != null && schoolProfiles.length >0) {
                        showOrgName(schoolProfiles[0]);
                        return;
                    }


                }

                // Reached when the wrapper or the array is null or the array is empty.
                DialogUtils.showAlert(ExeExistingStatusReportsView.this, "Please enter valid school code");
                organizationName.setText("");
                organizationName.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the name keeps submitReport from accepting a code that was never
                // confirmed.
                organizationName.setText("");
                organizationName.setVisibility(View.GONE);

                AppUtils.dismissLoadingDialog();

                DialogUtils.showAlert(ExeExistingStatusReportsView.this, getString(R.string.webservice_error_found));

            }
        });

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void bindViews(){
        currentLocation = (TextView) findViewById(R.id.current_location_field);
        organizationName = (TextView) findViewById(R.id.organization_name_field);
        currentDate = (TextView) findViewById(R.id.current_date_field);
        currentTime = (TextView) findViewById(R.id.current_time_field);
        organizationCode = (EditText) findViewById(R.id.organization_code_field);
        details = (EditText) findViewById(R.id.details_field);
        servedToName = (EditText) findViewById(R.id.served_to_name_field);
        contactNo = (EditText) findViewById(R.id.contact_no_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        submitBtn = (Button) findViewById(R.id.submit_btn_field);
        profileImage = (ImageView) findViewById(R.id.profile_image_field);

        submitBtn.setOnClickListener(ExeExistingStatusReportsView.this);
        signatureImage.setOnClickListener(ExeExistingStatusReportsView.this);
        profileImage.setOnClickListener(ExeExistingStatusReportsView.this);

        serviceUrls = ApiEndpoints.getInstance(ExeExistingStatusReportsView.this);

        organizationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change at six or more characters sends a new lookup, so typing a seventh
                // character queries again. Every change first clears and hides the name, so
                // submitReport rejects it until a lookup resolves.
                organizationName.setText("");
                organizationName.setVisibility(View.GONE);
                if(s.toString().trim().length() >= 6){
                    lookupOrganization(s.toString().trim());
                }
            }
        });

        mPhotoUri = AppUtils.getPhotoFileUri(ExeExistingStatusReportsView.this);
    }


    /**
     * Request code 0 is matched in onActivityResult. EXTRA_OUTPUT makes the camera save to
     * mPhotoUri, so the result intent carries no image. If no app can handle the intent, nothing
     * happens.
     */
    private void launchCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(takePictureIntent, 0);

    }

    /**
     * Asks for the camera permission with request code 1, the code onRequestPermissionsResult
     * checks.
     */
    private void requestCameraPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);

        }else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    private void showMessage(String msg){
        DialogUtils.showAlert(ExeExistingStatusReportsView.this, msg);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which dismisses it and closes the
     * screen.
     */
    private void showSubmittedDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(ExeExistingStatusReportsView.this);
        builder.setTitle(getString(R.string.dialog_message));//title
        builder.setCancelable(false);
        builder.setMessage("Report submitted successfully.");
        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeScreen();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.signature_image_field:
                openImagePicker();
                break;
            case R.id.submit_btn_field:
                submitReport();
                break;
            // From Android 6 the camera permission is granted at run time, so it is checked first;
            // older versions hold it from install.
            case R.id.profile_image_field:

                AppUtils.hideKeyboard(ExeExistingStatusReportsView.this, submitBtn);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    checkCameraPermission();

                }else{

                    launchCamera();

                }
                break;
            default:
                break;
        }
    }

    private void openImagePicker(){

        DialogUtils.showSignaturePad(this, true, this);
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object param) {
        // Other result types are ignored. The bytes are kept even when they fail to decode, so the
        // signature check in submitReport passes while the preview stays unchanged.
        if(param instanceof byte[]){
            imageBytes = (byte[])param;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(imageBytes);
            if (bitmap == null) return;
            signatureImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if(bitmap == null) return;

        // The scaled bitmap is both shown and encoded, so the preview matches what is uploaded.
        Bitmap resized = AppUtils.scaleBitmap(bitmap);

        photoBytes = CommonUtils.bitmapToJpegBytes(resized);

        profileImage.setImageBitmap(resized);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture is ignored, leaving any earlier photo in place.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // camera capture started by launchCamera()
            case 0:
                openCropDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exe_existing_status_reports_view);

        DebugLog.logInfo("Activity", "ExeExistingStatusReportsView");

        Bundle b = getIntent().getExtras();

        if(b != null){

            executiveInfo = (UserProfile) b.get("ExecutiveLoginInfo");

        }

        // Without the login the report has no executive code, so the screen closes before any view
        // is bound.
        if(executiveInfo == null){

            finish();

            return;
        }

        bindViews();

        calendar = Calendar.getInstance();
        String date = CommonUtils.formatDateDmyDash(calendar);
        currentDate.setText(date);
        String time = CommonUtils.formatTimeOfDay(calendar);
        currentTime.setText(time);

        locationTracker = LocationHelper.Companion.create(ExeExistingStatusReportsView.this);
        refreshLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.onUriReceived(ExeExistingStatusReportsView.this, mPhotoUri);

        // The null check covers the early finish in onCreate, where the helper is never created.
        if(locationTracker != null)
            locationTracker.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a grant opens the camera. A denial only shows a toast.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(ExeExistingStatusReportsView.this, "Permission Granted", Toast.LENGTH_SHORT).show();

            launchCamera();

        } else {

            Toast.makeText(ExeExistingStatusReportsView.this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshLocation();
    }
}
