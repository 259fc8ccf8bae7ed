/*
 * Lets the user pick a class for promotion. onCreate reads OrganizationCode from the intent and
 * posts it as SCHOOLCode under SUCCODESenapathi to classSenapathiUrl. fetchClasses then fills a
 * spinner of ClassDetails. The spinner listener keeps selectedClass, and Next passes it with the
 * organization code to SaPromoteStudentsSecondView. Every message goes through showMessage, whose
 * OK closes this screen, so a failed load, an empty list or no network ends the step.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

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
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaPromoteStudentsOneView extends Activity implements LoadListener {

	private ApiEndpoints config;
	private Spinner classSpinner;
	private String organizationCode;
	/**
	 * Holds only ClassDetails, added in fetchClasses, so the spinner listener's cast holds.
	 */
	private List<Object> classes;
	private ClassDetails selectedClass;

	private void closeScreen() {
		finish();
	}

	private void fetchClasses(JSONObject request) {
		DebugLog.logInfo("Student classes list URL ", config.classSenapathiUrl);
		DebugLog.logInfo("Student classes list request ", request.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, config.classSenapathiUrl, request, jsonObject -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Student classes list Response ", jsonObject.toString());
				// getString throws when the result key is missing; the catch then shows the
				// exception text, and OK closes the screen.
				String itemsString = jsonObject.getString(SoapResultNames.classNamesResult);
				NamedValue namedValue = CommonUtils.parseStatusResponse(SaPromoteStudentsOneView.this, itemsString);
				String key = namedValue.getKey();
				// The value is read before the status check but parsed only when the key is
				// success, compared ignoring case.
				itemsString = (String) namedValue.getValue();
				if (key.equalsIgnoreCase("success")) {
					// Parsed into a JSONArray first, so text that is not an array throws into the
					// catch; an empty array adds nothing.
					JSONArray jsonArray = new JSONArray(itemsString);
					if (jsonArray.length() > 0) {
						ClassDetails[] classDetails = new Gson().fromJson(jsonArray.toString(), ClassDetails[].class);
						if (classDetails != null && classDetails.length > 0) {
							classes.addAll(Arrays.asList(classDetails));
						}
					}
				}

				// Runs on every parsed response; an empty list, from a failed status or from no
				// rows, gives the no-classes message.
				populateClassSpinner();

			} catch (Exception ex) {
				showMessage(ex.getMessage());
			}
		}, volleyError -> {
			DebugLog.logInfo("Student classes list error", "" + volleyError.getMessage());
			AppUtils.dismissLoadingDialog();
			// Every network error shows the same no-information text; the detail is only logged.
			showMessage(getString(R.string.no_information_available));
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
		SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void bindViews() {
		classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
		classes = new ArrayList<>();

		findViewById(R.id.next_btn_field).setOnClickListener(view -> openPromotion());

		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes classes directly because the adapter was built from this
				// same list after sorting.
				selectedClass = (ClassDetails) classes.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// config must be set before fetchClasses reads classSenapathiUrl, which is why onCreate
		// calls bindViews first.
		config = ApiEndpoints.getInstance(this);
	}

	/**
	 * selectedClass is null when the spinner was never filled; SaPromoteStudentsSecondView then
	 * returns from onCreate before loading anything.
	 */
	private void openPromotion() {
		Intent intent = new Intent(this, SaPromoteStudentsSecondView.class);
		intent.putExtra("SelectedClass", selectedClass);
		intent.putExtra("OrganizationCode", organizationCode);
		startActivity(intent);
	}

	private void populateClassSpinner() {
		if (!classes.isEmpty()) {
			// Sorted in place before the adapter is made, keeping spinner positions equal to list
			// indexes.
			Collections.sort(classes, new MultiTypeComparator());
			TextArrayAdapter classAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
			classSpinner.setAdapter(classAdapter);

		} else {
			showMessage(getString(R.string.no_classes_found));
		}
	}

	private void showMessage(String message) {
		DialogUtils.showOkDialog(this, message, this);
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	@Override
	public void onResult(Object data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_promoto_students_one_view);

		DebugLog.logInfo("Activity", "SaPromoteStudentsOneView");

		// bindViews runs before extras are read; only the request below needs organizationCode,
		// and it is set by then.
		bindViews();

		//Get data from extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			organizationCode = extras.getString("OrganizationCode");
		}

		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			//Get data from server
			JSONObject jObject = new JSONObject();
			JSONArray jrArray = new JSONArray();

			try {
				jObject.put("SCHOOLCode", organizationCode);

				jrArray.put(jObject);
				Map<String, String> params = new HashMap<>();
				params.put("SUCCODESenapathi", jrArray.toString());

				fetchClasses(new JSONObject(params.toString()));
				// Returning skips the message below, which is reached only after a JSON failure or
				// with no network.
				return;

			} catch (Exception ex) {
				message = ex.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		showMessage(message);
	}
}
