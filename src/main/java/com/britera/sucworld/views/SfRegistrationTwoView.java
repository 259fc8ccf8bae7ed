/*
 * Asks for a mobile number, confirms it through an OTP dialog, and on success opens
 * SfRegistrationThreeView with the number as the MobileNumber extra. Tapping submit checks the
 * field and shows the dialog with this activity as listener. The dialog's answer returns through
 * onResult, and only a NamedValue keyed update moves on to the next screen.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.dialogs.OtpDialogFragment;

public class SfRegistrationTwoView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    private Button submitButton;

    private EditText phoneField;

    private void openRegistrationThree() {

        Intent intent = new Intent (this, SfRegistrationThreeView.class);
        // The number is read again from the field here rather than taken from the dialog's result.
        intent.putExtra("MobileNumber", phoneField.getText().toString().trim());
        // The scene-transition animation needs API 21 (Lollipop); older devices get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        // Other result types, and a NamedValue with any key other than update (ignoring case), are
        // ignored.
        if(result == null)
        return;
        if(result instanceof NamedValue) {
            NamedValue namedValue = (NamedValue) result;
            if(namedValue.getKey().equalsIgnoreCase("update")) {
                openRegistrationThree();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_registration_two_view);
        DebugLog.logInfo("Activity", "SfRegistrationTwoView");
        initViews();
    }

    private void initViews () {
        phoneField = (EditText) findViewById(R.id.phone_no_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelected();
            }
        });
    }

    private void showErrorMessage (String message) {
        if(!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    private void submitSelected() {
        String phoneNumber = phoneField.getText().toString().trim();
        // Empty input gets an inline error, and a non-empty but invalid number gets an alert; in
        // both cases the OTP dialog doesn't open.
        if(TextUtils.isEmpty(phoneNumber)) {
            phoneField.setError(getString(R.string.mobile_no_cannot_be_empty));
            return;
        }
        if(!CommonUtils.isPhoneNumber(phoneNumber)) {
            showErrorMessage(getString(R.string.enter_valid_mobile_no));
            return;
        }
        OtpDialogFragment otpDialogFragment = OtpDialogFragment.newInstance(100, phoneNumber);
        // Registers this activity so that the dialog's outcome comes back through onResult.
        otpDialogFragment.setListener(SfRegistrationTwoView.this);
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        otpDialogFragment.show(fragmentTransaction, "Authentication Dialog");
    }
}
