/*
 * Shows a menu screen that takes an executive id and a selected target record from the launching
 * intent and passes both unchanged to either the new-registration screen or the revisit-or-reject
 * screen; the layout's existing-reports button is hidden.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SchoolInfo3;
import com.britera.sucworld.utils.DebugLog;

public class SalesExePendingRegistrationsView extends Activity{
	
	// Executive Info
	private String executiveId = "";
	/**
	 * Stays null when the intent has no extras and is then passed on as a null extra.
	 */
	private SchoolInfo3 selectedExecutiveTargetInfo;

	private void initButtons(){
		findViewById(R.id.new_status_reports_btn_field).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openNewRegistration();
			}
		});
		
		// Hidden, so only the two wired buttons remain usable on this shared layout.
		findViewById(R.id.existing_status_reports_btn_field).setVisibility(View.GONE);
		
		findViewById(R.id.revisit_or_reject_btn_field).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openRevisitOrReject();
			}
		});
	}
	
	private void openNewRegistration(){

		Intent intent = new Intent(this,SalesExeNewRegistrationView.class);
		
		intent.putExtra("ExecutiveID", executiveId);
		
		intent.putExtra("SelectedExecutiveTargetInfo", selectedExecutiveTargetInfo);
		
		startActivity(intent);
		
	}
	
	private void openRevisitOrReject(){

		Intent intent = new Intent(this,SalesExeRevisitOrRejectView.class);
		
		intent.putExtra("ExecutiveID", executiveId);
		
		intent.putExtra("SelectedExecutiveTargetInfo", selectedExecutiveTargetInfo);
		
		startActivity(intent);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exe_daily_status_report_view);
		
		DebugLog.logInfo("Activity", "SalesExePendingRegistrationsView");
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null){
			
			// Replaces the empty default with the extra's value, which is null if the key is
			// absent.
			executiveId = extras.getString("ExecutiveID");
			
			selectedExecutiveTargetInfo = (SchoolInfo3) extras.getSerializable("SelectedExecutiveTargetInfo");
		}
		
		initButtons();
		
	}

}
