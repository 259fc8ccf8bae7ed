/*
 * Loads executives with their transferred amounts and lets an admin add money to one of them.
 * onCreate posts a Mode 5 request for the totals; a non-empty result leads to a Mode 6 request for
 * withdrawn amounts, and mergeAndShowList copies those onto matching totals by ECode before
 * showing the list. Tapping a row stores it as the selected executive and opens an amount dialog,
 * whose submit posts a Mode 1 transfer. All three requests go to executiveTransactionUrl with an
 * array wrapped under an ExecutiveTransaction key, and a success_message result adds the entered
 * amount to the selected row.
 */
package com.britera.sucworld.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IdDescComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TransferRecord2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.ExecutiveMoneyTransferAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminTransferMoneyView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView        mRecyclerView;

    /**
     * Set by a row tap just before the amount dialog opens; submitTransfer and
     * updateSelectedAmount both read it, so both depend on a row having been tapped first.
     */
    private TransferRecord2   selectedExecutive;
    private ApiEndpoints        appConfig;
    private ExecutiveMoneyTransferAdapter   adapter;
    private String              executiveId;
    /**
     * Index of selectedExecutive in totalAmounts, set together with it on a tap; stays -1 until
     * the first tap.
     */
    private int                 selectedPosition= -1;
    /**
     * Holds the Mode 5 rows; after merging and sorting this same list is given to the adapter and
     * indexed by tap positions.
     */
    private List<TransferRecord2> totalAmounts;
    /**
     * Holds the Mode 6 rows, read only to overwrite amounts in totalAmounts.
     */
    private List<TransferRecord2> withdrawnAmounts;

    /**
     * Trimmed text from the amount dialog, kept so the transfer request and the later row update
     * use the same value.
     */
    private String  enteredAmount;


    /**
     * Failures here, whether no network or a JSON error, end in a plain alert that leaves the
     * screen open, unlike the load failures.
     */
    private void submitTransfer(){

        String error;
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONObject object       = new JSONObject();
            JSONArray  jsonArray    = new JSONArray();
            try {
                object.put("Mode", 1);
                object.put("ECode", selectedExecutive.getECode());
                object.put("EName", selectedExecutive.getName());
                object.put("AmountTransfered", enteredAmount);
                object.put("LoginId", executiveId);
                object.put("LoginName", "");
                object.put("CreatedPerson", "");
                jsonArray.put(object);
                Map<String, String>  params = new HashMap<>();
                params.put("ExecutiveTransaction", jsonArray.toString());

                // The map's toString form, {ExecutiveTransaction=[...]}, is parsed back by
                // org.json, which accepts = between key and value, so the body holds the array
                // under that key.
                postTransferRequest(new JSONObject(params.toString()));
                return;
            }catch (Exception e){
                error   = e.getMessage();
            }
        }else{
            error   = getString(R.string.internet_fail);
        }
        // Reached only when no request was queued, because the success path returns above.
        showAlert(error);
    }

    /**
     * <p>
     * make the add amount to executive request to server
     */
    private void postTransferRequest(JSONObject jsonObject) {
        // This loading dialog is dismissed on the success, exception and error paths alike.
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("add amount to executive url : ", appConfig.executiveTransactionUrl);
        DebugLog.logInfo("add amount to executive request : ", jsonObject.toString());

        Response.Listener<JSONObject> validateSuccessListener = response -> {
            try {
                AppUtils.dismissLoadingDialog();
                DebugLog.logInfo("add amount to executive response : ", response.toString());
                // The result field is a string that parseStatusResponse turns into a key and
                // value; only a key of success, in any letter case, counts as done, anything else
                // asks the user to retry.
                NamedValue status=  CommonUtils.parseStatusResponse(this, response.optString("ExecutiveTransactionResult"));
                if (status.getKey().equalsIgnoreCase("success")) {
                    showSuccessMessage();
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception e) {
                DebugLog.logDebug("add amount to executive exception ", e.getMessage());
                AppUtils.dismissLoadingDialog();
                showAlert(e.getMessage());
            }
        };

        Response.ErrorListener marksPostErrorListener = error -> {
            DebugLog.logDebug("add amount to executive error", error + "");
            AppUtils.dismissLoadingDialog();
            showAlert(ErrorMessages.getErrorMessage(error, this));
        };

        // This request sets its JSON content type header itself, while the two load requests take
        // theirs from AppUtils.getJsonHeaders.
        JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, appConfig.executiveTransactionUrl, jsonObject, validateSuccessListener, marksPostErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they can work with
        // dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(requestObject);
    }

    //// local functions

    private void showAmountDialog(){
        final Dialog    dialog  = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view               = View.inflate(this, R.layout.add_amount_to_executive_view, null);
        final EditText amountField  = (EditText) view.findViewById(R.id.amount_field);
        final Button submitBtn      = (Button) view.findViewById(R.id.submit_btn_field);

        // The entered text is stored in the field before validation; an empty entry sets an error
        // on the input and keeps the dialog open.
        submitBtn.setOnClickListener(v -> {
            AppUtils.hideKeyboard(this, submitBtn);

            //Getting text fields
            enteredAmount    = amountField.getText().toString().trim();

            // validating text fields
            if (TextUtils.isEmpty(enteredAmount)) {
                amountField.setError(getString(R.string.amount_cannot_be_empty));
                return;
            }

            //hiding  dialog
            dialog.dismiss();
            // submitTransfer reads selectedExecutive, which the row tap set before this dialog was
            // opened.
            submitTransfer();
        });

        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * totals are received
     */
    private void onTotalsLoaded(){
        // An empty list, whether the server sent no rows, a non-success status or an empty value,
        // ends the load with an error dialog that has this activity as listener; the withdrawn
        // request is made only when there are totals to merge into.
        if(!totalAmounts.isEmpty()){
            requestWithdrawnAmounts();
        }else{
            showError(getString(R.string.no_information_available));
        }
    }

    /**
     * <p>
     * requests the executives' total amounts from the server
     */
    private void fetchTotalAmount(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get executive total amount url : ", appConfig.executiveTransactionUrl);
        DebugLog.logInfo("get executive total amount request : ", jsonObject.toString());

        Response.Listener<JSONObject> validateSuccessListener = response -> {
            // The loading dialog is closed before parsing, so the catch below only has to report
            // the error.
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get executive total amount response : ", response.toString());

                NamedValue status=  CommonUtils.parseStatusResponse(this, response.optString("ExecutiveTransactionResult"));
                //checks and showing error message to user
                if (status.getKey().equalsIgnoreCase("success")) {
                    // The value is parsed as a JSON array of TransferRecord2; a null or empty
                    // array adds nothing to totalAmounts.
                    String jsonString   = (String)status.getValue();
                    if(!TextUtils.isEmpty(jsonString)){
                        Gson gson                   = new Gson();
                        TransferRecord2[] records = gson.fromJson(jsonString, TransferRecord2[].class);

                        if(records != null && records.length > 0){
                            totalAmounts.addAll(Arrays.asList(records));
                        }
                    }
                }
                // Called even when the status is not success, so a failed status reaches
                // onTotalsLoaded as an empty list; for example a failure key leads to the
                // no_information_available error.
                onTotalsLoaded();
            } catch (Exception e) {
                DebugLog.logDebug("get executive total amount exception ", e.getMessage());
                showError(e.getMessage());
            }
        };

        Response.ErrorListener marksPostErrorListener = error -> {
            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("get executive total amount error", errorMsg);
            AppUtils.dismissLoadingDialog();
            showError(errorMsg);
        };

        JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, appConfig.executiveTransactionUrl, jsonObject, validateSuccessListener, marksPostErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(requestObject);
    }


    /**
     * make the request
     */
    private void requestWithdrawnAmounts(){
        String error;
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONObject object       = new JSONObject();
            JSONArray  jsonArray    = new JSONArray();
            try {
                // Mode 6 asks for the withdrawn amounts; the payload is wrapped the same way as
                // the Mode 5 load, and failures use showError as well.
                object.put("Mode", 6);
                jsonArray.put(object);
                Map<String, String>  params = new HashMap<>();
                params.put("ExecutiveTransaction", jsonArray.toString());

                postWithdrawnRequest(new JSONObject(params.toString()));
                return;
            }catch (Exception e){
                error   = e.getMessage();
            }
        }else{
            error   = getString(R.string.internet_fail);
        }
        showError(error);
    }

    /**
     * <p>
     * make POST Withdrawn request to server
     */
    private void postWithdrawnRequest(JSONObject jsonObject) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("get executive with drawn amount url : ", appConfig.executiveTransactionUrl);
        DebugLog.logInfo("get executive with drawn amount request : ", jsonObject.toString());

        Response.Listener<JSONObject> validateSuccessListener = response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get executive with drawn amount response : ", response.toString());

                NamedValue status=  CommonUtils.parseStatusResponse(this, response.optString("ExecutiveTransactionResult"));
                //checks and showing error message to user
                if (status.getKey().equalsIgnoreCase("success")) {
                    String jsonString   = (String)status.getValue();
                    if(!TextUtils.isEmpty(jsonString)){
                        Gson gson                   = new Gson();
                        TransferRecord2[] records = gson.fromJson(jsonString, TransferRecord2[].class);

                        if(records != null && records.length > 0){
                            withdrawnAmounts.addAll(Arrays.asList(records));
                        }
                    }
                }
                // Runs even when no withdrawn rows arrived, so the totals are still shown, just
                // with their own amounts.
                mergeAndShowList();
            } catch (Exception e) {
                DebugLog.logDebug("get executive with drawn amount exception ", e.getMessage());
                showError(e.getMessage());
            }
        };

        Response.ErrorListener errorResponseListener = error -> {
            AppUtils.dismissLoadingDialog();

            String errorMsg = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("get executive with drawn amount error", error + "");
            showError(errorMsg);
        };

        JsonObjectRequest requestObject = new JsonObjectRequest(Request.Method.POST, appConfig.executiveTransactionUrl, jsonObject, validateSuccessListener, errorResponseListener) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(requestObject);
    }

    /**
     * initialize recycler view
     */
    private void initRecyclerView(){

        // Creates the endpoint config and both lists used by the load chain; onCreate must call
        // this before fetchTotalAmount, whose request reads appConfig and whose success listener
        // appends to totalAmounts.
        appConfig                   = ApiEndpoints.getInstance(this);
        totalAmounts				= new ArrayList<>();
        withdrawnAmounts			= new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // requireNonNull throws at startup if the divider drawable cannot be loaded, rather than
        // passing null to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this,
                R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition    = position;
                // The position indexes totalAmounts directly, which holds the merged and sorted
                // order set in mergeAndShowList.
                selectedExecutive   = totalAmounts.get(position);
                showAmountDialog();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }
        ));
    }

    /**
     * copies the withdrawn amounts into the total amounts and builds the list
     */
    private void mergeAndShowList(){
        // Each withdrawn record overwrites, not adds to, the amount of the first total whose ECode
        // matches ignoring case, and withdrawn records with no match are dropped; for example a
        // total E01 at 0 and a withdrawn e01 at 500 leaves E01 showing 500.
        if(!withdrawnAmounts.isEmpty()){
            for(int index=0;index<withdrawnAmounts.size();index++){
                TransferRecord2 withdrawnItem    = withdrawnAmounts.get(index);
                for(int i=0;i<totalAmounts.size();i++){
                    TransferRecord2 totItem      = totalAmounts.get(i);
                        if(totItem.getECode().equalsIgnoreCase(withdrawnItem.getECode())){
                            totItem.setAmtTransfered(withdrawnItem.getAmtTransfered());
                            totalAmounts.set(i, totItem);
                            break;
                        }
                }
            }
        }

        // sort the list
        Collections.sort(totalAmounts, new IdDescComparator());
        // A new adapter is made each time the list is built, and updateSelectedAmount does nothing
        // until it exists.
        adapter                 = new ExecutiveMoneyTransferAdapter(totalAmounts);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * <p>
     * shows a load error
     */
    private void showError(String errorMessage) {
        // No dialog is shown once the activity is finishing, since it could not be attached to a
        // closing window.
        if (!isFinishing()) {
            // This activity is passed as the listener, and its onOkClicked closes the screen.
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }


    /**
     * <p>
     * shows an alert message
     */
    private void showAlert(String errorMessage) {
        // Unlike showError, this alert is given no listener, so the screen stays open after it.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }


    /**
     * show success message
     */
    private void showSuccessMessage(){
        if (!isFinishing()) {
            DialogUtils.showSuccessDialog(this, "Amount Transferred successfully", this);
        }
    }

    /**
     * updates the selected transaction amount
     */
    private void updateSelectedAmount(){
        // Adds the entered amount to the selected row's current amount and redraws the list; for
        // example 750 already transferred plus an entry of 250 gives 1000.
        if(adapter != null){
            int existingAmount		= selectedExecutive.getAmtTransfered();
            int enterAmount         = CommonUtils.parseDigitsInt(enteredAmount);
            int domainId            = existingAmount + enterAmount;
            selectedExecutive.setAmtTransfered(domainId);
            totalAmounts.set(selectedPosition, selectedExecutive);
            adapter.notifyDataSetChanged();
        }
    }

    /// interface methods

    @Override
    public void onOkClicked() {
        // Ends this activity; load error dialogs are given this activity as their listener.
        finish();
    }

    @Override
    public void onResult(Object result) {
        // Only the string success_message, in any letter case, triggers the row update; null,
        // other types and other text are ignored.
        if(result == null) return;

        if(result instanceof String){
            String  resultStr   = (String)result;
            if(!TextUtils.isEmpty(resultStr) && resultStr.equalsIgnoreCase("success_message")){
                updateSelectedAmount();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_transfer_money_view);
        ButterKnife.bind(this);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // ExecutiveID becomes the LoginId of transfers; without extras it stays null, and
            // org.json's put with a null value leaves LoginId out of the request.
            executiveId   = bundle.getString("ExecutiveID");
        }

        DebugLog.logInfo("Activity", "AdminTransferMoneyView");
        // Must come before the request below, which relies on the config and lists created here.
        initRecyclerView();

        String  error;
        if(NetworkUtils.isNetworkAvailable(this)){
            JSONObject object       = new JSONObject();
            JSONArray  jsonArray    = new JSONArray();
            try {
                // Mode 5 asks for the totals that start the load chain.
                object.put("Mode", 5);
                jsonArray.put(object);
                Map<String, String>  params = new HashMap<>();
                params.put("ExecutiveTransaction", jsonArray.toString());

                fetchTotalAmount(new JSONObject(params.toString()));
                return;
            }catch (Exception e){
                error   = e.getMessage();
            }
        }else{
            error   = getString(R.string.internet_fail);
        }
        // Any failure before the request is queued ends in an error dialog with this activity as
        // listener.
        showError(error);
    }
}
