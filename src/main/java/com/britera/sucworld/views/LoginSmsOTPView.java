/*
 * Dialog-sized screen that checks a typed one-time password against the one handed over by the
 * previous screen and, on a match, opens LoginChangePasswordView with the same two extras.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

public class LoginSmsOTPView extends AppCompatActivity {

    private String otpSms, uniqueCode;
    private Button continueButton;
    private EditText otpField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_sms_otp_view);
        // Stretches the window to full width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        DebugLog.logInfo("Activity", "LoginSmsOTPView");
        initViews();
        // The expected OTP and the unique code arrive as extras. With no extras, both stay null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            otpSms = bundle.getString("OTPSMS");
            uniqueCode = bundle.getString("UCODE");
        }
    }

    private void validateOtp() {
        AppUtils.hideKeyboard(this, continueButton);
        String otp = otpField.getText().toString().trim();
        // Empty input is flagged on the field itself, and a wrong value gets an alert dialog. In
        // both cases the screen stays open for another try.
        if (TextUtils.isEmpty(otp))
            otpField.setError(getString(R.string.one_time_password_error));
        else if (!otpSms.equals(otp))
            showError(getString(R.string.enter_valid_OTP));
        else {
            // Passes the expected OTP and the code straight through to the password change screen.
            Intent intent = new Intent(this, LoginChangePasswordView.class);
            intent.putExtra("OTPSMS", otpSms);
            intent.putExtra("UCODE", uniqueCode);
            startActivity(intent);
        }
    }

    private void initViews() {
        otpField = findViewById(R.id.one_time_password_field);
        continueButton = findViewById(R.id.continue_btn_field);
        continueButton.setOnClickListener( v->
            validateOtp()
        );
    }

    private void showError(String message) {
        // Skips the dialog once the activity is finishing.
        if (!isFinishing()) DialogUtils.showAlert(this, message);
    }
}
