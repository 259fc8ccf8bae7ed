/*
 * Shows a student record beside the school's ID-card details and, on approval, registers the
 * student with the server. Approve disables its button and runs submitRegistration, which builds a
 * one-element JSON array from the record and hands it to sendRegistrationRequest for a Volley POST
 * to the student code generation URL. The first entry of the reply decides the outcome. A
 * "success" STATUS opens an OK dialog whose callback, onOkClicked on this fragment, sends "reset"
 * to the listener and closes. The approve button is re-enabled once the request ends or fails to
 * start, and Edit and the back key close through closeDialog, which returns the activity to
 * portrait.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolProfile3;
import com.britera.sucworld.models.StudentRecord3;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisteredStudentPreviewDialog extends DialogFragment
		implements OnClickListener, LoadListener {

	private Dialog dialog;

	private TextView studentNameView;
	private TextView fatherNameView;
	private TextView classNameView;
	private TextView dobView;
	private TextView contactNoView;

	private TextView orgNameView;
	private TextView orgAddressLineOneView;
	private TextView orgAddressLineTwoView;
	private TextView orgContactNoView;
	private TextView addressView;

	private ImageView profileImageView;
	private ImageView orgLogoView;
	private ImageView signatureView;

	/**
	 * Held so the button can be greyed out and made unclickable while a request is pending.
	 */
	private Button approvedButton;

	private StudentRecord3 studentInfo;
	private SchoolProfile3 orgInfo;

	/**
	 * Fetched in bindViews; sendRegistrationRequest reads its student code generation URL.
	 */
	private ApiEndpoints serviceConfig;

	/**
	 * Set from the activity in onAttach; setListener can replace it afterwards.
	 */
	private LoadListener listener;

	/**
	 * With no network the button is re-enabled and the internet failure message is shown, with no
	 * request made.
	 */
	private void submitRegistration() {
		String errorText = null;
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			enableApproveButton();

			errorText = getString(R.string.internet_fail);
			showMessage(errorText);
			return;
		}

		JSONObject postObject = new JSONObject();

		JSONArray jsonArray = new JSONArray();

		String dobText = CommonUtils.formatDateMdySlash(CommonUtils
				.parseDmySlashToCalendar(studentInfo.getDob()));

		try {
			postObject.put("StudentName", studentInfo.getStudentName());
			postObject.put("StudentInitial", studentInfo.getStudentInitial());
			postObject.put("Address", "");
			postObject.put("Designation", "");
			postObject.put("ContactNo", "");
			postObject.put("Email", "");
			postObject.put("OrganizationID", studentInfo.getOrganisationCode());
			postObject.put("OrganisationCode",
					studentInfo.getOrganisationCode());
			postObject.put("ClassName", studentInfo.getClassName());
			postObject.put("ClassLevel", studentInfo.getClassLevel());
			postObject.put("ClassId", studentInfo.getClassId());
			postObject.put("ParentName", studentInfo.getFatherName());
			postObject.put("PAddress", studentInfo.getFatherAddress());
			postObject.put("PDesignation", "");
			postObject.put("PContactNo", studentInfo.getFatherContactNumber());
			postObject.put("DOB", dobText);
			postObject.put("PEmail", "");
			postObject.put("CreatedOn", studentInfo.getOrganisationCode());
			postObject.put("CreatedBy", studentInfo.getOrganisationCode());
			postObject.put("ModifiedBy", "");
			postObject.put("ModifiedOn", "");
			postObject.put("IsDeleted", "");
			postObject.put("RollNo", studentInfo.getRollNo());

			// Base64.DEFAULT inserts line breaks into the encoded photo text.
			String encodedString = Base64.encodeToString(
					studentInfo.getPhoto(), Base64.DEFAULT);
			postObject.put("StudentPhoto", encodedString);

			jsonArray.put(postObject);

			Map<String, String> params = new HashMap<>();

			params.put("SUCCODESenapathi", jsonArray.toString());

			JSONObject json = new JSONObject(params.toString());

			sendRegistrationRequest(json);

			// After a successful hand-off the method returns here, and the request's own callbacks
			// re-enable the button and report the result.
			return;

		} catch (final Exception e) {
			enableApproveButton();
			errorText = e.getMessage();
		}

		showMessage(errorText);
	}

	/**
	 * The portrait reset is skipped when the activity is gone or finishing. Dismiss runs only
	 * while the dialog is showing, so repeated calls do nothing further.
	 */
	private void closeDialog() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * setClickable(false) stops further taps while the request is in flight, and half alpha shows
	 * the button as inactive.
	 */
	private void disableApproveButton() {
		approvedButton.setClickable(false);
		approvedButton.setAlpha(0.5f);
	}

	private void closeForEdit() {
		closeDialog();
	}

	private void enableApproveButton() {
		approvedButton.setClickable(true);
		approvedButton.setAlpha(1.0f);

	}

	/**
	 * Reached only from onOkClicked, after a successful registration.
	 */
	private void resetAndClose() {
		if (listener != null) {
			listener.onResult("reset");
		}

		closeDialog();
	}

	/**
	 * Uses the same shared preview layout as the offline preview, with the reject and next buttons
	 * hidden. Here the organisation views are bound as well, and the endpoint configuration is
	 * fetched.
	 */
	private void bindViews(View mainView) {
		mainView.findViewById(R.id.edit_or_finish_btn_layout).setVisibility(
				View.VISIBLE);

		mainView.findViewById(R.id.next_btn_field).setVisibility(View.GONE);

		View editBtn = mainView.findViewById(R.id.edit_btn_field);
		editBtn.setOnClickListener(this);

		approvedButton = (Button) mainView
				.findViewById(R.id.approved_btn_field);
		approvedButton.setOnClickListener(this);

		studentNameView = (TextView) mainView
				.findViewById(R.id.student_name_field);
		fatherNameView = (TextView) mainView
				.findViewById(R.id.father_name_field);
		classNameView = mainView.findViewById(R.id.class_name_field);
		dobView = mainView.findViewById(R.id.dob_field);
		contactNoView = mainView.findViewById(R.id.contact_no_field);

		orgNameView = (TextView) mainView
				.findViewById(R.id.organization_name_field);
		orgAddressLineOneView = (TextView) mainView
				.findViewById(R.id.organization_address_line_one_field);
		orgAddressLineTwoView = (TextView) mainView
				.findViewById(R.id.organization_address_line_two_field);
		orgContactNoView = (TextView) mainView
				.findViewById(R.id.organization_contact_no_field);

		addressView = mainView.findViewById(R.id.address_field);

		profileImageView = (ImageView) mainView
				.findViewById(R.id.profile_image);
		orgLogoView = (ImageView) mainView
				.findViewById(R.id.organization_logo_image_field);
		signatureView = (ImageView) mainView
				.findViewById(R.id.signature_image_field);

		mainView.findViewById(R.id.reject_btn_field).setVisibility(View.GONE);

		serviceConfig = ApiEndpoints.getInstance(getActivity());
	}

	/**
	 * The student and organisation travel as Serializables under "StudentInfo" and
	 * "OrganizationInfo", which onCreateDialog reads back.
	 */
	public static RegisteredStudentPreviewDialog newInstance(
			StudentRecord3 studentInfo, SchoolProfile3 orgInfo) {
		RegisteredStudentPreviewDialog frag = new RegisteredStudentPreviewDialog();

		Bundle args = new Bundle();
		args.putSerializable("StudentInfo", studentInfo);
		args.putSerializable("OrganizationInfo", orgInfo);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * Skipped when the fragment has no activity or the activity is finishing, so a late network
	 * reply does not try to show an alert.
	 */
	private void showMessage(String message) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			DialogUtils.showAlert(getActivity(), message);
		}
	}

	/**
	 * This fragment is passed as the OK dialog's listener, and its onOkClicked resets and closes.
	 */
	private void showSuccess() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			DialogUtils.showOkDialog(getActivity(),
					"Student registered successfully",
					RegisteredStudentPreviewDialog.this);
		}
	}

	/**
	 * A loading dialog is shown before the request is queued, and both the response and the error
	 * callbacks dismiss it.
	 */
	private void sendRegistrationRequest(JSONObject postObject) {
		DebugLog.logInfo("student registration request : ",
				postObject.toString());

		String url = serviceConfig.studentCodeGenerationUrl;

		DebugLog.logInfo("student registration request URL : ", url);
		AppUtils.showLoadingDialog(getActivity());

		// POST request
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url,
				postObject,
				response -> {
					 AppUtils.dismissLoadingDialog();
					enableApproveButton();

					try {
						DebugLog.logInfo("student registration response",
								response.toString());
						// The result field is itself a JSON array string, so it is parsed a second
						// time.
						String responseResult = response
								.getString("StudentCodeGenerationSenapathiResult");

						JSONArray mainArray = new JSONArray(responseResult);
						String errorText;

						// Only the first entry is read. With a non-empty STATUS, VALUE becomes the
						// message: STATUS "Success" opens the success dialog, since case is
						// ignored, while STATUS "Failed" with VALUE "Roll number exists" shows
						// that text. An empty STATUS or an empty array shows the try-later
						// message.
						if (mainArray.length() > 0) {
							JSONObject resultObject = mainArray
									.getJSONObject(0);

							String status = resultObject.getString("STATUS");

							if (!TextUtils.isEmpty(status)) {
								errorText = resultObject.getString("VALUE");

								if (status.equalsIgnoreCase("success")) {
									showSuccess();
									return;
								}
							} else {
								errorText = getString(R.string.please_try_after_some_time);
							}
						} else {
							errorText = getString(R.string.please_try_after_some_time);
						}

						showMessage(errorText);
					} catch (Exception e) {
						showMessage(e.getMessage());
					}
				},
				(error) -> {
					 AppUtils.dismissLoadingDialog();
					enableApproveButton();

					// getString needs the fragment attached, hence the isAdded check before the
					// message is built.
					if (getActivity() != null && isAdded()) {
						showMessage(getString(R.string.webservice_error_found));
					}
				}) {

			// Request headers
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json; charset=utf-8");
				return params;
			}
		};

		SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
	}

	/**
	 * Each organisation text is set only when it is non-empty, so otherwise the layout's own text
	 * stays. orgInfo itself must be non-null, since onCreateDialog checks only the student. The
	 * photo goes through decodeBitmapBytes, while the logo and signature go through
	 * decodeProfileBitmap; each view is left unchanged when decoding gives null.
	 */
	private void populateFields() {
		studentNameView.setText(studentInfo.getStudentFullName());
		fatherNameView.setText(studentInfo.getFatherName());
		classNameView.setText(studentInfo.getClassName());
		dobView.setText(studentInfo.getDob());
		contactNoView.setText(studentInfo.getFatherContactNumber());
		addressView.setText(studentInfo.getFatherAddress());

		if (!TextUtils.isEmpty(orgInfo.getSchoolNameOnIdCard())) {
			orgNameView.setText(orgInfo.getSchoolNameOnIdCard());
		}

		if (!TextUtils.isEmpty(orgInfo.getAddress1())) {
			orgAddressLineOneView.setText(orgInfo.getAddress1());
		}

		if (!TextUtils.isEmpty(orgInfo.getAddress2())) {
			orgAddressLineTwoView.setText(orgInfo.getAddress2());
		}

		if (!TextUtils.isEmpty(orgInfo.getContact())) {
			orgContactNoView.setText(orgInfo.getContact());
		}

		Bitmap bitmap = CommonUtils.decodeBitmapBytes(studentInfo.getPhoto());
		if (bitmap != null) {
			profileImageView.setImageBitmap(bitmap);
		}

		bitmap = CommonUtils.decodeProfileBitmap(orgInfo.getLogo());
		if (bitmap != null) {
			orgLogoView.setImageBitmap(bitmap);
		}

		bitmap = CommonUtils.decodeProfileBitmap(orgInfo.getSignature());
		if (bitmap != null) {
			signatureView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The success OK dialog calls this because showSuccess registers this fragment as its
	 * listener.
	 */
	@Override
	public void onOkClicked() {
		resetAndClose();
	}

	/**
	 * Required by LoadListener; nothing is done with a result here.
	 */
	@Override
	public void onResult(Object value) {
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Any hosting activity must implement LoadListener; otherwise attaching fails with a
	 * ClassCastException whose message names the activity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				listener = (LoadListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnNoteClickedListener");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn_field:
			closeForEdit();
			break;

		// Disabling the button before the submit keeps a second tap from sending a duplicate
		// registration.
		case R.id.approved_btn_field:
			disableApproveButton();
			submitRegistration();
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes through closeDialog so the orientation is restored. Returning false
		// leaves the key unconsumed.
		dialog.setOnKeyListener((dialog, keyCode, event) -> {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeDialog();
			}

			return false;
		});

		// Landscape lasts until closeDialog resets the activity to portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		View mainView = View.inflate(getActivity(),
				R.layout.exe_org_selection_layout_view, null);
		dialog.setContentView(mainView);

		DebugLog.logInfo("DialogFragment",
				"SaStudentRegisteredPreviewScreenView");

		Bundle args = getArguments();
		if (args != null) {
			studentInfo = (StudentRecord3) args
					.getSerializable("StudentInfo");
			orgInfo = (SchoolProfile3) args
					.getSerializable("OrganizationInfo");

			// Without a student record nothing is bound and null is returned; a missing
			// organisation record is not checked here.
			if (studentInfo == null) {
				return null;
			}
		}

		bindViews(mainView);
		populateFields();

		return dialog;
	}
}
