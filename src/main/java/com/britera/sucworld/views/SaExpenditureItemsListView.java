/*
 * Shows one executive's expenditure items, fetched by a POST to the petty cash endpoint, and lets
 * the user create, edit or delete them. onCreate reads the executive id from the intent extras and
 * calls loadItems, whose response fills items, which showItems sorts and binds to a new adapter. A
 * tap stores the position and item, then the edit/delete picker answers through onResult, which
 * sets pendingAction before either the edit dialog or a delete confirmation leads to
 * submitSelectedItem. pendingAction is read again when the update or delete response arrives, to
 * choose the success text, and when onResult patches the local list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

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
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.TextRecyclerAdapter;
import com.britera.sucworld.views.customui.dialogs.CreateExpenditureItemDialog;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists expenditure items for one executive. Every dialog opened here gets this activity as its
 * LoadListener, so option picks, create and edit results, and success or error dialogs all come
 * back through onResult or onOkClicked.
 */
public class SaExpenditureItemsListView extends Activity implements LoadListener {
    private RecyclerView expenditureItemsList;
    /**
     * Created once in setUpViews and reused: loadItems clears it, the load response appends to it,
     * and a tap reads it by adapter position.
     */
    private List<Category> items;
    /**
     * Item picked by the last tap; a Category result from the edit dialog replaces it before it is
     * submitted.
     */
    private Category selectedItem;
    private String executiveId;
    /**
     * -1 before any pick, 0 after an edit pick, 1 after a delete pick; submitSelectedItem chooses
     * Mode 14 or 15 from it, and the success paths use it to pick the message and to replace or
     * remove the item.
     */
    private int pendingAction = -1;
    /**
     * Adapter position of the tapped item, where items.set writes the edited item back after a
     * successful edit.
     */
    private int selectedPosition = -1;
    private TextRecyclerAdapter itemsAdapter;
    private ApiEndpoints serverUrls;
    /**
     * Their keys, edit and delete, are the strings onResult matches when the picker reports a
     * choice.
     */
    private NamedValue editOption;
    private NamedValue deleteOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenditure_items_list_view);
        DebugLog.logInfo("Activity", "SaExpenditureItemsListView");
        // Must run before loadItems, because it creates items and serverUrls, which loadItems and
        // the request use.
        setUpViews();
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            executiveId = mExtras.getString("ExecutiveID");
        }
        loadItems();
    }

    private void setUpViews() {
        serverUrls = ApiEndpoints.getInstance(this);
        expenditureItemsList = (RecyclerView) findViewById(R.id.expenditure_items_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        expenditureItemsList.setLayoutManager(linearLayoutManager);
        expenditureItemsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                expenditureItemsList.getContext(),
                DividerItemDecoration.VERTICAL
        );
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        expenditureItemsList.addItemDecoration(dividerItemDecoration);
        findViewById(R.id.create_expenditure_items_btn_field)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showExpenditureDialog();
                    }
                });
        items = new ArrayList<Category>();
        expenditureItemsList.addOnItemTouchListener(new RecyclerItemClickListener(
                this, expenditureItemsList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                selectedItem = items.get(position);
                showEditDeleteOptions();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }
        ));
        editOption = new NamedValue("edit", getString(R.string.edit));
        deleteOption = new NamedValue("delete", getString(R.string.delete));
    }

    private void showExpenditureDialog() {
        CreateExpenditureItemDialog expenditureItemDialog =
                CreateExpenditureItemDialog.newInstance(executiveId);
        // The create dialog reports through onResult; a non-empty String other than edit, delete
        // or success_message makes onResult reload the whole list.
        expenditureItemDialog.setListener(this);
        if (!isFinishing()) {
            expenditureItemDialog.show(getFragmentManager().beginTransaction(), "Show Expenditure");
        }
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.delete_expenditure_item_alert));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the OK button submits; pendingAction is already 1 here, so
                // submitSelectedItem builds a delete request with Mode 15.
                submitSelectedItem();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    private void showEditDeleteOptions() {
        // This activity is passed as listener, so the key of the chosen option arrives in
        // onResult.
        DialogUtils.showCustomButtonsDialog(
                SaExpenditureItemsListView.this,
                editOption,
                deleteOption,
                null, this);
    }

    private void showEditDialog() {
        EditItemsDialogFragment editSubjectDialog = EditItemsDialogFragment
                .newInstance(5, selectedItem);
        editSubjectDialog.setListener(this);
        editSubjectDialog.show(getFragmentManager().beginTransaction(), "Edit Subject");
    }

    private void closeScreen() {
        finish();
    }

    private void loadItems() {
        // Rows are emptied and the existing adapter is told before the request goes out, so old
        // rows disappear even if the request then fails.
        items.clear();
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
        String error = "";
        // Becomes true only once the request has been queued; no network or any exception while
        // building it ends in showErrorDialog instead.
        boolean isValid = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject reqData = new JSONObject();
            JSONArray reqArray = new JSONArray();
            try {
                reqData.put("Mode", 13);
                reqData.put("UserType", 1);
                reqData.put("UCODE", executiveId);
                reqArray.put(reqData);
                Map<String, String> reqMap = new HashMap<String, String>();
                reqMap.put("PCM", reqArray.toString());
                // For executive E12 the map prints as
                // {PCM=[{"Mode":13,"UserType":1,"UCODE":"E12"}]}, and org.json accepts the =
                // separator and the unquoted key, so the body becomes an object whose PCM key
                // holds that one-element array.
                JSONObject reqJsonObject = new JSONObject(reqMap.toString());
                sendLoadItemsRequest(reqJsonObject);
                isValid = true;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }
        if (!isValid) {
            showErrorDialog(error);
        }
    }

    private void sendLoadItemsRequest(JSONObject jObj) {
        DebugLog.logInfo("get expenditure items list URL ", serverUrls.pettyCashUrl);
        DebugLog.logInfo("get expenditure items list request ", jObj.toString());
        // The loading dialog stays up until one of the two listeners dismisses it.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST,
                serverUrls.pettyCashUrl, jObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("get expenditure items list  Response ",
                            response.toString());
                    String result = response.getString("PettyCashManagementResult");
                    // The raw result goes through parseStatusResponse; only a success key lets its
                    // value be parsed by Gson as an array of Category.
                    NamedValue status = CommonUtils.parseStatusResponse(
                            SaExpenditureItemsListView.this, result);
                    if (status.getKey().equalsIgnoreCase("success")) {
                        result = (String) status.getValue();
                        Gson jsonParser = new Gson();
                        Category[] itemsArray = jsonParser.fromJson(result, Category[].class);
                        Category item;
                        // Gson gives null for an empty value, hence the check; entries with an
                        // empty category name are dropped.
                        if (itemsArray != null && itemsArray.length > 0) {
                            for (int i = 0; i < itemsArray.length; i++) {
                                item = itemsArray[i];
                                if (!TextUtils.isEmpty(item.getCategory())) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                    // Also reached on a non-success status; items was emptied in loadItems, so the
                    // list then stays empty with no message.
                    showItems();
                } catch (Exception e) {
                    DebugLog.logInfo("get expenditure items list Response exception",
                            e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("get expenditure items list Response error", "" + error);
                AppUtils.dismissLoadingDialog();
                String errorMsg = ErrorMessages.getErrorMessage(error, SaExpenditureItemsListView.this);
                showErrorDialog(errorMsg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(sr);
    }

    private void showItems() {
        if (items != null && items.size() > 0) {
            // Sorting happens before the adapter is built, so the positions the click listener
            // receives index into the sorted list.
            Collections.sort(items, new IntKeyObjectComparator());
            expenditureItemsList.setHasFixedSize(false);
            itemsAdapter = new TextRecyclerAdapter(items);
            expenditureItemsList.setAdapter(itemsAdapter);
        }
    }

    private void showErrorDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showAlert(String message) {
        // Unlike showErrorDialog, no listener is passed, so the screen stays open after the alert.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void showSuccessDialog(String message) {
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, message, this);
        }
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object result) {
        // Results come from the option picker and the create and edit dialogs; null and empty
        // strings are ignored.
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            String strRes = (String) result;
            if (TextUtils.isEmpty(strRes)) {
                return;
            }
            if (strRes.equalsIgnoreCase("edit")) {
                pendingAction = 0;
                showEditDialog();
            } else if (strRes.equalsIgnoreCase("delete")) {
                pendingAction = 1;
                confirmDelete();
            } else if (strRes.equalsIgnoreCase("success_message")) {
                // With pendingAction 0 the edited selectedItem is written back at the tapped
                // position; any other value removes selectedItem from items by equals. The
                // existing adapter is notified rather than rebuilt.
                if (pendingAction == 0) {
                    items.set(selectedPosition, selectedItem);
                } else {
                    items.remove(selectedItem);
                }
                if (itemsAdapter != null) {
                    itemsAdapter.notifyDataSetChanged();
                }
            } else {
                //Could be CreateExpenditureItemDialog result.
                loadItems();
            }
        } else if (result instanceof Category) {
            // A Category result replaces selectedItem and is submitted at once under the current
            // pendingAction, which the edit pick set to 0.
            selectedItem = (Category) result;
            submitSelectedItem();
        }
    }

    private void submitSelectedItem() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject reqData = new JSONObject();
            JSONArray reqArray = new JSONArray();
            try {
                reqData.put("UCODE", executiveId);
                // Edit sends Mode 14 with the ID and new category name, delete sends Mode 15 with
                // only the ID; both are wrapped under PCM the same way as the load request.
                if (pendingAction == 0) {
                    reqData.put("Mode", 14);
                    reqData.put("ID", selectedItem.getId());
                    reqData.put("Category", selectedItem.getCategory());
                } else if (pendingAction == 1) {
                    reqData.put("Mode", 15);
                    reqData.put("ID", selectedItem.getId());
                }
                reqArray.put(reqData);
                Map<String, String> reqMap = new HashMap<String, String>();
                reqMap.put("PCM", reqArray.toString());
                JSONObject reqJsonObject = new JSONObject(reqMap.toString());
                sendUpdateOrDeleteRequest(reqJsonObject);
            } catch (Exception e) {
                // A build failure is only printed; no request or dialog follows.
                e.printStackTrace();
            }
        } else {
            // No network gives a plain alert that keeps the screen open, unlike the error dialog
            // in loadItems.
            showAlert(getString(R.string.internet_fail));
        }
    }

    private void sendUpdateOrDeleteRequest(JSONObject jObj) {
        DebugLog.logInfo("updated or delete expenditure item URL ", serverUrls.pettyCashUrl);
        DebugLog.logInfo("updated or delete expenditure item request ", jObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, serverUrls.pettyCashUrl,
                jObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("updated or delete expenditure item Response ",
                            response.toString());
                    String result = response.getString("PettyCashManagementResult");
                    // An empty result shows nothing; a success status shows the update or delete
                    // message chosen by pendingAction, and any other status a try-later alert.
                    if (!TextUtils.isEmpty(result)) {
                        NamedValue status = CommonUtils.parseStatusResponse(
                                SaExpenditureItemsListView.this, result);
                        if (status.getKey().equalsIgnoreCase("success")) {
                            String msg;
                            if (pendingAction == 0) {
                                msg = getString(R.string.expenditure_item_updated_successfully);
                            } else {
                                msg = getString(R.string.expenditure_item_deleted_successfully);
                            }
                            showSuccessDialog(msg);
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time));
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("updated or delete expenditure item Response exception",
                            e.getMessage());
                    // A parse failure shows the exception message as an alert.
                    showAlert(e.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("updated or delete expenditure item Response error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        String errorMsg = ErrorMessages.getErrorMessage(error, SaExpenditureItemsListView.this);
                        // A transport error goes through showErrorDialog, whose OK reaches
                        // onOkClicked and closes the screen.
                        showErrorDialog(errorMsg);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(sr);
    }
}
