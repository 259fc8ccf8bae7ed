/*
 * Checks a code typed by the user against the code the previous screen got from the server and
 * passed in as OTPSMS; this screen makes no network call of its own. On a match it opens the fees
 * reports screen with the organization code; otherwise it shows an alert.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

public class SaTotalFeesSMSAuthenticateView extends Activity {
    private EditText otpField;
    private String otpSms;
    private Button continueButton;
    private String organizationCode;

    private void verifyOtp() {
        AppUtils.hideKeyboard(this, continueButton);

        // Because of the trim, an entry of ' 1234 ' matches a stored 1234; beyond that, equals is
        // exact and case-sensitive.
        String OTPText = otpField.getText().toString().trim();

        if (TextUtils.isEmpty(OTPText)) {
            // An empty entry is flagged on the field itself and never reaches the comparison.
            otpField.setError(getString(R.string.one_time_password_error));
        } else {
            if (otpSms.equals(OTPText)) {
                openReports();
            } else {
                DialogUtils.showAlert(this, getString(R.string.enter_valid_OTP));
            }
        }
    }

    private void openReports() {
        Intent intent = new Intent(SaTotalFeesSMSAuthenticateView.this, SaTotalFeesReportsView.class);

        intent.putExtra("OrganizationCode", organizationCode);

        startActivity(intent);
    }

    private void setupViews() {
        otpField = (EditText) findViewById(R.id.one_time_password_field);
        continueButton = (Button) findViewById(R.id.continue_btn_field);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_total_fees_sms_authenticate_view);

        DebugLog.logInfo("Activity", "SaTotalFeesSMSAuthenticateView");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Both values stay null if the screen is opened without extras.
            otpSms = bundle.getString("OTPSMS");
            organizationCode = bundle.getString("OrganizationCode");
        }

        setupViews();
    }
}
