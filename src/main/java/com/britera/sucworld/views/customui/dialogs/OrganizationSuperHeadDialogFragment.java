/*
 * Shows a full-screen list of organization heads for an organization code taken from the fragment
 * arguments, and signs the user in as the head they tap. onCreateDialog binds the views, sets up
 * the list and posts the head request; its response fills organizationHeads and the adapter. A tap
 * reads that same list by position and posts an ID check with the head's ocode. A successful reply
 * becomes a LoginUser that is cached and handed to the home screen, while alerts from showAlert
 * use this fragment as their listener, so confirming one goes to login.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolInfo4;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.HomeScreenView;
import com.britera.sucworld.views.LoginScreenView;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.OrganizationHeadAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationSuperHeadDialogFragment extends DialogFragment implements LoadListener {

	/**
	 * Null until the first successful head response; each success replaces it with a new list, and
	 * both the adapter and the click handler read this same list.
	 */
	private ArrayList<SchoolInfo4> organizationHeads;

	@BindView(R.id.custom_recycler_view)
	RecyclerView mRecyclerView;

	private ApiEndpoints repository;
	private String organizationCode;
	/**
	 * Filled from the ID check response and read by openHomeScreen, which runs only after it is
	 * set.
	 */
	private LoginUser loginInfo;
	private Dialog dialog;

	private void redirectToLogin() {

		// Skips the redirect while the host activity is finishing, so no new screen is started
		// from a closing one.
		if (!getActivity().isFinishing()) {
			Intent loginIntent = new Intent(getActivity(), LoginScreenView.class);
			// With CLEAR_TOP, if the login screen is already in the task, the activities above it
			// are closed rather than another copy being stacked on top.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
		}
	}

	/**
	 * Needs mRecyclerView already bound, so it must run after ButterKnife.bind. It also sets
	 * repository, which both request methods read for their URLs.
	 */
	private void setupRecyclerView() {
		repository = ApiEndpoints.getInstance(getActivity());
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
		dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_decoration_divider)));
		mRecyclerView.addItemDecoration(dividerItemDecoration);

		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				// The position indexes organizationHeads directly, which matches the rows because
				// the adapter was built over this same list.
				SchoolInfo4 organization = organizationHeads.get(position);
				checkIdCardNumber(organization.getOcode());
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));
	}

	/**
	 * Called only after organizationHeads has been assigned; an empty list shows a generic error
	 * whose OK leads to login.
	 */
	private void showErrorIfNoHeads() {

		if (organizationHeads.isEmpty()) {
			showAlert(getString(R.string.webservice_error_found));
		}
	}

	/**
	 * Passes this fragment as the dialog's listener, which is how confirming the alert reaches
	 * onOkClicked.
	 */
	private void showAlert(String aMessage) {

		DialogUtils.showOkDialog(getActivity(), aMessage, this);
	}

	/**
	 * Unlike showAlert, passes no listener, so this message never reaches this fragment's
	 * onOkClicked.
	 */
	private void showToast(String aMessage) {

		DialogUtils.showAlert(getActivity(), aMessage);
	}

	/**
	 * Wraps the card number as [{IDCARDNO: ...}] under the IDCHECK key and posts it. When offline,
	 * or if building the JSON throws, the message goes to showToast instead and no request is
	 * sent.
	 */
	private void checkIdCardNumber(String idCardNo) {

		String message;
		boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
		if (isOnline) {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("IDCARDNO", idCardNo);
				jsonArray.put(jsonObject);

				Map<String, String> formPostContent = new HashMap<>();
				formPostContent.put("IDCHECK", jsonArray.toString());

				// Lets make requestOrganizationIdDetails  //
				JSONObject jsonRequestObject = new JSONObject(formPostContent.toString());
				requestOrganizationIdDetails(jsonRequestObject);

				// Returning here keeps the send path from falling through to showToast with an
				// unset message.
				return;
			} catch (Exception exception) {
				message = exception.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}

		showToast(message);
	}

	/**
	 * On a reply it dismisses the loading dialog before acting. A success status with at least one
	 * record signs in as the first record; any other status, an empty array or a thrown parse
	 * error shows a message instead.
	 */
	private void requestOrganizationIdDetails(JSONObject jsonRequestObject) {

		AppUtils.showLoadingDialog(getActivity());

		DebugLog.logInfo("organization ID details URL", repository.idCheckUrl);
		DebugLog.logInfo("organization ID details Request", jsonRequestObject.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, repository.idCheckUrl, jsonRequestObject, response -> {

			AppUtils.dismissLoadingDialog();
			try {

				DebugLog.logInfo("organization ID details Response ", response.toString());

				// Retrieve JSON Response //
				String jsonResponse = response.getString(SoapResultNames.idCheckResult);

				// parseStatusResponse gives the status as the key; the value is cast to String
				// and, on success, parsed as a JSON array.
				NamedValue namedValue = CommonUtils.parseStatusResponse(getActivity(), jsonResponse);
				String status = namedValue.getKey();
				String headContent = (String) namedValue.getValue();

				String message;
				if (status.equalsIgnoreCase("success")) {

					// Convert to JSON Object Array //
					JSONArray jsonArray = new JSONArray(headContent);
					if (jsonArray.length() > 0) {
						// Only the first record is used, and any further records in the array are
						// ignored.
						JSONObject jsonObject = jsonArray.getJSONObject(0);

						Gson jsonParser = new Gson();
						loginInfo = jsonParser.fromJson(jsonObject.toString(), LoginUser.class);

						// The record's ucode doubles as the organization code for the session that
						// openHomeScreen saves.
						loginInfo.setOrganizationCode(loginInfo.getUcode());

						openHomeScreen();
						return;
					}
					message = getString(R.string.please_try_after_some_time);
				} else {

					message = getString(R.string.please_try_after_some_time);
				}

				showToast(message);
			} catch (Exception exception) {
				DebugLog.logInfo("Login Response exception e ", exception.getMessage());
				showToast(exception.getMessage());
			}
		}, error -> {

			// The empty-string prefix keeps the log call from receiving null when the error has no
			// message.
			DebugLog.logInfo("organization ID details error", "" + error.getMessage());

			AppUtils.dismissLoadingDialog();
			showToast(getString(R.string.webservice_error_found));
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Adding request to request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Mirrors the ID check for the head list. On a success status it rebuilds organizationHeads
	 * from the result and attaches a new adapter; other statuses, exceptions and Volley errors
	 * show an alert whose OK goes to login.
	 */
	private void requestOrganizationHead(JSONObject jsonRequestObject) {

		AppUtils.showLoadingDialog(getActivity());

		DebugLog.logInfo("get organization head url ", repository.organizationHeadUrl);
		DebugLog.logInfo("get organization head request ", jsonRequestObject.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, repository.organizationHeadUrl, jsonRequestObject, response -> {

			AppUtils.dismissLoadingDialog();
			try {

				DebugLog.logInfo("get organization head Response ", response.toString());

				// Retrieve JSON Response //
				String jsonResponse = response.getString("OrganizationHeadResult");
				NamedValue namedValue = CommonUtils.parseStatusResponse(getActivity(), jsonResponse);
				String status = namedValue.getKey();

				if (status.equalsIgnoreCase("success")) {
					organizationHeads = new ArrayList<>();

					String headContent = (String) namedValue.getValue();
					// Empty content, or a null or empty parsed array, still counts as success but
					// leaves the list empty, which showErrorIfNoHeads reports.
					if (!TextUtils.isEmpty(headContent)) {
						Gson jsonParser = new Gson();
						SchoolInfo4 infos[] = jsonParser.fromJson(headContent, SchoolInfo4[].class);
						if (infos != null && infos.length > 0) {
							organizationHeads.addAll(Arrays.asList(infos));
						}
					}

					// A fresh adapter is set on every success, so the rows and organizationHeads
					// never refer to different lists.
					mRecyclerView.setAdapter(new OrganizationHeadAdapter(getActivity(), organizationHeads));
					showErrorIfNoHeads();
				} else {
					showAlert(getString(R.string.please_try_after_some_time));
				}
			} catch (Exception exception) {
				DebugLog.logInfo("get organization head Response exception e ", "" + exception.getMessage());
				showAlert(exception.getMessage());
			}
		}, error -> {

			AppUtils.dismissLoadingDialog();

			// ErrorMessages turns the Volley error into text for the alert.
			String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
			DebugLog.logInfo("get organization head Response error : ", errorMessage);

			showAlert(errorMessage);
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Adding request to request queue
		SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Marks the user as able to go back and remembered, and caches the object under
	 * cache_login_information. It then starts the home screen with the same object as the
	 * LoginInfo extra; this dialog is not dismissed here.
	 */
	private void openHomeScreen() {

		loginInfo.setBackEnabled(true);
		loginInfo.setRememberMe(true);

		// Lets save login information  //
		ObjectCache.saveObject("cache_login_information", getActivity(), loginInfo, 1);

		// Lets goto Home Screen //
		Intent homeScreenIntent = new Intent(getActivity(), HomeScreenView.class);
		homeScreenIntent.putExtra("LoginInfo", loginInfo);
		startActivity(homeScreenIntent);
	}

	@Override
	public void onOkClicked() {

		// Any onOkClicked call on this listener sends the user to the login screen.
		redirectToLogin();
	}

	@Override
	public void onResult(Object aObject) {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreateDialog(savedInstanceState);

		dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Back key leads to the login screen //
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					redirectToLogin();
					// Returning true consumes the key, so Back does not cancel the dialog.
					return true;
				}
				return false;
			}
		});
		// Together with the Back handler, this keeps the user's usual gestures from cancelling the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);

		// Setting the Custom Layout inside Dialog //
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_recycler_view, null, false);
		dialog.setContentView(dialogView);

		// Binding must come before setupRecyclerView, which uses mRecyclerView.
		ButterKnife.bind(this, dialogView);

		Bundle bundle = getArguments();
		if (null != bundle) {
			organizationCode = bundle.getString("OrganizationsCode");
		}

		// Also sets repository, so it must come before requestOrganizationHead below.
		setupRecyclerView();
		boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
		if (isOnline) {
			try {
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// The head request carries the organization code and a Mode of 3, wrapped in an
				// array under OrganizationHead. A failure while building it is only printed, which
				// leaves the list empty with no alert.
				jsonObject.put("OrgaizationHead", organizationCode);
				jsonObject.put("Mode", 3);
				jsonArray.put(jsonObject);

				Map<String, String> formPostContent = new HashMap<>();
				formPostContent.put("OrganizationHead", jsonArray.toString());

				// Lets make requestOrganizationHead  //
				requestOrganizationHead(new JSONObject(formPostContent.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			showAlert(getString(R.string.internet_fail));


		return dialog;
	}
}
