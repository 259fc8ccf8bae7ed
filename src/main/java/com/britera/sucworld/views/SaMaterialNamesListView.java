package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.TitleIgnoreCaseComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ItemDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextItemAdapter;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;
import com.britera.sucworld.views.customui.dialogs.CreateMaterialsDialog2;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SA Material names List View
 */
public class SaMaterialNamesListView extends Activity implements LoadListener {

    /**
     * Keys "edit" and "delete" must match the strings onResult compares against when an option is
     * chosen.
     */
    private NamedValue editResult, deleteResult;
    private RecyclerView materialsList;
    private TextItemAdapter adapter;
    /**
     * -1 means nothing chosen. pendingAction is 0 for edit and 1 for delete, and both the request
     * and the local list update branch on it.
     */
    private int selectedPosition = -1, pendingAction = -1;
    private String adminId;
    private ApiEndpoints urlConfig;
    /**
     * Created in initViews and refilled by fetchMaterials. Click positions index into it directly.
     */
    private List<ItemDetails> materials;
    /**
     * Set on tap, then replaced by the edited ItemDetails when one arrives through onResult.
     */
    private ItemDetails selectedMaterial;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_names_list_view);
        DebugLog.logInfo("Activity", "SaMaterialNamesListView");
        //initialize view.
        initViews();
        //get bundle object
        Bundle extras = getIntent().getExtras();
        // Without an AdminID extra, adminId stays null and put leaves UCODE out of every request.
        if (extras != null) {
            //get admin id
            adminId = extras.getString("AdminID");
        }
        //fetch materials details
        fetchMaterials();
    }

    /**
     * Show Material Dialog
     */
    private void showMaterialDialog() {
        CreateMaterialsDialog2 createMaterialsDialog = CreateMaterialsDialog2.newInstance(adminId);
        createMaterialsDialog.setListener(this);
        //show
        if (!isFinishing()) {
            // The dialog reports back through onResult, since this view is set as its listener.
            createMaterialsDialog.show(getFragmentManager(), "Show Material");
        }
    }

    /**
     * Show delete confirmation dialog
     */
    private void confirmDelete() {
        //show delete alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.delete_material_alert));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // The delete request is sent only after the user confirms. Cancel leaves pendingAction at
        // 1 with nothing sent.
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) ->
        {
            //dismiss dialog
            dialog.dismiss();
            //perform delete
            updateOrDeleteMaterial();
        });
        //show
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Show Items in alert dialog.
     */
    private void showItemOptions() {
        // Option choices come back to onResult as the keys of editResult or deleteResult.
        DialogUtils.showCustomButtonsDialog(this, editResult, deleteResult, null, this);
    }

    /**
     * Edit Material details
     */
    private void showEditDialog() {
        // Does nothing until a row has been tapped. An ItemDetails later delivered to onResult is
        // what gets sent as the update.
        if (selectedMaterial != null) {
            EditItemsDialogFragment editItemsDialogFragment = EditItemsDialogFragment.
                    newInstance(4, selectedMaterial);
            editItemsDialogFragment.setListener(this);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            editItemsDialogFragment.show(ft, "Edit Subject");
        }
    }

    /**
     * Close the current view.
     */
    private void closeView() {
        finish();
    }

    /**
     * Fetch materials details
     * If have internet call webservice otherwise show error message.
     */
    private void fetchMaterials() {

        // Cleared before the request, so a reload replaces the list instead of appending to it.
        materials.clear(); //materials list  Clear

        String errorMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                //create json based on data provided
                JSONObject postMessage = new JSONObject();
                JSONArray array = new JSONArray();
                //set request mode type
                postMessage.put("Mode", 3);
                //set admin id
                postMessage.put("UCODE", adminId);
                //adding json object to array.
                array.put(postMessage);
                //create an request data object.
                Map<String, String> requestData = new HashMap<>();
                // With adminId "A", the body becomes
                // {SchoolInventoryManagement=[{"Mode":3,"UCODE":"A"}]}, parsed back into a
                // JSONObject.
                requestData.put("SchoolInventoryManagement", array.toString());
                //create post request
                postMessage = new JSONObject(requestData.toString());
                //call request
                requestMaterials(postMessage);
                return;
            } catch (Exception e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = getString(R.string.internet_fail);
        }

        showError(errorMsg);
    }

    /**
     * Passing data to backend for getting data.
     *
     * @param postMessage - Messageto be passed.
     */
    private void requestMaterials(JSONObject postMessage) {
        final String URL = urlConfig.schoolInventoryUrl;
        DebugLog.logInfo("get materials list URL ", URL);
        DebugLog.logInfo("get materials list request ", postMessage.toString());
        //loading dialog
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (1, URL, postMessage, response -> {
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("get materials list  Response ", response.toString());
                        String result = response.getString("SchoolInventoryManagementResult");
                        //parse result
                        if (!TextUtils.isEmpty(result)) {
                            // Any non-success status, or an empty result, still reaches
                            // populateList with an empty list. That clears any earlier rows.
                            NamedValue namedValue = CommonUtils.parseStatusResponse(this, result);
                            //check result and get details
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                String itemsDetails = (String) namedValue.getValue();
                                Gson parser = new Gson();
                                ItemDetails[] itemDetailsList = parser.fromJson(itemsDetails, ItemDetails[].class);
                                if (itemDetailsList != null) {
                                    if (itemDetailsList.length > 0) {
                                        for (ItemDetails itemDetails : itemDetailsList) {
                                            if (!TextUtils.isEmpty(itemDetails.getItemName())) {
                                                //add material to materials list
                                                materials.add(itemDetails);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //populate materials
                        populateList();
                    } catch (Exception e) {
                        // A parse failure is logged and reported to the user.
                        DebugLog.logInfo("get materials list Response exception", e.getMessage());
                        showError(getString(R.string.webservice_error_found));
                    }
                }, error -> {
                    DebugLog.logInfo("get materials list Response error", error + "");
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    //show error message
                    showError(getString(R.string.webservice_error_found));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        //add to requests queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Initialize the view ui views.
     */
    private void initViews() {
        //url config
        urlConfig = ApiEndpoints.getInstance(this);
        //materials list
        materialsList = findViewById(R.id.materials_list_view);
        //bind layout with list.
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(this);
        //set layout manger.
        materialsList.setLayoutManager(myLayoutManager);
        //set default itemAnimator.
        materialsList.setItemAnimator(new DefaultItemAnimator());
        //create separator.
        DividerItemDecoration separatorDecoration = new DividerItemDecoration
                (
                        materialsList.getContext(),
                        LinearLayoutManager.VERTICAL
                );
        //set divider.
        separatorDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        //add item decorator for divider line.
        materialsList.addItemDecoration(separatorDecoration);
        //create fab layout button
        findViewById(R.id.create_materials_btn_field).setOnClickListener(view -> showMaterialDialog());
        //materials list
        materials = new ArrayList<>();
        //add item click listener.
        materialsList.addOnItemTouchListener(new RecyclerItemClickListener
                (this,
                        materialsList,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                //put position
                                selectedPosition = position;
                                //pass item details on click
                                selectedMaterial = materials.get(position);
                                //show options
                                showItemOptions();
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                //no need any action
                            }
                        }));
        //alert materials
        //edit
        editResult = new NamedValue("edit", getString(R.string.edit));
        //delete
        deleteResult = new NamedValue("delete", getString(R.string.delete));
    }

    /**
     * Populate materials list in the UI.
     */
    private void populateList() {
        //null or not
        if (!materials.isEmpty()) {
            //sort list
            Collections.sort(materials, new TitleIgnoreCaseComparator());
            // improve performance if you know that changes in content do not change the layout size of the RecyclerView.
            materialsList.setHasFixedSize(true);
            //adapter initialization.
            adapter = new TextItemAdapter(materials);
            //set adapter
            materialsList.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Show simple error message to user
     *
     * @param error - error message
     */
    private void showError(String error) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, error, this);
        }
    }

    /**
     * Show any message.
     *
     * @param message show custom message.
     */
    private void showMessage(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Update or delete material details from the web service
     */
    private void updateOrDeleteMaterial() {
        String errorMessage;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                //create json based on data provided
                JSONObject postMessage = new JSONObject();
                JSONArray array = new JSONArray();
                //set admin id
                postMessage.put("UCODE", adminId);
                // Edit sends the id and new name, and delete sends only the id. Both carry UCODE.
                if (pendingAction == 0) {
                    //set request mode type
                    postMessage.put("Mode", 5);
                    //set material id
                    postMessage.put("ID", selectedMaterial.getItemNo());
                    //set material name
                    postMessage.put("ItemName", selectedMaterial.getItemName());
                } else if (pendingAction == 1) {
                    //set request mode type
                    postMessage.put("Mode", 6);
                    //set material id
                    postMessage.put("ID", selectedMaterial.getItemNo());
                }
                //adding json object to array.
                array.put(postMessage);
                //create an request data object.
                Map<String, String> requestData = new HashMap<>();
                requestData.put("SchoolInventoryManagement", array.toString());
                //create post request
                postMessage = new JSONObject(requestData.toString());
                //send request
                sendUpdateRequest(postMessage);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        //show error
        showMessage(errorMessage);
    }

    /**
     * Passing data to backend for updating or deleting a material.
     *
     * @param postMessage - Messageto be passed.
     */
    private void sendUpdateRequest(JSONObject postMessage) {
        final String URL = urlConfig.schoolInventoryUrl;
        DebugLog.logInfo("updated or delete materials URL ", URL);
        DebugLog.logInfo("updated or delete materials request ", postMessage.toString());
        //loading dialog
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (1, URL, postMessage, response -> {
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("updated or delete materials  Response ", response.toString());
                        String result = response.getString("SchoolInventoryManagementResult");
                        // An empty result string ends here with no message shown.
                        if (!TextUtils.isEmpty(result)) {
                            //parse status result.
                            NamedValue namedValue = CommonUtils.parseStatusResponse
                                    (this, result);
                            //if success then return success message
                            String message;
                            if (namedValue.getKey().equalsIgnoreCase("success")) {
                                // Any action other than edit is reported as a delete.
                                if (pendingAction == 0) {
                                    //success message
                                    message = "Material Updated Successfully";
                                } else {
                                    //success message
                                    message = "Material Deleted Successfully";
                                }
                                //show message
                                showError(message);
                            } else {
                                //error message
                                message = getString(R.string.please_try_after_some_time);
                                //show message
                                showMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get materials list Response exception", e.getMessage());
                        //show error message
                        showMessage(e.getMessage());
                    }
                }, error -> {
                    DebugLog.logInfo("get materials list Response error", error + "");
                    //dismiss dialog
                    AppUtils.dismissLoadingDialog();
                    //show error message
                    showMessage(getString(R.string.webservice_error_found));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        //add to requests queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public void onOkClicked() {
        // Invoked through the OK dialogs that receive this view as listener, and it closes the
        // view.
        closeView();
    }

    @Override
    public void onResult(Object value) {
        //check result null or not
        if (value == null) {
            return;
        }
        // Strings are option keys or status words. An ItemDetails is an edited material: it
        // replaces selectedMaterial and is sent straight away, with pendingAction still set from
        // the earlier "edit" choice.
        if (value instanceof String) {
            String result = (String) value; //result in string type
            if (!TextUtils.isEmpty(result)) {
                // "success_message" updates the list in place. An edit is set back at
                // selectedPosition from the last tap, and a delete is removed by ItemDetails
                // equality. Any other non-empty string reloads everything from the server.
                if (result.equalsIgnoreCase("edit")) {
                    //edit material
                    //set material action type
                    pendingAction = 0;
                    //show edit dialog
                    showEditDialog();
                } else if (result.equalsIgnoreCase("delete")) {
                    //delete material
                    //set material action type
                    pendingAction = 1;
                    //confirm delete action
                    confirmDelete();
                } else if (result.equalsIgnoreCase("success_message")) {
                    //check pending action type
                    if (pendingAction == 0) {
                        //replace data in position
                        materials.set(selectedPosition, selectedMaterial);
                    } else {
                        //need to remove data from list.
                        materials.remove(selectedMaterial);
                    }
                    //refresh data
                    if (adapter != null) {
                        // The adapter is null when no material was ever loaded, so there is
                        // nothing to refresh.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //refresh data
                    fetchMaterials();
                }
            }
        } else if (value instanceof ItemDetails) {
            //get response
            selectedMaterial = (ItemDetails) value;
            //updated or delete
            updateOrDeleteMaterial();
        }
    }
}
