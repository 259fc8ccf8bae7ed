/*
 * Lets a user lock or unlock promotion for an organization, optionally for one class. Typing a
 * code of six or more characters triggers a name lookup. A successful lookup shows the name and
 * chains a request for that organization's classes, which fill the classes list used by the class
 * picker. submitPromotion requires a code and a looked-up name, then builds the body from the
 * code, the picked class and the spinner's status, and posts it. Each edit of the code clears the
 * name, the class choice and the list, so all three must be fetched again; network results and
 * errors are shown as alerts that leave the screen open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.IdComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.DualLayoutTextAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TsPromotionsView extends Activity implements LoadListener {

    @BindView(R.id.organization_code_field)
    EditText mOrganizationCodeField;
    @BindView(R.id.organization_name_field)
    TextView mOrganizationNameField;
    @BindView(R.id.select_class_field)
    TextView mSelectClassField;
    @BindView(R.id.status_spinner_field)
    Spinner mStatusSpinnerField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    /**
     * Filled only by requestClasses and cleared on every code edit. showClassPicker sorts it in
     * place, and picker positions index straight into it.
     */
    private List<ClassDetails> classes;
    private ApiEndpoints urls;
    /**
     * Set only from the picker and nulled on every code edit, together with the class text;
     * submitPromotion reads it only while that text is non-empty.
     */
    private ClassDetails selectedClass;
    /**
     * Holds the spinner item's text, Lock or Unlock, and stays empty until the spinner reports a
     * selection.
     */
    private String status = "";

    /**
     * Has no body, so any result delivered through LoadListener is ignored on this screen.
     */
    @Override
    public void onResult(Object result) {

    }

    /**
     * Calls finish() to close the screen. No dialog in this screen passes this activity as its listener.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_promotions_view);
        // setupListeners must follow ButterKnife.bind, because it attaches listeners to the bound
        // views.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity","TsPromotionsView");
        setupListeners();
    }

    private void setupListeners() {
        mSubmitBtnField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPromotion();
            }
        });
        // urls and classes are created before the text watcher is added, since afterTextChanged
        // clears classes and the lookups it starts read urls.
        urls = ApiEndpoints.getInstance(this);
        classes = new ArrayList<ClassDetails>();
        mOrganizationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the class choice and the list, so the picker has nothing to
                // offer until a new lookup and class request complete.
                mSelectClassField.setText("");
                selectedClass = null;
                classes.clear();
                // Fires on every edit once the trimmed code has six or more characters. Typing a
                // seven-character code therefore sends two lookups, one at the sixth character and
                // one at the seventh.
                // Clearing the name blocks submit when the code drops below six characters,
                // because submitPromotion rejects an empty name.
                mOrganizationNameField.setText("");
                mOrganizationNameField.setVisibility(View.GONE);
                // The length test is on trimmed text: " ABC12 " trims to five characters and sends
                // nothing, while "ABC123" sends a lookup.
                if(s.toString().trim().length() >= 6) {
                    lookupOrganization(s.toString().trim());
                }
            }
        });

        mSelectClassField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassPicker();
            }
        });

        // Items are plain strings, and the selection listener stores the chosen item's toString,
        // so submitPromotion and the success message compare against these two literals, ignoring
        // case.
        List<Object> statusList = new ArrayList<>();
        statusList.add("Lock");
        statusList.add("Unlock");
        final SpinnerItemAdapter adapter = new SpinnerItemAdapter(TsPromotionsView.this, statusList);
        mStatusSpinnerField.setAdapter(adapter);

        mStatusSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                status = adapter.getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Wraps the code as a one-element array of {SCHOOLCode: code} under SUCCODESenapathi. The
     * one-entry map prints as {SUCCODESenapathi=[...]}, which the JSONObject parser reads with '='
     * as the separator.
     */
    private void lookupOrganization(String s) {
        String errorMessage = null;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject orgObj = new JSONObject();
            JSONArray orgArr = new JSONArray();
            try {
                orgObj.put("SCHOOLCode", s);
                orgArr.put(orgObj);
                Map<String,String> finalParams = new HashMap<>();
                finalParams.put("SUCCODESenapathi", orgArr.toString());
                JSONObject jsonParams = new JSONObject(finalParams.toString());
                requestOrganizationDetails(jsonParams);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        // Reached only when offline or after a JSON exception; the successful path has already
        // returned.
        showError(errorMessage);
    }

    private void loadClasses() {
        String errorMessage = null;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject classObj = new JSONObject();
            JSONArray classArr = new JSONArray();
            try {
                // Reads the field again rather than taking the looked-up code, so if the text
                // changed while the name request was in flight, the classes are requested for the
                // current text.
                classObj.put("SCHOOLCode", mOrganizationCodeField.getText().toString().trim());
                classArr.put(classObj);
                Map<String,String> finalParams = new HashMap<>();
                finalParams.put("SUCCODESenapathi", classArr.toString());
                JSONObject jsonParams = new JSONObject(finalParams.toString());
                requestClasses(jsonParams);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        showError(errorMessage);
    }

    private void requestOrganizationDetails(JSONObject jsonParams) {
        DebugLog.logInfo("Get Organization Details request ", jsonParams.toString());
        DebugLog.logInfo("Get Organization Details url ", urls.schoolNameByCodeUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest orgRequest = new JsonObjectRequest(Request.Method.POST, urls.schoolNameByCodeUrl, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Get Organization Details Response ", response.toString());
                    // parseStatusResponse splits the result into a status key and a value; on
                    // success the value is JSON array text, and only its first element's
                    // OrganizationName is used.
                    String responseStr = response.getString("GetSnamebycodeResult");
                    NamedValue status = CommonUtils.parseStatusResponse(TsPromotionsView.this, responseStr);
                    if(status.getKey().equalsIgnoreCase("success")) {
                        responseStr = (String) status.getValue();
                        if(!TextUtils.isEmpty(responseStr)) {
                            JSONArray orgList = new JSONArray(responseStr);
                            if(orgList.length() > 0) {
                                // optString returns an empty string when OrganizationName is
                                // absent. The name view then shows blank, and submitPromotion
                                // still rejects the code.
                                String orgName = orgList.getJSONObject(0).optString("OrganizationName");
                                showOrganizationName(orgName);
                                return;
                            } else {
                                showError(getString(R.string.please_try_after_some_time));
                            }
                        } else {
                            showError(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        showError(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Get Organization Details exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TsPromotionsView.this);
                DebugLog.logInfo("Get Organization Details error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showError(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(orgRequest);
    }


    private void showOrganizationName(String orgName) {
        mOrganizationNameField.setVisibility(View.VISIBLE);
        mOrganizationNameField.setText(orgName);
        // Class loading is started only from a successful name lookup. It opens a second loading
        // dialog, after the first has already been dismissed in the response listener.
        loadClasses();
    }

    private void requestClasses(JSONObject jsonParams) {
        DebugLog.logInfo("Student classes list URL ", urls.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonParams.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest classRequest = new JsonObjectRequest(Request.Method.POST, urls.classNamesByCodeUrl, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Student classes Response ", response.toString());
                    String responseStr = response.getString("GetClassNamesbycodeResult");
                    NamedValue status = CommonUtils.parseStatusResponse(TsPromotionsView.this, responseStr);
                    // Parsed entries replace the contents of classes. A non-success status or an empty
                    // result changes nothing and shows no message. If the list is still empty, the
                    // picker later reports that no classes were found.
                    if(status.getKey().equalsIgnoreCase("success")) {
                        responseStr = (String) status.getValue();
                        if(!TextUtils.isEmpty(responseStr)) {
                            // Gson maps each array element onto ClassDetails; an array that parses
                            // to null or has no elements leaves classes empty after the clear.
                            ClassDetails[] grades = new Gson().fromJson(responseStr, ClassDetails[].class);
                            classes.clear();
                            if(grades != null && grades.length > 0) {
                                for(int counter = 0; counter < grades.length; counter++) {
                                    classes.add(grades[counter]);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Student classes Response Exception", e.getMessage());
                    showError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissLoadingDialog();
                String errorMessage = ErrorMessages.getErrorMessage(error, TsPromotionsView.this);
                DebugLog.logInfo("Student classes Response Error", errorMessage);
                showError(errorMessage);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(classRequest);
    }

    private void showClassPicker() {
        if (!classes.isEmpty()) {
            final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate = View.inflate(this, R.layout.custom_list_view, null);
            dialog.setContentView(inflate);
            ListView listView = (ListView) inflate.findViewById(R.id.custom_list_view);
            // Sorting before the adapter is built gives the adapter the sorted order, which the
            // click handler relies on when it reads classes.get(position).
            Collections.sort(classes, new IdComparator());
            DualLayoutTextAdapter adapter = new DualLayoutTextAdapter(this, classes);
            adapter.enableDarkText();
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Class text and selectedClass are set together, which is what lets
                    // submitPromotion use the text as its test for a chosen class.
                    selectedClass = classes.get(position);
                    mSelectClassField.setText(selectedClass.getClassName());
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            showError(getString(R.string.no_classes_found));
        }
    }

    /**
     * Shows the message without a dialog listener, so the screen stays open.
     */
    private void showError(String message) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * Same alert as showError, with no listener.
     */
    private void showSuccess(String message) {
        showError(message);
    }

    private void submitPromotion() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        // Both checks mark the code field: a blank name means no lookup has succeeded for the
        // current text.
        if(TextUtils.isEmpty(mOrganizationCodeField.getText().toString().trim())) {
            mOrganizationCodeField.setError("Organization Code cannot be empty.");
            return;
        }
        if(TextUtils.isEmpty(mOrganizationNameField.getText().toString())) {
            mOrganizationCodeField.setError("Please enter valid Organization Code.");
            return;
        }
        String errorMessage = null;
        if(NetworkUtils.isNetworkAvailable(this)) {
            JSONObject promoObj = new JSONObject();
            JSONArray promoArr = new JSONArray();
            try {
                promoObj.put("OrganizationCodee", mOrganizationCodeField.getText().toString().trim());
                String classId = "";
                if(!TextUtils.isEmpty(mSelectClassField.getText().toString())) {
                    classId = String.valueOf(selectedClass.getId());
                }
                // Example: picking a class whose id is 7 sends Mode 1 with CLASSID "7"; with no
                // class picked it sends Mode 2 with CLASSID "".
                if(!TextUtils.isEmpty(classId)) {
                    promoObj.put("Mode", 1);
                } else {
                    promoObj.put("Mode", 2);
                }
                promoObj.put("CLASSID", classId);
                // Only Lock, compared ignoring case, sends 1; Unlock and the empty initial value
                // both send 0.
                if(status.equalsIgnoreCase("lock")) {
                    promoObj.put("Status", 1);
                } else {
                    promoObj.put("Status", 0);
                }
                promoArr.put(promoObj);
                Map<String, String> finalParams = new HashMap<>();
                finalParams.put("Promotion", promoArr.toString());
                // As in lookupOrganization, the one-entry map's text is parsed back into the body
                // object, here keyed Promotion.
                JSONObject jsonParams = new JSONObject(finalParams.toString());
                submitPromotionRequest(jsonParams);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.internet_fail);
        }
        // Offline or after a JSON exception, the message goes through showSuccess, which shows the
        // same plain alert as showError.
        showSuccess(errorMessage);
    }

    private void submitPromotionRequest(JSONObject jsonParams) {
        DebugLog.logInfo("Submit promotions request ", jsonParams.toString());
        DebugLog.logInfo("Submit promotions request url ", urls.promotionUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest promotionRequest = new JsonObjectRequest(Request.Method.POST, urls.promotionUrl, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("Submit promotions Response ", response.toString());
                    // A missing PromotionResult key throws, and the catch shows that exception's
                    // message.
                    String responseStr = response.getString("PromotionResult");
                    NamedValue status = CommonUtils.parseStatusResponse(TsPromotionsView.this, responseStr);
                    if (status.getKey().equalsIgnoreCase("success")) {
                        // The local status holds the parsed response and hides the field, so the
                        // field is read through TsPromotionsView.this. It is read when the
                        // response arrives, so changing the spinner after submitting switches
                        // which message appears.
                        if(TsPromotionsView.this.status.equalsIgnoreCase("lock")) {
                            showSuccess("School Promotion Locked Successfully");
                        } else {
                            showSuccess("School Promotion Unlocked Successfully");
                        }
                    } else {
                        showSuccess(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("Submit promotions Response exception", e.getMessage());
                    showSuccess(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = ErrorMessages.getErrorMessage(error, TsPromotionsView.this);
                DebugLog.logInfo("Submit promotions error", errorMessage);
                AppUtils.dismissLoadingDialog();
                showSuccess(errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Volley calls the listeners later; the loading dialog shown above stays up until one of
        // them dismisses it.
        SucApplicationController.getInstance().addToRequestQueue(promotionRequest);
    }
}
