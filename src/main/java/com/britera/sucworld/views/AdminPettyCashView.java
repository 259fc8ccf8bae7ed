/*
 * Acts as the admin's petty cash hub, where four buttons lead to recharging, expenditure
 * approvals, bookings and the account statement. On creation it reads the executive id from the
 * "ExecutiveID" extra and, when online, posts a departments request whose success fills the
 * departments list in the background. Recharge and the account statement later read that list.
 * Approvals are fetched on demand into the approvals list and then handed to the approvals screen.
 * Both calls post JSON bodies through the shared Volley queue, with a loading dialog shown until a
 * response or error arrives.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.ExecutiveExpense;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminPettyCashView extends Activity implements View.OnClickListener {
	/**
	 * Filled asynchronously from the departments response, so taps made before that response
	 * succeeds see an empty list.
	 */
	private ArrayList<Role> departments;
	private ArrayList<ExecutiveExpense> approvals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_petty_cash_view);

		DebugLog.logInfo("Activity", "AdminPettyCashView");

		Intent intent = getIntent();
		Bundle params = intent.getExtras();
		if (params != null) {
			executiveId = params.getString("ExecutiveID");
		}

		// initViews sets prefs, which fetchDepartments reads for its URL, so initViews has to run
		// before the request below.
		initViews();

		String errMsg;
		if (NetworkUtils.isNetworkAvailable(this)) {
			departments = new ArrayList<>();
			JSONArray requestContentArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				// executiveId is null here when the intent had no extras, and Android's
				// JSONObject.put with a null value removes the key, so UCODE is then left out.
				jsonObject.put("UCODE", executiveId);
				requestContentArray.put(jsonObject);
				Map<String, String> requestParamsMap = new HashMap<>();
				requestParamsMap.put("LoginExec", requestContentArray.toString());
				// HashMap.toString gives text like {LoginExec=[{"UCODE":"E1"}]}. Android's
				// org.json parser accepts unquoted keys and '=' as a separator, so the body
				// becomes {"LoginExec":[{"UCODE":"E1"}]}.
				fetchDepartments(new JSONObject(requestParamsMap.toString()));
				// Returning here skips the alert below. A failure anywhere in the try falls
				// through and shows the exception message instead.
				return;
			} catch (Exception e) {
				errMsg = e.getMessage();
			}
		} else {
			errMsg = getString(R.string.internet_fail);
		}
		showAlert(errMsg);
	}

	private void initViews() {
		findViewById(R.id.money_recharge_btn_field).setOnClickListener(this);
		findViewById(R.id.expenditure_approvals_btn_field).setOnClickListener(this);
		findViewById(R.id.accounts_statement_btn_field).setOnClickListener(this);
		findViewById(R.id.expenditure_bookings_btn_field).setOnClickListener(this);
		prefs = ApiEndpoints.getInstance(this);
		departments = new ArrayList<>();
		approvals = new ArrayList<>();
	}

	private void fetchDepartments(JSONObject jsonObject) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("Get Departments List url ", prefs.departmentsUrl);
		DebugLog.logInfo("Get Departments List request ", jsonObject.toString());
		Response.Listener<JSONObject> listener = response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Get Departments List Response ", response.toString());
				// The result is a JSON array held as a string, and only its first element is read.
				// Its VALUE string is a second JSON array, parsed into Role objects only when
				// STATUS equals "success" in any letter case.
				String result = response.getString("GetDepartmentsResult");
				if (!TextUtils.isEmpty(result)) {
					JSONArray resultJsonArray = new JSONArray(result);
					if (resultJsonArray.length() > 0) {
						JSONObject resultJson = resultJsonArray.getJSONObject(0);
						String status = resultJson.getString("STATUS");
						if (!TextUtils.isEmpty(status)) {
							String value = resultJson.getString("VALUE");
							if (!TextUtils.isEmpty(value)) {
								if (status.equalsIgnoreCase("success")) {
									Gson gson = new Gson();
									Role[] outlets = gson.fromJson(value, Role[].class);
									if (outlets != null && outlets.length > 0)
										departments.addAll(Arrays.asList(outlets));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A missing key or malformed JSON is only logged. The departments list stays as it
				// was and the user sees nothing.
				DebugLog.logInfo("Get Departments List Response exception", e.getMessage());
			}
		};
		Response.ErrorListener errorListener = error -> {
			DebugLog.logInfo("Get Departments List Response error", String.valueOf(error));
			AppUtils.dismissLoadingDialog();
			showAlert(ErrorMessages.getErrorMessage(error, this));
		};
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, prefs.departmentsUrl, jsonObject, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	private void fetchPendingApprovals(JSONObject jsonObject) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("Get pending approvals List url ", prefs.pettyCashUrl);
		DebugLog.logInfo("Get pending approvals List request ", jsonObject.toString());
		Response.Listener<JSONObject> listener = response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Get pending approvals List Response ", response.toString());
				String result = response.getString("PettyCashManagementResult");
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					// Unlike the departments call, the whole result string is the array of
					// expenses, with no STATUS and VALUE wrapper.
					ExecutiveExpense[] expenses = gson.fromJson(result, ExecutiveExpense[].class);
					if (expenses != null && expenses.length > 0)
						approvals.addAll(Arrays.asList(expenses));
				}
			} catch (Exception e) {
				DebugLog.logInfo("Get pending approvals List Response exception", e.getMessage());
				e.printStackTrace();
				// A parse failure shows this alert instead of the approvals screen, because the
				// return skips the call below.
				showAlert(e.getMessage());
				return;
			}
			// Runs after a successful HTTP response whose result parsed. An empty list
			// then shows the no-expenditures alert instead of the screen.
			openApprovalsScreen();
		};
		Response.ErrorListener errorListener = error -> {
			DebugLog.logInfo("Get pending approvals List Response error", String.valueOf(error));
			AppUtils.dismissLoadingDialog();
			showAlert(ErrorMessages.getErrorMessage(error, this));
		};
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, prefs.pettyCashUrl, jsonObject, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	private void openRechargeScreen() {
		// The list is checked as it stands at tap time, so the no-departments alert appears until
		// the background fetch has added entries.
		if (departments != null && departments.size() > 0) {
			Intent intent = new Intent(this, AdminRechargePettyCashView.class);
			intent.putExtra("DepartmentsList", departments);
			intent.putExtra("ExecutiveID", executiveId);
			startActivity(intent);
		} else {
			showAlert(getString(R.string.no_departments_found));
		}
	}

	private void showAlert(String errorMsg) {
		DialogUtils.showAlert(this, errorMsg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.accounts_statement_btn_field:
				openAccountStatement();
				break;
			case R.id.expenditure_approvals_btn_field:
				openExpenditureApprovals();
				break;
			case R.id.expenditure_bookings_btn_field:
				openExpenditureBookings();
				break;
			case R.id.money_recharge_btn_field:
				openRechargeScreen();
				break;
		}
	}

	private void openExpenditureApprovals() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Clearing first keeps a second tap from adding the same expenses again on top of
			// those from an earlier fetch.
			approvals.clear();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Mode", 10);
				jsonArray.put(jsonObject);
				Map<String, String> params = new HashMap<>();
				params.put("PCM", jsonArray.toString());
				// The body is built the same way as the departments one, giving
				// {"PCM":[{"Mode":10}]}. A failure here is only printed, with no alert.
				fetchPendingApprovals(new JSONObject(params.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showAlert(getString(R.string.internet_fail));
		}
	}

	private void openExpenditureBookings() {
		Intent intent = new Intent(this, PrintingExpenditureBookingsView.class);
		intent.putExtra("ExecutiveID", executiveId);
		startActivity(intent);
	}

	private void openAccountStatement() {
		Intent intent = new Intent(this, AdminAccountStatementView.class);
		// The list is passed as it is at tap time, so it may still be empty if the departments
		// response has not arrived.
		intent.putExtra("DepartmentsList", departments);
		startActivity(intent);
	}

	private void openApprovalsScreen() {
		if (!approvals.isEmpty()) {
			Intent intent = new Intent(this, PettyCashExpenditureApprovalsView.class);
			intent.putExtra("ApprovalsList", approvals);
			intent.putExtra("ExecutiveCode", executiveId);
			startActivity(intent);
		} else {
			showAlert("No Expenditures for Approval");
		}
	}

	private String executiveId;
	private ApiEndpoints prefs;
}
