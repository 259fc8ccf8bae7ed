/*
 * Lists the students of a chosen class so that one can be picked for marks entry. onCreate reads
 * the organization, class and exam from the intent, binds the views with ButterKnife, then POSTs
 * the school code and class id. The students in the reply are deduplicated, sorted and shown
 * through SaMarksInsertionTwoAdapter, which the search field filters, or resets to the full list
 * when the field is cleared. A tapped student arrives through onResult and is forwarded with the
 * class and exam to SaMarksInsertionThreeView. showMessage passes this activity to the OK dialog
 * as its listener, and onOkClicked finishes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.StudentComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.SaMarksInsertionTwoAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaMarksInsertionTwoView extends Activity implements LoadListener {

    private SaMarksInsertionTwoAdapter adapter = null;
    /**
     * Created empty in setupViews and filled from the student response; clearing the search hands
     * this same list back to the adapter.
     */
    private ArrayList<StudentInfo2> students = null;

    private ClassDetails selectedClass = null;
    private ExamType selectedExam = null;
    private String uniqueCode = null;
    private String organizationCode = null;
    private String organizationName = null;
    private String roleId = null;
    private ApiEndpoints preferences = null;

    /**
     * Assigned by the binder during ButterKnife.bind in onCreate; it is null before that call and
     * after unbinding.
     */
    @BindView(R.id.marks_list_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.search_view)
    SearchView mSearchField;

    @Override
    public void onOkClicked() {
        finishView();
    }

    /**
     * Ignores null and any result that is not a StudentInfo2, so only a student selection opens
     * the next screen.
     */
    @Override
    public void onResult(Object result) {

        if (result == null) {
            return;
        }

        if (result instanceof StudentInfo2) {
            openInsertionThree((StudentInfo2) result);
        }
    }

    private void finishView() {
        this.finish();
    }

    /**
     * A reply missing GetStudentDetailsByOCResult, STATUS or VALUE throws a JSONException, and its
     * message is shown. Otherwise only the first array element is read, and its VALUE is added to
     * students only when STATUS equals success ignoring case and VALUE is not empty. For example,
     * [{"STATUS":"failed","VALUE":"x"}] adds nothing, so showStudents shows the no-information
     * dialog.
     */
    private void loadStudentClasses(JSONObject params) {
        DebugLog.logInfo("Student classes list URL ", preferences.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", params.toString());
        AppUtils.showLoadingDialog(SaMarksInsertionTwoView.this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, preferences.studentDetailsByOcUrl, params
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("Student classes list Response ", response.toString());

                    String jsonData = response.getString("GetStudentDetailsByOCResult");

                    if (!TextUtils.isEmpty(jsonData)) {

                        JSONArray studentsJson = new JSONArray(jsonData);

                        if (studentsJson.length() > 0) {
                            JSONObject studentsJsonData = studentsJson.getJSONObject(0);

                            String requestStatus = studentsJsonData.getString("STATUS");

                            if (!TextUtils.isEmpty(requestStatus)) {
                                String value = studentsJsonData.getString("VALUE");

                                if (!TextUtils.isEmpty(value)) {
                                    if (requestStatus.equalsIgnoreCase("success")) {

                                        Gson gson = new Gson();
                                        StudentInfo2[] studentsList = gson.fromJson(value, StudentInfo2[].class);

                                        if (studentsList != null) {
                                            if (studentsList.length > 0) {

                                                students.addAll(Arrays.asList(studentsList));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs for every reply that parses without an exception, so any outcome that
                    // added no students ends in the no-information dialog.
                    showStudents();

                } catch (Exception e) {
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Student classes list error", "" + error);
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.no_information_available));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Must run after ButterKnife.bind, since it uses both bound views, and before the request is
     * built, since it creates students and preferences, which the request and its response handler
     * use.
     */
    private void setupViews() {

        students = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SaMarksInsertionTwoView.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSearchField.setFocusable(true);
        // Expanding the search view and requesting focus leaves the field open for typing when the
        // screen appears.
        mSearchField.setIconified(false);
        mSearchField.requestFocusFromTouch();
        ImageView searchViewIcon = mSearchField.findViewById(R.id.search_mag_icon);
        searchViewIcon.setImageResource(R.drawable.search);

        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
        // LinearLayoutManager.
        DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(), 1);
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(SaMarksInsertionTwoView.this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(divider);

        if (mSearchField != null) {
            mSearchField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String arg0) {

                    // A non-empty query only filters an existing adapter. An empty query puts the
                    // full students list back, or, before any adapter exists, calls showStudents,
                    // which shows the no-information dialog while the list is empty.
                    if (arg0.length() != 0) {

                        if (adapter != null) {
                            adapter.getFilter().filter(arg0);
                        }

                    } else {

                        if (adapter == null) {
                            showStudents();
                        } else {
                            adapter.setItems(students);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Returning false leaves SearchView's own handling in place, for text changes
                    // here and for submit below.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String arg0) {
                    return false;
                }
            });
        }

        preferences = ApiEndpoints.getInstance(SaMarksInsertionTwoView.this);
    }

    /**
     * The HashSet keeps one entry for each group of StudentInfo2 objects that are equal under
     * their equals and hashCode, and it loses their order, which is why showStudents sorts after
     * calling this.
     */
    private void removeDuplicates() {
        HashSet<StudentInfo2> primaryProductList = new HashSet<>(students);
        students.clear();
        students.addAll(primaryProductList);
    }

    private void showStudents() {

        if (!students.isEmpty()) {

            removeDuplicates();

            Collections.sort(students, new StudentComparator());

            // Replaces any earlier adapter, and registers this activity as the listener, so
            // selections arrive in onResult.
            adapter = new SaMarksInsertionTwoAdapter(students);
            adapter.setListener(SaMarksInsertionTwoView.this);
            mRecyclerView.setAdapter(adapter);

        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }

    /**
     * Skips the dialog once the activity is finishing, so a late network callback does not open a
     * dialog on a closing screen.
     */
    private void showMessage(String message) {
        if (!(SaMarksInsertionTwoView.this.isFinishing())) {
            DialogUtils.showOkDialog(SaMarksInsertionTwoView.this, message, SaMarksInsertionTwoView.this);
        }
    }

    /**
     * Does nothing unless both the exam and the class arrived from the intent; the extras passed
     * on are the ones this screen received, plus the chosen student.
     */
    private void openInsertionThree(StudentInfo2 selectedStudent) {

        if (selectedExam == null || selectedClass == null) {
            return;
        }

        Intent i = new Intent(SaMarksInsertionTwoView.this, SaMarksInsertionThreeView.class);
        i.putExtra("OrganizationCode", organizationCode);
        i.putExtra("SelectedStudent", selectedStudent);
        i.putExtra("SelectedClass", selectedClass);
        i.putExtra("SelectedExam", selectedExam);
        i.putExtra("UniqueCode", uniqueCode);
        i.putExtra("role_id", roleId);
        i.putExtra("OrganizationName", organizationName);
        SaMarksInsertionTwoView.this.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_insertion_two_view);

        DebugLog.logInfo("Activity", "SaMarksInsertionTwoView");

        ButterKnife.bind(SaMarksInsertionTwoView.this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            selectedExam = (ExamType) bundle.getSerializable("SelectedExam");
            selectedClass = (ClassDetails) bundle.getSerializable("SelectedClass");
            roleId = bundle.getString("role_id");
            uniqueCode = bundle.getString("UniqueCode");
            organizationName = bundle.getString("OrganizationName");
        }

        setupViews();

        // Stops only when both are missing; with just one of them missing, the request is still
        // attempted.
        if (selectedClass == null && selectedExam == null) {
            showMessage(getString(R.string.no_information_available));
            return;
        }

        // Set on every path that reaches showMessage; the successful path returns as soon as the
        // request is queued.
        String errorMessage;

        if (NetworkUtils.isNetworkAvailable(SaMarksInsertionTwoView.this)) {

            JSONArray studentArray = new JSONArray();
            JSONObject params = null;

            try {
                params = new JSONObject();
                params.put("SCHOOLCode", organizationCode);
                params.put("ClassId", selectedClass.getClassId());

                studentArray.put(params);

                // The one-element array goes under the key StuOC by way of the map's toString
                // form, which org.json parses back, so the body looks like
                // {"StuOC":[{"SCHOOLCode":...,"ClassId":...}]}.
                Map<String, String> keyParam = new HashMap<>();
                keyParam.put("StuOC", studentArray.toString());

                String testJsonString = keyParam.toString();
                params = new JSONObject(testJsonString);

                loadStudentClasses(params);

                return;

            } catch (Exception e) {
                // An exception while building the body, including one from a null selectedClass,
                // shows its message and no request is sent.
                errorMessage = e.getMessage();
            }

        } else {
            errorMessage = getString(R.string.internet_fail);
        }

        showMessage(errorMessage);
    }

}
