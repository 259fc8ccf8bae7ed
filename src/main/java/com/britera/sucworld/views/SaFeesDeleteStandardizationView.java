/*
 * Lets the user pick one of an organization's classes, then either lists fee standardizations for
 * deletion or moves on to student selection. onCreate shows the organization name and requests the
 * class list for organizationCode. fetchClasses stores the result in classes, which the picker
 * dialog on the class field reads. On submit, an empty class label runs loadFeesDetails, whose
 * request fills feesList and hands it to the details screen. A chosen class is instead passed,
 * with the organization code, to the student selection screen. Errors shown through
 * showErrorDialog close the screen via onOkClicked, while showAlert messages leave it open.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.FeesItem;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.DualLayoutTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesDeleteStandardizationView extends Activity implements LoadListener {

    @BindView(R.id.organization_code_field)
    TextView mOrganizationNameField;
    @BindView(R.id.select_class_name_field)
    TextView mClassNameField;
    /**
     * Read from the extras. It is sent as SCHOOLCode for classes and as OCODE for fees, and
     * forwarded to both following screens.
     */
    private String organizationCode;
    private String organizationName;
    /**
     * Only fetchClasses fills this. showClassPicker sorts it in place and takes the tapped entry
     * from it.
     */
    private List<ClassDetails> classes;
    /**
     * Declared as ArrayList so it can be put as a Serializable extra. loadFeesDetails clears it
     * before each fetch, so results do not pile up across submits.
     */
    private ArrayList<FeesItem> feesList;
    private ApiEndpoints preferences;
    /**
     * initViews sets this to an empty ClassDetails, so submitSelected never passes null. The
     * picker replaces it when a class is tapped.
     */
    private ClassDetails selectedClass;

    private void closeScreen() {
        this.finish();
    }

    /**
     * Posts the fee list request and fills feesList on a success status. It then always calls
     * openDetailsView, so a failed status, an empty array or a parse exception ends in that
     * method's retry alert rather than a dialog here.
     */
    private void requestFeesDetails(JSONObject jsonObject) {
        DebugLog.logInfo("get fees standardization details list URL ", preferences.feeEditDeleteUrl);
        DebugLog.logInfo("get fees standardization details list request ", jsonObject.toString());
        // Show loading indicator
        AppUtils.showLoadingDialog(this);
        // Create the volley POST request object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.feeEditDeleteUrl, jsonObject,
                (JSONObject response) -> {
                    // Dismiss loading indicator
                    AppUtils.dismissLoadingDialog();
                    FeesItem[] feesDetails;
                    try {
                        DebugLog.logInfo("get fees standardization details list Response ", response.toString());
                        String jsonResponse = response.getString("FeeEditDeleteResult");
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, jsonResponse);
                        String status = namedValue.getKey();
                        jsonResponse = (String) namedValue.getValue();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = new JSONArray(jsonResponse);
                            if (jsonArray.length() > 0) {
                                Gson parser = new Gson();
                                feesDetails = parser.fromJson(jsonArray.toString(), FeesItem[].class);
                                if (feesDetails != null && feesDetails.length > 0) {
                                    feesList.addAll(Arrays.asList(feesDetails));
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logInfo("get fees standardization details list exception", "" + e.getMessage());
                        e.printStackTrace();
                    }
                    // Placed outside the try, so it runs after both a normal parse and an
                    // exception.
                    openDetailsView();
                }, (VolleyError error) -> {
            DebugLog.logInfo("get fees standardization details list error", error.getMessage() + "");
            AppUtils.dismissLoadingDialog();
            // Transport errors go to showErrorDialog, whose OK closes this screen, unlike the
            // empty-list alert in openDetailsView.
            showErrorDialog(getString(R.string.no_information_available));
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
     * Posts the class list request for the organization and appends the results to classes for the
     * picker to read later.
     */
    private void fetchClasses(JSONObject jsonObject) {
        DebugLog.logInfo("Student classes list URL ", preferences.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", jsonObject.toString());
        // Show loading indicator
        AppUtils.showLoadingDialog(this);
        // Create the volley POST request object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, preferences.classNamesByCodeUrl, jsonObject,
                (JSONObject response) -> {
                    // Dismiss loading indicator
                    AppUtils.dismissLoadingDialog();
                    ClassDetails[] classDetails = null;
                    try {
                        DebugLog.logInfo("Student classes list Response ", response.toString());
                        // This screen takes the result key from SoapResultNames; the SMS screen
                        // writes its key out literally.
                        String jsonResponse = response.getString(SoapResultNames.classNamesResult);
                        NamedValue namedValue = CommonUtils.parseStatusResponse(this, jsonResponse);
                        String status = namedValue.getKey();
                        jsonResponse = (String) namedValue.getValue();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = new JSONArray(jsonResponse);
                            // An empty array returns without any message and leaves classes empty.
                            // The picker then reports that no classes were found when it is
                            // opened.
                            if (jsonArray.length() <= 0) {
                                return;
                            }
                            Gson parser = new Gson();
                            classDetails = parser.fromJson(jsonArray.toString(), ClassDetails[].class);
                            if (classDetails != null) {
                                if (classDetails.length > 0) {
                                    classes.addAll(Arrays.asList(classDetails));
                                    // Returning here skips the dialog below. That dialog is
                                    // reached only on a non-success status or on a parse that
                                    // yielded no classes.
                                    return;
                                }
                            }
                            // Swaps the payload for a readable message, so the dialog does not
                            // show the empty server value.
                            jsonResponse = getString(R.string.no_classes_found);
                        }
                        // On a non-success status jsonResponse still holds the value from
                        // parseStatusResponse, and that text is shown. Dismissing the dialog
                        // closes the screen.
                        showErrorDialog(jsonResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(e.getMessage());
                    }

                }, (VolleyError error) -> {
            DebugLog.logInfo("Student classes list error", error.getMessage() + "");
            AppUtils.dismissLoadingDialog();
            showErrorDialog(getString(R.string.no_information_available));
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
     * Forwards the fetched fees to the details screen. An empty list shows an alert that leaves
     * this screen open, so the user can submit again.
     */
    private void openDetailsView() {
        if (feesList.isEmpty()) {
            showAlert(getString(R.string.please_try_after_some_time));
            return;
        }
        Intent intent = new Intent(this, SaFeesDeleteStandardizationDetailsView.class);
        // feesList is an ArrayList, so it travels as a Serializable. The details screen reads it
        // back with getSerializable under this same key.
        intent.putExtra("StandardizationFeesList", feesList);
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    /**
     * Sets a listener on mClassNameField, so it must run after ButterKnife.bind. It also creates
     * the lists that the request callbacks later append to.
     */
    private void initViews() {
        preferences = ApiEndpoints.getInstance(this);
        classes = new ArrayList<>();
        feesList = new ArrayList<>();
        selectedClass = new ClassDetails();
        // Tapping the class field opens the picker, which is built from the classes already
        // fetched.
        mClassNameField.setOnClickListener(view -> showClassPicker());
    }

    /**
     * Fetches fees for the whole organization; submitSelected uses this path when no class is
     * chosen.
     */
    private void loadFeesDetails() {
        // Cleared before the network check, so entries from an earlier run never reach
        // openDetailsView.
        feesList.clear();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog(getString(R.string.internet_fail));
            return;
        }
        JSONObject jsonMainObj = new JSONObject();
        JSONArray jsonParentArray = new JSONArray();
        try {
            // MODE 5 and Permission 1, with the organization code, make up the list query. The
            // details screen sends MODE 9 and Permission 3 to the same URL.
            jsonMainObj.put("MODE", 5);
            jsonMainObj.put("Permission", 1);
            jsonMainObj.put("OCODE", organizationCode);
            jsonParentArray.put(jsonMainObj);
            Map<String, String> jsonValues = new HashMap<>();
            jsonValues.put("FeeED", jsonParentArray.toString());
            // Uses the same {FeeED=[...]} wrapping through HashMap.toString as the delete request.
            requestFeesDetails(new JSONObject(jsonValues.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(e.getMessage());
        }
    }

    /**
     * Builds a titled list dialog. It is shown only when classes has entries; otherwise an alert
     * reports that none were found.
     */
    private void showClassPicker() {
        // Set the view data
        Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(this, R.layout.custom_list_view, null);
        dialog.setContentView(contentView);
        TextView mListTitleField = (TextView) contentView.findViewById(R.id.custom_list_text_view);
        mListTitleField.setVisibility(View.VISIBLE);
        mListTitleField.setText(getString(R.string.select_class));
        contentView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
        ListView mListField = (ListView) contentView.findViewById(R.id.custom_list_view);
        DualLayoutTextAdapter adapter = new DualLayoutTextAdapter(this, classes);
        adapter.enableDarkText();
        if (!classes.isEmpty()) {
            // The list is sorted in place each time the picker opens, before the adapter is
            // attached. The click handler below indexes this same sorted list by position.
            Collections.sort(classes, new MultiTypeComparator());
            mListField.setAdapter(adapter);
            mListField.setOnItemClickListener((parent, view, position, id) -> {
                selectedClass = classes.get(position);
                mClassNameField.setText(selectedClass.getClassName());
                dialog.dismiss();
            });
            dialog.show();
        } else {
            showAlert(getString(R.string.no_classes_found));
        }
    }

    private void showErrorDialog(String message) {
        // This activity is the dialog's LoadListener, and its onOkClicked finishes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Has no listener, so dismissing it leaves the screen open.
     */
    private void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Every OK from showErrorDialog ends this activity.
     */
    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object object) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_fees_standarization_view);
        // Bind the views to activity
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesDeleteStandardizationView");
        // Get passed in extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
            organizationName = extras.getString("OrganizationName");
        }
        initViews();
        // Set after initViews and before the network check, so the name shows even when the class
        // request is never sent.
        mOrganizationNameField.setText(organizationName);
        // Get the classes details
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog(getString(R.string.internet_fail));
            return;
        }
        JSONObject jsonMainObj = new JSONObject();
        JSONArray jsonParentArray = new JSONArray();
        try {
            // Classes are requested by school code, with the array wrapped under the SUCCODEOakley
            // key in the same HashMap.toString form.
            jsonMainObj.put("SCHOOLCode", organizationCode);
            jsonParentArray.put(jsonMainObj);
            Map<String, String> jsonValues = new HashMap<>();
            jsonValues.put("SUCCODEOakley", jsonParentArray.toString());
            fetchClasses(new JSONObject(jsonValues.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the label makes the next submit take the whole-organization path in
        // submitSelected.
        mClassNameField.setText("");
    }

    /**
     * The label text decides the path. Empty fetches fees for the whole organization and opens the
     * details screen; otherwise selectedClass goes to the student selection screen.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        if (TextUtils.isEmpty(mClassNameField.getText().toString())) {
            loadFeesDetails();
        } else {
            Intent intent = new Intent(this, SaFeesStandardizationStudentSelectionView.class);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("SelectedClass", selectedClass);
            startActivity(intent);
        }
    }
}
