/*
 * Lists executives fetched from the server and shows them sorted in a RecyclerView. onCreate binds
 * views, then setupRecyclerView creates the list and endpoint holder that the request code relies
 * on, and only then, if a network is available, posts a Mode 2 request through
 * fetchExecutivesInfo. The success callback filters the returned records into executives and calls
 * populateExecutives, which either installs an adapter or reports that nothing is available. Every
 * error path goes through showError, whose OK button finishes the activity via onOkClicked.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ItemComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TripRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SalesExeWhereAmAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesExeWhereAmView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Holds the server URLs; dsrUrl is the only one this screen reads.
     */
    private ApiEndpoints sessionManager;
    /**
     * Created in setupRecyclerView and only ever appended to, by the success callback.
     */
    private List<TripRecord> executives;

    @Override
    public void onOkClicked() {
        finish();
    }

    //Get the executives info list
    private void fetchExecutivesInfo(JSONObject jsonObject) {
        // The loading dialog is dismissed at the start of both the success and the error callback.
        AppUtils.showLoadingDialog(SalesExeWhereAmView.this);
        DebugLog.logInfo("get executives info list url : ", sessionManager.dsrUrl);
        DebugLog.logInfo("get executives info list request : ", jsonObject.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.dsrUrl,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get executives info list response : ", response.toString());
                    // optString returns an empty string instead of throwing when the key is
                    // absent, so a response without it still goes on to parseStatusResponse.
                    String result = response.optString("DSRResult");
                    NamedValue namedValue = CommonUtils.parseStatusResponse(SalesExeWhereAmView.this, result);
                    String status = namedValue.getKey();
                    // Any other status, or an empty payload, adds nothing, and populateExecutives
                    // below then shows the no-information dialog.
                    if (status.equalsIgnoreCase("success")) {
                        String jsonUserResponse = (String) namedValue.getValue();
                        if (!TextUtils.isEmpty(jsonUserResponse)) {
                            Gson gson = new Gson();
                            TripRecord[] executivesList = gson.fromJson(jsonUserResponse, TripRecord[].class);
                            if (executivesList != null && executivesList.length > 0) {
                                for (TripRecord t : executivesList) {
                                    // Records whose code equals 2020, 2030, 2031 or 2035, ignoring
                                    // case, are left out; a record with a null code throws at this
                                    // comparison and ends in the catch below.
                                    String executiveCode = t.getExecutiveCode();
                                    //Skip executives with these codes
                                    if (executiveCode.equalsIgnoreCase("2020") ||
                                            executiveCode.equalsIgnoreCase("2030") ||
                                            executiveCode.equalsIgnoreCase("2031") ||
                                            executiveCode.equalsIgnoreCase("2035")) {
                                        continue;
                                    }
                                    executives.add(t);
                                }

                            }
                        }
                    }
                    // Reached on every path through the try that does not throw, including
                    // non-success statuses.
                    populateExecutives();
                } catch (Exception e) {
                    // The message may be null; appending "" keeps the log argument a string, while
                    // showError receives the raw message.
                    DebugLog.logInfo("get executives info list exception", e.getMessage() + "");
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, SalesExeWhereAmView.this);
                DebugLog.logInfo("get executives info list error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {

            // Declares a UTF-8 JSON body for this request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Must run before fetchExecutivesInfo, which reads sessionManager.dsrUrl at once, and before
     * its callback appends to executives.
     */
    private void setupRecyclerView() {
        executives = new ArrayList<>();
        sessionManager = ApiEndpoints.getInstance(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The value 1 is the vertical orientation constant, matching the default vertical
        // LinearLayoutManager set above.
        DividerItemDecoration dividerItemDecoration = new
                DividerItemDecoration(mRecyclerView.getContext(),
                1);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,
                R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    //Populate the list of executives
    private void populateExecutives() {
        if (!executives.isEmpty()) {
            // Sorts the list in place with ItemComparator before the adapter is built, so the
            // adapter receives the sorted order.
            Collections.sort(executives, new ItemComparator(1));
            SalesExeWhereAmAdapter adapter = new SalesExeWhereAmAdapter(this, executives);
            mRecyclerView.setAdapter(adapter);
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

    /**
     * Skips the dialog once the activity is finishing, so a late callback does not open a window
     * on a closing screen.
     */
    private void showError(String error) {
        if (!isFinishing()) {
            // This activity is passed as the listener, so pressing OK reaches onOkClicked and
            // closes the screen.
            DialogUtils.showOkDialog(SalesExeWhereAmView.this, error, SalesExeWhereAmView.this);
        }
    }

    /**
     * Left empty; this screen acts on nothing delivered through this callback.
     */
    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_exe_where_am_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SalesExeWhereAmView");
        setupRecyclerView();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {

                jsonObject.put("Mode", 2);
                jsonArray.put(jsonObject);
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("DSR", jsonArray.toString());
                // The map's toString gives text like {DSR=[{"Mode":2}]}, which the JSONObject
                // parser accepts with its unquoted key and '=' separator, so the body sent is
                // {"DSR":[{"Mode":2}]} with the array nested as JSON rather than as a string.
                JSONObject jsonObj = new JSONObject(postParam.toString());
                fetchExecutivesInfo(jsonObj);
            } catch (Exception e) {
                showError(e.getMessage());
            }
        } else {
            showError(getString(R.string.internet_fail));
        }
    }
}
