/*
 * Lets a user enter amounts for an organization's fee types, then either standardize them for the
 * whole organization or pass them on to a per-class students screen. onCreate starts a GET for fee
 * types. A non-empty answer also starts a POST for class names, fills and sorts feesTypes, and
 * adds the first input row. validateAndSubmit turns the rows into selectedFees. It then opens
 * SaFeesStandardizationStudentsView when a class was picked in the dialog, or else posts the fees
 * through submitStandardization and postStandardization. showMessage dialogs pass this activity as
 * their listener, and its onOkClicked finishes the screen.
 */
package com.britera.sucworld.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoadListener so that the OK dialogs opened by showMessage can call back into
 * onOkClicked.
 */
public class SaFeesNewStandardizationView extends Activity implements LoadListener {

    private LinearLayout feesTypesLayout;
    private LinearLayout addFeesLayout;
    private Button submitButton;
    private String organizationCode;
    private String organizationName;
    /**
     * Holds FeesModule objects from the fee-type response, sorted with MultiTypeComparator. Every
     * row's spinner adapter is built on this one shared list.
     */
    private List<Object> feesTypes;
    /**
     * Holds ClassDetails objects from the class-name response. It stays empty until that request
     * succeeds, and showClassPicker refuses to open while it is empty.
     */
    private List<Object> classes;
    private TextView selectClassView;
    private ApiEndpoints apiEndpoints;
    /**
     * Set only by a tap in the class picker dialog, and sent to the students screen as the
     * "SelectedClassInfo" extra.
     */
    private ClassDetails selectedClass;
    /**
     * Rebuilt from scratch on every submit, so rows removed since the last attempt do not linger.
     */
    private ArrayList<FeesModule> selectedFees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_new_standardization_view);
        DebugLog.logInfo("Activity", "SaFeesNewStandardizationView");

        // The organization code and name come from the intent extras "OrganizationCode" and
        // "OrganizationName"; without extras both stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            organizationName = bundle.getString("OrganizationName");
        }
        // Must run before loadFeesTypes: the fetch uses apiEndpoints, and the response handlers
        // add to the lists that initViews creates.
        initViews();
        loadFeesTypes();
    }

    /**
     * This method is called to initiate the initial views for developing UI Screen
     */
    private void initViews() {
        TextView organizationNameView = findViewById(R.id.organization_code_name_field);

        addFeesLayout = findViewById(R.id.add_more_new_fees_layout_btn_field);
        feesTypesLayout = findViewById(R.id.add_more_fees_types_layout_field);
        selectClassView = findViewById(R.id.select_class_spinner_field);
        feesTypes = new ArrayList<>();
        classes = new ArrayList<>();

        organizationNameView.setText(organizationName);
        submitButton = findViewById(R.id.submit_btn_field);

        submitButton.setOnClickListener(view -> {
            validateAndSubmit();
        });
        addFeesLayout.setOnClickListener(view -> {
            addFeesTypeRow();
        });

        selectClassView.setOnClickListener(view -> {
            showClassPicker();
        });
        apiEndpoints = ApiEndpoints.getInstance(this);
    }

    /**
     * This method is called to validate the inputs and submit the details
     */
    private void validateAndSubmit() {
        AppUtils.hideKeyboard(this, submitButton);
        // Each child of feesTypesLayout is one inflated row holding a fee-type spinner and an
        // amount field.
        int selectedItemsCount = feesTypesLayout.getChildCount();
        selectedFees = new ArrayList<>();
        for (int i = 0; i < selectedItemsCount; i++) {

            View view = feesTypesLayout.getChildAt(i);
            Spinner feesSpinner = view.findViewById(R.id.select_fees_type_spinner_field);
            EditText enteredAmountField = view.findViewById(R.id.select_fees_field);

            // The first row with a blank or whitespace-only amount stops the whole submit with an
            // alert, so nothing partial is sent.
            if (TextUtils.isEmpty(enteredAmountField.getText().toString().trim())) {
                DialogUtils.showAlert(this, getString(R.string.amount_cannot_be_empty));
                return;
            } else {
                FeesModule data = new FeesModule();
                // The cast holds because every row's adapter is built from feesTypes, which
                // contains only FeesModule objects.
                FeesModule selectedItem = (FeesModule) feesSpinner.getSelectedItem();
                data.setModuleName(selectedItem.getModuleName());
                data.setId(selectedItem.getId());
                // A fresh FeesModule is filled here, so the shared fee-type objects in feesTypes
                // are not modified by the entered amount.
                data.setFeesAmount(CommonUtils.parseIntOrZero(enteredAmountField.getText().toString().trim()));
                selectedFees.add(data);
            }
        }

        // Because an empty amount returns early, any loop that finishes adds one entry per row.
        // This check therefore stops only when there are no rows: 3 filled rows give size 3, equal
        // to 3 children, and the submit proceeds.
        if (selectedFees.isEmpty() || selectedItemsCount != selectedFees.size()) {

            return;
        }

        // The class field's text is set by the picker from the chosen class. Non-empty text sends
        // the fees to the students screen; otherwise they are posted for the organization.
        if (!TextUtils.isEmpty(selectClassView.getText().toString())) {
            openStudentsView();
        } else {
            submitStandardization();
        }
    }

    /**
     * This method is created to display the students view
     */
    private void openStudentsView() {
        Intent intent = new Intent(this, SaFeesStandardizationStudentsView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("SelectedClassInfo", selectedClass);
        // An ArrayList extra is stored as Serializable, so each FeesModule inside must be
        // serializable for the intent to carry it.
        intent.putExtra("SelectedFeesModule", selectedFees);
        startActivity(intent);
    }

    /**
     * This method is created to update the button visibility on updates in views
     */
    private void updateButtonVisibility() {
        // Caps the form at 20 rows: at 20 the add button hides, below that it shows again. With no
        // rows only submit is hidden, and the add button keeps its current visibility.
        if (feesTypesLayout.getChildCount() >= 20) {
            submitButton.setVisibility(View.VISIBLE);
            addFeesLayout.setVisibility(View.GONE);
        } else if (feesTypesLayout.getChildCount() == 0) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            addFeesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is called to add Fees type & the amount entered by user
     **/
    private void addFeesTypeRow() {
        // Rows can only be added once fee types have loaded, because a spinner without types would
        // have nothing to select.
        if (!feesTypes.isEmpty()) {

            View currentRowView = View.inflate(this, R.layout.sa_select_fees_types_items, null);
            Spinner selectFeesTypeField = currentRowView.findViewById(R.id.select_fees_type_spinner_field);
            LinearLayout deleteRowView = currentRowView.findViewById(R.id.delete_fees_type_layout_field);

            // The first row added gets its delete control hidden and disabled, so that row cannot
            // be removed through its own control.
            if (feesTypesLayout.getChildCount() == 0) {
                deleteRowView.setVisibility(View.INVISIBLE);
                deleteRowView.setEnabled(false);
                deleteRowView.setClickable(false);
            }

            deleteRowView.setOnClickListener(view -> {
                // The delete control's direct parent is what gets removed from feesTypesLayout,
                // and only when that parent is a LinearLayout.
                View item_view = (View) view.getParent();
                if (item_view instanceof LinearLayout) {
                    feesTypesLayout.removeView(item_view);
                    updateButtonVisibility();
                }
            });

            // Each row gets its own adapter, but all of them share the feesTypes list.
            TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, feesTypes);
            selectFeesTypeField.setAdapter(textArrayAdapter);
            feesTypesLayout.addView(currentRowView);
            updateButtonVisibility();
        } else {

            showMessage(getString(R.string.please_create_fees_types));
        }
    }

    private void closeView() {
        this.finish();
    }

    /**
     * This method is called to load the Fees Types
     */
    private void loadFeesTypes() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchFeesTypes();
        } else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * This method is called to display the Fees Types
     */
    private void fetchFeesTypes() {
        // The organization code is appended directly to the module URL as the GET target.
        String requestUrl = apiEndpoints.standardModuleUrl + organizationCode;
        DebugLog.logInfo("get fees list URL ", requestUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("get fees list Response ", response.toString());

                // The result is a JSON text held as a string and parsed with Gson below. A missing
                // key throws and ends up in the catch, which shows the exception message.
                String status = response.getString("GetStandardModuleResult");
                if (!TextUtils.isEmpty(status)) {
                    // The classes are requested before parsing, so they load even when the parse
                    // yields no fee types. The loading dialog was dismissed just above, before
                    // fetchStudentClasses shows its own.
                    requestStudentClasses();
                    Gson jsonParser = new Gson();
                    FeesModule[] teachers = jsonParser.fromJson(status, FeesModule[].class);
                    if (teachers != null && teachers.length > 0) {
                        // addAll appends to feesTypes, and this fetch runs once from onCreate. The
                        // list is sorted before the first row is built so that the spinner shows
                        // the sorted order.
                        feesTypes.addAll(Arrays.asList(teachers));
                        Collections.sort(feesTypes, new MultiTypeComparator());
                        // Adds the first row automatically so the user starts with one fee entry.
                        addFeesTypeRow();
                    }
                } else {
                    // An empty result string means the organization has no fee types. The OK on
                    // this dialog reaches onOkClicked, which closes the screen.
                    showMessage(getString(R.string.please_create_fees_types));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }) {

        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method is call the request to load the classes
     */
    private void requestStudentClasses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Builds a one-element array of {"SCHOOLCode": code} and wraps it under
            // "SUCCODESenapathi".
            JSONObject param = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                param.put("SCHOOLCode", organizationCode);
                array.put(param);

                Map<String, String> params = new HashMap<>();
                params.put("SUCCODESenapathi", array.toString());

                // A HashMap prints as {key=value}, and org.json accepts '=' between a key and its
                // value. For code ABC this yields {"SUCCODESenapathi":[{"SCHOOLCode":"ABC"}]},
                // with the array parsed as a real array.
                JSONObject object = new JSONObject(params.toString());
                fetchStudentClasses(object);

            } catch (Exception e) {
                // A failure while building the body is only printed, so no request is sent and the
                // class list stays empty.
                e.printStackTrace();
            }
        } else {

            showMessage(getString(R.string.internet_fail));
        }
    }

    /**
     * This method is called to load the classes
     *
     * @param param Initialize the request parameters
     */
    private void fetchStudentClasses(JSONObject param) {
        String requestUrl = apiEndpoints.classNamesByCodeUrl;
        DebugLog.logInfo("Student classes list URL ", requestUrl);
        DebugLog.logInfo("Student classes list request ", param.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, param, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes Response ", response.toString());

                // CommonUtils.parseStatusResponse splits the result string into a key and a value;
                // only a "success" key, in any case, leads to parsing the value.
                String status = response.getString("GetClassNamesbycodeResult");
                NamedValue namedValue = CommonUtils.parseStatusResponse(this, status);

                if (namedValue.getKey().equalsIgnoreCase("success")) {
                    status = (String) namedValue.getValue();
                    if (!TextUtils.isEmpty(status)) {
                        Gson jsonParser = new Gson();
                        ClassDetails[] teachers = jsonParser.fromJson(status, ClassDetails[].class);
                        if (teachers != null && teachers.length > 0) {
                            // Any answer other than success adds nothing and shows no message; the
                            // picker then reports that no classes were found.
                            classes.addAll(Arrays.asList(teachers));

                        }
                    }
                }
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get classes Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            showMessage(getString(R.string.no_information_available));
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method is call the Fees Standardization Process
     */
    private void submitStandardization() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray array = new JSONArray();
                for (FeesModule feesModule : selectedFees) {
                    JSONObject object = new JSONObject();
                    object.put("OCODE", organizationCode);
                    // This path runs only when no class text is set, so the class fields go out as
                    // 0 or empty strings.
                    object.put("CLASSID", 0);
                    object.put("CLASSNAME", "");
                    object.put("CLASSLEVEL", "");
                    object.put("FEESMODULENAME", feesModule.getModuleName());
                    object.put("DESCRIPTION", "");
                    object.put("AMOUNT", feesModule.getFeesAmount());
                    object.put("CURRENCY", "Rupees");
                    object.put("Standard", "1");
                    object.put("CreatedBy", organizationCode);
                    object.put("CreatedOn", "");
                    object.put("ModifiedBy", "");
                    object.put("ModifiedOn", "");
                    // The id and name come from the chosen fee type, and the amount is the one
                    // parsed from the row.
                    object.put("MODULEID", feesModule.getId());
                    object.put("SCODE", 0);
                    array.put(object);
                }

                Map<String, String> params = new HashMap<>();
                params.put("FEES", array.toString());

                // Uses the same map-string trick as requestStudentClasses, producing
                // {"FEES":[...]} with one object per selected fee.
                JSONObject object = new JSONObject(params.toString());
                postStandardization(object);

            } catch (Exception e) {
                // A failure while building the body is only printed: no request is sent and the
                // submit button keeps its state.
                e.printStackTrace();
            }
        } else {
            DialogUtils.showAlert(this, getString(R.string.internet_fail));
        }
    }

    /**
     * This method is call the request to post the fees information to standardize
     */
    private void postStandardization(JSONObject param) {
        // Disables the submit button for the duration of the post. showSubmitError re-enables it
        // on failure; after a success it stays disabled.
        AppUtils.disableView(submitButton);
        String requestUrl = apiEndpoints.feesStandardisationUrl;
        DebugLog.logInfo("Total Fees Organization Selected URL ", requestUrl);
        DebugLog.logInfo("Total Fees Organization Selected request ", param.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, param, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Total Fees Organization Selected Response ", response.toString());

                // The result is a JSON array held as a string. Only the STATUS of its first
                // element is examined.
                String status = response.getString("FeesStandarsationResult");
                if (!TextUtils.isEmpty(status)) {
                    JSONArray array = new JSONArray(status);
                    if (array.length() > 0) {
                        status = array.getJSONObject(0).getString("STATUS");
                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("success")) {
                            // showMessage registers this activity as the listener, and its
                            // onOkClicked finishes the screen.
                            showMessage(getString(R.string.fees_allotment_successfully));
                            return;
                        }
                    }
                }
                // Reached for an empty result, an empty array or a non-success status. The null
                // message makes showSubmitError fall back to its generic text.
                showSubmitError(null);
            } catch (Exception e) {
                showSubmitError(e.getMessage());
            }

        }, error -> {
            DebugLog.logInfo("Total Fees Organization Selected error", "" + error);
            AppUtils.dismissLoadingDialog();
            showSubmitError(getString(R.string.webservice_error_found));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * This method is call to display the classes
     */
    private void showClassPicker() {
        if (!classes.isEmpty()) {
            @SuppressWarnings("ConstantConditions")
            final Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            @SuppressLint("InflateParams") View formView = View.inflate(this, R.layout.custom_list_view, null);
            dialog.setContentView(formView);
            TextView titleTextView = formView.findViewById(R.id.custom_list_text_view);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(getString(R.string.select_class));
            formView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
            ListView listView = formView.findViewById(R.id.custom_list_view);
            // The classes are sorted before the adapter is built on the same list, so the clicked
            // position indexes directly into classes.
            Collections.sort(classes, new MultiTypeComparator());
            TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);
            textArrayAdapter.enableWhiteText();
            listView.setAdapter(textArrayAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The cast holds because classes is filled only with ClassDetails from
                // fetchStudentClasses.
                selectedClass = (ClassDetails) classes.get(position);
                selectClassView.setText(selectedClass.getClassName());
                dialog.dismiss();
            });
            dialog.show();
        } else {

            // This dialog also carries this activity as its listener, so OK ends up in
            // onOkClicked.
            showMessage(getString(R.string.no_classes_found));
        }
    }

    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * This method is called to display success or failure message from given message
     * @param message Message to be displayed
     */
    private void showMessage(String message) {
        // This activity is passed as the LoadListener, which ties each of these messages to
        // onOkClicked.
        DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * This method is called to display failure message with given error message
     * <p>
     * If message is empty or null, failure message will b display else error message will be displayed
     *
     * @param message Error Message to be displayed
     */
    private void showSubmitError(String message) {
        // A null or empty message becomes the generic try-again text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.please_try_after_some_time);
        }
        // Re-enables the button that postStandardization disabled, so the user can retry. Unlike
        // showMessage, this alert does not close the screen.
        AppUtils.enableView(submitButton);
        DialogUtils.showAlert(this, message);
    }
}
