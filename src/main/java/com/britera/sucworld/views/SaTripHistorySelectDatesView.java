/*
 * Lets the user choose a vehicle and a day, fetches that vehicle's tracking points for the day,
 * and turns them into trip records opened in SaTripHistoryDetailsView. onCreate binds the views,
 * initState sets defaults, and the "VehicleDetails" extra fills the spinner, whose selection sets
 * the bus number. submitSelected builds the request, and requestTrackInfo posts it on the
 * application's shared Volley queue. Its success callback fills trackPoints, and openTripDetails
 * then pairs consecutive points into trips. trackPoints and tripHistory are shared across these
 * steps and emptied at the start of each submit.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TravelLog;
import com.britera.sucworld.models.VehicleInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaTripHistorySelectDatesView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.select_date_field)
    TextView mSelectDateField;
    @BindView(R.id.select_bus_spinner_field)
    Spinner mSelectVehicleSpinnerField;

    /**
     * Request-form date string; it changes together with the text field but through a different
     * formatter, so the two are not interchangeable.
     */
    private String selectedDate;
    private List<Object> vehicleList;
    /**
     * Stays null until the spinner reports a VehicleInfo item, and is sent as BUSNUMBER exactly as
     * held.
     */
    private String selectedBusNumber;
    /**
     * Sent to the date picker under the From keys; it is set once in initState and is never
     * changed by a pick.
     */
    private Calendar fromDate;
    /**
     * The chosen day; it starts as now and is overwritten field by field when a date is picked.
     */
    private Calendar toDate;
    private ApiEndpoints preferences;
    private ArrayList<TravelLog> trackPoints;
    private List<TravelLog> tripHistory;

    private void requestTrackInfo(JSONObject studentInfo) {
        String requestUrl = preferences.vehicleTrackingUrl;
        DebugLog.logInfo("get vehicle track info request URL : ", requestUrl);
        DebugLog.logInfo("get vehicle track info request : ", studentInfo.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, requestUrl, studentInfo,
                response -> {
                    try {
                        DebugLog.logInfo("get vehicle track info response", response.toString());
                        // The status helper splits the VehicleTrackingSystemResult string into a
                        // key and a value; only a key equal to "success", ignoring case, goes on
                        // to parsing.
                        NamedValue parsedResponse = CommonUtils.parseStatusResponse(this, response.optString("VehicleTrackingSystemResult"));
                        if (parsedResponse.getKey().equalsIgnoreCase("success")) {
                            // The value is cast to String and parsed as a JSON array of TravelLog.
                            // A cast or parse failure falls into the catch below, which closes the
                            // loading dialog and shows the message.
                            String jsonString = (String) parsedResponse.getValue();
                            Gson parser = new Gson();
                            TravelLog[] travelLog = parser.fromJson(jsonString, TravelLog[].class);
                            // Gson yields null for empty input, so a null result and an empty
                            // array both add nothing.
                            if (travelLog != null && travelLog.length > 0) {
                                trackPoints.addAll(Arrays.asList(travelLog));
                            }
                            // Called even when nothing was added; openTripDetails then shows the
                            // no-information alert and closes the dialog itself.
                            openTripDetails();
                        } else {
                            AppUtils.dismissLoadingDialog();
                            showMessage(getString(R.string.no_information_available));

                        }
                    } catch (Exception e) {
                        AppUtils.dismissLoadingDialog();
                        DebugLog.logInfo("get vehicle track info response exception", "" + e.getMessage());
                        showMessage(e.getMessage());
                    }


                }, error -> {
            DebugLog.logInfo("get vehicle track info response error", "" + String.valueOf(error));
            AppUtils.dismissLoadingDialog();
            showMessage(ErrorMessages.getErrorMessage(error, SaTripHistorySelectDatesView.this));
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

        SucApplicationController.getInstance().addToRequestQueue(req);
    }

    private void openTripDetails() {
        // This is the success path's last step, so the dialog opened in requestTrackInfo is
        // dismissed on both branches here.
        if (!trackPoints.isEmpty()) {
            int trackPointsSize = trackPoints.size();
            // Points are consumed in pairs, so an odd trailing point is dropped to keep i + 1 in
            // range. For example, with 5 points the one at index 4 is removed and pairs (0,1) and
            // (2,3) remain.
            if (trackPointsSize % 2 != 0) {
                trackPoints.remove(trackPointsSize - 1);
            }

            for (int i = 0; i < trackPoints.size(); i += 2) {
                TravelLog currentValue = trackPoints.get(i);
                TravelLog nextValue = trackPoints.get(i + 1);

                // Each trip runs from the pair's first point to its second. The first point's
                // address, held in destination, becomes the origin, and the second point's address
                // becomes the destination.
                String origin = CommonUtils.getAddressFromCoordinates(this, nextValue.getLatitude(), nextValue.getLongitude());
                String destination = CommonUtils.getAddressFromCoordinates(this, currentValue.getLatitude(), currentValue.getLongitude());
                // Elapsed minutes come from the two parsed timestamps, with the second point
                // passed first.
                long timeTravelled = CommonUtils.minutesBetween(CommonUtils.parseAbsoluteLong(nextValue.getDateTime()), CommonUtils.parseAbsoluteLong(currentValue.getDateTime()));

                TravelLog temp = new TravelLog();
                temp.setStartTime(currentValue.getDateTime());
                temp.setEndTime(nextValue.getDateTime());
                temp.setTimeTravelled(timeTravelled);
                temp.setOrigin(destination);
                temp.setDestination(origin);
                tripHistory.add(temp);
            }

            AppUtils.dismissLoadingDialog();

            // tripHistory is the ArrayList made in initState, so the Serializable cast holds; the
            // list travels as the "TripHistoryList" extra.
            Intent mIntent = new Intent(SaTripHistorySelectDatesView.this, SaTripHistoryDetailsView.class);
            mIntent.putExtra("TripHistoryList", (Serializable) tripHistory);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaTripHistorySelectDatesView.this);
            startActivity(mIntent, options.toBundle());
        } else {
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }
    }

    private void initState() {
        preferences = ApiEndpoints.getInstance(this);
        vehicleList = new ArrayList<>();
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();
        trackPoints = new ArrayList<>();
        tripHistory = new ArrayList<>();

        // Calendar is lenient, so these fields resolve together. For example, on 15 March fromDate
        // becomes 16 February, and a day past the month's end rolls into the following month.
        fromDate.set(Calendar.MONTH, toDate.get(Calendar.MONTH) - 1);
        fromDate.set(Calendar.DATE, toDate.get(Calendar.DATE) + 1);
        fromDate.set(Calendar.YEAR, toDate.get(Calendar.YEAR));

        selectedDate = CommonUtils.formatDateMdySlash(toDate);
        mSelectDateField.setText(CommonUtils.formatDateDmySlash(toDate));

        mSelectVehicleSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes vehicleList, the list the adapter was built from. The field is
                // read at call time, so this sees the list that onCreate installs after initState.
                // Entries that are not VehicleInfo leave the previous selection in place.
                Object tempObj = vehicleList.get(position);
                if (tempObj instanceof VehicleInfo) {
                    VehicleInfo vehicleInfo = (VehicleInfo) tempObj;
                    selectedBusNumber = vehicleInfo.getVehicleNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void setupVehicleSpinner() {
        TextArrayAdapter vehiclesAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, vehicleList);
        mSelectVehicleSpinnerField.setAdapter(vehiclesAdapter);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored directly.
                    // Only toDate and the two date strings change; fromDate keeps its initial
                    // value.
                    toDate.set(Calendar.MONTH, monthOfYear);
                    toDate.set(Calendar.YEAR, year);
                    toDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    selectedDate = CommonUtils.formatDateMdySlash(toDate);
                    mSelectDateField.setText(CommonUtils.formatDateDmySlash(toDate));

                }
            };

    /**
     * Left empty: this screen takes no action on LoadListener callbacks.
     */
    @Override
    public void onOkClicked() {
    }

    @Override
    public void onResult(Object mObj) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_trip_histrory_select_dates_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaTripHistorySelectDatesView");

        // initState must follow ButterKnife.bind because it writes to the bound date field and
        // spinner. It must also come before the extras read, which replaces the empty vehicleList
        // that initState creates.
        initState();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves vehicleList null; the check below then skips the adapter, so
            // no item can be selected.
            vehicleList = (List<Object>) extras.getSerializable("VehicleDetails");
        }

        if (vehicleList != null && !vehicleList.isEmpty()) {
            setupVehicleSpinner();
        }
    }

    @OnClick(R.id.select_date_layout_field)
    public void selectDateSelected() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // The picker is seeded with the current toDate, with fromDate under the From keys; months
        // are zero-based Calendar values.
        args.putInt("year", toDate.get(Calendar.YEAR));
        args.putInt("month", toDate.get(Calendar.MONTH));
        args.putInt("day", toDate.get(Calendar.DAY_OF_MONTH));

        args.putInt("FromYear", fromDate.get(Calendar.YEAR));
        args.putInt("FromMonth", fromDate.get(Calendar.MONTH));
        args.putInt("FromDate", fromDate.get(Calendar.DAY_OF_MONTH));

        args.putInt("calender_min_max_type", 3);

        fragment.setArguments(args);
        fragment.setOnDateSetListener(dateSetListener);
        fragment.show(getFragmentManager(), "Date Picker");
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String message;

        // Results of any earlier submit are cleared so that a new response does not append to
        // them.
        tripHistory.clear();
        trackPoints.clear();
        // Query window is the selected day from 00:00:00 to 23:59:59, in month/day/year form.
        String sDate = selectedDate + " 00:00:00";
        String fDate = selectedDate + " 23:59:59";
        // Without a network connection, only the internet_fail alert is shown and no request is
        // made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject busInfo = new JSONObject();
            JSONArray busInfoData = new JSONArray();

            try {
                // The body nests one object holding the bus number and the day window inside a
                // JSON array. That array is serialized to a string under the VehicleTrackingSystem
                // key before becoming the request object.
                busInfo.put("Mode", 1);
                busInfo.put("BUSNUMBER", selectedBusNumber);
                busInfo.put("FromDate", sDate);
                busInfo.put("ToDate", fDate);
                busInfoData.put(busInfo);

                Map trackInfo = new HashMap();
                trackInfo.put("VehicleTrackingSystem", busInfoData.toString());
                JSONObject busTrackingRequest = new JSONObject(trackInfo.toString());
                requestTrackInfo(busTrackingRequest);
            } catch (Exception e) {
                message = e.getMessage();
                showMessage(message);
            }
        } else {
            message = getString(R.string.internet_fail);
            showMessage(message);
        }
    }

}
