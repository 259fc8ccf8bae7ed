/*
 * Shows one student's Aadhaar record and lets the user delete it. onCreate reads ClassName and
 * StudentUniqueCode from the intent and posts a Mode 2 request to the Aadhaar linking URL. The
 * response handler keeps the first returned record in aadhaarDetails, and displayAadhaarDetails
 * fills the bound text views from it. The delete button asks for confirmation, then posts a Mode 4
 * request with the same student code. showError's dialog finishes the activity when OK is tapped,
 * while showMessage only alerts, so failed loads and a successful deletion close the screen but
 * failed deletions leave it open.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so the activity itself can be handed to DialogUtils.showOkDialog as the
 * listener whose onOkClicked closes it.
 */
public class SaAadhaarDetailsView extends AppCompatActivity implements LoadListener {

  /**
   * These package-private fields are assigned by ButterKnife.bind in onCreate and reset to null
   * when the binding is unbound.
   */
  @BindView(R.id.name_field)
  TextView mNameField;

  @BindView(R.id.father_name_field)
  TextView mFatherNameField;

  @BindView(R.id.class_name_field)
  TextView mClassNameField;

  @BindView(R.id.aadhaar_number_field)
  TextView mAadhaarNumberField;

  @BindView(R.id.date_of_birth_field)
  TextView mDateOfBirthField;

  @BindView(R.id.gender_field)
  TextView mGenderField;

  @BindView(R.id.address_field)
  TextView mAddressField;

  @BindView(R.id.date_of_birth_or_year_of_birth_field)
  TextView mDateOfBirthOrYearOfBirthField;

  @BindView(R.id.care_of_name_field)
  TextView mCareOfField;

  /**
   * Stays null until a fetch response with at least one record arrives; displayAadhaarDetails
   * treats null as not found.
   */
  private ResidentDetails aadhaarDetails = null;
  private String className;
  /**
   * Comes only from the launching intent; if the extra is absent it stays null, and JSONObject.put
   * with a null value leaves the Studentcode key out of both requests.
   */
  private String studentCode;
  private ApiEndpoints settings;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aadhaar_details_view);
    // Binding must follow setContentView, because the binder looks the views up in the inflated
    // layout and fails if any are missing.
    ButterKnife.bind(this);
    DebugLog.logInfo("Activity", "SaAadhaarDetailsView");
    // settings must be set before either request is built, because both read
    // settings.aadhaarLinkingUrl.
    initSettings();

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      className = extras.getString("ClassName");
      studentCode = extras.getString("StudentUniqueCode");
    }

    String errorMessage;
    // Without a network no request is sent, and the error dialog, whose OK closes the screen, is
    // shown instead.
    if (NetworkUtils.isNetworkAvailable(this)) {
      JSONObject object = new JSONObject();
      JSONArray array = new JSONArray();
      try {
        object.put("Mode", 2);
        object.put("Studentcode", studentCode);

        array.put(object);

        Map<String, String> params = new HashMap<>();
        params.put("AadhaarLinking", array.toString());
        // The body is made by parsing the map's text form back into a JSONObject; if that parse
        // throws, the catch below shows the exception message instead of sending anything.
        sendFetchRequest(new JSONObject(params.toString()));
        // Returning here skips showError, which is reached only when no request was queued.
        return;
      } catch (Exception exception) {
        errorMessage = exception.getMessage();
      }
    } else {
      errorMessage = getString(R.string.internet_fail);
    }
    showError(errorMessage);
  }

  @OnClick(R.id.delete_aadhaar_info_btn_field)
  public void deleteAadhaarInfoSelected() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getString(R.string.dialog_message));
    alertDialogBuilder.setMessage(getString(R.string.delete_aadhaar_confirmation_message));
    // The deletion request is sent only from the positive button; cancel just closes the dialog.
    alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
      dialog.dismiss();
      requestAadhaarDeletion();
    });

    alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
    alertDialogBuilder.show();
  }

  private void requestAadhaarDeletion() {
    String errorMessage;
    if (NetworkUtils.isNetworkAvailable(this)) {
      JSONObject object = new JSONObject();
      JSONArray array = new JSONArray();
      try {
        object.put("Mode", 4);
        object.put("Studentcode", studentCode);

        array.put(object);

        Map<String, String> params = new HashMap<>();
        params.put("AadhaarLinking", array.toString());
        sendDeleteRequest(new JSONObject(params.toString()));
        return;
      } catch (Exception exception) {
        errorMessage = exception.getMessage();
      }
    } else {
      errorMessage = getString(R.string.internet_fail);
    }
    // Failures here go through showMessage, so the screen and the displayed record stay open for
    // another try.
    showMessage(errorMessage);
  }

  private void sendDeleteRequest(JSONObject jsonRequestObject) {
    DebugLog.logInfo("delete student Aadhaar Details URL ", settings.aadhaarLinkingUrl);
    DebugLog.logInfo("delete student Aadhaar Details request ", jsonRequestObject.toString());
    // Both the success and error handlers dismiss this loading dialog, so it closes whichever way
    // Volley answers.
    AppUtils.showLoadingDialog(this);
    JsonObjectRequest request =
        new JsonObjectRequest(Request.Method.POST, settings.aadhaarLinkingUrl, jsonRequestObject,
            response -> {
              AppUtils.dismissLoadingDialog();
              try {
                DebugLog.logInfo("delete student Aadhaar Details Response ", response.toString());
                NamedValue status =
                    CommonUtils.parseStatusResponse(SaAadhaarDetailsView.this,
                        response.getString("AadhaarLinkingResult"));
                // A success status is reported through showError so that tapping OK finishes the
                // activity; any other status keeps the screen open with a retry hint.
                if (status.getKey().equalsIgnoreCase("success")) {
                  showError(getString(R.string.aadhaar_information_deleted_successfully));
                } else {
                  showMessage(getString(R.string.please_try_after_some_time));
                }
              } catch (Exception exception) {
                DebugLog.logInfo("delete student Aadhaar Details Response Exception", exception.getMessage() + "");
                showMessage(exception.getMessage());
              }
            }, error -> {
      // Volley transport errors are turned into readable text and shown as a plain alert, leaving
      // the screen open.
      String errorMessage = ErrorMessages.getErrorMessage(error, SaAadhaarDetailsView.this);
      DebugLog.logInfo("delete student Aadhaar Details Response error", errorMessage);
      AppUtils.dismissLoadingDialog();
      showMessage(errorMessage);
    }) {
      // Every request sent from this screen carries an explicit JSON content-type header.
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json; charset=utf-8");
        return headerMap;
      }
    };

    SucApplicationController.getInstance().addToRequestQueue(request);
  }

  private void sendFetchRequest(JSONObject jsonRequestObject) {
    DebugLog.logInfo("get student Aadhaar Details URL ", settings.aadhaarLinkingUrl);
    DebugLog.logInfo("get student Aadhaar Details request ", jsonRequestObject.toString());
    AppUtils.showLoadingDialog(this);
    JsonObjectRequest request =
        new JsonObjectRequest(Request.Method.POST, settings.aadhaarLinkingUrl, jsonRequestObject,
            response -> {
              AppUtils.dismissLoadingDialog();
              try {
                DebugLog.logInfo("get student Aadhaar Details Response ", response.toString());
                NamedValue status =
                    CommonUtils.parseStatusResponse(SaAadhaarDetailsView.this,
                        response.getString("AadhaarLinkingResult"));
                if (status.getKey().equalsIgnoreCase("success")) {
                  // The success value is itself JSON text: an array whose first object is mapped
                  // onto ResidentDetails with Gson. Further elements are ignored, and an empty
                  // string or empty array leaves aadhaarDetails null.
                  String array = (String) status.getValue();
                  if (!TextUtils.isEmpty(array)) {
                    JSONArray jsonArray = new JSONArray(array);
                    if (jsonArray.length() > 0) {
                      JSONObject object = jsonArray.getJSONObject(0);
                      aadhaarDetails = new Gson().fromJson(object.toString(), ResidentDetails.class);
                    }
                  }
                }

                // Runs whatever the status, so a non-success or empty result reaches the not-found
                // branch and closes the screen.
                displayAadhaarDetails();
              } catch (Exception exception) {
                DebugLog.logInfo("get student Aadhaar Details Response Exception", exception.getMessage() + "");
                // A malformed response also ends in the dialog that closes the screen.
                showError(exception.getMessage());
              }
            }, error -> {
      String errorMessage = ErrorMessages.getErrorMessage(error, SaAadhaarDetailsView.this);
      DebugLog.logInfo("get student Aaadhar Details Response error", errorMessage);
      AppUtils.dismissLoadingDialog();
      showError(errorMessage);
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json; charset=utf-8");
        return headerMap;
      }
    };

    SucApplicationController.getInstance().addToRequestQueue(request);
  }

  private void initSettings() {
    settings = ApiEndpoints.getInstance(this);
  }

  private void showError(String message) {
    // Network callbacks can arrive after the user has left; the isFinishing check keeps a dialog
    // from being shown on a window that is going away.
    if (!isFinishing()) {
      DialogUtils.showOkDialog(this, message, this);
    }
  }

  private void showMessage(String message) {
    if (!isFinishing()) {
      DialogUtils.showAlert(this, message);
    }
  }

  @Override
  public void onOkClicked() {
    // OK on any showError dialog ends the activity and returns to the caller.
    finish();
  }

  @Override
  public void onResult(Object t) {

  }

  /**
   * Most fields are shown as returned; only the care-of text and the birth date are parsed before
   * display.
   */
  private void displayAadhaarDetails() {
    if (aadhaarDetails != null) {
      mNameField.setText(aadhaarDetails.getName());
      String careOf = aadhaarDetails.getCareOf();
      if (!TextUtils.isEmpty(careOf)) {
        // The care-of value is split on the R.string.colon separator. With a separator present,
        // for example "A:B" if it is a colon, A becomes the label and B the name. Without one, the
        // whole text is the name under the fixed care_of label. Parts after the second are
        // dropped.
        String[] parts = careOf.split(getString(R.string.colon));
        String careOfName = "";
        if (parts.length > 1) {
          careOfName = parts[0];
          careOf = parts[1];
          mCareOfField.setText(careOfName);
        } else {
          careOf = parts[0];
          mCareOfField.setText(getString(R.string.care_of));
        }
        // When careOf is empty, both care-of views keep whatever text the layout gave them.
        mFatherNameField.setText(careOf);
      }
      mGenderField.setText(aadhaarDetails.getGender());
      mAadhaarNumberField.setText(String.valueOf(aadhaarDetails.getUid()));
      String dateOfBirth = aadhaarDetails.getDateOfBirth();

      if (!TextUtils.isEmpty(dateOfBirth)) {
        // Values containing the text Date are formatted by DateUtils.formatMillisDmy; any other
        // non-empty value goes through CommonUtils.parseAnyDateAsDmy.
        if (dateOfBirth.contains("Date")) {
          mDateOfBirthField.setText(DateUtils.INSTANCE.formatMillisDmy(dateOfBirth));
          mDateOfBirthOrYearOfBirthField.setText(getString(R.string.date_of_birth));
        } else {
          String dob = CommonUtils.parseAnyDateAsDmy(dateOfBirth);
          // An empty or placeholder date falls back to the year of birth
          if (!TextUtils.isEmpty(dob) && !dob.equalsIgnoreCase("15/08/2100")) {
            mDateOfBirthField.setText(dob);
            mDateOfBirthOrYearOfBirthField.setText(getString(R.string.date_of_birth));
          } else {
            // The caption switches to year of birth so the label matches the value shown.
            mDateOfBirthField.setText(String.valueOf(aadhaarDetails.getYearOfBirth()));
            mDateOfBirthOrYearOfBirthField.setText(getString(R.string.year_of_birth));
          }
        }
      } else {
        // An empty date goes straight to the year of birth, with the caption changed to match.
        mDateOfBirthField.setText(String.valueOf(aadhaarDetails.getYearOfBirth()));
        mDateOfBirthOrYearOfBirthField.setText(getString(R.string.year_of_birth));
      }

      String address = CommonUtils.formatResidentAddress(aadhaarDetails);
      mAddressField.setText(address);
      // The class name comes from the intent, not from the response.
      mClassNameField.setText(className);
    } else {
      // No record means nothing to show, so the closing error dialog is used.
      showError(getString(R.string.aadhaar_details_not_found));
    }
  }
}
