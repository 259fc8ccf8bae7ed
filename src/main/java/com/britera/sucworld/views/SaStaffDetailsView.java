/*
 * Lists the organisation's staff sorted by name and handles every action its rows and dialogs
 * report: adding, updating and deleting staff, opening a detail dialog, dialing a contact number
 * and starting live classes. onCreate builds the list view and adapter, replaces the list with the
 * one passed in the intent, and asks for camera and storage permissions. Row and dialog events all
 * arrive through onResult, which picks the action by the type of the result object and, for
 * NamedValue results, by its key. The live-classes path posts a class-mapping request, filters the
 * reply by role and opens the live classes screen with what remains.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.KeyNameComparator;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffClassMapping;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.StaffDetailsAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.britera.sucworld.views.customui.dialogs.StaffDetailsInfoDialog;
import com.britera.sucworld.views.customui.dialogs.StaffRegistrationDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaStaffDetailsView extends BasePermissionActivity implements LoadListener {


    /**
     * uniqueCode identifies the current user for the role filter. classUniqueCode holds the code
     * from the last LiveClasses row event and is forwarded to the next screen.
     */
    private StaffDetailsAdapter staffAdapter;
    private String organizationCode;
    private String roleId;
    private String uniqueCode;
    private String classUniqueCode;

    /**
     * Shared with the adapter; after any change the adapter must be notified.
     */
    private List<StaffProfile> staffList;
    private List<StaffClassMapping> classList;
    private List<StaffClassMapping> filteredClassList;

    /**
     * The lists start empty, so the adapter built in onCreate gets a non-null list before the
     * intent's list replaces it.
     */
    public SaStaffDetailsView() {
        staffList = new ArrayList<>();

        classList = new ArrayList<>();
        filteredClassList = new ArrayList<>();
    }

    private void callPhone(String phoneNumber) {
        AppUtils.dialPhone(this, phoneNumber);
    }

    /**
     * Sorts all mappings first, so the filtered list keeps the sorted order. For role id "14",
     * only mappings whose staff id holds uniqueCode as a whole token are kept, so "12" does not
     * match "112". requireNonNull throws on a null staff id, and the calling listener catches it
     * and shows the message.
     */
    private void processClasses() {
        if (!classList.isEmpty()) {
            Collections.sort(classList, new MultiTypeComparator());

            if (roleId.equalsIgnoreCase("14")) {
                for (StaffClassMapping item : classList) {
                    if (CommonUtils.containsCode(Objects.requireNonNull(item.getStaffId()), uniqueCode))
                        filteredClassList.add(item);
                }
            } else {
                filteredClassList.addAll(classList);
            }

            openLiveClassesView();
        } else {
            final String error = getString(R.string.no_classes_found);
            showError(error);
        }
    }

    /**
     * Both lists are cleared first so repeated requests do not add to older results. Only a reply
     * whose parsed status key is "success" with a non-empty payload fills classList. Any other
     * reply leaves it empty, and processClasses then reports that no classes were found.
     */
    private void fetchClassMapping(final JSONObject requestData) {
        classList.clear();
        filteredClassList.clear();

        // The dialog is dismissed in both the success listener and the error listener.
        final Dialog progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        progressDialog.show();

        ApiEndpoints settings = ApiEndpoints.getInstance(this);
        String url = settings.staffClassMappingUrl;

        DebugLog.logInfo("get classes mapping request url", url);
        DebugLog.logInfo("get classes mapping request", requestData.toString());

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, requestData,
                (Response.Listener<JSONObject>) response -> {
                    progressDialog.dismiss();

                    try {
                        DebugLog.logInfo("get classes mapping Response ", response.toString());

                        final String result = response.optString("StaffClassMappingResult");
                        NamedValue statusValue = CommonUtils.parseStatusResponse(this, result);

                        // The value is cast to String before the status is checked, so a
                        // non-string value throws and is shown as an error.
                        String jsonResult = (String) statusValue.getValue();

                        if (statusValue.getKey().equalsIgnoreCase("success")) {
                            if (!TextUtils.isEmpty(jsonResult)) {
                                // Gson maps the payload, a JSON array, straight to
                                // StaffClassMapping objects.
                                StaffClassMapping[] classes = new Gson().fromJson(jsonResult, StaffClassMapping[].class);
                                classList.addAll(Arrays.asList(classes));
                            }
                        }

                        processClasses();
                    } catch (Exception e) {
                        DebugLog.logDebug("get classes mapping Response Exception", e.getMessage());
                        showError(e.getMessage());
                    }
                }, (Response.ErrorListener) error -> {
            final String message = ErrorMessages.getErrorMessage(error, this);

            DebugLog.logDebug("get classes mapping Response error", message);
            progressDialog.dismiss();

            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Builds a one-element array asking for the class teachers of this organisation and sends it
     * as a string under StaffClassMapping. The early return after fetchClassMapping means
     * showError below runs only with a build exception's message or the no-network text.
     */
    private void requestLiveClasses() {
        String error;

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("Mode", "GetClassTeachersList");
                jsonObject.put("OrganizationCode", organizationCode);

                jsonArray.put(jsonObject);

                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("StaffClassMapping", jsonArray.toString());

                // The map's text form is parsed back into a JSONObject with one key holding the
                // array's JSON string.
                JSONObject jsonData = new JSONObject(requestData.toString());

                fetchClassMapping(jsonData);

                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            error = getString(R.string.internet_fail);
        }

        showError(error);
    }

    /**
     * filteredClassList is always an ArrayList, so the cast to Serializable holds.
     * HideScheduleClassesBtn is passed as true and the organisation name as empty text.
     */
    private void openLiveClassesView() {
        Intent nextActivity = new Intent(SaStaffDetailsView.this, SaStartLiveClassesView.class);
        nextActivity.putExtra("OrganizationCode", organizationCode);
        nextActivity.putExtra("UniqueCode", classUniqueCode);
        nextActivity.putExtra("ClassesList", (Serializable) filteredClassList);
        nextActivity.putExtra("OrganizationName", "");
        nextActivity.putExtra("HideScheduleClassesBtn", true);
        startActivity(nextActivity);
    }

    /**
     * setResultListener routes the dialog's results to onResult.
     */
    private void showNewStaffDialog() {
        StaffRegistrationDialog newRegistration = StaffRegistrationDialog.newInstance(organizationCode, "");
        newRegistration.setResultListener(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Nothing is shown while the activity is finishing.
        if (!isFinishing()) {
            newRegistration.show(ft, "New Registration");
        }
    }

    private void showStaffDetailsDialog(final String uniqueCode) {
        StaffDetailsInfoDialog staffDetails = StaffDetailsInfoDialog.newInstance(organizationCode, uniqueCode);
        staffDetails.setListener(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (!isFinishing()) {
            staffDetails.show(ft, "New Registration");
        }
    }

    /**
     * Creates the adapter over the constructor's empty list. onCreate later calls showStaffList,
     * which hands the adapter the intent's list through setItems.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView;

        recyclerView = findViewById(R.id.staff_members_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        // requireNonNull fails at once if the divider drawable cannot be loaded.
        Drawable mdrawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mDividerItemDecoration.setDrawable(mdrawable);
        recyclerView.addItemDecoration(mDividerItemDecoration);

        staffAdapter = new StaffDetailsAdapter(this, staffList, this);
        recyclerView.setAdapter(staffAdapter);

        findViewById(R.id.new_staff_registration_btn_field).setOnClickListener(v -> showNewStaffDialog());
    }

    /**
     * The adapter gets the list before it is sorted in place, and notifyDataSetChanged then
     * redraws the rows. An empty list shows the no-staff alert instead.
     */
    private void showStaffList() {
        staffAdapter.setItems(staffList);
        if (!staffList.isEmpty()) {
            Collections.sort(staffList, new KeyNameComparator());
            staffAdapter.notifyDataSetChanged();
        } else {
            String error = getString(R.string.no_staff_available);
            showError(error);
        }
    }

    /**
     * An empty or null number gives the no-contact alert. Otherwise the number is dialed only
     * after OK is pressed in the confirm dialog.
     */
    private void confirmDial(final String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.dialog_message));
            builder.setMessage(getString(R.string.do_you_want_dial_this_no));

            builder.setPositiveButton(getString(R.string.dialog_ok),
                    (dialog, which) -> {
                        dialog.dismiss();
                        callPhone(phoneNumber);
                    });

            builder.setNegativeButton(getString(R.string.dialog_cancel),
                    (dialog, which) -> dialog.dismiss());

            builder.show();
        } else {
            String error = getString(R.string.no_contact_found);
            showError(error);
        }
    }

    /**
     * Skipped while finishing, so no dialog is raised on a closing window.
     */
    private void showError(final String msg) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, msg);
        }
    }

    /* Callbacks */

    @Override
    public void onPermissionsGranted(int requestCode) {
    }

    @Override
    public void onOkClicked() {

    }

    /**
     * Dispatches by result type: a StaffProfile is a new staff member, a NamedValue carries a
     * keyed action, and a String is a phone number to confirm. Null and any other type are
     * ignored.
     */
    @Override
    public void onResult(Object result) {
        if (result == null) return;

        if (result instanceof StaffProfile) {
            StaffProfile staffData = (StaffProfile) result;

            staffList.add(staffData);
            Collections.sort(staffList, new KeyNameComparator());
        } else if (result instanceof NamedValue) {
            NamedValue returnValue = (NamedValue) result;
            String status = returnValue.getKey();

            // Keys are compared ignoring case, so "UPDATE" also matches. An unknown key does
            // nothing.
            if (status.equalsIgnoreCase("update")) {
                StaffProfile staffData = (StaffProfile) returnValue.getValue();

                // Replaces the first entry whose ucode matches ignoring case and redraws only that
                // row. With no match the list is left as is.
                for (int i = 0; i < staffList.size(); i++) {
                    if (staffList.get(i).getUcode().equalsIgnoreCase(staffData.getUcode())) {
                        staffList.set(i, staffData);

                        staffAdapter.notifyItemChanged(i);

                        break;
                    }
                }

                return;
            } else if (status.equalsIgnoreCase("delete")) {
                String ucode = (String) returnValue.getValue();

                // The iterator lets the matched entry be removed during the loop without a
                // ConcurrentModificationException; only the first match is removed.
                for (Iterator<StaffProfile> iter = staffList.iterator(); iter.hasNext(); ) {
                    StaffProfile staffData = iter.next();

                    if (staffData.getUcode().equalsIgnoreCase(ucode)) {
                        iter.remove();
                        break;
                    }
                }

                staffAdapter.notifyDataSetChanged();

                return;
            } else if (status.equalsIgnoreCase("details")) {
                final String uniqueCode = (String) returnValue.getValue();
                showStaffDetailsDialog(uniqueCode);

                return;
            } else if (status.equalsIgnoreCase("LiveClasses")) {
                // Stored for openLiveClassesView, which runs only after the mapping reply arrives.
                classUniqueCode = (String) returnValue.getValue();
                requestLiveClasses();

                return;
            }

            return;
        } else if (result instanceof String) {
            final String phoneNumber = (String) result;
            confirmDial(phoneNumber);

            return;
        } else {
            return;
        }

        // Reached only after a new staff member was added and the list re-sorted; every other
        // branch returns before this line.
        staffAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_staff_details_view);
        DebugLog.logInfo("Activity", SaStaffDetailsView.class.getSimpleName());

        initRecyclerView();

        Bundle bundle = getIntent().getExtras();

        // roleId and uniqueCode drive the role filter in processClasses; without a bundle they
        // stay null.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            staffList = (List<StaffProfile>) bundle.getSerializable("StaffList");
            roleId = bundle.getString("role_id");
            uniqueCode = bundle.getString("UniqueCode");
        }

        // Must follow the bundle read so the adapter shows the intent's list rather than the empty
        // one.
        showStaffList();

        super.requestPermissionsIfNeeded(new String[]{
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                },
                R.string.runtime_permissions_txt,
                150);
    }

}
