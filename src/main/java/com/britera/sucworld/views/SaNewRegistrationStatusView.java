/*
 * Shows how far a new organization's registration has progressed. onCreate reads the organization
 * code from the intent, binds the views and, when the network is up, posts the code to the process
 * status report endpoint through the shared Volley queue. The response holds a JSON string of
 * process records, which Gson turns into ProcessRef objects collected in statusList.
 * updateStatusViews then marks each of five known process IDs as completed in green and shows the
 * share done as a percentage. A parse or network failure shows a retry dialog whose OK button
 * closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ProcessRef;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.CustomCircleView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaNewRegistrationStatusView extends Activity implements LoadListener {
	/**
	 * Created in bindViews, and only filled from the status response, so requestRegistrationStatus
	 * depends on bindViews having run first.
	 */
	private List<ProcessRef> statusList;

	private String organizationCode;

	private ApiEndpoints appConfig;

	private TextView processCompletionValueView;

	private CustomCircleView circleDotOneView;
	private CustomCircleView circleDotTwoView;
	private CustomCircleView circleDotThreeView;
	private CustomCircleView circleDotFourView;
	private CustomCircleView circleDotFiveView;

	private TextView welcomeCallStatusView;
	private TextView freeSmsRechargeStatusView;
	private TextView registrationFeeStatusView;
	private TextView pamphletDispatchStatusView;
	private TextView pamphletDeliveryStatusView;

	/**
	 * Reached through onOkClicked after the retry dialog is confirmed.
	 */
	private void closeScreen() {
		finish();
	}

	private void requestRegistrationStatus(JSONObject jsonObject) {
		DebugLog.logInfo(
			"new organization registration status URL ", appConfig.processStatusReportUrl);
		DebugLog.logInfo("new organization registration status request ", jsonObject.toString());
		// The loading dialog is dismissed in both the success and the error callback below.
		AppUtils.showLoadingDialog(SaNewRegistrationStatusView.this);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.processStatusReportUrl,
			jsonObject,
			(final JSONObject response) -> {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("new organization registration status Response ",
						response.toString());

					// getString throws if the key is missing, which lands in the catch and shows
					// the retry dialog. The value is itself a JSON array held as a string, so Gson
					// parses it a second time.
					String statusReportJson = response.getString("GetProcessStatusReportByOcodeResult");
					// An empty string leaves statusList empty, and updateStatusViews then shows
					// the not-started text instead of a percentage.
					if (!TextUtils.isEmpty(statusReportJson)) {
						Gson jsonParser = new Gson();
						ProcessRef[] processRefs = jsonParser.fromJson(
							statusReportJson, ProcessRef[].class);
						if (processRefs != null && processRefs.length > 0) {
							statusList.addAll(Arrays.asList(processRefs));
						}
					}
					// Called even when nothing was added so the percentage field always gets text.
					// A record with a null process ID would throw here and be handled as a failure
					// by the catch.
					updateStatusViews();
				} catch (Exception e) {
					DebugLog.logInfo("new organization registration status exception", "" + e.getMessage());
					showTryAgainError();
				}
			},
			(final VolleyError error) -> {
				DebugLog.logInfo("new organization registration status error", "" + error.getMessage());
				AppUtils.dismissLoadingDialog();
				showTryAgainError();
			}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() {
				// Adds an explicit JSON content type to the request headers.
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Volley delivers both callbacks on the main thread, which lets them update the views
		// directly.
		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/*
	 * Binding all the layout views to the java object
	 */
	private void bindViews() {
		processCompletionValueView =
			(TextView)findViewById(R.id.process_completion_value_field);
		circleDotOneView = (CustomCircleView)findViewById(R.id.circle_dot_one_field);
		circleDotTwoView = (CustomCircleView)findViewById(R.id.circle_dot_two_field);
		circleDotThreeView = (CustomCircleView)findViewById(R.id.circle_dot_three_field);
		circleDotFourView = (CustomCircleView)findViewById(R.id.circle_dot_four_field);
		circleDotFiveView = (CustomCircleView)findViewById(R.id.circle_dot_five_field);

		welcomeCallStatusView = (TextView)findViewById(R.id.welcome_call_status_field);
		freeSmsRechargeStatusView =
			(TextView)findViewById(R.id.free_sms_recharge_status_field);
		registrationFeeStatusView =
			(TextView)findViewById(R.id.registration_fee_status_field);
		pamphletDispatchStatusView =
			(TextView)findViewById(R.id.pamphlet_dispatch_status_field);
		pamphletDeliveryStatusView =
			(TextView)findViewById(R.id.pamphlet_delivery_status_field);

		// These are set here rather than at declaration, so this method must run before any
		// request is made.
		statusList = new ArrayList<>();
		appConfig = ApiEndpoints.getInstance(SaNewRegistrationStatusView.this);
	}

	/*
	 * Show error message to the user to try again
	 */
	private void showTryAgainError() {
		// This activity is passed as the dialog's listener, so onOkClicked below closes the screen.
		DialogUtils.showOkDialog(SaNewRegistrationStatusView.this,
			getString(R.string.please_try_after_some_time), this);
	}

	/*
	 * Show error message on alert dialog
	 */
	private void showErrorMessage(final String errorMessage) {
		// Avoids showing a dialog on an activity that is already finishing.
		if(!isFinishing()) {
			DialogUtils.showAlert(SaNewRegistrationStatusView.this, errorMessage);
		}
	}

	/*
	 * Updating the status of the processes
	 */
	private void updateStatusViews() {
		if(!statusList.isEmpty()) {
			// A set, so a process ID repeated in the response counts only once toward the
			// percentage.
			Set<String> completedSteps = new HashSet<>();
			for(ProcessRef processRef : statusList) {
				// Compares the string ID. IDs other than the five matched below are ignored and
				// add nothing to the percentage.
				if(processRef.getProcessId().equalsIgnoreCase("7")) {  //Welcome call status
					circleDotOneView.setCircleFillColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
						R.color.light_green));
					circleDotOneView
						.setCircleStrokeColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					welcomeCallStatusView
						.setTextColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					welcomeCallStatusView.setText(getString(R.string.completed));
					completedSteps.add(processRef.getProcessId());
				} else if(processRef.getProcessId().equalsIgnoreCase("6")) {  //Free sms recharge status
					circleDotTwoView.setCircleFillColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
						R.color.light_green));
					circleDotTwoView
						.setCircleStrokeColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					freeSmsRechargeStatusView
						.setTextColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					freeSmsRechargeStatusView.setText(getString(R.string.completed));
					completedSteps.add(processRef.getProcessId());
				} else if(processRef.getProcessId().equalsIgnoreCase("10")) {  //Registration fee status
					circleDotThreeView.setCircleFillColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
						R.color.light_green));
					circleDotThreeView
						.setCircleStrokeColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					registrationFeeStatusView
						.setTextColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					registrationFeeStatusView.setText(getString(R.string.completed));
					completedSteps.add(processRef.getProcessId());
				} else if(processRef.getProcessId().equalsIgnoreCase("17")) {  //PamphletDispatchStatus
					circleDotFourView.setCircleFillColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
						R.color.light_green));
					circleDotFourView
						.setCircleStrokeColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					pamphletDispatchStatusView
						.setTextColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					pamphletDispatchStatusView.setText(getString(R.string.completed));
					completedSteps.add(processRef.getProcessId());
				} else if(processRef.getProcessId().equalsIgnoreCase("12")) {  //PamphletDeliveryStatus
					circleDotFiveView.setCircleFillColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
						R.color.light_green));
					circleDotFiveView
						.setCircleStrokeColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					pamphletDeliveryStatusView
						.setTextColor(ContextCompat.getColor(SaNewRegistrationStatusView.this,
							R.color.light_green));
					pamphletDeliveryStatusView.setText(getString(R.string.completed));
					completedSteps.add(processRef.getProcessId());
				}
			}

			//Get the percentage of process completion
			int value = 20 * completedSteps.size();
			// Each of the five tracked steps is worth 20 percent. For example, IDs 7, 6 and 10
			// give 3 steps, and 20 * 3 = 60 is shown as 60%; all five give 100%.
			String percentage = value + "%";
			processCompletionValueView.setText(percentage);
		} else {
			// Reached when the response had no records; the step views keep their layout defaults.
			processCompletionValueView.setText(getString(R.string.not_yet_started));
		}
	}

	@Override
	public void onOkClicked() {
		// Triggered by the retry dialog's OK button.
		closeScreen();
	}

	@Override
	public void onResult(final Object result) {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_new_registrations_status_view);
		DebugLog.logInfo("Activity", "SaNewRegistrationStatusView");

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Left null when the extra is absent. org.json put with a null value removes the key,
			// so the request then carries an empty object.
			organizationCode = extras.getString("OrganizationCode");
		}

		// Must run before the request, which uses appConfig and fills statusList.
		bindViews();

		// If network available, request registration status
		// Otherwise, show internet error
		if(NetworkUtils.isNetworkAvailable(SaNewRegistrationStatusView.this)) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				jsonObject.put("OCode", organizationCode);

				jsonArray.put(jsonObject);

				Map<String, String> params = new HashMap<>();
				params.put("OnlineReg", jsonArray.toString());

				// HashMap.toString gives text such as {OnlineReg=[{"OCode":"ABC"}]}. The lenient
				// org.json parser accepts the unquoted key and the '=' separator, so the body
				// becomes {"OnlineReg":[{"OCode":"ABC"}]} with a real array rather than a string.
				requestRegistrationStatus(new JSONObject(params.toString()));
			} catch(Exception e) {
				// A failure while building the JSON shows its message in an alert, and no request
				// is sent.
				showErrorMessage(e.getMessage());
			}
		} else {
			// Without a network no request is made, and the status views keep their layout
			// defaults.
			showErrorMessage(getString(R.string.internet_fail));
		}
	}
}
