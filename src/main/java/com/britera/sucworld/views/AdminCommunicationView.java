/*
 * Menu screen that opens the SMS screen or the greetings screen, passing on the UniqueCode extra
 * this screen was started with. ButterKnife.bind in onCreate attaches the click handlers, and both
 * handlers forward uniqueCode without changing it.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class AdminCommunicationView extends AppCompatActivity {
	private String uniqueCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_communicaton_view);
		ButterKnife.bind(this);
		DebugLog.logInfo("Activity", AdminCommunicationView.class.getSimpleName());

		// When the screen is started with no extras, uniqueCode stays null, and both handlers
		// forward that null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uniqueCode = bundle.getString("UniqueCode");
		}
	}

	@OnClick(R.id.sms_btn_field)
	public void smsBtnSelected(){
		Intent intent = new Intent(this, AdminSMSView.class);
		intent.putExtra("UniqueCode", uniqueCode);
		startActivity(intent);
	}

	@OnClick(R.id.greetings_btn_field)
	public void greetingsBtnSelected(){
		Intent intent = new Intent(this, AdminGreetingsView.class);
		intent.putExtra("UniqueCode", uniqueCode);
		startActivity(intent);
	}
}
