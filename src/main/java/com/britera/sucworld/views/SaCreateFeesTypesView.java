/*
 * Collects new fees type names in rows the user adds and removes, and posts them together for the
 * organisation. onCreate reads the organisation code and the existing fees list, then initViews
 * wires the controls and a first row is added. submitFeesTypes gathers the non-blank names and
 * passes the built body to sendAddFeesTypeRequest. A success reply shows a dialog whose OK returns
 * RESULT_OK with the submitted names under FeesTypesList, and an exist reply maps the returned ids
 * to FeesModule names from the existing list. The add control disappears at 20 rows.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaCreateFeesTypesView extends Activity {

    private ApiEndpoints appUrls;

    private LinearLayout feesLayout, addNewFeesTypeLayout;

    /**
     * feesTypeNames holds the names from the last submit and is what returnFeesResult sends;
     * existingFees is searched only to name fees types the server reports as already present.
     */
    private ArrayList<String> feesTypeNames;
    private String organizationCode;
    private ArrayList<Object> existingFees;


    //add fees items dynamically
    private void addFeesTypeItemView() {

        View addFeesItemView = View.inflate(this, R.layout.add_fees_types_items_view, null);

        final LinearLayout deleteLayout = addFeesItemView.findViewById(R.id.delete_fees_type_layout_field);
        if (feesLayout.getChildCount() == 0) {
            deleteLayout.setVisibility(View.GONE);
        }

        deleteLayout.setOnClickListener(view -> {
            feesLayout.removeView((View) view.getParent());
            updateAddButtonVisibility();

        });

        addFeesItemView.setTop(20);

        feesLayout.addView(addFeesItemView);
    }

    /**
     * Always reports RESULT_OK and finishes, whether or not anything was saved.
     */
    private void returnFeesResult() {
        Intent intent = new Intent();
        intent.putExtra("FeesTypesList", feesTypeNames);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        feesLayout = findViewById(R.id.fees_layout_field);
        addNewFeesTypeLayout = findViewById(R.id.add_new_fees_type_layout_field);
        Button submitBtn = findViewById(R.id.submit_btn_field);
        feesTypeNames = new ArrayList<>();

        submitBtn.setOnClickListener(view -> submitFeesTypes());

        addNewFeesTypeLayout.setOnClickListener(view -> {
            addFeesTypeItemView();
            updateAddButtonVisibility();
        });

        appUrls = ApiEndpoints.getInstance(this);
    }

    /**
     * Maps the comma-separated VALUE ids to names for the alert. Duplicates drop out through a
     * HashSet, each id goes through parseIntOrZero, and every FeesModule in existingFees matched
     * by the id filter adds its module name plus a comma and space. For example VALUE 2,7,2
     * becomes ids 2 and 7, and names Tuition and Transport give Tuition, Transport already exists,
     * in set order. No matches give the fixed Subject already exists text.
     */
    private void showExistingFees(String FeesTypeIds) {

        StringBuilder feesTypeName = new StringBuilder();
        String[] ids = FeesTypeIds.split(",");

        if (ids.length > 0) {
            Set<String> uniqueIDs = new HashSet<>(Arrays.asList(ids));

            List<String> arrayList = new ArrayList<>(uniqueIDs);

            if (!arrayList.isEmpty()) {

                for (int i = 0; i < arrayList.size(); i++) {

                    int id = CommonUtils.parseIntOrZero(arrayList.get(i));

                    // Either branch fills list with the matches for this id; a failure for one id
                    // is only logged and the loop continues with the next.
                    try {

                        List<Object> list = new ArrayList<>();
                        Collection<Object> resList;
                        //Filter on API level 24 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            resList = Collections2.filter(existingFees, AppUtils.createIntFilter(id));
                            if (!resList.isEmpty()) {
                                list.addAll(resList);
                            }
                        } else {
                            //below API level 24
                            resList = AppUtils.filterByInt(existingFees, id);
                            if (!resList.isEmpty()) {
                                list.addAll(resList);
                            }
                        }

                        if (!list.isEmpty()) {
                            for (Object o : list) {
                                if (o instanceof FeesModule) {
                                    feesTypeName.append(((FeesModule) o).getModuleName());
                                    feesTypeName.append(", ");
                                }
                            }
                        }

                    } catch (Exception e) {
                        DebugLog.logInfo("Exception", e.getMessage());
                    }

                }

            }

        }

        // Cuts the trailing comma and space after the last name; since names are appended with
        // their separator, a non-empty builder always ends in that pair.
        String msg = (!TextUtils.isEmpty(feesTypeName)) ? feesTypeName.toString() : "";
        if (!TextUtils.isEmpty(msg)) {
            String res = feesTypeName.substring((feesTypeName.length() - 2));
            msg = (res.equalsIgnoreCase(", ")) ? msg.substring(0, feesTypeName.length() - 2) : msg;
            msg += " already exists";

        } else {
            msg = "Subject already exists";
        }

        showMessage(msg);
    }

    /**
     * Late replies may arrive after the screen has begun to finish, so the alert is skipped then.
     */
    private void showMessage(String errorMsg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMsg);
        }
    }

    private void showSuccessDialog() {
        // Skips the dialog once the screen is finishing, since replies can come in late.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Fees Type Created Successfully");
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            returnFeesResult();

        });
        builder.show();
    }

    /**
     * Reads each row's name, trims it and keeps the non-blank ones, so a single blank row among
     * three sends two names. Each name becomes an object with OCODE and CreatedBy set to the
     * organisation code, FEESMODULENAME set to the name, IsDeleted set to 1 and the other fields
     * empty; the array goes as text under FEES.
     */
    private void submitFeesTypes() {

        if (feesLayout.getChildCount() > 0) {
            feesTypeNames.clear();

            EditText feesTypeName;
            for (int i = 0; i < feesLayout.getChildCount(); i++) {
                View view = feesLayout.getChildAt(i);

                feesTypeName = view.findViewById(R.id.fees_type_name_field);

                String name = feesTypeName.getText().toString().trim();

                if (!TextUtils.isEmpty(name)) {
                    feesTypeNames.add(name);
                }
            }

            if (!feesTypeNames.isEmpty()) {
                String msg;

                if (NetworkUtils.isNetworkAvailable(this)) {

                    try {

                        JSONArray feesJsonArray = new JSONArray();
                        JSONObject feesJsonObj;

                        for (String name : feesTypeNames) {
                            feesJsonObj = new JSONObject();

                            feesJsonObj.put("OCODE", organizationCode);
                            feesJsonObj.put("FEESMODULENAME", name);
                            feesJsonObj.put("CLASSNAME", "");
                            feesJsonObj.put("DESCRIPTION", "");
                            feesJsonObj.put("CreatedBy", organizationCode);
                            feesJsonObj.put("CreatedOn", "");
                            feesJsonObj.put("ModifiedBy", "");
                            feesJsonObj.put("ModifiedOn", "");
                            feesJsonObj.put("IsDeleted", "1");

                            feesJsonArray.put(feesJsonObj);
                        }

                        Map<String, String> feesMap = new HashMap<>();
                        feesMap.put("FEES", feesJsonArray.toString());

                        JSONObject jsonObject = new JSONObject(feesMap.toString());
                        sendAddFeesTypeRequest(jsonObject);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;

                    }
                } else {
                    msg = getString(R.string.internet_fail);
                }

                showMessage(msg);

                return;

            }
        }

        // Reached when there are no rows or every row is blank.
        showMessage("Please enter Fees Type Name");

    }

    private void sendAddFeesTypeRequest(JSONObject jsonObject) {
        DebugLog.logInfo("add new Fees Type URL ", appUrls.standardModuleSaveUrl);
        DebugLog.logInfo("add new Fees Type request ", jsonObject.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appUrls.standardModuleSaveUrl, jsonObject,
                response -> {
                    AppUtils.dismissLoadingDialog();
                    try {
                        DebugLog.logInfo("add new Fees Type Response ", response.toString());

                        // The result is JSON text for an array, and only the first element's
                        // STATUS is read. success and exist are compared case-insensitively; any
                        // other status, an empty array or an empty result ends in the retry
                        // message, and missing keys fall into the catch.
                        String result = response.getString("StandardModuleResult");

                        if (!TextUtils.isEmpty(result)) {
                            JSONArray jsonArray = new JSONArray(result);

                            if (jsonArray.length() > 0) {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                String status = jsonObject1.getString("STATUS");

                                if (!TextUtils.isEmpty(status)) {
                                    if (status.equalsIgnoreCase("success")) {
                                        showSuccessDialog();
                                        return;
                                    }
                                    if (status.equalsIgnoreCase("exist")) {
                                        String existingIDs = jsonObject1.getString("VALUE");
                                        showExistingFees(existingIDs);
                                        return;
                                    }
                                }

                            }

                        }

                        showMessage(getString(R.string.please_try_after_some_time));

                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                },
                error -> {
                    // ErrorMessages turns the Volley error into the shown text, which is also
                    // logged.
                    String errorMsg = ErrorMessages.getErrorMessage(error, this);
                    DebugLog.logInfo("add new Fees Type error", errorMsg);
                    AppUtils.dismissLoadingDialog();
                    showMessage(errorMsg);

                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);

    }


    /**
     * The add control is hidden from 20 rows on and comes back once a deletion drops the count
     * below 20.
     */
    private void updateAddButtonVisibility() {
        addNewFeesTypeLayout.setVisibility((feesLayout.getChildCount() >= 20) ? View.GONE : View.VISIBLE);
    }


    /**
     * Unlike the exam screen, the extras are read before initViews. With no FeesList extra the
     * screen reports RESULT_OK and finishes at once, while initViews and the first row still run
     * on the closing screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_create_fees_types_view);

        DebugLog.logInfo("Activity", "SaCreateFeesTypesView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            existingFees = (ArrayList<Object>) bundle.get("FeesList");
        }

        if (existingFees == null) {
            returnFeesResult();
        }

        initViews();

        addFeesTypeItemView();

    }

}
