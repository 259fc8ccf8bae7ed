/*
 * Shows, as a tappable list, the travelling-allowance trip records for one date, fetched from a
 * web service. onCreate runs setupViews first, because the fetch callback needs the endpoints and
 * the empty list it creates. It then reads the "SelectedDate" extra, builds the request body and
 * hands it to fetchExecutives. That method queues a POST and, when the response arrives, turns it
 * into TripRecord objects that showExecutives puts into an adapter. Tapping a row opens the detail
 * screen with request code 0, and onActivityResult writes the returned record back at its position
 * and refreshes just that row. Failures at each step end in an alert through showMessage.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.TripRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ExecutiveListAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmTravellingAllowanceListView extends Activity {

    /**
     * Stays null when the intent has no extras; it is sent as both FromDate and ToDate, so the
     * request covers a single day.
     */
    private String selectedDate;

    private ApiEndpoints endpoints;
    private RecyclerView recyclerView;
    /**
     * Created empty in setupViews and appended to by the fetch response; click positions index
     * into it directly, so its order must match the adapter's rows.
     */
    private List<TripRecord> executives;
    private ExecutiveListAdapter adapter;

    /**
     * The loading dialog opened here is dismissed in both the success and the error callback. The
     * call returns at once; results arrive later on the callbacks.
     */
    private void fetchExecutives(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get executives list request url ", endpoints.travellingAllowanceUrl);
        DebugLog.logInfo("get executives list request ", params.toString());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                endpoints.travellingAllowanceUrl, params,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get executives list Response ", response.toString());
                        // The field holds a JSON array encoded as a string, so it is parsed twice:
                        // first into a JSONArray, then by Gson into TripRecord[]. A missing key
                        // throws and ends up in the catch below.
                        String jsonString = response.getString("GetTravellingAllowanceResult");
                        // An empty string or an empty array skips parsing but still reaches
                        // showExecutives, which then reports that no executives are available.
                        if (!TextUtils.isEmpty(jsonString)) {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            if (jsonArray.length() > 0) {
                                Gson gSon = new Gson();
                                TripRecord[] arr = gSon.fromJson(jsonArray.toString(), TripRecord[].class);
                                if (arr != null && arr.length > 0) {
                                    // Records are appended, not swapped in, so a second fetch on
                                    // the same activity would add to the existing rows.
                                    executives.addAll(Arrays.asList(arr));
                                }
                            }
                        }
                        showExecutives();
                    } catch (Exception e) {
                        DebugLog.logInfo("get executives list Response exception", e.getMessage());
                        showMessage(e.getMessage());
                    }
                }, error -> {
            // The readable message is built from the Volley error before the dialog is closed and
            // the alert is shown.
            String errMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get executives list Response error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(errMsg);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // The request joins the application-wide queue held by SucApplicationController.
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void openExecutiveDetails(TripRecord e) {
        Intent intent = new Intent(this, SmTravellingAllowanceDisplayView.class);
        intent.putExtra("ExecutiveDetails", e);
        // Request code 0 is the only code onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.custom_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        // 1 is the vertical orientation constant, which matches the vertical LinearLayoutManager
        // above.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), 1);
        // Fails fast with a NullPointerException if the divider drawable cannot be loaded, instead
        // of passing null to the decoration.
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into executives, which assumes each
                // adapter row maps to the same list slot.
                openExecutiveDetails(executives.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Both must exist before onCreate sends the request, because the response callback adds to
        // executives.
        endpoints = ApiEndpoints.getInstance(this);
        executives = new ArrayList<>();
    }

    /**
     * The adapter is created only for a non-empty list, so it stays null otherwise.
     * onActivityResult touches it only after indexOf finds a match, and a match requires a
     * non-empty list.
     */
    private void showExecutives() {
        if (executives.size() > 0) {
            adapter = new ExecutiveListAdapter(this, executives);
            recyclerView.setAdapter(adapter);
        } else {
            showMessage("No Executives Available");
        }
    }

    private void showMessage(String message) {
        // Responses can arrive after the user has left the screen; no dialog is shown on an
        // activity that is finishing.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed detail screen leaves the list untouched.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 0) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                TripRecord e = (TripRecord) bundle.getSerializable("ExecutiveDetails");
                // TripRecord's equals is used to find the returned record in the list. When there
                // is no match (-1), the list and adapter are left as they are.
                int i = executives.indexOf(e);
                if (i > -1) {
                    executives.set(i, e);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        DebugLog.logInfo("Activity", "SmTravellingAllowanceListView");
        setupViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedDate = bundle.getString("SelectedDate");
        }
        String errMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("FromDate", selectedDate);
                jsonObject.put("ToDate", selectedDate);
                jsonArray.put(jsonObject);
                // the service expects the date filter as a JSON array string under "Execode"
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Execode", jsonArray.toString());
                // The map's toString text is parsed back into the JSONObject that becomes the POST
                // body. A parse failure is caught below and shown as an alert.
                fetchExecutives(new JSONObject(requestParams.toString()));
                // The fetch reports its own outcome, so the shared showMessage call below is
                // skipped.
                return;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            errMsg = getString(R.string.internet_fail);
        }
        // Reached only when there is no network or when building the request body threw.
        showMessage(errMsg);
    }
}
