/*
 * Loads expenditure categories for an organization from the petty-cash endpoint and shows them in
 * a spinner. On submit it passes the chosen category id to the account statements screen. onCreate
 * binds the views, reads the OrganizationCode extra and prepares the shared expenditureItems list
 * and selection listener, then posts the request. The response fills that list, and
 * populateSpinner sorts it and attaches the adapter. Every message dialog reports its OK to
 * onOkClicked, which closes the activity, so errors and empty results end the screen.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IntKeyObjectComparator;
import com.britera.sucworld.models.Category;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaItemWiseItemSelectionView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.expenditure_item_spinner_field)
    Spinner mExpenditureForSpinnerField;

    /**
     * Read from the launching intent and null when the extra is missing. It is sent in the request
     * and forwarded on submit.
     */
    private String organizationCode;
    private ApiEndpoints userSession;
    /**
     * Typed as Object so it can go to the comparator and the adapter. After sorting, its indices
     * are the spinner positions.
     */
    private List<Object> expenditureItems;
    /**
     * Stays 0 until the spinner reports a Category selection, and 0 is what submit sends in that
     * case.
     */
    private int selectedExpenditureId;

    // Start the request to fetch the expenditure items list
    private void requestExpenditureItems(JSONObject requestParams) {

        DebugLog.logInfo("get expenditure items list URL ", userSession.pettyCashUrl);
        DebugLog.logInfo("get expenditure items list request ", requestParams.toString());

        // The loading dialog shown here is dismissed first thing in both the success and error
        // listeners.
        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                userSession.pettyCashUrl, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get expenditure items list  Response ", jsonObj.toString());

                    String value = jsonObj.getString("PettyCashManagementResult");

                    // The result string is split into a status key and a value. Only a key equal
                    // to "success" (case ignored) has its value parsed as a JSON array of
                    // Category.
                    NamedValue resultValue = CommonUtils.parseStatusResponse(SaItemWiseItemSelectionView.this, value);
                    if (resultValue.getKey().equalsIgnoreCase("success")) {
                        value = (String) resultValue.getValue();

                        Gson gsonParser = new Gson();
                        Category[] rechargeRequestDetails;

                        rechargeRequestDetails = gsonParser.fromJson(value, Category[].class);

                        if (rechargeRequestDetails != null && rechargeRequestDetails.length > 0) {
                            for (Category category : rechargeRequestDetails) {
                                // Categories with an empty name are dropped. For example, three
                                // returned entries with one blank name give two spinner rows.
                                if (!TextUtils.isEmpty(category.getCategory())) {
                                    expenditureItems.add(category);
                                }
                            }
                        }
                    }

                    // This runs on both the success and non-success paths. A parse exception skips
                    // it and shows the exception message instead.
                    populateSpinner();

                } catch (Exception e) {
                    DebugLog.logInfo("get expenditure items list Response exception", e.getMessage());
                    showMessage(e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get expenditure items list Response error", "" + error);

                AppUtils.dismissLoadingDialog();
                // Any Volley failure is turned into display text and shown, and OK then closes the
                // screen.
                String message = ErrorMessages.getErrorMessage(error, SaItemWiseItemSelectionView.this);
                showMessage(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void setupSpinner() {

        userSession = ApiEndpoints.getInstance(this);
        // Must exist before the request is sent, since both the response handler and the selection
        // listener read it.
        expenditureItems = new ArrayList<>();

        mExpenditureForSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as a list index. This relies on the adapter
                // showing expenditureItems in its sorted order.
                Object selectedItem = expenditureItems.get(position);
                // Non-Category entries leave the previously stored id unchanged.
                if (selectedItem instanceof Category) {
                    Category category = (Category) selectedItem;
                    selectedExpenditureId = category.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void populateSpinner() {
        if (!expenditureItems.isEmpty()) {

            // Sorting in place before the adapter is built keeps the list indices and the spinner
            // positions the same.
            Collections.sort(expenditureItems, new IntKeyObjectComparator());

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, expenditureItems);
            mExpenditureForSpinnerField.setAdapter(adapter);

        } else {
            // Reached after a non-success status or when no category had a name. The dialog's OK
            // then finishes the activity.
            showMessage(getString(R.string.please_create_expenditure_items));
        }
    }

    @Override
    public void onResult(Object result) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_item_wise_item_selection_view);
        DebugLog.logInfo("Activity", "SaItemWiseItemSelectionView");

        // Binding must follow setContentView, or the required spinner and button would not be
        // found.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        setupSpinner();

        String message = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // Builds a one-element array under the PCM key. If organizationCode is null,
                // org.json's put with a null value leaves UCODE out of the object.
                jsonObject.put("Mode", 13);
                jsonObject.put("UserType", 1);
                jsonObject.put("UCODE", organizationCode);
                jsonArray.put(jsonObject);

                Map<String, String> queryParam = new HashMap<>();
                queryParam.put("PCM", jsonArray.toString());

                // The map's "{key=value}" text is parsed leniently into a JSON object
                JSONObject requestParam = new JSONObject(queryParam.toString());

                requestExpenditureItems(requestParam);
                // Only the failure branches fall through to the message below.
                return; // Return to avoid showing message.

            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }


    private void showMessage(String message) {
        // Skips the dialog when the activity is already closing.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }


    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Forwards the organization code and whichever category id was last selected.
        Intent intent = new Intent(this, SaAccountStatementsView.class);
        intent.putExtra("OrganizationCode",organizationCode);
        intent.putExtra("SelectedExpenditure", selectedExpenditureId);

        // Scene transition options are only used on API 21 and above, and older devices start the
        // activity plainly.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onOkClicked() {
        // Every dialog shown by this screen routes here, so any message ends the activity.
        finish();
    }

}
