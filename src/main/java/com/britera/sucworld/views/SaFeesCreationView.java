/*
 * Shows an organization's fee types in a list and lets the user edit or delete one, or open
 * another screen to create more. The list comes from a GET on the standard module URL with the
 * organization code appended, then is deduplicated, sorted and shown through a highlighting
 * adapter. Tapping an item records its position and object, then a chain of dialogs reports back
 * through onResult: an edit or delete choice, an edited FeesModule, or the "update" tag after a
 * successful delete. Returning from the creation screen with RESULT_OK reloads the whole list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.CountComparator;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.ToggleTextListAdapter;
import com.britera.sucworld.views.customui.dialogs.EditItemsDialogFragment;
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesCreationView extends Activity implements LoadListener {

    private ListView feesListView;
    private ApiEndpoints settings;
    private String organizationCode;

    /**
     * Holds the fee types in display order; selectedPosition indexes into it, which is why
     * deduplication and sorting happen before the adapter is built.
     */
    private ArrayList<FeesModule> feesList;
    private ToggleTextListAdapter feesAdapter;

    /**
     * Set on each tap and used as the slot an edited fee type is written back to.
     */
    private int selectedPosition;
    /**
     * The tapped fee type; its id goes into the delete request, and it is the object removed after
     * a successful delete.
     */
    private FeesModule selectedFees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sa_fees_creation_view);
        DebugLog.logInfo("Activity","SaFeesCreationView");
        Bundle bundle = getIntent().getExtras();

        if(bundle!=null){
            organizationCode = bundle.getString("OrganizationCode");
        }

        initViews();

        fetchFeesList();


    }

    /**
     * Request code 0 is the one onActivityResult checks before reloading; the current list is sent
     * along with the organization code.
     */
    private void openCreateFees(){

        Intent intent = new Intent(this, SaCreateFeesTypesView.class);
        intent.putExtra("OrganizationCode",organizationCode);
        intent.putExtra("FeesList",feesList);
        startActivityForResult(intent,0);

    }

    private void initViews(){

        feesListView = findViewById(R.id.subjects_list_view);

        settings = ApiEndpoints.getInstance(this);

        feesList = new ArrayList<>();

        View btn = findViewById(R.id.create_fees_btn_field);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openCreateFees();
            }
        });

        feesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                selectedPosition = i;

                selectedFees = feesList.get(i);

                showEditOrDeleteDialog();

            }
        });

    }

    /**
     * Deduplicates by FeesModule's equals and hashCode through a HashSet, which loses order, then
     * restores a fixed order with CountComparator.
     */
    private void removeDuplicateFees(){

        if(!feesList.isEmpty()){

            Set<FeesModule> set = new HashSet<>(feesList);

            feesList.clear();

            Iterator<FeesModule> iterator = set.iterator();

            while(iterator.hasNext()){

                feesList.add(iterator.next());
            }

            Collections.sort(feesList, new CountComparator());
        }

    }

    /**
     * A new adapter is built over feesList on each load; an empty list shows an alert asking for
     * fee types to be created instead.
     */
    private void populateFeesList(){

        if(!feesList.isEmpty()) {

            removeDuplicateFees();

            feesAdapter = new ToggleTextListAdapter(this, feesList);
            feesAdapter.enableHighlight();
            feesListView.setAdapter(feesAdapter);

        }else{

            DialogUtils.showAlert(this,getString(R.string.please_create_fees_types));
        }
    }

    private void showEditOrDeleteDialog(){

        // This activity is the listener, so the chosen action arrives in onResult as a string
        // compared with the edit and delete resources.
        EditOrDeleteDialogFragment editOrDeleteDialogFragment = EditOrDeleteDialogFragment.Companion.newInstance();
        editOrDeleteDialogFragment.setListener(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        editOrDeleteDialogFragment.show(fragmentTransaction,"Edit Or Delete");

    }

    private void showEditDialog(){

        // The fragment is given the value 3 and selectedFees; an edited object comes back to
        // onResult as a FeesModule.
        EditItemsDialogFragment fragment = EditItemsDialogFragment.newInstance(3, selectedFees);
        fragment.setListener(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragment.show(fragmentTransaction,"Edit Fees");
    }

    private void showError(String msg){

        DialogUtils.showAlert(this,msg);
    }

    private void showDeleteConfirmation(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(getString(R.string.fees_delete_alert));

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // The delete request is only sent from the positive button; cancel just dismisses.
                deleteFees();
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Builds a MODE 4 request with Permission 3, an empty name and the fee type's id, wrapped
     * under FeeED. org.json reads the map's {FeeED=[...]} text with '=' as the separator, so the
     * key holds the array itself. A failure while building the body is only printed as a stack
     * trace.
     */
    private void deleteFees(){

        if(NetworkUtils.isNetworkAvailable(this)){

            try{


                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("MODE",4);
                jsonObject.put("Permission",3);
                jsonObject.put("FEESMODULENAME","");
                jsonObject.put("ID",selectedFees.getId());
                jsonArray.put(jsonObject);

                Map<String,String> map = new HashMap<>();

                map.put("FeeED",jsonArray.toString());

                postDeleteFees(new JSONObject(map.toString()));

            }catch(Exception ex){

                ex.printStackTrace();

            }

        }else{
            showError(getString(R.string.internet_fail));
        }
    }

    private void postDeleteFees(JSONObject data){

        DebugLog.logInfo("delete fees URL ", settings.feeEditDeleteUrl);
        DebugLog.logInfo("delete fees request ", data.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                settings.feeEditDeleteUrl, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("delete fees Response ",response.toString());

                    String json = response.getString("FeeEditDeleteResult");
                    // Default message for an empty result or a non-success status.
                    String msg = getString(R.string.please_try_after_some_time);

                    if(!TextUtils.isEmpty(json)){



                        NamedValue result = CommonUtils.parseStatusResponse(SaFeesCreationView.this,json);

                        if(result.getKey().equalsIgnoreCase("success")){

                            // The list is not changed here; onResult removes selectedFees when it
                            // receives the "update" tag given to this dialog.
                            showDeletedMessage();

                            return;
                        }
                    }

                    showError(msg);


                } catch (Exception e) {

                    e.printStackTrace();

                    DebugLog.logInfo("delete exams error", "" + e.getMessage());

                    showError(e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                DebugLog.logInfo("delete exams error", "" + volleyError);

                AppUtils.dismissLoadingDialog();

                // Volley errors show a generic web-service message rather than the error text.
                showError(getString(R.string.webservice_error_found));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8" );

                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    private void showDeletedMessage(){

        DialogUtils.showMessageWithResult(this,
                getString(R.string.fees_deleted_successfully),
                "update",this);
    }

    private void closeScreen(){

        finish();
    }

    /**
     * Clears and refreshes first so stale rows disappear while the reload runs; without a network
     * the OK dialog closes the screen.
     */
    private void fetchFeesList(){

        feesList.clear();

        if(feesAdapter!=null)
            feesAdapter.notifyDataSetChanged();

        if(NetworkUtils.isNetworkAvailable(this)){

            requestFeesList();

        }else{

            // This activity is the dialog's listener, and its onOkClicked finishes the screen.
            DialogUtils.showOkDialog(this,getString(R.string.internet_fail),this);

        }
    }

    private void requestFeesList(){

        // This GET sends no body and sets no extra headers.
        String url = settings.standardModuleUrl + organizationCode;

        DebugLog.logInfo("get fees list URL ", url);


        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {

                    AppUtils.dismissLoadingDialog();

                    try{

                        DebugLog.logInfo("get fees list Response ",response.toString());

                        String json = response.getString("GetStandardModuleResult");

                        if(!TextUtils.isEmpty(json)){

                            Gson jsonParser = new Gson();

                            FeesModule[] result = jsonParser.fromJson(json, FeesModule[].class);

                            // An empty or zero-length result leaves feesList empty from the
                            // earlier clear, so populateFeesList shows the create-fees-types
                            // alert.
                            if(result!=null && result.length>0){

                                feesList.clear();
                                feesList.addAll(Arrays.asList(result));
                            }
                        }

                        populateFeesList();

                    }catch(Exception ex){
                        DebugLog.logInfo("get fees list Response exception", "" + ex.getMessage());

                        ex.printStackTrace();

                        // A parse failure shows the same create-fees-types alert as an empty list.
                        DialogUtils.showAlert(this, getString(R.string.please_create_fees_types));
                    }

                }, error -> {
            DebugLog.logInfo("get fees list Response error", "" + error.getMessage());
            AppUtils.dismissLoadingDialog();

            DialogUtils.showAlert(this, getString(R.string.webservice_error_found));
        }) {

        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    @Override
    public void onOkClicked() {

        closeScreen();

    }

    @Override
    public void onResult(Object result) {

        // String results come from the edit-or-delete dialog or the deleted-message dialog; empty
        // strings are ignored.
        if(result instanceof String){

            String action = (String)result;

            if(TextUtils.isEmpty(action)){

                return;
            }

            if(action.equalsIgnoreCase(getString(R.string.edit))){

                showEditDialog();

                return;
            }

            if(action.equalsIgnoreCase(getString(R.string.delete))){

                showDeleteConfirmation();

                return;
            }

            if(action.equalsIgnoreCase("update")){

                // Removal relies on FeesModule's equals to find selectedFees; the adapter is only
                // refreshed if one was ever built.
                feesList.remove(selectedFees);

                if(feesAdapter==null)
                    return;

                feesAdapter.notifyDataSetChanged();

            }

            return;
        }

        if(result instanceof FeesModule){

            FeesModule fees = (FeesModule)result;

            // The edited object replaces the tapped one at its position, and the list is then
            // resorted since the edit may move it.
            feesList.set(selectedPosition,fees);

            Collections.sort(feesList,new CountComparator());

            if(feesAdapter==null)
                return;

            feesAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result, or any request code other than 0, leaves the list as it is.
        if(resultCode!=RESULT_OK)
            return;

        switch(requestCode){

            case 0:

                fetchFeesList();
                break;
        }



    }
}
