/*
 * Shows one organization's details for a pamphlet dispatch and records the dispatch with a courier
 * number, courier name, comments and a courier photo. onCreate reads OrgCode and
 * ExecutiveUniqueID, binds views, then fetches the organization with a GET whose URL ends in the
 * code, and fills the text views from the first record. The photo passes from camera to crop
 * dialog: the camera writes to photoUri, a request code 0 result opens CropImageDialog, and
 * onBitmapLoaded stores scaled JPEG bytes in photoBytes. The complete button checks the form and
 * posts a JSON body with the photo Base64-encoded; only a success reply closes the screen.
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
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolInfo4;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DIPamphletsDispatchDetailsView extends Activity implements LoadListener, BitmapCallback {

    /**
     * Set by populateOrganization from the fetched list and null until then; both the dial prompt
     * and submitDispatch check it, so a failed fetch blocks submission.
     */
    private SchoolInfo4 organization;

    /**
     * Fetched records are appended here; only the first one is ever shown or submitted.
     */
    private List<SchoolInfo4> organizationList;

    /**
     * Organization code from the OrgCode extra, appended to organisationByOidUrl in
     * fetchOrganization.
     */
    private String orgCode;

    private ApiEndpoints apiUrls;

    private TextView organizationNameView;

    private TextView principalNameView;

    private TextView addressView;

    private TextView contactNoView;

    private TextView studentCountView;

    private EditText courierNoField;

    private EditText courierNameField;

    private EditText commentsField;

    private ImageView photoImageView;

    /**
     * Scaled JPEG bytes of the cropped photo; null until onBitmapLoaded receives a bitmap, and
     * submitDispatch refuses to post while it is null.
     */
    private byte[] photoBytes = null;

    /**
     * Sent as EmpID, ModifiedBy and CreatedBy in the dispatch body.
     */
    private String executiveUniqueId;

    /**
     * Camera output target created once in bindViews; the crop dialog reads the photo back from
     * it, and onDestroy hands it to AppUtils.onUriReceived.
     */
    private Uri photoUri;

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    private void closeView() {
        finish();
    }

    private void bindViews() {

        organizationNameView = (TextView) findViewById(R.id.organization_name_field);

        principalNameView = (TextView) findViewById(R.id.principal_name_field);

        addressView = (TextView) findViewById(R.id.address_field);

        contactNoView = (TextView) findViewById(R.id.contact_no_field);

        courierNoField = (EditText) findViewById(R.id.courier_no_field);

        courierNameField = (EditText) findViewById(R.id.courier_name_field);

        commentsField = (EditText) findViewById(R.id.comments_field);

        photoImageView = (ImageView) findViewById(R.id.courier_photo_image_field);

        studentCountView = (TextView) findViewById(R.id.student_count_field);

        // Works with the underlined number set in populateOrganization; the click listener below
        // asks before dialling anything.
        contactNoView.setMovementMethod(LinkMovementMethod.getInstance());

        contactNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialPrompt();
            }
        });

        findViewById(R.id.complete_btn_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDispatch();
            }
        });

        findViewById(R.id.courier_photo_image_layout_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                // The camera permission is checked at runtime only from API 23 up, where Android
                // grants it at runtime; older versions open the camera directly.
                if (currentapiVersion >= 23) {
                    checkCameraPermission();
                } else {
                    launchCamera();
                }
            }
        });

        organizationList = new ArrayList<>();

        apiUrls = ApiEndpoints.getInstance(this);

        photoUri = AppUtils.getPhotoFileUri(this);

    }

    private void launchCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // When no app can handle image capture, startActivityForResult is skipped and the tap does
        // nothing.
        if (i.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the code onActivityResult matches to start cropping.
            startActivityForResult(i, 0);
        }
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // With permission missing, this path only makes the request and does not open the
            // camera.
            requestCameraPermission();

        } else {

            launchCamera();
        }

    }

    private void requestCameraPermission() {

        boolean showRationale

                = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        // Request code 3 identifies this camera permission request.
        String [] readPermission ={Manifest.permission.CAMERA};
        if (showRationale) {

            android.support.v4.app.ActivityCompat.requestPermissions(this, readPermission, 3);
        } else {

            android.support.v4.app.ActivityCompat.requestPermissions(this, readPermission, 3);
        }

    }

    private void showDialPrompt() {

        // organization is null until the fetch completes, so an early tap or a failed fetch shows
        // the no-contact alert instead of a dial prompt.
        final String contactNo = organization != null ? organization.getAuthorisedPersonContactNo() : null;

        if (!TextUtils.isEmpty(contactNo)) {

            AlertDialog.Builder builder =

                    new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.dialog_message));

            builder.setMessage(getString(R.string.do_you_want_dial_this_no));

            builder.setPositiveButton(getString(R.string.dialog_ok),

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // Dialling happens only after the user confirms; the cancel button
                            // just closes the dialog.
                            callNumber(contactNo);
                        }

                    });

            builder.setNegativeButton(getString(R.string.dialog_cancel),

                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }

                    });

            builder.show();
        } else {
            showFailure(getString(R.string.no_contact_found));
        }

    }

    private void callNumber(String no) {
        AppUtils.dialPhone(this, no);
    }

    private void fetchOrganization() {
        // GET with the organization code appended to the base URL and no request body.
        String url = apiUrls.organisationByOidUrl + orgCode;
        DebugLog.logInfo("get organization details URL ", url);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                DebugLog.logInfo("get organization Response ",

                        response.toString());

                try {

                    // A missing GetOrgnasationByOIdResult key throws and is only logged; an empty
                    // result skips populateOrganization, leaving the views as laid out.
                    String studentsResponse = response.getString("GetOrgnasationByOIdResult");

                    if (!TextUtils.isEmpty(studentsResponse)) {

                        Gson jsonParser = new Gson();

                        // Gson maps the result string to an array; every record is appended to
                        // organizationList, though populateOrganization reads only index 0.
                        SchoolInfo4[] array = jsonParser.fromJson(studentsResponse, SchoolInfo4[].class);

                        if (array != null && array.length > 0) {
                            for (int i = 0; i < array.length; i++) {
                                organizationList.add(array[i]);
                            }
                        }

                        populateOrganization();

                    }
                } catch (Exception e) {
                    // Failures here and in the error listener below are only logged, with no
                    // dialog; organization stays null, so a later submit shows the try-later
                    // alert.
                    DebugLog.logInfo("students list exception", "" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("students list error", "" + error);
                AppUtils.dismissLoadingDialog();
            }
        });
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void populateOrganization() {
        // Fields with empty values keep their layout text instead of being blanked.
        if (organizationList != null && organizationList.size() > 0) {
            organization = organizationList.get(0);
            if (organization == null) {
                return;
            }

            String organizationName = organization.getOrganizationName();
            if (!TextUtils.isEmpty(organizationName)) {
                organizationNameView.setText(organizationName);
            }
            String principalName = organization.getAuthorisedPersonName();

            if (!TextUtils.isEmpty(principalName)) {
                principalNameView.setText(principalName);
            }

            String mobile = organization.getAuthorisedPersonContactNo();

            if (!TextUtils.isEmpty(mobile)) {
                // The number is wrapped in <u> and rendered through Html.fromHtml so it shows
                // underlined, like a link.
                String source = "<u>" + mobile + "</u>";
                contactNoView.setText(Html.fromHtml(source));
            }

            String address = organization.getPrincipalAddress();

            if (!TextUtils.isEmpty(address)) {
                addressView.setText(address);
            }

            // The student count is set with no empty check and turned into text by string
            // concatenation.
            studentCountView.setText(organization.getStudentCount() + "");

        }
    }

    private void showWarning(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Checks run in order: courier number, courier name, photo, then the loaded organization. The
     * first failure stops the submit, and comments may be empty.
     */
    private void submitDispatch() {

        // Inputs are trimmed first, so a value of only spaces counts as empty.
        String courierNo = courierNoField.getText().toString().trim();

        if (TextUtils.isEmpty(courierNo)) {

            courierNoField.setError("Courier No Cannot be Empty");

            return;

        }

        String courierName = courierNameField.getText().toString().trim();

        if (TextUtils.isEmpty(courierName)) {

            courierNameField.setError("Courier Name Cannot be Empty");

            return;

        }

        if (photoBytes == null) {

            DialogUtils.showAlert(this, "Please upload Courier photo");

            return;
        }

        // Null when the organization fetch failed or has not finished yet.
        if (organization == null) {

            showFailure(getString(R.string.please_try_after_some_time));

            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            try {

                // Apart from the executive id, the organization code and the courier inputs, every
                // field below is a fixed value, so each submit from this screen sends the same
                // process, status and mode fields.
                jsonObject.put("EmpID", executiveUniqueId);
                jsonObject.put("TansactionToken", "001");
                jsonObject.put("OCode", organization.getOrganizationCode());
                jsonObject.put("ProcessID", "17");
                jsonObject.put("ProcessName", "Dispach");
                jsonObject.put("Status", "Completed");
                jsonObject.put("ModifiedBy", executiveUniqueId);
                jsonObject.put("CreatedBy", executiveUniqueId);
                jsonObject.put("Mode", 2);
                jsonObject.put("CourierNo", courierNo);
                jsonObject.put("CourierName", courierName);
                // Comments are trimmed and sent even when empty.
                jsonObject.put("CourierDescription", commentsField.getText().toString().trim());
                // Base64.DEFAULT inserts line breaks every 76 output characters, and JSONObject
                // escapes them as \n inside the string value.
                jsonObject.put("CourierPhoto", Base64.encodeToString(photoBytes, Base64.DEFAULT));

                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<String, String>();

                params.put("Cycle1", jsonArray.toString());

                // The same HashMap toString reparse as the other screens turns this into
                // {"Cycle1":[{...}]}, with the array as a real JSON value.
                postDispatch(new JSONObject(params.toString()));

            } catch (Exception e) {
                // A failure while building the body is only printed, so no request is sent and the
                // user sees no message.
                e.printStackTrace();

            }


        } else {

            DialogUtils.showAlert(this, getString(R.string.internet_fail));

        }

    }

    private void postDispatch(JSONObject params) {

        DebugLog.logInfo("pamphlet dispatch complete details URL ",

                apiUrls.cycDispatchUrl);

        DebugLog.logInfo("pamphlet dispatch complete details request ",

                params.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,

                apiUrls.cycDispatchUrl, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {

                    DebugLog.logInfo("pamphlet dispatch complete details Response ",

                            response.toString());

                    // A missing CycDispachResult key throws and lands in the catch, which shows
                    // the try-later alert.
                    String result = response.getString("CycDispachResult");

                    if (!TextUtils.isEmpty(result)) {

                        // Compared ignoring case, so Success or SUCCESS also count; any other
                        // text, such as an error message, is reported as a failed dispatch.
                        if (result.equalsIgnoreCase("success")) {

                            showSuccess();

                        } else {

                            showFailure("Pamphlets Dispatched failed.");

                        }
                    } else {

                        showFailure("Pamphlets Dispatched failed.");

                    }

                } catch (Exception e) {
                    DebugLog.logInfo("pamphlet dispatch complete details exception e ",

                            e.getMessage() + "");

                    e.printStackTrace();

                    showFailure(getString(R.string.please_try_after_some_time));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("pamphlet dispatch complete details error",

                        error.getMessage() + "");

                // The loading dialog is dismissed before the alert, and the form keeps its inputs
                // so the submit can be retried.
                AppUtils.dismissLoadingDialog();
                showFailure(getString(R.string.webservice_error_found));
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();

                // JSON content type header, the same as the other POST requests here.
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);

    }

    private void showSuccess() {
        // Only success passes this activity as listener, so only this dialog leads to onOkClicked and
        // closes the screen. Failures leave the form open for another try.
        DialogUtils.showOkDialog(this, "Pamphlets Dispatched Successfully", this);
    }

    private void showFailure(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pamphlets_dispatch_details_view);

        DebugLog.logInfo("Activity", "DIPamphletsDispatchDetailsView");

        Bundle data = getIntent().getExtras();

        if (data != null) {
            orgCode = data.getString("OrgCode");
            executiveUniqueId = data.getString("ExecutiveUniqueID");
        }

        bindViews();

        // Without a network only an alert appears; organization stays null, so a later submit
        // shows the try-later alert.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchOrganization();
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        // A null bitmap keeps any earlier photo and its bytes in place.
        if (bitmap != null) {

            // The stored bytes come from a scaled copy, while the preview shows the bitmap as
            // delivered, so the uploaded image can differ in size from what is displayed.
            photoBytes = CommonUtils.bitmapToJpegBytes(AppUtils.scaleBitmap(bitmap));

            photoImageView.setImageBitmap(bitmap);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures return early and leave any earlier photo untouched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0) {
            cropImage();
        }
    }

    private void cropImage() {
        // photoUri comes from AppUtils.getPhotoFileUri in bindViews; when it is null there is
        // nothing to crop, so the user gets the try-later warning.
        if (photoUri == null) {
            showWarning(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CropImageDialog cropImageDialog = CropImageDialog.newInstance(photoUri.toString());
        // This activity is the crop listener, so the cropped result arrives in onBitmapLoaded.
        cropImageDialog.setCropListener(this);
        cropImageDialog.show(ft, "Crop Image");
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, with the same Uri the camera was told to write to.
        AppUtils.onUriReceived(this, photoUri);
        super.onDestroy();
    }

}
