/*
 * Records a material moving in or out of inventory. onCreate requests camera and storage
 * permissions, binds the views, then posts a Mode 3 request for the admin's item list; the reply
 * fills items, which backs the item spinner whose selection sets itemNo and itemName, while the
 * type spinner's position becomes transportMode. Tapping the photo runs the camera, then the crop
 * dialog, then onBitmapLoaded, which stores scaled JPEG bytes in photoBytes. submitEntry validates
 * the fields and posts a Mode 2 entry to the same inventory URL. Pressing OK on the error or info
 * dialog calls closeScreen, so a failed list load, an empty item list and a successful submission
 * all end the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaInwardOutwardView extends BasePermissionActivity
        implements View.OnClickListener, LoadListener, BitmapCallback {

    private ApiEndpoints config;
    /**
     * Created once in bindViews; the camera writes the full-size photo to this Uri and the crop
     * dialog reads it back from there.
     */
    private Uri photoUri;
    private Spinner itemSpinner;
    private EditText quantityEdit;
    private EditText weightEdit;
    private EditText receivedByEdit;
    private EditText commentsEdit;
    private ImageView photoView;
    private byte[] photoBytes = null;
    private String adminId;
    private String itemName;
    private Button submitButton;
    /**
     * Holds ItemDetails objects typed as Object for TextArrayAdapter; spinner positions index
     * straight into it because the adapter is built from this same list.
     */
    private List<Object> items;
    /**
     * Stays -1 until the type spinner reports a selection, which never happens when the type list
     * is empty and no adapter is set; otherwise it is the selected position, 0 for the first type.
     */
    private int transportMode = -1;
    /**
     * Zero, with itemName null, until the item spinner reports a selection; both are sent as they
     * are with the entry.
     */
    private int itemNo;

    private void checkCameraPermission() {
        final int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // When granted the camera opens at once; otherwise the answer to the request arrives in
        // onRequestPermissionsResult with code 1.
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            launchCamera();
        }
    }

    private void closeScreen() {
        finish();
    }

    private void fetchMaterials(final JSONObject reqObject) {
        final String loginUrl = config.schoolInventoryUrl;
        DebugLog.logInfo("get materials list URL ", loginUrl);
        DebugLog.logInfo("get materials list request ", reqObject.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, reqObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get materials list  Response ", response.toString());
                        // getString throws if the key is absent, which goes to the catch and its
                        // error dialog.
                        final String result =  response.getString(
                                "SchoolInventoryManagementResult");
                        if (!TextUtils.isEmpty(result)) {
                            final NamedValue namedValue = CommonUtils.parseStatusResponse(SaInwardOutwardView.this, result);
                            // Only a success status is parsed; any other key falls through to
                            // populateItemSpinner with the list still empty, which ends in the
                            // no-information dialog.
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                // The cast throws if the parsed value is not a String, and the
                                // catch below handles it.
                                String  resultValue = (String) namedValue.getValue();
                                final Gson gson = new Gson();
                                final ItemDetails[] itemDetailsArray = gson.fromJson(resultValue,
                                        ItemDetails[].class);
                                if (itemDetailsArray != null && itemDetailsArray.length > 0) {
                                    for (final ItemDetails itemDetails : itemDetailsArray) {
                                        // Entries with a null or empty name are dropped, so a
                                        // reply of three items where one has no name yields two
                                        // spinner rows.
                                        if (!TextUtils.isEmpty(itemDetails.getItemName())) {
                                            items.add(itemDetails);
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every path that does not throw, so the user gets either a
                        // filled item spinner or the empty-list notice.
                        populateItemSpinner();
                        return;
                    } catch (final Exception e) {
                        DebugLog.logInfo("get materials list Response exception", e.getMessage());
                        showErrorDialog(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("get materials list Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Network failures get a generic service message here, not the ErrorMessages text used
            // when submitting.
            showErrorDialog(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(submitRequest);
    }

    private void bindViews() {

        Spinner typeSpinner = (Spinner) findViewById(R.id.inward_outward_spinner_field);
        itemSpinner = (Spinner) findViewById(R.id.item_name_spinner_field);
        quantityEdit = (EditText) findViewById(R.id.quantity_field);
        weightEdit = (EditText) findViewById(R.id.weight_field);
        receivedByEdit = (EditText) findViewById(R.id.received_by_field);
        commentsEdit = (EditText) findViewById(R.id.comments_field);
        photoView = (ImageView) findViewById(R.id.material_photo_field);
        photoView.setOnClickListener(this);
        config = ApiEndpoints.getInstance(this);
        // Made here so it exists before any camera launch or crop; if it is null, openCropDialog
        // shows a retry alert instead.
        photoUri = AppUtils.getPhotoFileUri(this);
        items = new ArrayList<Object>();
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        final List<Object> types = AppUtils.getInwardOutwardTypes();
        // With no types the spinner gets no adapter and transportMode keeps -1.
        if (!types.isEmpty()) {
            final TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, types);
            typeSpinner.setAdapter(arrayAdapter);
        }
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view,
                                       final int position,
                                       final long rowId) {
                // The cast relies on the spinner's adapter having been built from items, which
                // populateItemSpinner ensures.
                ItemDetails itemsDetails = (ItemDetails) items.get(position);
                itemNo = itemsDetails.getItemNo();
                itemName = itemsDetails.getItemName();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view,
                                       final int position,
                                       final long rowId) {
                // The raw position is sent as Transport, so reordering the list from
                // getInwardOutwardTypes changes the values sent.
                transportMode = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves into photoUri, so the returned Intent is not needed
        // and onActivityResult ignores it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // If no app can handle the capture intent, nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the value onActivityResult matches to open the crop step.
            startActivityForResult(intent, 0);
        }
    }

    private void openCropDialog() {

        if (photoUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // This activity is the crop listener, so the cropped image returns through onBitmapLoaded.
        CropImageDialog cropDialog = CropImageDialog.newInstance(photoUri.toString());
        cropDialog.setCropListener(this);
        cropDialog.show(fragmentTransaction, "Crop Image");
    }

    private void populateItemSpinner() {
        // Built from items itself, which keeps spinner positions aligned with the list the item
        // listener indexes.
        if (!items.isEmpty()) {
            final TextArrayAdapter arrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, items);
            itemSpinner.setAdapter(arrayAdapter);
        } else {
            showInfoDialog(getString(R.string.no_information_available));
        }
    }

    private void requestCameraPermission() {

        final boolean provideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (provideRationale) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void showErrorDialog(final String message) {
        // The activity passes itself as the listener, and its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showInfoDialog(final String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlert(String text) {
        DialogUtils.showAlert(this, text);
    }

    private void showSafeToast(final String message) {
        // Shows an alert dialog, not a toast, and only while the activity is not finishing.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitEntry() {
        AppUtils.hideKeyboard(this, submitButton);
        // Quantity and weight are not checked and may be sent empty; only receivedBy, comments and
        // the photo are required, checked in that order, with the first failure stopping the
        // submission.
        String quantity = quantityEdit.getText().toString().trim();
        String receivedBy = receivedByEdit.getText().toString().trim();
        if (TextUtils.isEmpty(receivedBy)) {
            receivedByEdit.setError("Name cannot be empty");
            return;
        }
        String comments = commentsEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comments)) {
            commentsEdit.setError("Comments cannot be empty");
            return;
        }

        // photoBytes is set only by onBitmapLoaded, so a photo counts only after it has come back
        // from the crop dialog.
        if (photoBytes == null) {
            DialogUtils.showAlert(this, "Photo cannot be empty");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject itemObject = new JSONObject();
            JSONArray itemsArray = new JSONArray();
            try {
                // Mode 2 is the value sent for a submission, against the same endpoint onCreate
                // queries with Mode 3.
                itemObject.put("Mode", 2);
                // A null adminId leaves UCODE, CreatedBy and TransactionDoneBy out of the object,
                // since JSONObject.put with a null value removes the mapping.
                itemObject.put("UCODE", adminId);
                itemObject.put("ItemNo", itemNo);
                itemObject.put("ItemName", itemName);
                itemObject.put("Quantity", quantity);
                itemObject.put("SubItemNo", "0");
                itemObject.put("Comments", comments);
                itemObject.put("CreatedBy", adminId);
                itemObject.put("TransactionDoneTo", receivedBy);
                itemObject.put("TransactionDoneBy", adminId);
                itemObject.put("Transport", transportMode);
                itemObject.put("WeightT", weightEdit.getText().toString().trim());
                itemObject.put("BillPhoto", CommonUtils.encodeBytesBase64(photoBytes));
                itemsArray.put(itemObject);
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("SchoolInventoryManagement", itemsArray.toString());
                final Map<String, String> paramsMap = hashMap;
                // The map's toString form {SchoolInventoryManagement=[...]} is parsed back by
                // org.json, which accepts '=' between key and value, so the key holds a JSON array
                // rather than a string.
                final JSONObject reqObject = new JSONObject(paramsMap.toString());
                sendSubmission(reqObject);
                return;

            } catch (Exception e) {
                // A failure here is only printed; no dialog appears and no request is sent.
                e.printStackTrace();
                return;
            }
        } else {
            showSafeToast(getString(R.string.internet_fail));
        }
    }

    private void sendSubmission(final JSONObject reqObject) {
        final String loginUrl = config.schoolInventoryUrl;

        DebugLog.logInfo("submit material inward or outward URL ", loginUrl);
        DebugLog.logInfo("submit material inward or outward request ", reqObject.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, reqObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("submit material inward or outward Response ", response.toString());
                        String jsonResponse = response.getString("SchoolInventoryManagementResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(SaInwardOutwardView.this, jsonResponse);
                        // A success key shows the confirmation through showInfoDialog, whose OK
                        // closes the screen; any other key shows a retry alert and leaves the form
                        // filled for another attempt.
                        if (namedValue.getKey().equalsIgnoreCase("success")) {
                            showInfoDialog(getString(R.string.report_submitted_successfully));
                            return;
                        }
                        showSafeToast(getString(R.string.please_try_after_some_time));
                    } catch (final Exception e) {
                        DebugLog.logInfo("submit material inward or outward Response exception", e.getMessage());
                        showSafeToast(e.getMessage());
                    }
                }, error -> {
            DebugLog.logInfo("submit material inward or outward Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            showSafeToast(ErrorMessages.getErrorMessage(error, SaInwardOutwardView.this));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(submitRequest);
    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
    }

    /**
     * showErrorDialog and showInfoDialog both pass this activity to showOkDialog, so their OK
     * buttons end here; showAlert and showSafeToast pass no listener.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(final Object result) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves any earlier photo and its bytes untouched.
        if (bitmap != null) {
            // The same scaled bitmap is both displayed and encoded, so the BillPhoto sent matches
            // what photoView shows.
            bitmap = AppUtils.scaleBitmap(bitmap);
            photoBytes = CommonUtils.bitmapToJpegBytes(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture under request code 0 opens the crop step; a cancelled camera
        // leaves the previous photo in place.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        openCropDialog();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.material_photo_field:
                AppUtils.hideKeyboard(this, submitButton);
                // Before Android 6.0 the camera permission is granted at install time, so no
                // runtime check is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    launchCamera();
                }
                break;
            case R.id.submit_btn_field:
                AppUtils.hideKeyboard(this, submitButton);
                submitEntry();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_inward_outward_view);
        DebugLog.logInfo("Activity", "SaInwardOutwardView");
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, R.string.runtime_permissions_txt, 100);
        // Views, config and the items list must exist before fetchMaterials below, which reads
        // config and fills items in its callback.
        bindViews();
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            adminId = extras.getString("AdminID");
        }
        // Without a network the error dialog appears and its OK closes the screen, since the item
        // list cannot be loaded.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject itemObject = new JSONObject();
            JSONArray itemArray = new JSONArray();
            try {
                itemObject.put("Mode", 3);
                itemObject.put("UCODE", adminId);
                itemArray.put(itemObject);
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("SchoolInventoryManagement", itemArray.toString());
                final Map<String, String> paramsMap = hashMap;

                final JSONObject reqObject = new JSONObject(paramsMap.toString());
                fetchMaterials(reqObject);
                return;

            } catch (final Exception e) {
                // A failure building the list request is only printed, leaving an empty item
                // spinner and no dialog.
                e.printStackTrace();
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.onUriReceived(this, photoUri);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, from requestCameraPermission, leads to launching the camera.
        // The start-up request (code 100) neither opens the camera nor reports a denial here.
        if (requestCode == 1) {
            // Android returns empty result arrays when a permission request is interrupted; that
            // case is handled like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                launchCamera();
            } else {
                // A refused camera request is not asked again at once, or a permanent denial loops.
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
