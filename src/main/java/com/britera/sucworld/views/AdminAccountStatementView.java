/*
 * Lets an administrator pick a department, then one of its staff members, and opens
 * AccountStatementView for that person. onCreate runs setupSpinners and then fills the department
 * spinner from the Role list passed in the intent. Choosing a department sets selectedRoleId and
 * calls loadExecutives, which clears the person state and posts a request through fetchExecutives.
 * Its response fills persons, and populatePersonSpinner shows them. Picking a person sets
 * selectedExecutiveId, which submitSelected requires. Messages here use plain alerts, so the
 * screen stays open after them.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.LabelComparator;
import com.britera.sucworld.comparators.RoleNameComparator;
import com.britera.sucworld.models.Role;
import com.britera.sucworld.models.StaffMember;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextAdapter;
import com.britera.sucworld.views.customui.adapters.TextListAdapter2;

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

public class AdminAccountStatementView extends Activity {

    @BindView(R.id.select_department_spinner_field)
    Spinner mDepartmentSpinnerField;
    @BindView(R.id.select_person_spinner_field)
    Spinner mPersonSpinnerField;

    /**
     * Sent as RoleId in the executives request and set from the chosen department.
     */
    private String selectedRoleId;
    /**
     * An empty value means no person is chosen. It is reset whenever the department changes or the
     * person list comes back empty.
     */
    private String selectedExecutiveId;
    /**
     * Replaced in onCreate by the list from the intent. Positions in the department spinner index
     * into it.
     */
    private ArrayList<Role> departments;
    /**
     * Positions in the person spinner index into this list, so it is cleared before each fetch and
     * sorted before its adapter is built.
     */
    private List<StaffMember> persons;

    private ApiEndpoints sessionStore;

    private void loadExecutives() {
        String message;
        // The list, the adapter and the chosen id are cleared together so a person from the
        // previous department can't be submitted while the new list loads.
        persons.clear();
        mPersonSpinnerField.setAdapter(null);
        selectedExecutiveId = "";

        if (NetworkUtils.isNetworkAvailable(this)) {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {
                // The body has a single key, GetExecutiveDetails, holding a one-element array with
                // Mode and RoleId.
                jsonObject.put("Mode", 0);
                jsonObject.put("RoleId", selectedRoleId);
                jsonArray.put(jsonObject);

                Map<String, String> params = new HashMap<>();
                params.put("GetExecutiveDetails", jsonArray.toString());

                // the map's "{key=value}" text is parsed leniently as a JSON object
                fetchExecutives(new JSONObject(params.toString()));
                // Returning here skips the alert. The catch and the no-network branch both reach
                // that alert with their own message.
                return;

            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }

        showMessage(message);
    }


    private void fetchExecutives(JSONObject jsonBody) {
        AppUtils.showLoadingDialog(this);

        DebugLog.logInfo("Get Departments List url ", sessionStore.executiveDetailsByRoleUrl);
        DebugLog.logInfo("Get Departments List request ", jsonBody.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionStore.executiveDetailsByRoleUrl, jsonBody, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Departments persons List Response ", response.toString());

                // getString throws when the key is absent, and that exception is only logged.
                // Control still reaches populatePersonSpinner, which then reports that no
                // executives were found.
                String statusJson = response.getString("GetExecutiveDetailsbyRoleidResult");
                if (!TextUtils.isEmpty(statusJson)) {
                    JSONArray jsonArray = new JSONArray(statusJson);
                    // Only the first element of the result array is read. Its STATUS and VALUE
                    // keys must both be present and non-empty.
                    if (jsonArray.length() > 0) {
                        JSONObject valueJson = jsonArray.getJSONObject(0);
                        String status = valueJson.getString("STATUS");

                        if (!TextUtils.isEmpty(status)) {
                            String value = valueJson.getString("VALUE");

                            if (!TextUtils.isEmpty(value)) {
                                // Any status other than success, in any letter case, adds nothing,
                                // so the spinner is then treated as having an empty list.
                                if (status.equalsIgnoreCase("success")) {
                                    Gson parser = new Gson();
                                    // VALUE is itself a JSON array string, which Gson decodes into
                                    // StaffMember objects.
                                    StaffMember[] personsArray = parser.fromJson(value, StaffMember[].class);

                                    if (personsArray != null && personsArray.length > 0) {
                                        // Appends rather than replaces, because loadExecutives has
                                        // already cleared the list before the request.
                                        persons.addAll(Arrays.asList(personsArray));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.logInfo("Get Departments persons List Response exception", e.getMessage());
            }

            // Runs after every response that reaches this callback, whether it succeeded or not.
            // Each department choice therefore ends in either a filled spinner or the
            // no-executives alert.
            populatePersonSpinner();

        }, error -> {
            DebugLog.logInfo("Get Departments persons List Response error", "" + error);
            AppUtils.dismissLoadingDialog();

            // On a network or server error the person spinner stays empty from loadExecutives.
            // Choosing a department again sends a new request.
            showMessage(getString(R.string.webservice_error_found));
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


    private void setupSpinners() {
        // Both lists are created before any listener can fire, so loadExecutives and the listeners
        // never see null.
        departments = new ArrayList<>();
        persons = new ArrayList<>();

        // Created here because fetchExecutives reads executiveDetailsByRoleUrl from it.
        sessionStore = ApiEndpoints.getInstance(this);

        // A Spinner reports its initial selection through onItemSelected once it has an adapter,
        // so the first department's executives load without a tap.
        mDepartmentSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Role selected = departments.get(position);
                selectedRoleId = selected.getRoleId();
                loadExecutives();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not implemented
            }
        });

        mPersonSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value of getUcode becomes the executive id passed to the statement screen.
                StaffMember selected = persons.get(position);
                selectedExecutiveId = selected.getUcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not implemented
            }
        });
    }


    private void populatePersonSpinner() {
        if (!persons.isEmpty()) {
            // Sorting happens before the adapter is built. This keeps persons in the order the
            // adapter receives it, which persons.get(position) in the person listener relies on.
            Collections.sort(persons, new LabelComparator());
            TextListAdapter2 textListAdapter = new TextListAdapter2(this, persons);
            textListAdapter.useSimpleLayout();
            mPersonSpinnerField.setAdapter(textListAdapter);

        } else {
            selectedExecutiveId = "";
            mPersonSpinnerField.setAdapter(null);
            // The list is already empty here. Clearing it again along with the adapter and the
            // chosen id keeps all three in agreement.
            persons.clear();

            showMessage(getString(R.string.no_executives_found));
        }
    }

    private void showMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_account_statement_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminAccountStatementView");

        //setup spinner
        setupSpinners();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getSerializable returns null when the key is missing. That replaces the empty list
            // made in setupSpinners and leads to finish below.
            departments = (ArrayList<Role>) bundle.getSerializable("DepartmentsList");
        }

        if (departments != null && !departments.isEmpty()) {
            // Departments are sorted before the adapter is built, so spinner positions match
            // indexes into departments.
            Collections.sort(departments, new RoleNameComparator());

            //Departments list spinner
            TextAdapter departmentAdapter = new TextAdapter(this, departments);
            mDepartmentSpinnerField.setAdapter(departmentAdapter);

        } else {
            // With no departments there is nothing to pick, so the screen closes at once.
            finish();
        }
    }

    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        // Covers both a person never picked and a person list that came back empty.
        if (TextUtils.isEmpty(selectedExecutiveId)) {
            showMessage("Please Select Executive");

        } else {
            Intent intent = new Intent(this, AccountStatementView.class);
            // AccountStatementView reads this same ExecutiveID key in its onCreate.
            intent.putExtra("ExecutiveID", selectedExecutiveId);
            startActivity(intent);
        }
    }
}
