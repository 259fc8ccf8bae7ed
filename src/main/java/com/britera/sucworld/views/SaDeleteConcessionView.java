/*
 * Lists an organization's concessions for one class and deletes one after a long press. onCreate
 * reads the organization code and class id, sets up the list and posts a Mode 2 query; the
 * response fills concessionList, and showConcessionList attaches the adapter. A long press stores
 * selectedConcession and asks for confirmation; confirming posts a Mode 3 request with that
 * concession's id to the same endpoint, and the success dialog removes the entry locally. Load
 * failures use showErrorDialog, which closes the screen on OK, while delete failures use
 * showMessage, which keeps it open.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Discount;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DeleteConcessionAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used for deleting Concession Details of an organization
 */

public class SaDeleteConcessionView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    private String organizationCode;
    /**
     * getInt returns 0 when the extra is absent, so the query then goes out with CLASSID 0.
     */
    private int selectedClassId;
    private ApiEndpoints sessionManager;
    /**
     * Created empty in setupRecyclerView and handed to the adapter, so removals made here change
     * what the adapter shows once it is notified.
     */
    private List<Discount> concessionList;
    /**
     * Set by the latest long press, then read by the delete request and by the success handler.
     */
    private Discount selectedConcession;
    /**
     * Null until a load returns at least one concession.
     */
    private DeleteConcessionAdapter concessionAdapter;

    @BindView(R.id.concession_list_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.no_concessions_found_field)
    TextView mNoConcessionsFoundField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_concession_view);
        ButterKnife.bind(SaDeleteConcessionView.this);
        DebugLog.logInfo("Activity", "SaDeleteConcessionView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            selectedClassId = bundle.getInt("SelectedClassID");
        }
        // Must run before the request is queued, because it sets the sessionManager the request
        // uses and creates the list the response appends to.
        setupRecyclerView();

        String message;
        if (NetworkUtils.isNetworkAvailable(SaDeleteConcessionView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // The body becomes {"DiscountList": [{"Mode":2, "OCODE":..., "CLASSID":...}]}
                // through the map's toString and org.json's parser, which accepts = between key
                // and value.
                jsonObject.put("Mode", 2);
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("CLASSID", selectedClassId);
                jsonArray.put(jsonObject);

                Map<String, String> map = new HashMap<>();
                map.put("DiscountList", jsonArray.toString());
                JSONObject requestObject = new JSONObject(map.toString());
                fetchConcessionList(requestObject);
                // Returning here skips the error dialog below; only the exception and offline
                // branches fall through to it.
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        // Closing this dialog finishes the screen through onOkClicked.
        showErrorDialog(message);
    }


    private void setupRecyclerView() {
        sessionManager = ApiEndpoints.getInstance(SaDeleteConcessionView.this);
        concessionList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(SaDeleteConcessionView.this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new
                DividerItemDecoration(mRecyclerView.getContext(), LinearLayout.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        // Taps do nothing; only a long press selects a row for deletion.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(SaDeleteConcessionView.this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // position indexes concessionList directly; the adapter was built from this same
                // list, so the two agree.
                selectedConcession = concessionList.get(position);
                showDeleteConfirmation();
            }
        }));
    }

    /**
     * Shows a loading dialog, posts the query to the discount list endpoint and dismisses the
     * dialog in both callbacks. Results are appended to concessionList without clearing it first.
     */
    private void fetchConcessionList(JSONObject jsonObject) {
        DebugLog.logInfo("get concession list URL ", sessionManager.discountListUrl);
        DebugLog.logInfo("get concession list request ", jsonObject.toString());

        AppUtils.showLoadingDialog(SaDeleteConcessionView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.discountListUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get concession list Response ", response.toString());
                    // getString throws when DiscountListResult is missing; the catch then shows
                    // the message and OK closes the screen.
                    String responseStr = response.getString("DiscountListResult");
                    NamedValue statusResponse = CommonUtils.parseStatusResponse(SaDeleteConcessionView.this, responseStr);
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        String response1 = (String) statusResponse.getValue();
                        if (!TextUtils.isEmpty(response1)) {
                            Gson jsonParser = new Gson();
                            // Gson turns the value into an array of Discount; a null or empty
                            // array adds nothing.
                            Discount[] subjectList = jsonParser.fromJson(response1, Discount[].class);
                            if (subjectList != null && subjectList.length > 0) {
                                for (Discount concession : subjectList) {
                                    concessionList.add(concession);
                                }
                            }
                        }
                    }
                    // Runs for every status, not only success, so a failed status also ends in the
                    // "no concessions" dialog.
                    showConcessionList();
                } catch (Exception e) {
                    DebugLog.logInfo("get concession list Response Exception", e.getMessage());
                    showErrorDialog(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, SaDeleteConcessionView.this);
                DebugLog.logInfo("get concession list Response Error", message);
                showErrorDialog(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {

    }

    private void showConcessionList() {
        // With an empty list no adapter is attached, and OK on the dialog closes the screen
        // through onOkClicked.
        if (!concessionList.isEmpty()) {
            concessionAdapter = new DeleteConcessionAdapter(SaDeleteConcessionView.this, concessionList);
            mRecyclerView.setAdapter(concessionAdapter);
        } else {
            showErrorDialog(getString(R.string.no_concessions_found));
        }
    }

    /**
     * Used on the load path: the dialog reports to onOkClicked, so dismissing it closes the
     * screen. Nothing is shown once the activity is finishing.
     */
    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose OK or Cancel, and only OK sends the
     * delete.
     */
    private void showDeleteConfirmation() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_message));
            builder.setCancelable(false);
            builder.setMessage("Are you sure wants to delete the Selected Concession?");
            builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestDeleteConcession();
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Builds {"DiscountList": [{"Mode":3, "ID": ...}]} from selectedConcession and sends it.
     * Offline or building failures go to showMessage, so the list stays on screen.
     */
    private void requestDeleteConcession() {
        String message;
        if (NetworkUtils.isNetworkAvailable(SaDeleteConcessionView.this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Mode", 3);
                jsonObject.put("ID", selectedConcession.getId());
                jsonArray.put(jsonObject);

                Map<String, String> map = new HashMap<>();
                map.put("DiscountList", jsonArray.toString());
                JSONObject requestObject = new JSONObject(map.toString());
                sendDeleteRequest(requestObject);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        showMessage(message);
    }

    /**
     * Posts to the same discount list URL as the load; only the Mode value in the body tells the
     * two apart.
     */
    private void sendDeleteRequest(JSONObject jsonObject) {
        DebugLog.logInfo("delete concession URL ", sessionManager.discountListUrl);
        DebugLog.logInfo("delete concession request ", jsonObject.toString());

        AppUtils.showLoadingDialog(SaDeleteConcessionView.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.discountListUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("delete concession Response ", response.toString());
                    String responseStr = response.getString("DiscountListResult");
                    NamedValue statusResponse = CommonUtils.parseStatusResponse(SaDeleteConcessionView.this, responseStr);
                    // On success the concession is removed only when the user presses OK in this
                    // dialog, not when the response arrives.
                    if (statusResponse.getKey().equalsIgnoreCase("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaDeleteConcessionView.this);
                        builder.setTitle(getString(R.string.dialog_message));
                        builder.setCancelable(false);
                        builder.setMessage("Concession Fees Deleted Successfully");
                        builder.setNeutralButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // remove(Object) matches through Discount's equals; the instance
                                // removed is the one taken from this list on long press.
                                concessionList.remove(selectedConcession);
                                // When the last concession goes, the list is hidden and the
                                // empty-state text is shown instead.
                                if (concessionList.isEmpty()) {
                                    mRecyclerView.setVisibility(View.GONE);
                                    mNoConcessionsFoundField.setVisibility(View.VISIBLE);
                                } else if (concessionAdapter != null) {
                                    concessionAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        if (!isFinishing()) {
                            builder.show();
                        }
                    } else {
                        // Any other status shows a generic retry message and keeps the screen
                        // open.
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("delete concession Response Exception", e.getMessage());
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String message = ErrorMessages.getErrorMessage(error, SaDeleteConcessionView.this);
                DebugLog.logInfo("delete concession Response Error", message);
                showMessage(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Shows a plain alert that does not report to onOkClicked, so the screen stays open.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }
}
