/*
 * Records one inward or outward movement of material. onCreate passes camera, storage and location
 * permissions to the base class's requestPermissionsIfNeeded, reads the admin id from the intent
 * and posts a Mode "01" request to the inventory management URL to fill the item spinner. The user
 * picks a direction, an item and, for Lanyards only, a color, then takes a photo that goes through
 * CropImageDialog and returns through onBitmapLoaded as JPEG bytes, while LocationHelper supplies
 * a position read one second after its services start. Spinner listeners, the photo callback and
 * the location runnable all write fields that submitForm later reads to build and post a single
 * record. A "success" status shows an OK dialog whose onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.services.LocationHelper;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InwardOutwardView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {

    /**
     * Request code for the camera intent; onActivityResult opens the crop dialog only for this
     * code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Request code for the camera-only permission request. It differs from the 100 used in
     * onCreate, so onRequestPermissionsResult opens the camera only after this request and not
     * after the startup request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    /**
     * selectedColor is set by the color spinner and reset to "" for any item other than Lanyards.
     * flowType is the toString of the chosen direction entry. adminId comes from the "AdminID"
     * extra, stays null when the intent has no extras, and is sent as both CreatedBy and
     * ModifiedBy.
     */
    private String selectedColor, flowType, adminId;
    private EditText quantityField, weightField, receivedByField, commentsField;
    private TextView locationText;
    private Spinner colorSpinner, itemNameSpinner, inwardOutwardSpinner;
    private Button submitButton;
    private ImageView photoView;
    private LocationHelper locationTracker;
    /**
     * Both stay 0 until the delayed runnable in fetchCurrentLocation has run, and submitForm sends
     * whatever values they hold at that moment.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Null until a cropped bitmap arrives in onBitmapLoaded; submitForm refuses to post while it
     * is null.
     */
    private byte[] imageBytes = null;
    private ApiEndpoints apiEndpoints;
    /**
     * File URI that the camera writes into. It is created once in initViews and reused for every
     * capture, so a retake overwrites the previous file before it is cropped again.
     */
    private Uri capturedImageUri;
    /**
     * ItemDetails records with non-empty names, in the order the server returned them. Item
     * spinner positions index straight into this list, so it must stay the same list the adapter
     * was built from.
     */
    private List<Object> materials;
    /**
     * mode is the direction spinner position plus one and defaults to 1 before any selection;
     * selectedItemNo is copied from the chosen ItemDetails.
     */
    private int mode = 1, selectedItemNo;
    private String selectedItemName;
    private LinearLayout secondLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inward_outward_view);
        DebugLog.logInfo("Activity", "InwardOutwardView");
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        super.requestPermissionsIfNeeded(permissions, R.string.runtime_permissions_txt, 100);
        // initViews runs before the request is sent, because the response handler fills materials
        // and the item spinner that it creates.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            adminId = bundle.getString("AdminID");
        }
        // When offline, the dialog's listener is this activity, whose onOkClicked finishes it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With a single entry, the map's toString gives {IM=[{"Mode":"01"}]}. The JSONObject
            // parser accepts "=" as a key separator, so the resulting body has key IM holding the
            // array itself rather than a quoted string.
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("Mode", "01");
                jsonarray.put(jsonobject);
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("IM", jsonarray.toString());
                JSONObject orders = new JSONObject(keyValues.toString());
                fetchMaterials(orders);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showMessageAndExit(getString(R.string.internet_fail));
        }
    }

    private void initViews() {
        inwardOutwardSpinner = (Spinner) findViewById(R.id.inward_outward_spinner_field);
        itemNameSpinner = (Spinner) findViewById(R.id.item_name_spinner_field);
        colorSpinner = (Spinner) findViewById(R.id.color_spinner_field);
        quantityField = (EditText) findViewById(R.id.quantity_field);
        weightField = (EditText) findViewById(R.id.weight_field);
        receivedByField = (EditText) findViewById(R.id.received_by_field);
        commentsField = (EditText) findViewById(R.id.comments_field);
        photoView = (ImageView) findViewById(R.id.material_photo_field);
        photoView.setOnClickListener(this);
        findViewById(R.id.current_location_gps_layout_field).setOnClickListener(this);
        findViewById(R.id.current_location_gps_select_layout_field).setOnClickListener(this);
        apiEndpoints = ApiEndpoints.getInstance(this);
        // May return null; showCropDialog checks for this before using it.
        capturedImageUri = AppUtils.getPhotoFileUri(this);
        materials = new ArrayList<>();
        locationText = (TextView) findViewById(R.id.current_location_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(this);
        secondLayout = (LinearLayout) findViewById(R.id.color_spinner_layout_field);
        locationTracker = LocationHelper.Companion.create(this);
        // Kept final so the spinner listeners below can index it by position. The adapter is
        // attached only when the list is non-empty, so with no colors the color spinner has no
        // selectable items.
        final List<Object> colors = AppUtils.getColors();
        if (colors != null) {
            if (colors.size() > 0) {
                SpinnerItemAdapter colorAdapter = new SpinnerItemAdapter(this, colors);
                colorSpinner.setAdapter(colorAdapter);
            }
        }
        final List<Object> inwardOutwardTypes = AppUtils.getInwardOutwardTypes();
        if (inwardOutwardTypes != null) {
            if (inwardOutwardTypes.size() > 0) {
                SpinnerItemAdapter inwardOutwardAdapter = new SpinnerItemAdapter(this, inwardOutwardTypes);
                inwardOutwardSpinner.setAdapter(inwardOutwardAdapter);
            }
        }
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
                selectedColor = colors.get(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Positions index materials, which is the list given to the item adapter. Choosing
        // Lanyards shows the color row and re-reads the color, because an earlier non-Lanyards
        // choice cleared it. Example: pick Lanyards, so the row shows and selectedColor takes the
        // spinner's current color; then pick another item, so the row hides and selectedColor
        // becomes "".
        itemNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
                ItemDetails details = (ItemDetails) materials.get(position);
                selectedItemNo = details.getItemNo();
                selectedItemName = details.getItemName();
                if (!TextUtils.isEmpty(selectedItemName)) {
                    if (selectedItemName.equalsIgnoreCase("Lanyards")) {
                        int colorPosition = colorSpinner.getSelectedItemPosition();
                        // getSelectedItemPosition returns -1 when the spinner has nothing
                        // selected, for example when no color adapter was attached; the color is
                        // then left as it was.
                        if (colorPosition >= 0) {
                            selectedColor = colors.get(colorPosition).toString();
                        }
                        secondLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedColor = "";
                        secondLayout.setVisibility(View.GONE);
                    }
                } else {
                    secondLayout.setVisibility(View.GONE);
                    selectedColor = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first entry gives mode 1 and the second gives mode 2. This integer is sent as "Mode"
        // on submit, while the item fetch sends the string "01".
        inwardOutwardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
                flowType = inwardOutwardTypes.get(position).toString();
                mode = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Location is read once at startup and again whenever either location layout is tapped.
        fetchCurrentLocation();
    }

    /**
     * Starts the tracker and reads it 1000 ms later, so the text and fields show whatever the
     * tracker holds at that moment, fix or not. Each call posts its own runnable, so repeated taps
     * each schedule a read. The Handler is bound to the calling UI thread, which lets the runnable
     * update locationText.
     */
    private void fetchCurrentLocation() {
        locationTracker.initServices();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                DebugLog.logInfo("Current Location Latitude : ",
                        latitude + " Longitude : " + longitude);
                locationText.setText(latitude + " , " + longitude);
            }
        }, 1000);
    }

    /**
     * setting up the spinner data
     */
    private void populateItemSpinner() {
        // With no usable items no adapter is set, selectedItemName stays null and submitForm stops
        // with "Item cannot be empty".
        if (materials != null) {
            if (materials.size() > 0) {
                SpinnerItemAdapter userAdapter = new SpinnerItemAdapter(this, materials);
                itemNameSpinner.setAdapter(userAdapter);
            }
        }
    }

    private void requestCameraPermission() {
        boolean permissionShouldBeProvided = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (permissionShouldBeProvided) {
            // Both branches use the code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * If the permission is already granted the camera opens directly; otherwise the request result
     * arrives in onRequestPermissionsResult, which opens it.
     */
    private void checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            openCameraIntent();
        }
    }

    /**
     * open camera intent based on the uri
     */
    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to capturedImageUri, which is why
        // onActivityResult ignores the returned Intent and the crop dialog reads the URI instead.
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
        // When no app can handle the capture intent, nothing happens and no message is shown.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only MY_PERMISSIONS_REQUEST_CAMERA with the first result granted opens the camera. Other
        // codes are ignored here.
        // A camera denial shows "Permission Denied" and goes back through checkCameraPermission
        // while the system still allows asking again.
        if (requestCode != MY_PERMISSIONS_REQUEST_CAMERA) {
            return;
        }
        if ((grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
            openCameraIntent();
        } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                checkCameraPermission();
            }
        }
    }

    /**
     * Empty, so nothing in this class reacts when the base class reports granted permissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    private void showErrorMessage(String errorMsg) {
        DialogUtils.showAlert(this, errorMsg);
    }

    /**
     * Shows an alert dialog, like showErrorMessage.
     */
    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Uses the platform FragmentManager that matches android.app.FragmentTransaction. The cropped
     * result comes back to this activity through onBitmapLoaded.
     */
    private void showCropDialog() {
        if (capturedImageUri == null) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        CropImageDialog dialog = CropImageDialog.newInstance(capturedImageUri.toString());
        dialog.setCropListener(this);
        dialog.show(transaction, "Crop Image");
    }

    /**
     * Checks quantity, received-by name, comments, photo and item in that order, stopping at the first
     * failure. Weight is sent as typed and may be empty.
     */
    private void submitForm() {
        AppUtils.hideKeyboard(this, submitButton);
        String quantity = quantityField.getText().toString().trim();
        if (TextUtils.isEmpty(quantity)) {
            quantityField.setError("Quantity cannot be empty");
            return;
        }
        String receivedBy = receivedByField.getText().toString().trim();
        if (TextUtils.isEmpty(receivedBy)) {
            receivedByField.setError("Name cannot be empty");
            return;
        }
        String comment = commentsField.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            commentsField.setError("Comments cannot be empty");
            return;
        }
        // A photo counts only once onBitmapLoaded has stored bytes; taking a photo and cancelling
        // the crop does not satisfy this check.
        if (imageBytes == null) {
            DialogUtils.showAlert(this, "Photo cannot be empty");
            return;
        }
        if (TextUtils.isEmpty(selectedItemName)) {
            DialogUtils.showAlert(this, "Item cannot be empty");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            // One timestamp is used for DateTime, CreatedOn and ModifiedOn, so all three always
            // match.
            String date = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            try {
                jsonobject.put("Mode", mode);
                jsonobject.put("ItemNo", selectedItemNo);
                jsonobject.put("ItemName", selectedItemName);
                // SubItemNo, ItemDimension and Length are fixed at "01" and Height at 0, whatever
                // the user enters.
                jsonobject.put("SubItemNo", "01");
                jsonobject.put("Quantity", quantity);
                jsonobject.put("ItemDimension", "01");
                // Empty for every item except Lanyards.
                jsonobject.put("Color", selectedColor);
                jsonobject.put("Length", "01");
                jsonobject.put("Height", 0);
                jsonobject.put("Weight", weightField.getText().toString().trim());
                jsonobject.put("FlowType", flowType);
                jsonobject.put("DateTime", date);
                jsonobject.put("CreatedOn", date);
                jsonobject.put("CreatedBy", adminId);
                jsonobject.put("ModifiedOn", date);
                jsonobject.put("ModifiedBy", adminId);
                jsonobject.put("Lat", latitude);
                jsonobject.put("Long", longitude);
                jsonobject.put("Comment", comment);
                jsonobject.put("TransactionDoneTo", receivedBy);
                // The cropped JPEG is Base64-encoded and embedded in the JSON body, so request
                // size grows with the scaled image.
                String strBase64 = CommonUtils.encodeBytesBase64(imageBytes);
                jsonobject.put("MaterialImage", strBase64);
                jsonarray.put(jsonobject);
                // Uses the same IM wrapper as the item fetch in onCreate, posted to the same URL;
                // the Mode value tells the two requests apart.
                Map<String, String> keyValues = new HashMap<String, String>();
                keyValues.put("IM", jsonarray.toString());
                JSONObject orders = new JSONObject(keyValues.toString());
                submitMaterialRequest(orders);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void closeView() {
        finish();
    }

    /**
     * Passes this activity as the LoadListener. Its onOkClicked finishes the activity.
     */
    private void showMessageAndExit(String message) {
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Every OK dialog opened through showMessageAndExit ends here and closes the activity, whether
     * it reported an offline state or a successful submit.
     */
    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the previous preview and imageBytes unchanged.
        if (bitmap != null) {
            // The bitmap is scaled first, and both the preview and the uploaded bytes come from
            // that scaled copy.
            Bitmap mBitmap = AppUtils.scaleBitmap(bitmap);
            imageBytes = CommonUtils.bitmapToJpegBytes(mBitmap);
            photoView.setImageBitmap(mBitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns early, so any earlier photo and imageBytes are kept.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                showCropDialog();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn_field:
                AppUtils.hideKeyboard(this, submitButton);
                submitForm();
                break;
            case R.id.current_location_gps_layout_field:
            case R.id.current_location_gps_select_layout_field:
                fetchCurrentLocation();
                break;
            case R.id.material_photo_field:
                AppUtils.hideKeyboard(this, submitButton);
                // From API 23 camera access needs a runtime check; earlier versions grant it at
                // install, so the intent opens directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    openCameraIntent();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the capture URI to AppUtils.onUriReceived and disconnects the location tracker
        // when the activity is destroyed.
        AppUtils.onUriReceived(this, capturedImageUri);
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
    }

    /**
     * Shows the loading dialog, which both listeners dismiss. InventoryManagementResult holds a
     * JSON string that Gson turns into an ItemDetails array, and records with empty names are
     * dropped. Records are appended to materials without clearing it first.
     */
    private void fetchMaterials(JSONObject inputObject) {
        DebugLog.logInfo("get materials list URL ", apiEndpoints.inventoryManagementUrl);
        DebugLog.logInfo("get materials list request ", inputObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                apiEndpoints.inventoryManagementUrl, inputObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get materials list  Response ", response.toString());
                            // getString throws if the key is missing. The catch logs it and shows
                            // an alert, and the spinner is still populated below.
                            String jResult = response.getString("InventoryManagementResult");
                            if (!TextUtils.isEmpty(jResult)) {
                                Gson mGson = new Gson();
                                ItemDetails[] ordersList = mGson.fromJson(jResult, ItemDetails[].class);
                                if (ordersList != null) {
                                    if (ordersList.length > 0) {
                                        for (int i = 0; i < ordersList.length; i++) {
                                            ItemDetails record = ordersList[i];
                                            if (!TextUtils.isEmpty(record.getItemName())) {
                                                materials.add(record);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("get materials list Response exception", e.getMessage());
                            showErrorMessage(getString(R.string.webservice_error_found));
                        }
                        // Runs after the try block, so the spinner is filled with whatever was
                        // added even when parsing failed partway through.
                        populateItemSpinner();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get materials list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<java.lang.String, java.lang.String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Volley runs the request from the application-wide queue and delivers both listeners on
        // the main thread, which is why they can touch views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Success needs InventoryManagementResult to be a JSON array string whose first object has
     * STATUS equal to "success", ignoring case. Example: "[{\"STATUS\":\"Success\"}]" shows the
     * success dialog and then closes. Every other outcome shows a retry message and keeps the form
     * filled so it can be sent again.
     */
    private void submitMaterialRequest(JSONObject inputObject) {
        DebugLog.logInfo("submit material inward or outward URL ", apiEndpoints.inventoryManagementUrl);
        DebugLog.logInfo("submit material inward or outward request ", inputObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                apiEndpoints.inventoryManagementUrl, inputObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("submit material inward or outward Response ", response.toString());
                            String jResult = response.getString("InventoryManagementResult");
                            if (!TextUtils.isEmpty(jResult)) {
                                JSONArray arrayData = new JSONArray(jResult);
                                if (arrayData.length() > 0) {
                                    JSONObject dataObj = arrayData.getJSONObject(0);
                                    String status = dataObj.getString("STATUS");
                                    if (!TextUtils.isEmpty(status)) {
                                        if (status.equalsIgnoreCase("success")) {
                                            showMessageAndExit(getString(R.string.report_submitted_successfully));
                                        } else {
                                            showErrorMessage(getString(R.string.please_try_after_some_time));
                                        }
                                    } else {
                                        showErrorMessage(getString(R.string.please_try_after_some_time));
                                    }
                                } else {
                                    showErrorMessage(getString(R.string.please_try_after_some_time));
                                }
                            } else {
                                showErrorMessage(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("submit material inward or outward Response exception", e.getMessage());
                            showErrorMessage(getString(R.string.please_try_after_some_time));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit material inward or outward Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                // Transport failures show webservice_error_found, while bad or unsuccessful
                // responses above show please_try_after_some_time.
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<java.lang.String, java.lang.String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
