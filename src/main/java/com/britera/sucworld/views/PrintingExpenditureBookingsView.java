/*
 * Books one expenditure bill with a photo and posts it to the petty cash service. The photo path
 * starts in launchCamera, which asks a camera app to write to imageUri, and passes through
 * onActivityResult and the crop dialog to onBitmapLoaded, which scales the image and keeps it as
 * JPEG bytes. submitSelected checks the fields, the photo and the network in turn, then builds a
 * one-entry PCM request for submitExpenditure. On success an OK dialog is shown, and its
 * onOkClicked closes the screen. The executive id from the launching intent is sent as both UCODE
 * and CreatedBy.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintingExpenditureBookingsView extends BasePermissionActivity
        implements com.britera.sucworld.callbacks.BitmapCallback, LoadListener {
  
  private EditText commentsField, transferFromField, transferToField, expenditureForField,
      amountField;
  private Button submitButton;
  private ImageView photoImageField;
  private ApiEndpoints urls;
  /**
   * Null until a cropped photo has been loaded. submitSelected refuses to send while it is null.
   */
  private byte[] photoBytes = null;
  /**
   * Created once in initViews; the same URI is given to the camera and then to the crop dialog for
   * every capture.
   */
  private Uri imageUri;
  private String executiveId;
  
  private void openCropDialog() {
    // Without a URI there is nothing to crop, so the user is only told to try again.
    if (this.imageUri == null) {
      showMessage(this.getString(R.string.please_try_after_some_time));
      return;
    }
    FragmentTransaction ft = this.getFragmentManager().beginTransaction();
    CropImageDialog newFragment = CropImageDialog
        .newInstance(this.imageUri.toString());
    // This activity is registered as the crop listener, so the cropped result is delivered to its
    // own callback methods.
    newFragment.setCropListener(this);
    newFragment.show(ft, "Crop Image");
  }
  
  private void closeScreen() {
    finish();
  }
  
  private void initViews() {
    this.commentsField = (EditText) this.findViewById(R.id.comments_field);
    this.submitButton = (Button) this.findViewById(R.id.submit_btn_field);
    this.transferFromField = (EditText) this.findViewById(R.id.transfer_from_field);
    this.transferToField = (EditText) this.findViewById(R.id.transfer_to_field);
    this.expenditureForField = (EditText) this.findViewById(R.id.expenditure_for_field);
    this.amountField = (EditText) this.findViewById(R.id.amount_field);
    this.photoImageField = (ImageView) this.findViewById(R.id.photo_image_field);
    this.urls = ApiEndpoints.getInstance(this);
    imageUri = AppUtils.getPhotoFileUri(this);
    this.submitButton.setOnClickListener(new View.OnClickListener() {
      
      @Override public void onClick(View v) {
        submitSelected();
      }
    });
    
    this.photoImageField.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        launchCamera();
      }
    });
  }
  
  private void launchCamera() {
    Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    photo.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
    // If no app can handle the capture intent, the tap does nothing; starting it anyway would
    // throw ActivityNotFoundException.
    if (photo.resolveActivity(getPackageManager()) != null) {
      // Request code 0 is the value onActivityResult checks before opening the crop dialog.
      startActivityForResult(photo, 0);
    }
  }
  
  private void showOkMessage(String message) {
    // Passing this as the listener routes the OK tap to onOkClicked, which closes the screen.
    DialogUtils.showOkDialog(this, message, this);
  }
  
  private void showMessage(String message) {
    DialogUtils.showAlert(this, message);
  }
  
  private void submitExpenditure(final JSONObject request) {
    AppUtils.showLoadingDialog(this);
    DebugLog.logInfo("submit url ", this.urls.pettyCashUrl);
    DebugLog.logInfo("submit request ", request.toString());
    JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, this.urls.pettyCashUrl,
        request, new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        AppUtils.dismissLoadingDialog();
        try {
          DebugLog.logInfo("submit Response ", response.toString());
          String welcome = response.getString("PettyCashManagementResult");
          NamedValue message = CommonUtils.parseStatusResponse(PrintingExpenditureBookingsView.this,
              welcome);
          String key = message.getKey();
          // Any status other than success, compared without case, gets the generic retry message.
          // Only success offers the dialog that closes the screen.
          if (key.equalsIgnoreCase("success")) {
            showOkMessage("Bill submitted Successfully");
          } else {
            showMessage(getString(R.string.please_try_after_some_time));
          }
        } catch (Exception ex) {
          DebugLog.logInfo("submit Response exception", ex.getMessage());
          showMessage(ex.getMessage());
        }
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        DebugLog.logInfo("submit Response error", error + "");
        AppUtils.dismissLoadingDialog();
        // Network and server errors show one fixed message. The error's details are only logged.
        showMessage(getString(R.string.webservice_error_found));
      }
    }) {
      @Override public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
      }
    };
    SucApplicationController.getInstance().addToRequestQueue(stringRequest);
  }
  
  private void submitSelected() {
    AppUtils.hideKeyboard(this, this.submitButton);
    // Fields are checked in this order, and the first empty one gets an inline error and stops the
    // submit, so at most one field error shows at a time.
    String expenditureFor = this.expenditureForField.getText().toString().trim();
    if (TextUtils.isEmpty(expenditureFor)) {
      this.expenditureForField.setError("Expenditure for Cannot be empty");
      return;
    }
    String amount = this.amountField.getText().toString().trim();
    if (TextUtils.isEmpty(amount)) {
      this.amountField.setError("Amount Cannot be empty");
      return;
    }
    String transferFrom = this.transferFromField.getText().toString().trim();
    if (TextUtils.isEmpty(transferFrom)) {
      this.transferFromField.setError("Transfer From Cannot be empty");
      return;
    }
    String transferTo = this.transferToField.getText().toString().trim();
    if (TextUtils.isEmpty(transferTo)) {
      this.transferToField.setError("Transfer To Cannot be empty");
      return;
    }
    String comments = this.commentsField.getText().toString().trim();
    if (TextUtils.isEmpty(comments)) {
      this.commentsField.setError("Comments Cannot be empty");
      return;
    }
    // The photo and network checks come after all text fields, so they are reported only once
    // every field is filled in.
    if (this.photoBytes == null) {
      showMessage("Please upload photo");
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(this)) {
      showMessage(this.getString(R.string.internet_fail));
      return;
    }
    JSONArray accountsEntries = new JSONArray();
    JSONObject jsonObj = new JSONObject();
    try {
      // Apart from Mode, every value is sent as a JSON string, including numeric-looking ones such
      // as ItemNo, Quantity and Amount.
      jsonObj.put("ItemNo", "1");
      jsonObj.put("ItemName", expenditureFor);
      jsonObj.put("Quantity", "0");
      jsonObj.put("SubItemNo", "0");
      jsonObj.put("Comments", comments);
      jsonObj.put("IsApprove", "0");
      jsonObj.put("TransactionDoneBy", transferFrom);
      jsonObj.put("TransactionDoneTo", transferTo);
      // If the intent carried no ExecutiveID, executiveId is null, and org.json's put then leaves
      // the UCODE and CreatedBy keys out instead of sending them.
      jsonObj.put("UCODE", executiveId);
      jsonObj.put("Mode", 2);
      jsonObj.put("Amount", amount);
      jsonObj.put("CreatedBy", executiveId);
      jsonObj.put("BillPhoto", CommonUtils.encodeBytesBase64(this.photoBytes));
      accountsEntries.put(jsonObj);
      Map<String, String> reqMap = new HashMap<>();
      reqMap.put("PCM", accountsEntries.toString());
      // The map's printed form {PCM=[...]} is parsed leniently, with '=' accepted as the
      // separator. This gives an object whose PCM value is the entry array.
      JSONObject jsonReqObj = new JSONObject(reqMap.toString());
      submitExpenditure(jsonReqObj);
    } catch (Exception ex) {
      // A failure while building the request is only printed; no dialog is shown and nothing is
      // sent.
      ex.printStackTrace();
    }
  }
  
  @Override public void onPermissionsGranted(int requestCode) {
  
  }
  
  @Override
  public void onOkClicked() {
    closeScreen();
  }
  
  @Override
  public void onResult(Object o) {
    
  }
  
  @Override
  public void onBitmapLoaded(Bitmap b) {
    if (b != null) {
      // The same scaled bitmap is both shown and encoded, so the preview matches what is uploaded.
      // A null bitmap leaves any earlier photo in place.
      Bitmap resized = AppUtils.scaleBitmap(b);
      this.photoBytes = CommonUtils.bitmapToJpegBytes(resized);
      this.photoImageField.setImageBitmap(resized);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled capture returns here, so no crop dialog opens and any earlier photo is kept.
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 0) {
      openCropDialog();
    }
  }
  
  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.printing_expenditure_bookings_view);
    DebugLog.logInfo("Activity", "PrintingExpenditureBookingsView");
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.executiveId = extras.getString("ExecutiveID");
    }
    initViews();
    // Camera permission is requested as soon as the screen opens, with request code 100 and
    // runtime_permissions_txt as the explanation text.
    final int camPermRequest = 100;
    final String CAM_PERM = Manifest.permission.CAMERA;
    final String[] permArr = {CAM_PERM};
    requestPermissionsIfNeeded(permArr, R.string.runtime_permissions_txt,
        camPermRequest);
  }
}
