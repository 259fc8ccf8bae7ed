/*
 * Asks the server for a one-time code to reset a password and, once the user confirms it, opens
 * the change-password screen. submitCode validates the typed code, picks an account type from its
 * length and character mix, and wraps it in the request body for sendOtpRequest. The Volley
 * response is parsed into a status and a message. On success, the OTP from the first result is
 * stored in smsOtp, and showOtpDialog asks the user for it. The dialog reports success through its
 * listener, which starts LoginChangePasswordView with the OTP and the code.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.dialogs.LoginOtpDialog;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordView extends android.support.v7.app.AppCompatActivity {

  private EditText codeField;
  /**
   * Set only from a successful response; both the dialog and the change-password intent read it,
   * and they are reached only after it is set.
   */
  private String smsOtp;

  private void showOtpDialog() {

    // The dialog receives the OTP from the server together with the trimmed code as it reads at
    // this moment.
    LoginOtpDialog loginOtpDialog = LoginOtpDialog.Companion.create(smsOtp, codeField.getText().toString().trim());
    loginOtpDialog.setListener(
        new LoadListener() {
          @Override
          public void onOkClicked() {}

          @Override
          public void onResult(Object object) {
            // Only the string "success" moves on; any other result leaves the user on this screen.
            if (object instanceof String) {

              String arg = (String) object;
              if (arg.equals("success")) {
                openChangePassword();
              }
            }
          }
        });

    // Skipped while the activity is finishing, since the response can arrive after the user has
    // left.
    if (! isFinishing()) loginOtpDialog.show(getSupportFragmentManager(), "Login Sms OTP");
  }

  private void openChangePassword() {

    Intent openSchoolDetailsScreen = new Intent(this, LoginChangePasswordView.class);
    openSchoolDetailsScreen.putExtra("OTPSMS", smsOtp);
    openSchoolDetailsScreen.putExtra(
        "UCODE", codeField.getText().toString().trim());
    startActivity(openSchoolDetailsScreen);
  }

  private void initViews() {
    // noinspection ConstantConditions
    codeField = (EditText) findViewById(R.id.student_unique_code_field);
    Button submitButton = (Button) findViewById(R.id.submit_btn_field);
    submitButton.setOnClickListener((view) -> {
      // The keyboard is hidden before validation so that any error dialog or field error is not
      // covered.
      AppUtils.hideKeyboard(this, submitButton);
      submitCode();
    });
  }

    private void showError(String message) {
        if (! isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

  private void submitCode() {

    String uniqueCode = codeField.getText().toString().trim();
    // An empty code gets an inline field error and sends no request.
    if (TextUtils.isEmpty(uniqueCode)) {
      codeField.setError(getString(R.string.student_unique_code_error));
      return;
    }

    String message;
    int length = uniqueCode.length();

    // Only 6, 8 or 10 characters are accepted; any other length shows the generic try-later
    // message instead of a field error.
    if (length != 6 && length != 8 && length != 10) {
      message = getString(R.string.please_try_after_some_time);
    } else {

      if (NetworkUtils.isNetworkAvailable(this)) {

        JSONArray identifyArray = new JSONArray();
        JSONObject identifyObject = new JSONObject();

        try {

          // When isAlphanumericMixed accepts the code, it is sent as BusDriver whatever its
          // length.
          if (CommonUtils.isAlphanumericMixed(uniqueCode)) {

            identifyObject.put("SCHOOLCode", uniqueCode);
            identifyObject.put("MobileNo", "");
            identifyObject.put("Type", "BusDriver");
            identifyObject.put("Name", "Forget Password");

          } else {

            String fatherOrStaffName;

            // Otherwise the length decides: 6 is Organisation and 8 is Staff, and 10, the only
            // remaining length, is sent as a parent mobile number; for example 9876543210 gives
            // Type Parent, MobileNo 9876543210 and an empty SCHOOLCode.
            switch (length) {

              case 6:

                identifyObject.put("SCHOOLCode", uniqueCode);
                identifyObject.put("MobileNo", "");
                identifyObject.put("Type", "Organisation");
                identifyObject.put("Name", "Forget Password");
                break;

              case 8:

                identifyObject.put("SCHOOLCode", uniqueCode);
                identifyObject.put("MobileNo", "");
                identifyObject.put("Type", "Staff");
                fatherOrStaffName = "Staff Forget Password";

                identifyObject.put("Name", fatherOrStaffName);
                break;

              default:

                  identifyObject.put("SCHOOLCode", "");
                  identifyObject.put("MobileNo", uniqueCode);
                  identifyObject.put("Type", "Parent");
                  fatherOrStaffName = "Parent Forget Password";

                  identifyObject.put("Name", fatherOrStaffName);
                  break;
            }
          }

          identifyArray.put(identifyObject);

          Map<String, String> paramHash = new HashMap<>();
          paramHash.put("MOTP", identifyArray.toString());

          // HashMap.toString gives {MOTP=[{...}]}; org.json reads '=' as a key separator, so MOTP
          // ends up as a nested array in the posted object.
          JSONObject identifyMainObject = new JSONObject(paramHash.toString());
          sendOtpRequest(identifyMainObject);

          // The return skips the shared showError below, which is reached only by the
          // invalid-length, exception and no-network paths.
          return;

        } catch (Exception e) {
          // A JSON build error is shown to the user with its exception message.
          message = e.getMessage();
        }

      } else {
        message = getString(R.string.internet_fail);
      }
    }

    showError(message);
  }

  private void sendOtpRequest(JSONObject params) {

    String url = ApiEndpoints.getInstance(this).sendMotpUrl;
    // The progress dialog stays up until one of the two callbacks dismisses it.
    Dialog progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
    progressDialog.show();

    DebugLog.logInfo("Forgot Password url ", url);
    DebugLog.logInfo("Forgot Password request ", params.toString());

    @SuppressWarnings("unchecked")
    JsonObjectRequest requestMotp =
            new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    response -> {
                      try {

                        // The response carries the OTP, so its body is not logged
                        DebugLog.logInfo("Forgot Password Response ", "received");

                        // parseStatusResponse turns the sendOtpResult text into a status key and a
                        // message value; on success the message is itself the text of a JSON
                        // array.
                        NamedValue response1 =
                                CommonUtils.parseStatusResponse(this, response.getString(SoapResultNames.sendOtpResult));

                        String status = response1.getKey();
                        String message = (String) response1.getValue();

                        if (status.equalsIgnoreCase("success")) {

                          JSONArray results = new JSONArray(message);
                          // An empty array counts as failure; the finally block still dismisses
                          // the progress dialog after this return.
                          if (results.length() <= 0) {
                            showError(getString(R.string.please_try_after_some_time));
                            return;
                          }

                          JSONObject object = results.getJSONObject(0);
                          // Only the first entry is used; getString throws when it has no otp
                          // field, and that is caught below and shown as an error.
                          smsOtp = object.getString(SoapResultNames.otp);
                          boolean loaded = !TextUtils.isEmpty(smsOtp);
                          if (loaded) {
                            showOtpDialog();
                            return;
                          } else {
                            message = getString(R.string.please_try_after_some_time);
                          }
                        }

                        // Reached with the server's message for a non-success status, or with the
                        // try-later text when the OTP is empty.
                        showError(message);

                      } catch (Exception e) {
                        DebugLog.logInfo("Forgot Password Response exception", e.getMessage());
                        showError(e.getMessage());
                      } finally {
                        // Runs on every path through the listener, including the early returns.
                        progressDialog.dismiss();
                      }
                    },
                    error -> {
                      progressDialog.dismiss();
                      String message = ErrorMessages.getErrorMessage(error, this);

                      DebugLog.logInfo("Forgot Password Response error : ", message);

                      showError(message);
                    }) {
                @SuppressWarnings({"NullableProblems", "RedundantSuppression"})
                @Override
                public Map<String, String> getHeaders() {
                  HashMap<String, String> headers = new HashMap<>();
                  headers.put(
                      "Content-Type", "application/json; charset=utf-8");
                  return headers;
                }
              };

      // Access the RequestQueue through your singleton class.
    SucApplicationController.getInstance().addToRequestQueue(requestMotp);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forgot_password_view);
    DebugLog.logInfo("Activity", "ForgotPasswordView");

    initViews();
  }
}
