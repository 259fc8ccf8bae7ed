/*
 * Loads inventory item names from the inventory-management endpoint into a divided, sorted
 * RecyclerView and lets the user add names through CreateMaterialsDialog. onCreate runs initViews
 * first, because loadMaterials clears the materials list and reads the urls field that initViews
 * creates. It then reads the "AdminID" extra that showCreateDialog hands to the dialog. The load
 * callback fills materials and bindMaterialsList attaches an adapter, while onResult appends a
 * name given as a String and refreshMaterialsAdapter re-sorts and redraws. Both paths share the
 * materials list and the materialsAdapter field, which stays null after an empty load until the
 * first addition.
 */
package com.britera.sucworld.views;

import android.app.Activity;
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
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextItemAdapter;
import com.britera.sucworld.views.customui.dialogs.CreateMaterialsDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialNamesListView extends Activity implements LoadListener {

    private RecyclerView materialsList;
    private RecyclerView.LayoutManager layoutManager;
    private List<ItemDetails> materials;
    private TextItemAdapter materialsAdapter;
    private ApiEndpoints urls;
    /**
     * Taken from the launching intent's "AdminID" extra. It stays null when the extras are absent
     * and is passed as is to the create dialog.
     */
    private String adminId;

    private void showCreateDialog() {
        CreateMaterialsDialog cmd = CreateMaterialsDialog.newInstance(adminId);
        cmd.setListener(this);
        // Guarded by isFinishing, so a tap that lands while the screen is closing, for instance
        // after an OK dialog, opens nothing.
        if (!isFinishing()) {
            cmd.show(getFragmentManager().beginTransaction(), "Show Material");
        }
    }

    private void closeView() {
        finish();
    }

    /**
     * Clears first, so each call replaces the list. The result field is a JSON array string that
     * Gson maps directly to ItemDetails with no STATUS wrapper, and entries with an empty name are
     * dropped. For a reply of two items where one has an empty name, one row is kept.
     */
    private void loadMaterials(JSONObject requestObject) {
        materials.clear();
        DebugLog.logInfo("get materials list URL ", urls.inventoryManagementUrl);
        DebugLog.logInfo("get materials list request ", requestObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                urls.inventoryManagementUrl, requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("get materials list  Response ", response.toString());
                            String result = response.getString("InventoryManagementResult");
                            if (!TextUtils.isEmpty(result)) {
                                Gson jsonParser = new Gson();
                                ItemDetails[] temp = jsonParser.fromJson(result, ItemDetails[].class);
                                if (temp != null && temp.length > 0) {
                                    for (int i = 0; i < temp.length; i++) {
                                        ItemDetails itemDetails = temp[i];
                                        if (!TextUtils.isEmpty(itemDetails.getItemName())) {
                                            materials.add(itemDetails);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("get materials list Response exception", e.getMessage());
                            // A parse failure shows the OK dialog that finishes the screen.
                            // bindMaterialsList still runs below with whatever items were added
                            // before the failure.
                            showMessage(getString(R.string.webservice_error_found));
                        }

                        bindMaterialsList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logInfo("get materials list Response error", "" + error);
                        AppUtils.dismissLoadingDialog();
                        // showMessage passes this activity as listener, and its onOkClicked finishes
                        // the screen.
                        showMessage(getString(R.string.webservice_error_found));
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    private void initViews() {

        materialsList = (RecyclerView) findViewById(R.id.materials_list_view);
        layoutManager = new LinearLayoutManager(this);
        materialsList.setLayoutManager(layoutManager);
        materialsList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(materialsList.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider with the app's own drawable; the decoration draws it
        // between vertical rows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(MaterialNamesListView.this, R.drawable.recycler_decoration_divider));
        materialsList.addItemDecoration(dividerItemDecoration);

        urls = ApiEndpoints.getInstance(this);

        View createMaterialsBtnView = findViewById(R.id.create_materials_btn_field);
        createMaterialsBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateDialog();
            }
        });

        // Created before onCreate starts any load, which loadMaterials needs because it clears
        // this list first.
        materials = new ArrayList<>();
    }

    private void bindMaterialsList() {
        // An empty list sets no adapter and shows no message, unlike the failure paths. In that
        // case materialsAdapter stays null.
        if (materials != null && materials.size() > 0) {
            Collections.sort(materials, new TitleIgnoreCaseComparator());
            // Tells RecyclerView that adapter changes do not alter its own size. It is set again
            // on every bind.
            materialsList.setHasFixedSize(true);
            materialsAdapter = new TextItemAdapter(materials);

            materialsList.setAdapter(materialsAdapter);
        }
    }

    private void showMessage(String msg) {
        DialogUtils.showOkDialog(this, msg, this);
    }

    /**
     * Serves additions from onResult: it sorts, builds the adapter only if none was bound, and
     * then notifies a full data change. The empty-list guard never blocks here, because onResult
     * has just added an item.
     */
    private void refreshMaterialsAdapter() {
        if (this.materials != null && this.materials.size() > 0) {
            Collections.sort(this.materials, new TitleIgnoreCaseComparator());
            if (this.materialsAdapter == null) {
                this.materialsAdapter = new TextItemAdapter(this.materials);
                materialsList.setAdapter(this.materialsAdapter);
            }
            materialsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object object) {
        // Only a String result is handled, and null or other types are ignored. The new
        // ItemDetails gets only its name set.
        if (object == null) {
            return;
        }

        if (object instanceof String) {
            String materialName = (String) object;
            ItemDetails item = new ItemDetails();
            item.setItemName(materialName);

            materials.add(item);
            refreshMaterialsAdapter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.material_names_list_view);
        DebugLog.logInfo("Activity", "MaterialNamesListView");

        initViews();

        // Read after initViews but before the load. adminId is only used later, when the create
        // button is tapped.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            adminId = extras.getString("AdminID");
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // The mode is the string "01", not a number. As in the other screens, the
                // map-to-JSON step below yields {"IM": [{"Mode":"01"}]} because the parser accepts
                // the '=' that HashMap.toString writes.
                jsonObject.put("Mode", "01");
                jsonArray.put(jsonObject);

                Map<String, String> requestObject = new HashMap<String, String>();
                requestObject.put("IM", jsonArray.toString());

                JSONObject chkRequestObject = new JSONObject(requestObject.toString());
                loadMaterials(chkRequestObject);

            } catch (Exception e) {
                // A build failure is only printed: no request is sent, no loading dialog appears
                // and the list stays empty.
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made and acknowledging the dialog closes the screen.
            showMessage(getString(R.string.internet_fail));
        }

    }

}
