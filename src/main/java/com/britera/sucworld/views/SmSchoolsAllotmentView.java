/*
 * Builds a cascading picker screen. The user chooses a country, state, district, mandal, sales
 * executive and date, then submits to open SmSchoolNamesListView with those choices as intent
 * extras. onCreate binds the six fields and the submit button to onClick and fetches countries at
 * once. Every other level is fetched only after its parent is picked, by posting a JSON body
 * through the shared Volley queue. One list dialog handles every pick: it branches on the item's
 * model type, stores the selection, clears all lower levels through resetDependentFields and then
 * loads the next level.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.AltRecordLabelComparator;
import com.britera.sucworld.comparators.NameComparator2;
import com.britera.sucworld.comparators.NameIgnoreCaseComparator;
import com.britera.sucworld.comparators.TextComparator;
import com.britera.sucworld.models.Country;
import com.britera.sucworld.models.District2;
import com.britera.sucworld.models.Mandal;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.StateInfo;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so a single onClick switch on view id serves all six
 * fields and the submit button.
 */
public class SmSchoolsAllotmentView extends Activity implements View.OnClickListener {

    /**
     * Set in initViews from ApiEndpoints.getInstance. Only the executives request reads its URL
     * through this instance; the place requests read the static placeByOcodeUrl.
     */
    private ApiEndpoints dbHelper;
    /**
     * Reassigned to the list inside each new dialog built by showListDialog, so it only ever
     * refers to the most recent one.
     */
    private ListView listView;
    /**
     * Comes from the launching intent's "OrganizationID" extra and stays null when the intent has
     * no extras. It is sent as UCODE to the executives service and forwarded on submit.
     */
    private String organizationId;
    /**
     * Each selected string holds the current pick for its level. resetDependentFields empties the
     * deeper ones when a higher level changes. submitSelection needs every one of them, plus the
     * date, to be non-empty.
     */
    private String selectedCountry;
    private String selectedState;
    private String selectedDistrict;
    /**
     * Holds the mandal's code rather than a name, and mandalView displays that same code.
     */
    private String selectedMandal;
    /**
     * Holds the executive's unique code only. The name shown in executiveView is read back from
     * the view and sent separately on submit.
     */
    private String selectedExecutiveCode;
    /**
     * Text produced by CommonUtils.formatDateMdySlash. showDatePicker reparses it with
     * parseMdySlashToCalendar when the picker reopens, so the two helpers must agree on the
     * format.
     */
    private String selectedDate;
    /**
     * Stays null until showDatePicker first runs. onDateSet writes into it, which works because
     * only showDatePicker registers that listener, and it sets this field first.
     */
    private Calendar calendar;

    /**
     * Tapping one of these fields opens its picker. Each field's text mirrors the current
     * selection and is blanked when that level is reset.
     */
    private TextView countryView, stateView, districtView, mandalView, executiveView, dateView;

    /**
     * Option caches created in initViews, appended to by the request callbacks and emptied by
     * resetDependentFields. Any load or reset before initViews would hit a null list.
     */
    private List<Country> countries;
    private List<StateInfo> states;
    private List<District2> districts;
    private List<NamedCode> executives;
    private List<Mandal> mandals;

    /**
     * Shows a title-less dialog over the adapter and handles a tap by the item's runtime type. The
     * instanceof chain ties each list to its level. For example, tapping a District2 stores its
     * district name, clears the mandal and executive state, and calls loadMandals. The mandal list
     * was just emptied, so it is fetched again.
     */
    private void showListDialog(final BaseAdapter adapter) {
        final Dialog dialog = new Dialog(SmSchoolsAllotmentView.this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null root, so the layout's root parameters are not applied against a
        // parent; the dialog supplies the container.
        View contentView = layoutInflater.inflate(R.layout.custom_list_view, null, false);
        dialog.setContentView(contentView);
        listView = contentView.findViewById(R.id.custom_list_view);
        listView.setAdapter(adapter);
        // One listener per dialog. It closes over the adapter so that a tapped position is looked
        // up in the list that was shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the model objects its list was built from, and their class
                // picks the branch below.
                Object object = adapter.getItem(position);
                if (object instanceof Country) {
                    Country country = (Country) object;
                    selectedCountry = country.getCountry();
                    countryView.setText(selectedCountry);
                    // The reset runs before the load. That empties the child list, so loadStates'
                    // size check lets the fetch through.
                    resetDependentFields(object);
                    loadStates();
                } else if (object instanceof StateInfo) {
                    StateInfo state = (StateInfo) object;
                    selectedState = state.getStateName();
                    stateView.setText(selectedState);
                    // Clears districts, mandals and executives while keeping the cached states, so
                    // the state list reopens without a refetch.
                    resetDependentFields(object);
                    loadDistricts();
                } else if (object instanceof District2) {
                    District2 district = (District2) object;
                    selectedDistrict = district.getDistrict();
                    districtView.setText(selectedDistrict);
                    // Clears only mandals and executives, so the district and state caches stay
                    // usable.
                    resetDependentFields(object);
                    loadMandals();
                } else if (object instanceof Mandal) {
                    Mandal mandal = (Mandal) object;
                    selectedMandal = mandal.getMandalCode();
                    mandalView.setText(selectedMandal);
                    // Clears the executive selection. loadExecutives then refetches, because the
                    // reset emptied its list, even though the executive request does not depend on
                    // the mandal.
                    resetDependentFields(object);
                    loadExecutives();
                } else if (object instanceof NamedCode) {
                    NamedCode executive = (NamedCode) object;
                    selectedExecutiveCode = executive.getUniqueCode();
                    executiveView.setText(executive.getName());
                }
                // Runs for every item type, after any load has been queued. The load's own loading
                // dialog then covers the screen while the fetch runs.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the place-service body for the country level: the requested level's key is set to
     * "YES" and the other keys are sent empty. Unlike the other loads there is no empty-list
     * guard; onCreate calls it once.
     */
    private void loadCountries() {
        if (NetworkUtils.isNetworkAvailable(SmSchoolsAllotmentView.this)) {
            JSONArray businessObj = new JSONArray();
            JSONObject param = new JSONObject();
            try {
                // The "YES" flag selects which level the service returns. The deeper loads move it
                // to State, District or Mandels and put the parent value in Address1.
                param.put("Country", "YES");
                param.put("State", "");
                param.put("District", "");
                param.put("Mandels", "");
                param.put("SchoolName", "");
                param.put("Address1", "");
                // The single parameter object is wrapped in a JSON array. That array's text
                // becomes the string value of the GetClassCount key.
                businessObj.put(param);

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("GetClassCount", businessObj.toString());

                // The one-entry map's string form is parsed back into a JSONObject for the request
                // body. If building or parsing throws, the catch only prints the trace: no request
                // is sent and no alert appears.
                JSONObject paramsObj = new JSONObject(paramsMap.toString());
                requestCountries(paramsObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without connectivity only an alert is shown. The countries list stays empty, so
            // tapping the country field later reports none available.
            DialogUtils.showAlert(SmSchoolsAllotmentView.this, getString(R.string.internet_fail));
        }
    }

    /**
     * Posts the body to placeByOcodeUrl and fills countries from the reply. The reply's
     * GetPlaceOCODE2Result value is itself JSON array text. Only its first element is read, and it
     * must carry a non-empty STATUS and a VALUE that holds the record array.
     */
    private void requestCountries(JSONObject param) {
        // This loading dialog is dismissed as the first step of both the success and error
        // callbacks, so every outcome hides it.
        AppUtils.showLoadingDialog(SmSchoolsAllotmentView.this);
        DebugLog.logInfo("get countries list url ", ApiEndpoints.placeByOcodeUrl);
        DebugLog.logInfo("get countries list request ", param.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                ApiEndpoints.placeByOcodeUrl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers responses on the main thread, so the alerts and list changes
                // below can touch the UI directly.
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get countries list Response ", response.toString());
                    String dataString = response.getString("GetPlaceOCODE2Result");
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONArray dataArray = new JSONArray(dataString);
                        // An empty result array ends silently: no records are added and no alert
                        // is shown.
                        if (dataArray.length() <= 0)
                            return;
                        JSONObject object = dataArray.getJSONObject(0);
                        // getString throws when STATUS or VALUE is missing, which sends control to
                        // the catch below instead of the branch chain.
                        String status = object.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = object.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                // STATUS is matched ignoring case. For any other status, the VALUE
                                // text itself becomes the alert message.
                                if (status.equalsIgnoreCase("success")) {
                                    Gson gson = new Gson();
                                    // Gson maps each element of the VALUE array to a Country by
                                    // field name. A null or zero-length result picks the retry
                                    // message below.
                                    Country[] countriesArray = gson.fromJson(value, Country[].class);
                                    if (countriesArray != null) {
                                        if (countriesArray.length > 0) {
                                            for (int i = 0; i < countriesArray.length; i++) {
                                                // Records are appended to the existing list. The
                                                // country list is never cleared anywhere in this
                                                // class.
                                                countries.add(countriesArray[i]);
                                            }
                                            // The list is sorted before any dialog reads it, so
                                            // the picker shows countries in TextComparator order.
                                            Collections.sort(countries, new TextComparator());
                                            // Returning here skips the shared alert after the
                                            // branch chain. Every failing branch falls through to
                                            // that alert with errorMessage set.
                                            return;
                                        } else
                                            errorMessage = getString(R.string.please_try_after_some_time);
                                    } else
                                        errorMessage = getString(R.string.please_try_after_some_time);
                                } else
                                    errorMessage = value;
                            } else
                                errorMessage = getString(R.string.webservice_error_found);
                        } else
                            errorMessage = getString(R.string.webservice_error_found);
                    } else
                        errorMessage = getString(R.string.webservice_error_found);
                    // Reached only on failure. Exactly one branch of the chain above has assigned
                    // errorMessage.
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this, errorMessage);
                } catch (Exception e) {
                    DebugLog.logInfo("get countries list Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get countries list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message = null;
                // When ntwResponse and its b field are both present, the alert shows
                // "errorMessage:" followed by ntwResponse.a. Otherwise the retry message is
                // shown.
                NetworkResponse ntwResponse = error.networkResponse;
                // When a response body is present, the alert shows the HTTP status: a 500 reply
                // gives "errorMessage:500". Errors that carry no network response show the retry
                // text instead.
                if (ntwResponse != null && ntwResponse.data != null) {
                    message = "errorMessage:" + ntwResponse.statusCode;
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, message);
            }
        }) {
            /**
             * Passing some request headers.
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Queued on the app-wide Volley queue. The method returns before any reply arrives, so the
        // list cannot be read right after this call.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Loads districts for selectedState, sent as Address1, only while the list is empty. A state
     * pick clears the list first, so each new state triggers one fetch.
     */
    private void loadDistricts() {
        if (districts.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(SmSchoolsAllotmentView.this)) {
                JSONArray businessObj = new JSONArray();
                JSONObject param = new JSONObject();
                try {
                    param.put("Country", "");
                    param.put("State", "");
                    param.put("District", "YES");
                    param.put("Mandels", "");
                    param.put("SchoolName", "");
                    param.put("Address1", selectedState);
                    businessObj.put(param);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("GetClassCount", businessObj.toString());

                    JSONObject paramsObj = new JSONObject(paramsMap.toString());
                    requestDistricts(paramsObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Handles the reply the same way requestCountries does, but parses VALUE as District2 records
     * and appends them to districts.
     */
    private void requestDistricts(JSONObject param) {
        AppUtils.showLoadingDialog(SmSchoolsAllotmentView.this);
        DebugLog.logInfo("get districts list request ", param.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                ApiEndpoints.placeByOcodeUrl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get districts list Response ", response.toString());
                    // The districts reply uses the same GetPlaceOCODE2Result key and the same
                    // STATUS and VALUE layout as the other place requests.
                    String dataString = response.getString("GetPlaceOCODE2Result");
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONArray dataArray = new JSONArray(dataString);
                        if (dataArray.length() <= 0)
                            return;
                        JSONObject object = dataArray.getJSONObject(0);
                        String status = object.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = object.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                if (status.equalsIgnoreCase("success")) {
                                    Gson gson = new Gson();
                                    District2[] districtsArray = gson.fromJson(value, District2[].class);
                                    if (districtsArray != null) {
                                        if (districtsArray.length > 0) {
                                            for (int i = 0; i < districtsArray.length; i++) {
                                                // Appends to districts, which the preceding reset
                                                // emptied, so the list holds just the current
                                                // state's districts.
                                                districts.add(districtsArray[i]);
                                            }
                                            Collections.sort(states, new AltRecordLabelComparator());
                                            return;
                                        } else
                                            errorMessage = getString(R.string.please_try_after_some_time);
                                    } else
                                        errorMessage = getString(R.string.please_try_after_some_time);
                                } else
                                    errorMessage = value;
                            } else
                                errorMessage = getString(R.string.webservice_error_found);
                        } else
                            errorMessage = getString(R.string.webservice_error_found);
                    } else
                        errorMessage = getString(R.string.webservice_error_found);
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this, errorMessage);
                } catch (Exception e) {
                    DebugLog.logInfo("get districts list Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get districts list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message = null;
                NetworkResponse ntwResponse = error.networkResponse;
                // As in the other error handlers, a response body yields "errorMessage:" plus the
                // status code; anything else yields the retry text.
                if (ntwResponse != null && ntwResponse.data != null) {
                    message = "errorMessage:" + ntwResponse.statusCode;
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, message);
            }
        }) {
            /**
             * Passing some request headers.
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Fetches sales executives by organization. The body's LoginExec key holds the array text of
     * one object with UCODE. No place selection is sent, so the result depends only on
     * organizationId.
     */
    private void loadExecutives() {
        if (executives.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(SmSchoolsAllotmentView.this)) {
                JSONArray businessObj = new JSONArray();
                JSONObject param = new JSONObject();
                try {
                    // organizationId may be null when the intent had no extras. It is still put
                    // into the request as-is.
                    param.put("UCODE", organizationId);
                    businessObj.put(param);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("LoginExec", businessObj.toString());

                    JSONObject paramsObj = new JSONObject(paramsMap.toString());
                    requestExecutives(paramsObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Posts to salesExecutiveUrl and reads GetSalesExecutiveResult instead of the place result
     * key. The STATUS and VALUE checks match the place requests.
     */
    private void requestExecutives(JSONObject param) {
        AppUtils.showLoadingDialog(SmSchoolsAllotmentView.this);
        DebugLog.logInfo("get executives list request url ", dbHelper.salesExecutiveUrl);
        DebugLog.logInfo("get executives list request ", param.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                dbHelper.salesExecutiveUrl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get executives list Response ", response.toString());
                    String dataString = response.getString("GetSalesExecutiveResult");
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONArray dataArray = new JSONArray(dataString);
                        if (dataArray.length() <= 0)
                            return;
                        JSONObject object = dataArray.getJSONObject(0);
                        String status = object.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = object.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                if (status.equalsIgnoreCase("success")) {
                                    Gson gson = new Gson();
                                    // Each VALUE element becomes a NamedCode. The picker later
                                    // stores its unique code and shows its name.
                                    NamedCode[] namedCodesArray = gson.fromJson(value, NamedCode[].class);
                                    if (namedCodesArray != null) {
                                        if (namedCodesArray.length > 0) {
                                            for (int i = 0; i < namedCodesArray.length; i++) {
                                                executives.add(namedCodesArray[i]);
                                            }
                                            // Sorted with NameIgnoreCaseComparator before the
                                            // picker reads the list.
                                            Collections.sort(executives, new NameIgnoreCaseComparator());
                                            return;
                                        } else
                                            errorMessage = getString(R.string.please_try_after_some_time);
                                    } else
                                        errorMessage = getString(R.string.please_try_after_some_time);
                                } else
                                    errorMessage = value;
                            } else
                                errorMessage = getString(R.string.webservice_error_found);
                        } else
                            errorMessage = getString(R.string.webservice_error_found);
                    } else
                        errorMessage = getString(R.string.webservice_error_found);
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this, errorMessage);
                } catch (Exception e) {
                    DebugLog.logInfo("get executives list Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get executives list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message = null;
                NetworkResponse ntwResponse = error.networkResponse;
                if (ntwResponse != null && ntwResponse.data != null) {
                    message = "errorMessage:" + ntwResponse.statusCode;
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, message);
            }
        }) {
            /**
             * Passing some request headers.
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Loads mandals for selectedDistrict, sent as Address1, with the Mandels key flagged "YES". It
     * runs only while the list is empty, which a district pick guarantees.
     */
    private void loadMandals() {
        if (mandals.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(SmSchoolsAllotmentView.this)) {
                JSONArray businessObj = new JSONArray();
                JSONObject param = new JSONObject();
                try {
                    param.put("Country", "");
                    param.put("State", "");
                    param.put("District", "");
                    param.put("Mandels", "YES");
                    param.put("SchoolName", "");
                    param.put("Address1", selectedDistrict);
                    businessObj.put(param);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("GetClassCount", businessObj.toString());

                    JSONObject paramsObj = new JSONObject(paramsMap.toString());
                    requestMandals(paramsObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Handles the reply like the other place requests: parses VALUE into Mandal records, appends
     * them and sorts with NameComparator2.
     */
    private void requestMandals(JSONObject param) {
        AppUtils.showLoadingDialog(SmSchoolsAllotmentView.this);
        DebugLog.logInfo("get mandals list request ", param.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                ApiEndpoints.placeByOcodeUrl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get mandals list Response ", response.toString());
                    String dataString = response.getString("GetPlaceOCODE2Result");
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONArray dataArray = new JSONArray(dataString);
                        if (dataArray.length() <= 0)
                            return;
                        JSONObject object = dataArray.getJSONObject(0);
                        String status = object.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = object.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                if (status.equalsIgnoreCase("success")) {
                                    Gson gson = new Gson();
                                    Mandal[] mandalsArray = gson.fromJson(value, Mandal[].class);
                                    if (mandalsArray != null) {
                                        if (mandalsArray.length > 0) {
                                            for (int i = 0; i < mandalsArray.length; i++) {
                                                // Appended into the list emptied by the preceding
                                                // district reset, so only the current district's
                                                // mandals appear.
                                                mandals.add(mandalsArray[i]);
                                            }
                                            Collections.sort(mandals, new NameComparator2());
                                            return;
                                        } else
                                            errorMessage = getString(R.string.please_try_after_some_time);
                                    } else
                                        errorMessage = getString(R.string.please_try_after_some_time);
                                } else
                                    errorMessage = value;
                            } else
                                errorMessage = getString(R.string.webservice_error_found);
                        } else
                            errorMessage = getString(R.string.webservice_error_found);
                    } else
                        errorMessage = getString(R.string.webservice_error_found);
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this, errorMessage);
                } catch (Exception e) {
                    DebugLog.logInfo("get mandals list Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get mandals list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message = null;
                NetworkResponse ntwResponse = error.networkResponse;
                if (ntwResponse != null && ntwResponse.data != null) {
                    message = "errorMessage:" + ntwResponse.statusCode;
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, message);
            }
        }) {
            /**
             * Passing some request headers.
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    // Clears the fields and lists below the level of the picked item.
    private void resetDependentFields(Object object) {
        // Each deeper level clears a subset of what the level above clears. For example, a
        // StateInfo pick empties districts, mandals and executives and their fields, but keeps
        // states and selectedCountry.
        if (object instanceof Country) {
            stateView.setText("");
            districtView.setText("");
            mandalView.setText("");
            executiveView.setText("");
            states.clear();
            districts.clear();
            mandals.clear();
            executives.clear();
            // Selections are set to empty strings rather than null; submitSelection's
            // TextUtils.isEmpty check treats both the same.
            selectedState = "";
            selectedDistrict = "";
            selectedMandal = "";
        } else if (object instanceof StateInfo) {
            districtView.setText("");
            mandalView.setText("");
            executiveView.setText("");
            districts.clear();
            mandals.clear();
            executives.clear();
            selectedDistrict = "";
            selectedMandal = "";
        } else if (object instanceof District2) {
            mandalView.setText("");
            executiveView.setText("");
            mandals.clear();
            executives.clear();
            selectedMandal = "";
        } else if (object instanceof Mandal) {
            executiveView.setText("");
            executives.clear();
        } else {
            // A NamedCode, or any other type, returns before the shared executive-code reset, so
            // picking an executive keeps the code just stored.
            return;
        }
        // All four place levels reach this line, because each of them invalidates the chosen
        // executive. selectedDate is never cleared here and survives place changes.
        selectedExecutiveCode = "";
    }

    /**
     * Loads states for selectedCountry, sent as Address1, with the State key flagged "YES". It
     * runs only while the states list is empty.
     */
    private void loadStates() {
        if (states.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(SmSchoolsAllotmentView.this)) {
                JSONArray businessObj = new JSONArray();
                JSONObject param = new JSONObject();
                try {
                    param.put("Country", "");
                    param.put("State", "YES");
                    param.put("District", "");
                    param.put("Mandels", "");
                    param.put("SchoolName", "");
                    param.put("Address1", selectedCountry);
                    businessObj.put(param);

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("GetClassCount", businessObj.toString());

                    JSONObject paramsObj = new JSONObject(paramsMap.toString());
                    requestStates(paramsObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, getString(R.string.internet_fail));
            }
        }
    }

    /**
     * Handles the reply like the other place requests, parsing StateInfo records and sorting them
     * with AltRecordLabelComparator.
     */
    private void requestStates(JSONObject param) {
        AppUtils.showLoadingDialog(SmSchoolsAllotmentView.this);
        DebugLog.logInfo("get states list request ", param.toString());
        DebugLog.logInfo("get states list request url", ApiEndpoints.placeByOcodeUrl);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                ApiEndpoints.placeByOcodeUrl, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                String errorMessage;
                try {
                    DebugLog.logInfo("get states list Response ", response.toString());
                    String dataString = response.getString("GetPlaceOCODE2Result");
                    if (!TextUtils.isEmpty(dataString)) {
                        JSONArray dataArray = new JSONArray(dataString);
                        if (dataArray.length() <= 0)
                            return;
                        JSONObject object = dataArray.getJSONObject(0);
                        String status = object.getString("STATUS");
                        if (!TextUtils.isEmpty(status)) {
                            String value = object.getString("VALUE");
                            if (!TextUtils.isEmpty(value)) {
                                if (status.equalsIgnoreCase("success")) {
                                    Gson gson = new Gson();
                                    StateInfo[] statesArray = gson.fromJson(value, StateInfo[].class);
                                    if (statesArray != null) {
                                        if (statesArray.length > 0) {
                                            for (int i = 0; i < statesArray.length; i++) {
                                                // Appended into the list the country reset just
                                                // emptied, so the picker shows only the chosen
                                                // country's states.
                                                states.add(statesArray[i]);
                                            }
                                            Collections.sort(states, new AltRecordLabelComparator());
                                            return;
                                        } else
                                            errorMessage = getString(R.string.please_try_after_some_time);
                                    } else
                                        errorMessage = getString(R.string.please_try_after_some_time);
                                } else
                                    errorMessage = value;
                            } else
                                errorMessage = getString(R.string.webservice_error_found);
                        } else
                            errorMessage = getString(R.string.webservice_error_found);
                    } else
                        errorMessage = getString(R.string.webservice_error_found);
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this, errorMessage);
                } catch (Exception e) {
                    DebugLog.logInfo("get states list Response exception", e.getMessage());
                    e.printStackTrace();
                    DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                            getString(R.string.webservice_error_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get states list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String message = null;
                NetworkResponse ntwResponse = error.networkResponse;
                if (ntwResponse != null && ntwResponse.data != null) {
                    message = "errorMessage:" + ntwResponse.statusCode;
                } else {
                    message = getString(R.string.please_try_after_some_time);
                }
                DialogUtils.showAlert(SmSchoolsAllotmentView.this, message);
            }
        }) {
            /**
             * Passing some request headers.
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Must run before loadCountries. It creates the lists that the callbacks append to and binds
     * the views that selections write into.
     */
    private void initViews() {
        countryView = findViewById(R.id.select_country_field);
        stateView = findViewById(R.id.select_state_field);
        districtView = findViewById(R.id.select_district_field);
        mandalView = findViewById(R.id.select_mandal_field);
        executiveView = findViewById(R.id.select_executive_field);
        dateView = findViewById(R.id.select_date_field);

        countryView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        districtView.setOnClickListener(this);
        mandalView.setOnClickListener(this);
        executiveView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        // The submit button is found without keeping a field, because only its click is needed.
        findViewById(R.id.submit_btn_field).setOnClickListener(this);

        // The lists start empty, which lets each load's size check pass the first time.
        countries = new ArrayList<>();
        states = new ArrayList<>();
        districts = new ArrayList<>();
        mandals = new ArrayList<>();
        executives = new ArrayList<>();

        dbHelper = ApiEndpoints.getInstance(this);
    }

    /**
     * Reads the organization id, then sets up the views and lists, then starts the only fetch that
     * runs without a user pick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_schools_allotment_view);
        DebugLog.logInfo("Activity", "SmSchoolsAllotmentView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Reading a missing key returns null, so organizationId can stay null even when a
            // bundle exists.
            organizationId = bundle.getString("OrganizationID");
        }
        initViews();
        loadCountries();
    }

    /**
     * Receives the chosen date from the dialog fragment. monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored without adjustment: 0 is the first month in both.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Writes into the calendar that showDatePicker prepared, so the time-of-day fields of
            // that calendar are kept.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The formatted text becomes both the stored selection and the text shown in the date
            // field.
            selectedDate = CommonUtils.formatDateMdySlash(calendar);
            dateView.setText(selectedDate);
        }
    };

    /**
     * Opens the picker at the previous choice if there is one, otherwise at the current date.
     * Year, month and day reach the fragment through its arguments bundle.
     */
    private void showDatePicker() {
        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
        // Reparsing the stored text keeps the calendar in step with the shown date, and onDateSet
        // then updates this same calendar.
        if (!TextUtils.isEmpty(selectedDate))
            calendar = CommonUtils.parseMdySlashToCalendar(selectedDate);
        else
            calendar = Calendar.getInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("calender_min_max_type", 0);
        datePickerFragment.setArguments(bundle);
        // The listener must be set on the fragment before it is shown; it is the only path that
        // updates selectedDate.
        datePickerFragment.setOnDateSetListener(dateSetListener);
        datePickerFragment.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    /**
     * Each show method opens the shared list dialog over its cached list, or an alert when that
     * list is empty, as before the parent is picked or after a failed fetch. None of them starts a
     * fetch.
     */
    private void showCountries() {
        if (countries != null && countries.size() > 0) {
            TextListAdapter2 countryAdapter = new TextListAdapter2(SmSchoolsAllotmentView.this,
                    countries);
            showListDialog(countryAdapter);
        } else
            DialogUtils.showAlert(SmSchoolsAllotmentView.this, "No Countries Available");
    }

    /**
     * States exist only after a country pick and a successful reply from requestStates.
     */
    private void showStates() {
        if (states != null && states.size() > 0) {
            TextListAdapter2 stateAdapter = new TextListAdapter2(SmSchoolsAllotmentView.this,
                    states);
            showListDialog(stateAdapter);
        } else
            DialogUtils.showAlert(SmSchoolsAllotmentView.this, "No States Available");
    }

    /**
     * Districts exist only after a state pick and a successful reply from requestDistricts.
     */
    private void showDistricts() {
        if (districts != null && districts.size() > 0) {
            TextListAdapter2 districtAdapter = new TextListAdapter2(SmSchoolsAllotmentView.this,
                    districts);
            showListDialog(districtAdapter);
        } else
            DialogUtils.showAlert(SmSchoolsAllotmentView.this, "No Districts Available");
    }

    /**
     * Mandals exist only after a district pick and a successful reply from requestMandals.
     */
    private void showMandals() {
        if (mandals != null && mandals.size() > 0) {
            TextListAdapter2 mandalAdapter = new TextListAdapter2(SmSchoolsAllotmentView.this,
                    mandals);
            showListDialog(mandalAdapter);
        } else
            DialogUtils.showAlert(SmSchoolsAllotmentView.this, "No Mandals Available");
    }

    /**
     * Uses a string resource for the empty case, while the other levels use literal messages.
     */
    private void showExecutives() {
        if (executives != null && executives.size() > 0) {
            TextListAdapter2 executiveAdapter = new TextListAdapter2(SmSchoolsAllotmentView.this,
                    executives);
            showListDialog(executiveAdapter);
        } else
            DialogUtils.showAlert(SmSchoolsAllotmentView.this,
                    getString(R.string.no_executives_available));
    }

    /**
     * Checks the selections from the top level down and stops at the first empty one with a
     * matching alert, so each tap shows at most one message.
     */
    private void submitSelection() {
        if (TextUtils.isEmpty(selectedCountry)) {
            DialogUtils.showAlert(this, "Please Select Country");
            return;
        }

        if (TextUtils.isEmpty(selectedState)) {
            DialogUtils.showAlert(this, "Please Select State");
            return;
        }

        if (TextUtils.isEmpty(selectedDistrict)) {
            DialogUtils.showAlert(this, "Please Select District");
            return;
        }

        if (TextUtils.isEmpty(selectedMandal)) {
            DialogUtils.showAlert(this, "Please Select Mandal");
            return;
        }

        if (TextUtils.isEmpty(selectedExecutiveCode)) {
            DialogUtils.showAlert(this, "Please Select Executive");
            return;
        }

        if (TextUtils.isEmpty(selectedDate)) {
            DialogUtils.showAlert(this, "Please Select Date");
            return;
        }

        // Passes the organization id, the five place and executive values and the date under fixed
        // extra keys. The target activity must read the same key strings.
        Intent intent = new Intent(SmSchoolsAllotmentView.this, SmSchoolNamesListView.class);
        intent.putExtra("OrganizationID", organizationId);
        intent.putExtra("SelectedCountry", selectedCountry);
        intent.putExtra("SelectedState", selectedState);
        intent.putExtra("SelectedDistrict", selectedDistrict);
        intent.putExtra("SelectedMandal", selectedMandal);
        intent.putExtra("SelectedExecutiveCode", selectedExecutiveCode);
        // Only the executive code is kept in a field, so the name is read back from the displayed
        // text.
        intent.putExtra("SelectedExecutiveName", executiveView.getText().toString());
        intent.putExtra("SelectedDate", selectedDate);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view
     *            The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_country_field :
                showCountries();
                break;
            case R.id.select_state_field :
                showStates();
                break;
            case R.id.select_district_field :
                showDistricts();
                break;
            case R.id.select_mandal_field :
                showMandals();
                break;
            case R.id.select_executive_field :
                showExecutives();
                break;
            case R.id.select_date_field :
                showDatePicker();
                break;
            case R.id.submit_btn_field :
                submitSelection();
                break;
        }
    }
}
