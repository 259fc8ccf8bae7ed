/*
 * Lets a user pick an executive and a day, then fetches that executive's recorded locations for
 * the day and opens them on a map screen. On create it reads an organization id from the launching
 * intent, sets up the views and posts the id to the executive-list service, whose sorted result
 * fills the spinner. The date field and spinner update the shared fields calendar, formattedDate
 * and selectedExecutive. submitTracking reads those fields to build a second request, and the
 * parsed locations are passed to the map activity.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.models.Location2;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExecutiveSelectionAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Class to track the executives
 * 
 */

public class SmExecutiveTrackingDetailsView extends Activity {

	private TextView dateField;
	private Spinner executiveSpinner;
	private Calendar calendar;
	/**
	 * Month/day/year string sent as both FromDate and ToDate; after a pick the visible field shows
	 * day/month/year instead.
	 */
	private String formattedDate;
	/**
	 * Stays null until the spinner reports a selection, which only happens once an adapter is set.
	 */
	private NamedCode selectedExecutive = null;
	/**
	 * Null until a response with a success status and at least one entry arrives.
	 */
	private List<NamedCode> executives;
	private ExecutiveSelectionAdapter executivesAdapter;
	/**
	 * Created once in initViews and cleared on every location response, so it only holds the
	 * latest search's results.
	 */
	private ArrayList<Location2> executiveLocations;
	/**
	 * Stays null when the intent carries no extras.
	 */
	private String organizationId;
	private ApiEndpoints serviceUrls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_executive_tracking_details_view);
		DebugLog.logInfo("Activity", "SmExecutiveTrackingDetailsView");
		Bundle arguments = getIntent().getExtras();
		if(arguments != null) {
			organizationId = arguments.getString("OrganizationID");
		}
		// Must run before the fetch, because fetchExecutivesList reads serviceUrls, which
		// initViews sets last.
		initViews();
		if(NetworkUtils.isNetworkAvailable(this)) {
			JSONArray executivePayload = new JSONArray();
			JSONObject executiveData = new JSONObject();
			try {
				executiveData.put("UCODE", organizationId);
				executivePayload.put(executiveData);
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("LoginExec", executivePayload.toString());
				// HashMap.toString gives {LoginExec=[{"UCODE":"42"}]}, and the lenient org.json
				// parser accepts the unquoted key and '=' separator, yielding an object whose
				// LoginExec value is a one-element array.
				JSONObject jsonObject = new JSONObject(requestParams.toString());
				fetchExecutivesList(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			DialogUtils.showAlert(this, getString(R.string.internet_fail));
		}
	}

	/**
	 * this fetches the executives list
	 * @param payloadJSON
	 */
	private void fetchExecutivesList(JSONObject payloadJSON) {
		// Both the success and error listeners dismiss this dialog.
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get executives list request url ", serviceUrls.salesExecutiveUrl);
		DebugLog.logInfo("get executives list request ", payloadJSON.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, serviceUrls.salesExecutiveUrl, 
				payloadJSON, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("get executives list Response ", response.toString());
					// The result is a JSON string holding an array whose first element carries
					// STATUS and VALUE, and VALUE is itself a JSON string of NamedCode objects; a
					// missing key throws into the catch below.
					String executivesInfo = response.getString("GetSalesExecutiveResult");
					if(!TextUtils.isEmpty(executivesInfo)) {
						JSONArray executivesInfoArray = new JSONArray(executivesInfo);
						if(executivesInfoArray.length() > 0) {
							JSONObject executivesObject = executivesInfoArray.getJSONObject(0);
							String status = executivesObject.getString("STATUS");
							if(!TextUtils.isEmpty(status)) {
								String executivesList = executivesObject.getString("VALUE");
								// Only a non-empty VALUE with status "success" (any case) replaces
								// executives; otherwise the earlier list, null on first load, is
								// kept.
								if(!TextUtils.isEmpty(executivesList) && 
										status.equalsIgnoreCase("success")) {
									Gson jsonParser = new Gson();
									NamedCode[] executivesArray = 
											jsonParser.fromJson(executivesList, NamedCode[].class);
									if(executivesArray != null && executivesArray.length > 0) {
										executives = new ArrayList<NamedCode>(executivesArray.length);
										for(int i = 0;i < executivesArray.length;i++) {
											executives.add(executivesArray[i]);
										}
									}
								}
							}
						}
					}
					// Reached for every parsed response, so an empty result or a non-success
					// status ends in the no-executives alert.
					populateExecutives();
				}
				catch(Exception e) {
					DebugLog.logInfo("get executives list Response exception", e.getMessage());
					e.printStackTrace();
					DialogUtils.showAlert(SmExecutiveTrackingDetailsView.this, 
							getString(R.string.webservice_error_found));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures land here rather than in onResponse.
				DebugLog.logInfo("get executives list Response error", ""+error);
				AppUtils.dismissLoadingDialog();
				DialogUtils.showAlert(SmExecutiveTrackingDetailsView.this, 
						getString(R.string.webservice_error_found));

			}
		}) {

			/**
			 * Passing some request headers
			 * */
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
	 * this initializes the views
	 */

	private void initViews() {
		dateField = (TextView) findViewById(R.id.select_date_field);
		executiveSpinner = (Spinner) findViewById(R.id.select_executive_spinner_field);
		calendar = Calendar.getInstance();
		// The field starts on today's date in the same month/day/year form that is sent to the
		// service.
		formattedDate = CommonUtils.formatDateMdySlash(calendar);
		dateField.setText(formattedDate);
		executiveLocations = new ArrayList<Location2>();
		dateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		View submitButton = findViewById(R.id.submit_btn_field);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitTracking();
			}
		});
		executiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes executives directly, which works because the adapter was
				// built from that same list after sorting.
				selectedExecutive = executives.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		serviceUrls = ApiEndpoints.getInstance(this);
	}

	/**
	 * this shows the date picker
	 */

	private void showDatePicker() {
		DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		// Reparsing the stored string opens the picker on the last chosen date, and it falls back
		// to today when the string is empty.
		if(!TextUtils.isEmpty(formattedDate)) {
			calendar = CommonUtils.parseMdySlashToCalendar(formattedDate);
		}
		else {
			calendar = Calendar.getInstance();
		}
		Bundle arguments = new Bundle();
		arguments.putInt("year", calendar.get(Calendar.YEAR));
		arguments.putInt("month", calendar.get(Calendar.MONTH));
		arguments.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		arguments.putInt("calender_min_max_type", 1);
		datePickerDialogFragment.setArguments(arguments);
		datePickerDialogFragment.setOnDateSetListener(dateSetListener);
		datePickerDialogFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
	}

	/**
	 * callback when a date is set
	 */

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Show selected date 
			calendar.set(Calendar.MONTH, monthOfYear);
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for
			// example, picking 5 March gives month 2. The calendar written here is the one
			// showDatePicker last assigned.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DATE, dayOfMonth);
			// formattedDate keeps month/day/year for the request while the field shows
			// day/month/year, so 5 March is sent as 03/05 but shown as 05/03.
			formattedDate = CommonUtils.formatDateMdySlash(calendar);
			String formattedDateStr = CommonUtils.formatDateDmySlash(calendar);
			dateField.setText(formattedDateStr);
		}
	};

	/**
	 * this populates the executives
	 */
	private void populateExecutives() {
		// Also reached after a failed or empty status, since the list is then still null.
		if(executives == null || executives.size() <= 0) {
			DialogUtils.showAlert(this, getString(R.string.no_executives_available));
		}
		else {
			// Sorting by name happens before the adapter is built, so spinner positions and list
			// indices stay aligned for the selection listener.
			Collections.sort(executives, new NameIgnoreCaseComparator());
			executivesAdapter = new ExecutiveSelectionAdapter(this, executives);
			executiveSpinner.setAdapter(executivesAdapter);
		}
	}
	
	/**
	 * this submits the date for executive tracking
	 */
	private void submitTracking() {
		// Before the executive list loads, no selection has fired, so tapping submit shows the
		// same no-executives alert.
		if(selectedExecutive == null) {
			DialogUtils.showAlert(this, getString(R.string.no_executives_available));
		}
		else {
			if(NetworkUtils.isNetworkAvailable(this)) {
				JSONArray executivePayload = new JSONArray();
				JSONObject executiveData = new JSONObject();
				try {
					// Using one date for both bounds limits the query to a single day.
					executiveData.put("FromDate", formattedDate);
					executiveData.put("ToDate", formattedDate);
					executiveData.put("EXECUTIVECode", selectedExecutive.getUniqueCode());
					executivePayload.put(executiveData);
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("EcodeLatlong", executivePayload.toString());
					// The same map-to-string parsing builds an object whose EcodeLatlong value is
					// the one-element array.
					JSONObject jsonObject = new JSONObject(requestParams.toString());
					fetchExecutiveLocations(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				DialogUtils.showAlert(this, getString(R.string.internet_fail));
			}
		}
	}

	/**
	 * this fetches the executive locations
	 * @param payloadJSON
	 */
	private void fetchExecutiveLocations(JSONObject payloadJSON) {
		AppUtils.showLoadingDialog(this);
		DebugLog.logInfo("get executive info request url ", serviceUrls.ecodeLatLongUrl);
		DebugLog.logInfo("get executive info request ", payloadJSON.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, serviceUrls.ecodeLatLongUrl, 
				payloadJSON, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AppUtils.dismissLoadingDialog();
				try {
					DebugLog.logInfo("get executive info Response ", response.toString());
					// drop locations of an earlier search
					SmExecutiveTrackingDetailsView.this.executiveLocations.clear();
					// This local string shadows the field, hence the qualified this above; unlike
					// the executive list, the result is parsed directly as a Location2 array with
					// no STATUS wrapper.
					String executiveLocations = response.getString("GetEcodeLatlongResult");
					if(!TextUtils.isEmpty(executiveLocations)) {
						Gson jsonParser = new Gson();
						Location2[] locationArray = 
								jsonParser.fromJson(executiveLocations, Location2[].class);
						if(locationArray != null && locationArray.length > 0) {
							for(int i = 0;i < locationArray.length;i++) {
								SmExecutiveTrackingDetailsView.this.executiveLocations.add(locationArray[i]);
							}
						}
					}
					// Called even when nothing was parsed, so an empty result leads to the
					// no-location alert.
					openTrackingMap();
				}
				catch(Exception e) {
					DebugLog.logInfo("get executive info Response exception", e.getMessage());
					e.printStackTrace();
					DialogUtils.showAlert(SmExecutiveTrackingDetailsView.this, 
							getString(R.string.webservice_error_found));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.logInfo("get executive info Response error", ""+error);
				AppUtils.dismissLoadingDialog();
				DialogUtils.showAlert(SmExecutiveTrackingDetailsView.this, 
						getString(R.string.webservice_error_found));

			}
		}) {

			/**
			 * Passing some request headers
			 * */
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
	 * this opens the tracking map
	 */
	private void openTrackingMap() {
		// The whole list goes to the map activity as the ExecutiveTrackInfo extra; an empty list
		// shows an alert instead.
		if(executiveLocations != null && executiveLocations.size() > 0) {
			Intent trackingMapActivity = new Intent(this, 
					SmExecutiveTrackingDetailsMapView.class);
			trackingMapActivity.putExtra("ExecutiveTrackInfo", executiveLocations);
			startActivity(trackingMapActivity);
		}
		else {
			DialogUtils.showAlert(this, getString(R.string.no_location_detected));
		}
	}

}
