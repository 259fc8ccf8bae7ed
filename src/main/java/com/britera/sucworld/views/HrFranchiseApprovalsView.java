/*
 * Shows franchise requests awaiting approval in a list and lets each one be opened in a details
 * dialog. onCreate prepares the list and endpoint config, then posts a request with Mode 2. The
 * response is checked by CommonUtils.parseStatusResponse, parsed by Gson into Franchiser objects,
 * appended to approvals, sorted with OrderComparator and handed to a new adapter. This activity is
 * passed as the LoadListener to both the details dialog and the info dialog: onResult with the key
 * "update" removes the handled request from the list, and onOkClicked finishes the activity.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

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
import com.britera.sucworld.comparators.OrderComparator;
import com.britera.sucworld.models.Franchiser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.FranchiseApprovalsAdapter;
import com.britera.sucworld.views.customui.dialogs.FranchiseApprovalsDetailsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HrFranchiseApprovalsView extends AppCompatActivity implements LoadListener {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null until then; setupRecyclerView has to
     * run after the bind.
     */
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Created in setupRecyclerView. fetchApprovals appends to it and the click handler indexes it
     * by adapter position, so the adapter's rows must follow this list's order.
     */
    private List<Franchiser> approvals;
    private FranchiseApprovalsAdapter adapter;

    private ApiEndpoints apiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "HrFranchiseApprovalsView");

        // Must run before fetchApprovals, because it creates approvals and sets apiConfig, which
        // the request reads at once.
        setupRecyclerView();
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject mMobileObject = new JSONObject();
            JSONArray mJsonArray = new JSONArray();
            try {
                mMobileObject.put("Mode", 2);
                mJsonArray.put(mMobileObject);
                final Map<String, String> mParamsMap = new HashMap<>();
                mParamsMap.put("Franchise", mJsonArray.toString());
                // The map's string form is parsed back into the request object
                fetchApprovals(new JSONObject(mParamsMap.toString()));
            } catch (Exception e) {
                showErrorMessage(e.getMessage());
            }
        } else {
            // When offline nothing is fetched, and the info dialog gets this activity as its
            // listener, whose onOkClicked finishes it.
            showInfoMessage(getString(R.string.internet_fail));
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object mResult) {
        // Only a NamedValue keyed "update" (in any case) is acted on; every other result is
        // ignored.
        if (mResult == null) {
            return;
        }
        if (mResult instanceof NamedValue) {
            NamedValue lNamedValue = (NamedValue) mResult;
            if (lNamedValue.getKey().equalsIgnoreCase("update")) {
                Franchiser removeApproved = (Franchiser) lNamedValue.getValue();
                // List.remove matches by equals; if nothing matches, the list is unchanged but the
                // adapter is still refreshed.
                approvals.remove(removeApproved);
                // adapter stays null when the first load found no requests, so then there is
                // nothing to refresh.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // Removing the last request shows the no-requests message.
                    if (approvals.size() == 0) {
                        showInfoMessage(getString(R.string.no_requests_found));
                    }
                }
            }
        }
    }


    private void fetchApprovals(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("get franchise approvals list url : ", apiConfig.franchiseUrl);
        DebugLog.logInfo("get franchise approvals list request : ", params.toString());
        String franchiseUrl = apiConfig.franchiseUrl;
        JsonObjectRequest httpRequest = new JsonObjectRequest(Request.Method.POST, franchiseUrl,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject mResponse) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get franchise approvals list response ", mResponse.toString());
                    // A parse error or a non-success status shows an error message, and
                    // showApprovals does not run.
                    String lStatus = mResponse.getString("FranchiseResult");
                    // An empty FranchiseResult skips parsing and goes on to showApprovals with
                    // nothing added, which shows the no-requests message.
                    if (!TextUtils.isEmpty(lStatus)) {
                        // On a success key the value is cast to String and read by Gson as a
                        // Franchiser array; any other key shows the value as the error text.
                        NamedValue resultObject = CommonUtils.parseStatusResponse(HrFranchiseApprovalsView.this, lStatus);
                        if (resultObject.getKey().equalsIgnoreCase("success")) {
                            String approvalsResult = (String) resultObject.getValue();
                            Franchiser[] mArray = new Gson().fromJson(approvalsResult, Franchiser[].class);
                            // A null or empty array adds nothing; entries are appended, so any
                            // already in the list are kept.
                            if (mArray != null && mArray.length > 0) {
                                for (Franchiser lRole : mArray) {
                                    approvals.add(lRole);
                                }
                            }
                        } else {
                            showErrorMessage(String.valueOf(resultObject.getValue()));
                            return;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("get franchise approvals list response exception ", e.getMessage());
                    showErrorMessage(e.getMessage());
                    return;
                }
                showApprovals();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError mError) {
                AppUtils.dismissLoadingDialog();
                String lErrorMessage = ErrorMessages.getErrorMessage(mError, HrFranchiseApprovalsView.this);
                DebugLog.logInfo("get franchise approvals list response error ", lErrorMessage);
                showErrorMessage(lErrorMessage);
            }
        }) {

            // The only header added is the JSON content type; the body is the params object.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("Content-Type", "application/json; charset=utf-8");
                return mMap;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(httpRequest);
    }

    private void setupRecyclerView() {
        apiConfig = ApiEndpoints.getInstance(this);
        approvals = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,
                R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Taps are mapped to positions by RecyclerItemClickListener; a tap opens that request's
        // details, and long taps do nothing.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Franchiser approval = approvals.get(position);
                        openApprovalDetails(approval);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
    }

    private void openApprovalDetails(Franchiser approval) {
        FranchiseApprovalsDetailsDialogFragment detailsDialogFragment =
                FranchiseApprovalsDetailsDialogFragment
                        .newInstance(approval);
        // The dialog gets this activity as its LoadListener, whose onResult removes a handled
        // request from the list.
        detailsDialogFragment.setListener(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        detailsDialogFragment.show(fragmentTransaction, "Show Fragment");
    }

    private void showApprovals() {
        if (approvals != null && approvals.size() > 0) {
            // Sorted in place before the adapter is built, so list order and row order agree for
            // the click handler.
            Collections.sort(approvals, new OrderComparator());
            adapter = new FranchiseApprovalsAdapter(approvals);
            mRecyclerView.setAdapter(adapter);
        } else {
            showInfoMessage(getString(R.string.no_requests_found));
        }
    }

    private void showInfoMessage(String message) {
        // Both message helpers skip the dialog once the activity is finishing; this info variant
        // passes the activity as listener, while the alert variant does not.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showErrorMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }
}
