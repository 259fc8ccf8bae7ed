/*
 * Lists the fee standardization entries passed in by the previous screen and lets the user delete
 * them one at a time. onCreate reads the serialized list from the intent and sorts it with
 * LabelComparator2. It then hands the list to the adapter, with this activity as the adapter's
 * LoadListener. An onResult call keyed "delete" stores the item in selectedFee and asks for
 * confirmation; confirming posts a MODE 9 request to feeEditDeleteUrl. On a success status an OK
 * dialog appears, and its onOkClicked callback removes the item, refreshes the adapter and reopens
 * the selection screen once the list is empty.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.LabelComparator2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.FeesItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DeleteFeesStandardizationDetailsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesDeleteStandardizationDetailsView extends Activity implements LoadListener {

    /**
     * ButterKnife.bind in onCreate assigns this, and setupRecycler uses it, so setupRecycler must
     * run after binding.
     */
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Set in setupRecycler; sendDeleteRequest reads feeEditDeleteUrl from it.
     */
    private ApiEndpoints preferences;
    /**
     * setupRecycler first makes this an empty list, and onCreate then replaces it with the intent
     * extra. The adapter is given this same list object, which removeDeletedFee later shrinks
     * before calling notifyDataSetChanged.
     */
    private List<FeesItem> feesList;
    private DeleteFeesStandardizationDetailsAdapter adapter;
    /**
     * onResult sets this from a "delete" event. deleteSelectedFee reads it for the request ID, and
     * removeDeletedFee reads it after the server confirms.
     */
    private FeesItem selectedFee;

    /**
     * Builds the delete payload for selectedFee and passes it to sendDeleteRequest. Without a
     * network connection it shows an alert and sends nothing.
     */
    private void deleteSelectedFee() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.internet_fail));
            return;
        }
        JSONObject jsonMainObj = new JSONObject();
        JSONArray jsonParentArray = new JSONArray();
        try {
            // The same endpoint also serves the list screen's MODE 5 / Permission 1 fetch, so
            // these two values and the fee ID are what set this request apart.
            jsonMainObj.put("MODE", 9);
            jsonMainObj.put("Permission", 3);
            jsonMainObj.put("ID", selectedFee.getId());
            jsonParentArray.put(jsonMainObj);
            Map<String, String> jsonValues = new HashMap<>();
            jsonValues.put("FeeED", jsonParentArray.toString());
            // HashMap.toString renders {FeeED=[...]}, and org.json accepts "=" as a key separator.
            // The body therefore becomes an object whose FeeED key holds the one-element array.
            sendDeleteRequest(new JSONObject(jsonValues.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the positive button reaches deleteSelectedFee; cancel just closes the dialog and sends
     * nothing.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you sure want to delete the fees standardization?");
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            dialog.dismiss();
            deleteSelectedFee();
        });
        // The dialog is skipped while the activity is finishing, so it is never attached to a
        // window that is going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Posts the payload to feeEditDeleteUrl. A loading dialog stays up until either the response
     * callback or the error callback runs.
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        DebugLog.logInfo("delete fees standardization URL ", preferences.feeEditDeleteUrl);
        DebugLog.logInfo("delete fees standardization request ", jsonObject.toString());
        // Show loading indicator
        AppUtils.showLoadingDialog(this);
        // Create the volley POST request object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.feeEditDeleteUrl, jsonObject,
                (JSONObject response) -> {
                    // Dismiss loading indicator
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("delete fees standardization Response ", response.toString());
                        // getString throws when the key is absent. That lands in the catch below,
                        // which shows the retry message.
                        String jsonResponse = response.getString("FeeEditDeleteResult");
                        if (!TextUtils.isEmpty(jsonResponse)) {
                            // parseStatusResponse splits the result into a status key. Only
                            // "success", in any letter case, counts as deleted. An empty result or
                            // any other status falls through to the retry message below.
                            NamedValue statusMessage = CommonUtils.parseStatusResponse(this, jsonResponse);
                            String status = statusMessage.getKey();
                            if (status.equalsIgnoreCase("success")) {
                                // The list is not changed here. removeDeletedFee runs from
                                // onOkClicked, and showMessage hands this activity to the dialog as
                                // its LoadListener.
                                showMessage(getString(R.string.fees_deleted_successfully));
                                return;
                            }
                        }
                        showError(getString(R.string.please_try_after_some_time));
                    } catch (Exception e) {
                        DebugLog.logInfo("delete fees standardization exception", "" + e.getMessage());
                        showError(getString(R.string.please_try_after_some_time));
                    }
                }, (VolleyError error) -> {
            DebugLog.logInfo("delete fees standardization error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Volley transport or server errors show a different message from the parse failures
            // above. Like them, they use showError, which neither finishes the screen nor changes
            // the list.
            showError(getString(R.string.webservice_error_found));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Communicate with server asynchronously.
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Starts the selection screen again without finishing this activity.
     */
    private void openFeesList() {
        Intent intent = new Intent(this, SaFeesDeleteStandardizationView.class);
        startActivity(intent);
    }

    /**
     * Sets up a vertical list with dividers and also creates preferences and an empty feesList.
     * onCreate must therefore call it before reading the extras.
     */
    private void setupRecycler() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        // requireNonNull throws when the divider drawable cannot be resolved, which stops
        // onCreate.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(itemDecoration);
        preferences = ApiEndpoints.getInstance(this);
        feesList = new ArrayList<>();
    }

    private void showError(String message) {
        DialogUtils.showAlert(this, message);
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Drops the confirmed item and redraws the list. For example, with three items, one delete
     * leaves two rows; deleting the last item leaves zero, so openFeesList runs.
     */
    private void removeDeletedFee() {
        // Covers the case where onCreate returned early without data, in which case the adapter is
        // still null.
        if (feesList.isEmpty()) {
            return;
        }
        if (selectedFee != null) {
            // List.remove(Object) removes the first element that FeesItem.equals matches, and does
            // nothing if none matches.
            feesList.remove(selectedFee);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (feesList.isEmpty()) {
            openFeesList();
        }
    }

    @Override
    public void onOkClicked() {
        removeDeletedFee();
    }

    /**
     * Handles only a NamedValue whose key equals "delete", ignoring case; null and other objects
     * are ignored. The value must be a FeesItem, or the cast throws.
     */
    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof NamedValue) {
            NamedValue NamedValue = (NamedValue) object;
            if (NamedValue.getKey().equalsIgnoreCase("delete")) {
                selectedFee = (FeesItem) NamedValue.getValue();
                showDeleteConfirmation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_fees_standardization_details_view);
        // Bind the views to activity
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesDeleteStandardizationDetailsView");
        // Setup the recyclerview.
        setupRecycler();
        // Get passed in extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An absent extra gives null, which the check below handles. A present extra replaces
            // the empty list made in setupRecycler.
            feesList = (List<FeesItem>) extras.getSerializable("StandardizationFeesList");
        }
        // With no data no adapter is set, which is why removeDeletedFee checks adapter for null.
        if (feesList == null || feesList.isEmpty()) {
            return;
        }
        // The list is sorted before the adapter is created, so rows appear in LabelComparator2
        // order from the first layout.
        Collections.sort(feesList, new LabelComparator2());
        // Set the view data
        mRecyclerView.setHasFixedSize(false);
        adapter = new DeleteFeesStandardizationDetailsAdapter(feesList, this);
        mRecyclerView.setAdapter(adapter);
    }
}
