/*
 * Lets a school manager lock or unlock promotions for one class or for the whole school. onCreate
 * binds the views, reads the organization code and name from the intent, and sets up the class
 * picker and the Lock/Unlock spinner. It then posts a promotion query whose reply sets count. When
 * count is 0 the class list is loaded for the picker; otherwise a support message is shown. Submit
 * sends the chosen class and status to the same promotion endpoint; pressing OK on a showAlert
 * dialog finishes the activity, while showToast messages leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaManagePromotionsView extends Activity implements LoadListener {
	
	/**
	 * status holds the spinner's current text, "Lock" or "Unlock"; it stays empty until the
	 * spinner reports a selection.
	 */
	private String schoolCode, schoolName, status = "";
	
	/**
	 * Set from the Count field of the promotion query reply; 0 means the class list is loaded, and
	 * any other value shows the support message instead.
	 */
	private int count = 0;
	
	/**
	 * Typed as Object so the same list can feed TextArrayAdapter and MultiTypeComparator; every
	 * element added is a ClassDetails, which the picker's click handler relies on when it casts.
	 */
	private List<Object> classes;
	
	private ClassDetails selectedClass;
	
	private ApiEndpoints apiConfig;

	@BindView(R.id.organization_name_field)	TextView mOrganizationNameField;
	@BindView(R.id.select_class_field)	TextView mSelectClassField;
	@BindView(R.id.status_spinner_field)	Spinner mStatusSpinnerField;
	@BindView(R.id.submit_btn_field)	Button mSubmitBtnField;

	/**
	 * Runs only after the promotion query reply. For example, a reply with Count 3 shows the
	 * support text, and pressing OK closes the screen.
	 */
	private void loadOrShowSupport() {
		if(count == 0) {
			fetchClasses();
		} else {
			showAlert(getString(R.string.manage_promotions_support));
		}
	}
	
	private void fetchClasses() {
		String errorMessage;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject innerRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				innerRequest.put("SCHOOLCode", schoolCode);
				jsonArray.put(innerRequest);
				
				// outer request
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("SUCCODESenapathi",
						jsonArray.toString());
				// The same map-to-text-to-JSON step as the other requests: org.json reads
				// {SUCCODESenapathi=[...]} with the array as the key's value.
				JSONObject request = new JSONObject(map.toString());
				sendClassListRequest(request);
			} catch (Exception e) {
				errorMessage = e.getMessage();
				showAlert(errorMessage);
			}
		} else {
			errorMessage = getString(R.string.internet_fail);
			showAlert(errorMessage);
		}
	}

	private void sendPromotionDetailsRequest(JSONObject request) {
		DebugLog.logInfo("get school manage promotions details URL ", apiConfig.promotionUrl);
		DebugLog.logInfo("get school manage promotions details request ", request.toString());
		AppUtils.showLoadingDialog(this);

		JsonObjectRequest gotPromotionDetailsRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.promotionUrl,
				request, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("get school manage promotions details Response ", response.toString());

				String resultString = response.getString("PromotionResult");

				NamedValue nv = CommonUtils.parseStatusResponse(SaManagePromotionsView.this, resultString);
				// Any key other than success leaves count at 0, so the class list is still
				// requested.
				if (nv.getKey().equalsIgnoreCase("success")) {

					String value = (String) nv.getValue();

					if(!TextUtils.isEmpty(value)) {
						JSONArray resultArray = new JSONArray(value);
						if (resultArray.length() > 0) {
							JSONObject jsonObject = resultArray.getJSONObject(0);
							// A missing or non-numeric Count reads as 0.
							count = jsonObject.optInt("Count", 0);
						}
					}
				}

				// Runs even when no Count was found, so the class list is requested unless this
				// reply set a non-zero Count.
				loadOrShowSupport();
				
			} catch(Exception e) {
				DebugLog.logInfo("get school manage promotions details Response Exception", e.getMessage());
				// A parse failure shows its message in a dialog whose OK finishes the activity,
				// and the class list is not requested.
				showAlert(e.getMessage());
			}

		}, error -> {
			AppUtils.dismissLoadingDialog();
			String errorMessage = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("get school manage promotions details Response Error", errorMessage);
			showAlert(errorMessage);
		}) {

			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}

		};

		SucApplicationController.getInstance().addToRequestQueue(gotPromotionDetailsRequest);
	}

	private void sendClassListRequest(JSONObject request) {
		DebugLog.logInfo("Student classes list URL ", apiConfig.classNamesByCodeUrl);
		DebugLog.logInfo("Student classes list request ", request.toString());
		AppUtils.showLoadingDialog(this);

		JsonObjectRequest gotStudentClassesRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.classNamesByCodeUrl,
				request, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Student classes Response ", response.toString());

				String resultString = response.getString("GetClassNamesbycodeResult");

				NamedValue nv = CommonUtils.parseStatusResponse(this, resultString);
				if (nv.getKey().equalsIgnoreCase("success")) {

					String value = (String) nv.getValue();

					if(!TextUtils.isEmpty(value)) {

						Gson gson = new Gson();
						ClassDetails[] list = gson
								.fromJson(value, ClassDetails[].class);
						if (list != null && list.length > 0) {
							// Added to classes, which starts empty in setupViews; if nothing is
							// added, the picker later shows the no-classes message.
							classes.addAll(Arrays.asList(list));
						}
					}
				}
				
			} catch(Exception e) {
				DebugLog.logInfo("Student classes Response Exception", e.getMessage());
				showAlert(e.getMessage());
			}

		}, error -> {
			AppUtils.dismissLoadingDialog();
			String errorMessage = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("Student classes Response Error", errorMessage);
			showAlert(errorMessage);
		}) {

			@Override
			public Map<String, String> getHeaders() {
				return AppUtils.getJsonHeaders();
			}

		};

		SucApplicationController.getInstance().addToRequestQueue(gotStudentClassesRequest);
	}

	private void setupViews() {
		// Both listeners are attached inside onCreate, so apiConfig and classes, created just
		// below, exist before any click can be handled.
		mSubmitBtnField.setOnClickListener(v -> submitPromotion());

		apiConfig = ApiEndpoints.getInstance(this);
		classes = new ArrayList<Object>();
		mSelectClassField.setOnClickListener(v -> showClassPicker());

		// These labels match the check in submitPromotion, where only "lock", compared
		// case-insensitively, maps to Status 1.
		List<Object> stausList = new ArrayList<Object>();
		stausList.add("Lock");
		stausList.add("Unlock");

		final TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, stausList);
		mStatusSpinnerField.setAdapter(adapter);
		mStatusSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item's text becomes status; requireNonNull throws if the adapter
				// returns null for that position.
				status = Objects.requireNonNull(adapter.getItem(position)).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}

	private void showClassPicker() {
		// When no classes were loaded, for instance because count was non-zero or the list request
		// failed, a message that closes the screen on OK is shown instead of the picker.
		if (!classes.isEmpty()) {
			final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View contentView = View.inflate(this,
					R.layout.custom_list_view, null);
			dialog.setContentView(contentView); //setting the content view

			TextView titleLabel = (TextView) contentView.findViewById(R.id.custom_list_text_view);
			titleLabel.setVisibility(View.VISIBLE);
			titleLabel.setText(getString(R.string.select_class));
			contentView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);

			ListView dialogList = (ListView) contentView.findViewById(R.id.custom_list_view);

			// Sorting classes in place before the adapter is built keeps dialog positions aligned
			// with the list indices used in the click handler.
			Collections.sort(classes, new MultiTypeComparator());

			final TextArrayAdapter adapter = new TextArrayAdapter(
					this, R.layout.custom_spinner_view,
					classes);
			adapter.enableWhiteText();
			dialogList.setAdapter(adapter);

			dialogList.setOnItemClickListener((parent, view, position, id) -> {
				// The cast holds because only ClassDetails arrays are added to classes.
				selectedClass = (ClassDetails) classes.get(position);
				mSelectClassField.setText(selectedClass.getClassName());
				dialog.dismiss();
			});

			dialog.show();

		} else {
			showAlert(getString(R.string.no_classes_found));
		}
	}
	
	/**
	 * No dialog is shown once the activity is finishing. This activity is passed as the dialog
	 * listener, so onOkClicked can finish it.
	 */
	private void showAlert(String msg) {
		if(!isFinishing()) DialogUtils.showOkDialog(this, msg, this);
	}
	
	private void showToast(String msg) {
		// Unlike showAlert, it does not pass this activity as a listener, so onOkClicked is not
		// reached and the screen stays open for another submission.
		if(!isFinishing()) DialogUtils.showAlert(this, msg);
	}

	private void submitPromotion() {
		AppUtils.hideKeyboard(this, mSubmitBtnField);
		String errorMessage;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject innerRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				// Inner request
				innerRequest.put("OrganizationCodee", schoolCode);
				// The field text is set only by the picker, together with selectedClass, so
				// non-empty text means a class was chosen. For example, class id 7 gives Mode 1
				// with CLASSID "7", and an empty field gives Mode 2 with an empty CLASSID.
				String selClsId = TextUtils.isEmpty(mSelectClassField.getText().toString())
						? "" : String.valueOf(selectedClass.getId());
				if(!TextUtils.isEmpty(selClsId)) {
					innerRequest.put("Mode", 1);	} else { innerRequest.put("Mode", 2); }
				innerRequest.put("CLASSID", selClsId);
				// "Lock" sends Status 1; "Unlock" or the initial empty status sends 0.
				if(status.equalsIgnoreCase("lock")) {
					innerRequest.put("Status", 1);	} else { innerRequest.put("Status", 0); }
				jsonArray.put(innerRequest);

				// outer request
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Promotion", jsonArray.toString());
				JSONObject request = new JSONObject(map.toString());
				sendSubmitRequest(request);
			} catch (Exception e) {
				errorMessage = e.getMessage();
				showToast(errorMessage);
			}
		} else {
			errorMessage = getString(R.string.internet_fail);
			showToast(errorMessage);
		}
	}
	
	private void sendSubmitRequest(JSONObject request) {
		DebugLog.logInfo("Submit promotions request ", request.toString());
		DebugLog.logInfo("Submit promotions request url ", apiConfig.promotionUrl);
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.promotionUrl,
				request, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Submit promotions Response ", response.toString());

				String parseResult = response.getString("PromotionResult");

				// Success with status "lock" gives the locked message, success with any other
				// status gives the unlocked one, and any non-success key gives the retry text;
				// status is read when the reply arrives.
				String successMsg = CommonUtils.parseStatusResponse(this, parseResult)
						.getKey().equalsIgnoreCase("success") ?
						status.equalsIgnoreCase("lock") ?
								"School Promotion Locked Successfully" : "School Promotion Unlocked Successfully"
						: getString(R.string.please_try_after_some_time);
				showToast(successMsg);
				
			} catch(Exception e) {
				DebugLog.logInfo("Submit promotions Response exception", e.getMessage());
				showToast(e.getMessage());
			}

		}, error -> {
			String errorMessage = ErrorMessages.getErrorMessage(error, this);
			DebugLog.logInfo("Submit promotions error", errorMessage);
			AppUtils.dismissLoadingDialog();
			showToast(errorMessage);
		}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};
		SucApplicationController.getInstance().addToRequestQueue(submitRequest);
	}

	@Override
	public void onOkClicked() {
		// Every dialog raised through showAlert, including the no-network alert at startup, ends
		// the activity here.
		finish();
	}
	
	@Override
	public void onResult(Object object) {
		// To do nothing...
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_manage_promotions_view);
		// Must run after setContentView so the bound views exist, and before setupViews and
		// setText, which use them.
		ButterKnife.bind(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			schoolCode = bundle.getString("OrganizationCode");
			schoolName = bundle.getString("OrganizationName");
		}

		DebugLog.logInfo("Activity", "SaManagePromotionsView");
		
		// schoolName is null when the intent has no extras.
		mOrganizationNameField.setText(schoolName);
		String errorMessage;
		setupViews();

		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject innerRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				// Inner request
				innerRequest.put("Mode", 4);
				innerRequest.put("OrganizationCodee", schoolCode);
				innerRequest.put("CreatedBy", schoolCode);
				jsonArray.put(innerRequest);

				// outer request
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Promotion", jsonArray.toString());
				JSONObject request = new JSONObject(map.toString());
				// The rest of startup, either the class list or the support message, continues
				// from this request's reply.
				sendPromotionDetailsRequest(request);
			} catch(Exception e) {
				errorMessage = e.getMessage();
				showAlert(errorMessage);
			}
		} else {
			errorMessage = getString(R.string.internet_fail);
			showAlert(errorMessage);
		}
	}
}
