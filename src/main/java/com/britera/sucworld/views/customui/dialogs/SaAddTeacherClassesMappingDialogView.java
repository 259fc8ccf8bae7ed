/*
 * Lets a user assign one staff member to each class of an organization and posts the result to the
 * server. Opening the dialog starts a chain: the class list is requested, then on success the
 * teacher list, and only when both are non-empty is one list row built per class. A row click
 * arrives through onResult as a NamedValue keyed "refresh" and opens a picker over the staff list,
 * which writes the chosen teacher into that row. Submit posts every row that has a teacher. The
 * fragment also serves as the LoadListener for its adapter and for its message dialogs.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IdComparator;
import com.britera.sucworld.comparators.KeyNameComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.RecordHolder;
import com.britera.sucworld.models.StaffClassInfo;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter;
import com.britera.sucworld.views.customui.adapters.TeacherMappingAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaAddTeacherClassesMappingDialogView extends DialogFragment implements LoadListener {
    private Dialog dialog;
    private List<ClassDetails> classes;
    /**
     * Typed as Object so it can feed SpinnerItemAdapter directly. Entries are StaffProfile objects
     * from the teachers response, and the picker ignores anything else.
     */
    private List<Object> staff;
    /**
     * Holds one RecordHolder per class. count holds the class id, value the class name, name the
     * staff id ("-1" until chosen), label the staff name (empty until chosen), and index starts at
     * -1.
     */
    private List<RecordHolder> mappings;
    /**
     * Row being edited in the picker. -1 means none, and in that case the picker does not write
     * back into mappings.
     */
    private int selectedPosition = -1;
    private RecordHolder selectedMapping;

    @BindView(R.id.list_view)
    ListView mListView;

    private TeacherMappingAdapter adapter;

    /**
     * Source of the endpoint URLs. It is set in initCollections, which must run before any
     * request.
     */
    private ApiEndpoints store;
    private String organizationCode;
    private LoadListener listener;

    /**
     * Runs after the classes response. An empty list ends the chain with a no-classes error; the
     * list stays empty when the server reports anything but success or sends no rows. Otherwise
     * the network is checked again before the teacher request.
     */
    private void onClassesLoaded() {
        String error;
        if (!classes.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                fetchTeachers();
                return;
            } else {
                error = getString(R.string.internet_fail);
            }
        } else {
            error = getString(R.string.no_classes_found);
        }
        showError(error);
    }

    /**
     * Final step of the loading chain: the mapping rows are built only when at least one teacher
     * came back.
     */
    private void onStaffLoaded() {
        if (!staff.isEmpty()) {
            showMappingList();
        } else {
            showError(getString(R.string.no_staff_available));
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The organization code is read back in onCreateDialog. The cast to Serializable throws
     * ClassCastException if the given list's class does not implement it; an ArrayList passes.
     */
    public static SaAddTeacherClassesMappingDialogView newInstance(String OrganizationCode, List<StaffClassInfo> mappings) {
        SaAddTeacherClassesMappingDialogView dialogFragmentView = new SaAddTeacherClassesMappingDialogView();
        Bundle bundle = new Bundle();
        bundle.putString("OrganizationCode", OrganizationCode);
        bundle.putSerializable("TeachersList", (Serializable) mappings);
        dialogFragmentView.setArguments(bundle);
        return dialogFragmentView;
    }

    /**
     * Sends a GET with the organization code appended to the URL. The result string is a JSON
     * array of StaffProfile. An empty result or an empty array leaves staff empty, so
     * onStaffLoaded reports that no staff are available. Parse errors and missing keys go to
     * showError.
     */
    private void fetchTeachers() {
        AppUtils.showLoadingDialog(getActivity());
        String url = store.teachersListUrl+organizationCode;
        DebugLog.logInfo("Faculty list URL ", url);
        JsonObjectRequest facultyRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, response -> {
            // handle response
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Faculty list response ", response.toString());
                String result = response.getString("GetTeachersListResult");
                if (!TextUtils.isEmpty(result)) {
                    StaffProfile[] responseArray = new Gson().fromJson(result, StaffProfile[].class);
                    if (responseArray != null && responseArray.length > 0) {
                        staff.addAll(Arrays.asList(responseArray));
                    }
                }
                onStaffLoaded();
            } catch (Exception ex) {
                DebugLog.logInfo("Faculty list response exception", ex.getMessage());
                showError(ex.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Faculity list error", "" + error);
            AppUtils.dismissLoadingDialog();
            showError(getString(R.string.webservice_error_found));
        });
        SucApplicationController.getInstance().addToRequestQueue(facultyRequest);
    }

    /**
     * Sends a POST with the class lookup body. The result is first run through
     * CommonUtils.parseStatusResponse, and only a "success" key has its value parsed as
     * ClassDetails rows, which replace the current classes. Unless parsing throws, onClassesLoaded
     * then decides what happens next.
     */
    private void fetchClasses(JSONObject mInput) {
        DebugLog.logInfo("Student classes list URL ", store.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", mInput.toString());
        AppUtils.showLoadingDialog(getActivity());
        JsonObjectRequest classesListRequest = new JsonObjectRequest(Request.Method.POST, store.classNamesByCodeUrl,
                mInput, response -> {
            // handle response
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                String result = response.getString("GetClassNamesbycodeResult");
                NamedValue statusValue = CommonUtils.parseStatusResponse(getActivity(), result);
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    String jsonArray = (String) statusValue.getValue();
                    ClassDetails[] responseArray = new Gson().fromJson(jsonArray, ClassDetails[].class);
                    if (responseArray != null && responseArray.length > 0) {
                        classes.clear();
                        classes.addAll(Arrays.asList(responseArray));
                    }
                }
                onClassesLoaded();
            } catch (Exception ex) {
                DebugLog.logInfo("Student classes list exception ", "" + ex.getMessage());
                showError(ex.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Student classes list error", "" + error);
            AppUtils.dismissLoadingDialog();
            // Transport errors show a plain alert. The alert passes no listener back to this
            // fragment, so onOkClicked is not reached from it.
            showAlert(getString(R.string.please_try_after_some_time));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(classesListRequest);
    }

    /**
     * Must run before any request is sent, because the response handlers add to these lists and
     * read store.
     */
    private void initCollections() {
        store = ApiEndpoints.getInstance(getActivity());
        classes = new ArrayList<>();
        staff = new ArrayList<>();
        mappings = new ArrayList<>();
    }

    /**
     * Classes are sorted with IdComparator before the rows are built, so row order follows that
     * comparator. Staff is sorted here too, before the picker adapter is made from it, so that
     * picker positions and staff.get(position) line up.
     */
    private void showMappingList() {
        Collections.sort(classes, new IdComparator());
        for (ClassDetails class_ : classes) {
            RecordHolder holder = new RecordHolder();
            holder.setCount(class_.getId());
            holder.setValue(class_.getClassName());
            // A name of "-1" and an empty label mark a class with no teacher. submitSelected skips
            // rows whose label is empty.
            holder.setName("-1");
            holder.setLabel("");
            holder.setIndex(-1);
            mappings.add(holder);
        }
        Collections.sort(staff, new KeyNameComparator());
        adapter = new TeacherMappingAdapter(getActivity(), mappings);
        adapter.setItemClickListener(this);
        mListView.setAdapter(adapter);
    }

    /**
     * Skipped when the activity is gone or finishing. Unlike showAlert, this passes the fragment
     * as the listener, and the fragment's onOkClicked dismisses the whole dialog.
     */
    private void showError(String errorMessage){
        if(getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showOkDialog(getActivity(),errorMessage,this);
        }
    }

    private void showAlert(String errorMessage){
        if(getActivity() != null && !getActivity().isFinishing()){
            DialogUtils.showAlert(getActivity(),errorMessage);
        }
    }

    /**
     * Opens a second no-title dialog that lists staff. Picking a StaffProfile copies its name into
     * the selected row's label and its staff id into name. The row is then stored back at
     * selectedPosition and the adapter is refreshed. Any pick closes the picker.
     */
    private void showClassPicker() {
        Dialog listDialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewGroup = View.inflate(getActivity(), R.layout.custom_list_view, null);
        listDialog.setContentView(viewGroup);
        mListView = viewGroup.findViewById(R.id.custom_list_view);
        SpinnerItemAdapter dialogAdapter = new SpinnerItemAdapter(getActivity(), staff);
        dialogAdapter.enableDarkText();
        mListView.setAdapter(dialogAdapter);
        mListView.setOnItemClickListener((listView, view, position, l) -> {
            Object selectedItem = staff.get(position);
            if (selectedItem instanceof StaffProfile) {
                StaffProfile profile = (StaffProfile) selectedItem;
                selectedMapping.setLabel(profile.getName());
                selectedMapping.setName(profile.getStaffId());
                if (selectedPosition != -1) {
                    mappings.set(selectedPosition, selectedMapping);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            listDialog.dismiss();
        });
        if(!getActivity().isFinishing()) {
            listDialog.show();
        }
    }

    /**
     * Passes this fragment as the listener. onResult reacts to the string "success_message" by
     * asking the caller's listener to refresh and then closing the dialog.
     */
    private void showSuccess(){
        if(getActivity() != null && !getActivity().isFinishing()) {
            DialogUtils.showSuccessDialog(getActivity(),"Teachers Mapped Successfully",this);
        }
    }

    /**
     * submitSelected shows the loading dialog before this call, and each callback here dismisses
     * it. A success status shows the success dialog and any other status shows a retry alert.
     * Volley errors are turned into text by ErrorMessages.
     */
    private void submitMappings(JSONObject mInput) {
        DebugLog.logInfo("submit teacher class mapping URL ", store.classTeacherMappingUrl);
        DebugLog.logInfo("submit teacher class mapping request ", mInput.toString());
        JsonObjectRequest hostelInfoRequest = new JsonObjectRequest(Request.Method.POST, store.classTeacherMappingUrl,
                mInput, response -> {
            // handle response
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("submit teacher class mapping Response ", response.toString());
                String result = response.getString("ClassTeacherMappingResult");
                NamedValue statusValue = CommonUtils.parseStatusResponse(getActivity(), result);
                if (statusValue.getKey().equalsIgnoreCase("success")) {
                    showSuccess();
                } else {
                    showAlert(getString(R.string.please_try_after_some_time));
                }
            } catch (Exception ex) {
                DebugLog.logInfo("submit teacher class mapping Response exception", "" + ex.getMessage());
                showAlert(ex.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error,getActivity());
            DebugLog.logInfo("submit teacher class mapping Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(hostelInfoRequest);
    }

    @Override
    public void onOkClicked() {
        dismissDialog();
    }

    /**
     * Handles two kinds of callback. A String equal to "success_message", ignoring case, sends
     * "refresh" to the caller's listener and closes the dialog. A NamedValue keyed "refresh"
     * carries the tapped RecordHolder and opens the staff picker for it. Other values are ignored.
     */
    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            String action = (String) object;
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("success_message")){
                if(listener != null){
                    listener.onResult("refresh");
                }
                dismissDialog();
            }
        } else if (object instanceof NamedValue) {
            NamedValue value = (NamedValue) object;
            if (value.getKey().equalsIgnoreCase("refresh")) {
                selectedMapping = (RecordHolder) value.getValue();
                selectedPosition = selectedMapping.getIndex();
                showClassPicker();
            }
        }
    }

    /**
     * Order matters here. The views are bound, then the lists and endpoints are created, then the
     * organization code is read, and only then is the class request sent. Without network an alert
     * is shown, but the empty dialog is still returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialog = new Dialog(getActivity(), R.style.DialogFragmentStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View mView = View.inflate(getActivity(), R.layout.sa_add_teacher_classes_mapping_view, null);
        dialog.setContentView(mView);
        ButterKnife.bind(this, mView);
        DebugLog.logInfo("DialogFragment", "SaAddTeacherClassesMappingDialogView");
        initCollections();
        Bundle bundle = getArguments();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
        }
        String error;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            JSONObject mInput = new JSONObject();
            JSONArray mArray = new JSONArray();
            try {
                // With no arguments organizationCode is null, and org.json's put with a null value
                // leaves SCHOOLCode out of the body.
                mInput.put("SCHOOLCode", organizationCode);
                mArray.put(mInput);
                Map<String, String> mMap = new HashMap<>();
                mMap.put("SUCCODESenapathi", mArray.toString());
                // The body is built by parsing the map's toString() back into a JSONObject. A
                // parse failure lands in the catch below and is shown as an alert.
                JSONObject postValues = new JSONObject(mMap.toString());
                fetchClasses(postValues);
            } catch (Exception ex) {
                error = ex.getMessage();
                showAlert(error);
            }
        } else {
            error = getString(R.string.internet_fail);
            showAlert(error);
        }
        return dialog;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Posts every row that has a teacher, one JSON object per row. Without network, or with no
     * rows at all, an alert is shown instead; rows exist only after both lists have loaded. If no
     * row has a teacher, an empty array is still posted.
     */
    @OnClick(R.id.submit_btn_field)
    public void submitSelected() {
        String error;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (!mappings.isEmpty()) {
                try {
                    AppUtils.showLoadingDialog(getActivity());
                    JSONArray mArray = new JSONArray();
                    for (RecordHolder holder : mappings) {
                        String selectedName = holder.getLabel();
                        if(!TextUtils.isEmpty(selectedName)) {
                            JSONObject mInput = new JSONObject();
                            mInput.put("ClassId", holder.getCount());
                            mInput.put("ClassName", holder.getValue());
                            mInput.put("StaffId", holder.getName());
                            mInput.put("Staffname", selectedName);
                            mInput.put("Mode", 1);
                            // The organization code also fills CreatedBy and ModifiedBy.
                            mInput.put("OrganizationCode", organizationCode);
                            mInput.put("CreatedBy", organizationCode);
                            mInput.put("ModifiedBy", organizationCode);
                            mInput.put("Status", 1);
                            mArray.put(mInput);
                        }
                    }
                    Map<String, String> mMap = new HashMap<>();
                    mMap.put("ClassTeacherMapping", mArray.toString());
                    // HashMap.toString yields {ClassTeacherMapping=[...]}. org.json's lenient
                    // parser reads that back with the value as a JSON array rather than a quoted
                    // string.
                    JSONObject postValues = new JSONObject(mMap.toString());
                    submitMappings(postValues);
                    return;
                } catch (Exception ex) {
                    AppUtils.dismissLoadingDialog();
                    error = ex.getMessage();
                }
            } else{
                error = "Please Map Teacher to the Class";
            }
        } else {
            AppUtils.dismissLoadingDialog();
            error = getString(R.string.internet_fail);
        }
        showAlert(error);
    }
}
