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

/**
 * Activity class to allow user to enter mobile no
 * 
 * 
 */
public class LoginMobileScreenView extends Activity {
	/*
	 * layout views
	 */
	private EditText phoneNoInput;
	private Button submitButton;
	/**
	 * unique code received from intent, defaults to the mobile no
	 */
	private String uniqueCode;
	/**
	 * contains mobile no entered by user
	 */
	private String mobileNo;

	/**
	 * this method is used to init layout views
	 */
	private void initViews() {
		/*
		 * get unique code from intent
		 */
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uniqueCode = bundle.getString("UniqueCode");
		}
		/*
		 * init layout views
		 */
		submitButton = (Button) findViewById(R.id.submit_btn_field);
		phoneNoInput = (EditText) findViewById(R.id.phone_no_field);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMobileNumber();
			}

		});
	}

	/**
	 * this method take care of all validation for this activity
	 */
	private void submitMobileNumber() {
		AppUtils.hideKeyboard(this, submitButton);
		/*
		 * validate mobile no
		 */
		mobileNo = phoneNoInput.getText().toString();
		mobileNo = mobileNo.trim();
		if (TextUtils.isEmpty(mobileNo)) {
			DialogUtils.showAlert(this, getString(R.string.mobile_no_empty_error));
			return;
		}
		/*
		 * start next activity, for this open student details screen
		 */
		String code = uniqueCode;
		if (TextUtils.isEmpty(code)) {
			code = mobileNo;
		}
		Intent studentListIntent = new Intent(LoginMobileScreenView.this, LoginStudentDetailsView.class);
		studentListIntent.putExtra("MobileNo", mobileNo);
		studentListIntent.putExtra("UniqueCode", code);
		startActivity(studentListIntent);
	}

	/**
	 * this is used to init this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_mobile_screen_view);
		DebugLog.logInfo("Activity", "LoginMobileScreenView");
		initViews();
	}
}
