/*
 * Lets an admin pick a class and a subject and post one or more new chapter names for them.
 * onCreate posts a Mode 0 request for classes. When a non-empty class list arrives, showClasses
 * fills the class spinner and loadSubjects posts a Mode 1 request for subjects, so the two lists
 * always load in that order. The spinner listeners keep classId and subjectId in step with the
 * selection, and chapter rows are added and removed inside mAddMoreChaptersLayoutField.
 * submitSelected reads those rows and posts them through requestAddChapters, and the server's
 * status string decides between filling a list, a closing OK dialog and an alert.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.SubjectItem;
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

import com.android.volley.Request;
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

public class AdminExaminationsChaptersView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.select_class_spinner_field)
    Spinner mSelectClassSpinnerField;
    @BindView(R.id.select_subject_spinner_field)
    Spinner mSelectSubjectSpinnerField;
    @BindView(R.id.add_new_chapters_layout_field)
    LinearLayout mAddNewChaptersBtnLayoutField;
    @BindView(R.id.chapters_layout_field)
    LinearLayout mAddMoreChaptersLayoutField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    /**
     * Read from the UniqueCode extra and sent as CreatedBy, OCODE and ModifiedBy for every
     * chapter; stays null when the intent has no extras.
     */
    private String uniqueCode;
    /**
     * Filled by the classes response with only the ClassDetails entries that have a non-empty
     * name, then handed to SpinnerItemAdapter.
     */
    private List<Object> classes;
    /**
     * Rebuilt on each submit from the trimmed, non-blank row texts.
     */
    private List<String> chapterNames;
    private List<Object> subjects;
    private SpinnerItemAdapter classesAdapter;
    private SpinnerItemAdapter subjectsAdapter;
    private ApiEndpoints config;
    /**
     * Ids of the current spinner picks; both stay 0 until an item of the matching model type is
     * selected.
     */
    private int subjectId;
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_examination_chapters_view);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "AdminExaminationsChaptersView");
        String noInternetMsg;
        Bundle b = getIntent().getExtras();

        if (b != null) {

            uniqueCode = b.getString("UniqueCode");
        }
        // initViews creates the lists and config that requestClasses and its response handler use,
        // so it must run before any request is sent.
        initViews();
        //Load classes from Web Service
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("Mode", 0);
                jsonObject1.put("OCODE", "9");
                jsonArray.put(jsonObject1);

                Map<String, String> params = new HashMap<String, String>();
                params.put("Questionar", jsonArray.toString());
                // HashMap.toString gives text of the form {Questionar=[...]}, and the org.json
                // parser accepts '=' between a key and its value, so this text is re-parsed into
                // the request object.
                JSONObject jObject = new JSONObject(params.toString());
                requestClasses(jObject);
                // Returning here skips the dialog below, which is reached only when the device is
                // offline or building the request threw.
                return;
            } catch (Exception e) {
                noInternetMsg = e.getMessage();
            }
        } else {

            noInternetMsg = getString(R.string.internet_fail);
        }

        // showMessage passes this activity to the dialog as its listener, and onOkClicked finishes
        // the activity, so a failed class load ends the screen.
        showMessage(noInternetMsg);
    }

    private void initViews() {

        config = ApiEndpoints.getInstance(this);
        classes = new ArrayList<>();
        subjects = new ArrayList<>();
        chapterNames = new ArrayList<>();
        // Each tap adds one row, and updateAddRowsVisibility then hides the add control once the
        // row count reaches its limit.
        mAddNewChaptersBtnLayoutField.setOnClickListener((view) -> {

            addChapterRow();
            updateAddRowsVisibility();
        });

        // The first row is added while the container is empty, so its delete control is hidden and
        // the form keeps at least one row.
        addChapterRow();
        mSubmitBtnField.setOnClickListener((view) -> {

            submitSelected();
        });
        mSelectClassSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // classesAdapter is assigned in showClasses just before setAdapter, so positions
                // here index the list being shown; an item that is not a ClassDetails leaves
                // classId unchanged.
                Object item = classesAdapter.getItem(position);
                if (item instanceof ClassDetails) {

                    ClassDetails classDetails = (ClassDetails) item;
                    classId = classDetails.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSelectSubjectSpinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Same pattern as the class spinner, with subjectId updated only for SubjectItem
                // entries.
                Object item = subjectsAdapter.getItem(position);
                if (item instanceof SubjectItem) {

                    SubjectItem subjectItem = (SubjectItem) item;
                    subjectId = subjectItem.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void showClasses() {

        // An empty list, caused either by a non-success status or by every name being blank, opens
        // the closing OK dialog instead of filling the spinner.
        if (!classes.isEmpty()) {
            // Sorted in place with MultiTypeComparator before the adapter wraps the list, so the
            // spinner shows the sorted order.
            Collections.sort(classes, new MultiTypeComparator());
            classesAdapter = new SpinnerItemAdapter(this, classes);
            mSelectClassSpinnerField.setAdapter(classesAdapter);
            // Subjects are requested only from here, after a non-empty class list is shown.
            loadSubjects();
        } else {

            showMessage(getString(R.string.no_classes_found));
        }
    }

    private void loadSubjects() {

        // Cleared first so that a repeated load replaces earlier subjects instead of appending to
        // them.
        subjects.clear();
        String noInternetMsg;
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1 = new JSONObject();
                // Same payload shape as the class request, with Mode 1 in place of 0.
                jsonObject1.put("Mode", 1);
                jsonObject1.put("OCODE", "9");
                jsonArray.put(jsonObject1);

                Map<String, String> params = new HashMap<String, String>();
                params.put("Questionar", jsonArray.toString());
                JSONObject jObject = new JSONObject(params.toString());
                requestSubjects(jObject);
                return;
            } catch (Exception e) {
                noInternetMsg = e.getMessage();
            }
        } else {

            noInternetMsg = getString(R.string.internet_fail);
        }

        showMessage(noInternetMsg);
    }

    private void showSubjects() {

        if (!subjects.isEmpty()) {
            Collections.sort(subjects, new MultiTypeComparator());
            subjectsAdapter = new SpinnerItemAdapter(this, subjects);
            mSelectSubjectSpinnerField.setAdapter(subjectsAdapter);
        } else {

            // As in showClasses, an empty result shows the OK dialog, which finishes the activity.
            showMessage(getString(R.string.no_subjects_available));
        }
    }

    private void addChapterRow() {

        View view = View.inflate(this, R.layout.add_chapters_items_view, null);
        LinearLayout deleteChapterLayoutField = (LinearLayout) view.findViewById(R.id.delete_chapter_layout_field);
        // The child count is checked before addView, so only a row added to an empty container,
        // which is the one from initViews, has its delete control hidden.
        if (mAddMoreChaptersLayoutField.getChildCount() == 0)
            deleteChapterLayoutField.setVisibility(View.GONE);
        deleteChapterLayoutField.setOnClickListener((view1) -> {

            // The delete control's parent is removed, so the delete layout must sit directly under
            // the row's root view for the whole row to go.
            mAddMoreChaptersLayoutField.removeView((View) view1.getParent());
            // Removing a row can drop the count below the limit, which brings the add control
            // back.
            updateAddRowsVisibility();
        });
        view.setTop(20);
        mAddMoreChaptersLayoutField.addView(view);
    }

    private void showMessage(String message) {

        // Skipped while the activity is finishing, because a network response can arrive after the
        // user has left the screen.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Unlike showMessage, no listener is passed here, so nothing in this class finishes the
     * activity when the alert closes.
     */
    private void showError(String error) {

        if (!isFinishing())
            DialogUtils.showAlert(this, error);
    }

    private void requestClasses(JSONObject params) {
        DebugLog.logInfo("get classes list URL ", config.questionarUrl);
        DebugLog.logInfo("get classes list request ", params.toString());

        // The loading dialog is dismissed first in both the response and the error callbacks,
        // before any parsing that could throw.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.questionarUrl, params,
                (JSONObject response) -> {

                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("get classes Response ", response.toString());
                        String message;

                        // QuestionarResult is read as a string and split by parseStatusResponse
                        // into a status key and a payload value. Only a success key, in any letter
                        // case, leads to parsing the payload as a JSON array of ClassDetails.
                        NamedValue statusCode_message = CommonUtils.parseStatusResponse(this, response.optString("QuestionarResult"));
                        if (statusCode_message.getKey().equalsIgnoreCase("success")) {
                            message = (String) statusCode_message.getValue();

                            Gson parser = new Gson();
                            ClassDetails classesList[] = parser.fromJson(message, ClassDetails[].class);
                            if (classesList != null && classesList.length > 0) {
                                for (ClassDetails item : classesList) {

                                    // Entries whose class name is empty or null are dropped.
                                    if (!TextUtils.isEmpty(item.getClassName()))
                                        classes.add(item);
                                }
                            }

                        }

                        // Called whatever the status, so a non-success reply that adds nothing
                        // ends in the no-classes dialog.
                        showClasses();
                    } catch (Exception e) {
                        // A parse or cast failure goes to an alert and leaves the class spinner
                        // unfilled.
                        DebugLog.logDebug("get classes list Response Exception", e.getMessage());

                        String errorMessage = e.getMessage();
                        showError(errorMessage);
                    }
                }, (VolleyError error) -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("get classes list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Only Content-Type is set here; the body is the params object given to the
                // constructor.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void requestSubjects(JSONObject params) {
        DebugLog.logInfo("get subjects list URL ", config.questionarUrl);
        DebugLog.logInfo("get subjects list request ", params.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.questionarUrl, params,
                (JSONObject response) -> {

                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("get subjects Response ", response.toString());
                        String message;

                        // Same status handling as requestClasses, except that SubjectItem entries
                        // are kept only when the subject name is non-empty.
                        NamedValue statusCode_message = CommonUtils.parseStatusResponse(this, response.optString("QuestionarResult"));
                        if (statusCode_message.getKey().equalsIgnoreCase("success")) {
                            message = (String) statusCode_message.getValue();

                            Gson parser = new Gson();
                            SubjectItem subjectsList[] = parser.fromJson(message, SubjectItem[].class);
                            if (subjectsList != null && subjectsList.length > 0) {
                                for (SubjectItem item : subjectsList) {

                                    if (!TextUtils.isEmpty(item.getSubjectName()))
                                        subjects.add(item);
                                }
                            }

                        }

                        // As with classes, called even on a non-success status, so an empty list
                        // leads to the closing dialog.
                        showSubjects();
                    } catch (Exception e) {
                        DebugLog.logDebug("get subjects list Response Exception", e.getMessage());

                        String errorMessage = e.getMessage();
                        showError(errorMessage);
                    }
                }, (VolleyError error) -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("get subjects list Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onOkClicked() {

        finish();
    }

    @Override
    public void onResult(Object o) {

    }

    private void requestAddChapters(JSONObject params) {
        DebugLog.logInfo("add new chapters URL ", config.questionarUrl);
        DebugLog.logInfo("add new chapters request ", params.toString());

        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                config.questionarUrl, params,
                (JSONObject response) -> {

                    AppUtils.dismissLoadingDialog();
                    try {

                        DebugLog.logInfo("add new chapters Response ", response.toString());

                        // Unlike the list requests, the payload is read before the status check,
                        // because a failed status shows it as the alert text.
                        NamedValue statusCode_message=CommonUtils.parseStatusResponse(this,response.optString("QuestionarResult"));
                        String statusCode = statusCode_message.getKey();
                        String message = (String) statusCode_message.getValue();
                        if (statusCode.equalsIgnoreCase("success")) {

                            // Shown through showMessage, so confirming it finishes the activity.
                            showMessage("Chapters Created Successfully");
                        } else {

                            showError(message);
                        }


                    } catch (Exception e) {
                        DebugLog.logDebug("add new chapters error", "" + e.getMessage());
                        showError(e.getMessage());
                    }
                }, (VolleyError error) -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logDebug("add new chapters error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showError(errorMessage);
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Adding request to request queue
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void updateAddRowsVisibility() {

        // At most 20 rows are allowed. With 19 rows, a tap adds the 20th, the count reaches 20 and
        // the add control is hidden; deleting a row drops the count to 19 and shows the control
        // again.
        if (mAddMoreChaptersLayoutField.getChildCount() >= 20) {

            mAddNewChaptersBtnLayoutField.setVisibility(View.GONE);
            return;
        }

        mAddNewChaptersBtnLayoutField.setVisibility(View.VISIBLE);
    }

    private void submitSelected() {

        AppUtils.hideKeyboard(this, mSubmitBtnField);
        // This branch and the all-blank case below show the same prompt.
        if (mAddMoreChaptersLayoutField.getChildCount() > 0) {

            // Cleared so that names from a previous submit are not sent again.
            chapterNames.clear();
            for (int i = 0; i < mAddMoreChaptersLayoutField.getChildCount(); i++) {

                // Each row must contain a chapter_name_field EditText. Text is trimmed and blank
                // rows are skipped, so rows "Algebra", "  " and " Geometry " give two names,
                // Algebra and Geometry.
                String chapterName = ((EditText) mAddMoreChaptersLayoutField.getChildAt(i).findViewById(R.id.chapter_name_field)).
                        getText().toString().trim();
                if (!TextUtils.isEmpty(chapterName))
                    chapterNames.add(chapterName);
            }

            if (!chapterNames.isEmpty()) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (String chapterName : chapterNames) {
                            JSONObject object = new JSONObject();
                            // classId and subjectId go out as 0 if no spinner item of the matching
                            // type was ever selected.
                            object.put("ClassId",classId);
                            object.put("SubjectId",subjectId);
                            object.put("Mode","Chapter");
                            object.put("ChapterName",chapterName);
                            // org.json's put removes the key when the value is null, so with no
                            // UniqueCode extra these three keys are left out.
                            object.put("CreatedBy",uniqueCode);
                            object.put("OCODE",uniqueCode);
                            object.put("ModifiedBy",uniqueCode);

                           jsonArray.put(object);
                        }

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Questionar",jsonArray.toString());

                        // Built the same way as the list requests, giving one request whose
                        // Questionar entry holds one object per chapter name.
                        JSONObject jObject = new JSONObject(params.toString());
                        requestAddChapters(jObject);
                    } catch (Exception e) {
                        // A failure while building the body is only printed: no dialog is shown
                        // and no request is sent.
                        e.printStackTrace();
                    }
                } else {

                    showError(getString(R.string.internet_fail));
                }
            } else {

                showError("Please enter Chapter Name");
            }
        } else {

            showError("Please enter Chapter Name");
        }
    }
}
