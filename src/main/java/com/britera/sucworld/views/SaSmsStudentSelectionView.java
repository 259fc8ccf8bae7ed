/*
 * Loads the students of the class passed in the intent, lets the user tick recipients one by one
 * or all at once, and posts the composed SMS for them. onCreate reads the extras, setupViews wires
 * the list and buttons, and requestStudentList fetches the students, which updateStudentList sorts
 * into the adapter. Row toggles keep the shared students and selectedStudents lists and the
 * allSelected flag in step. The language choice sets smsUrl and then runs sendMessage, which
 * checks the SMS balance and network before sendSms posts the body.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter;
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the selected class's students so the user can pick SMS recipients, then asks for a
 * language and sends. As the LoadListener it gets a String from the language dialog, a
 * StudentInfo2 from the adapter when a row is toggled, and onOkClicked from the success dialog.
 */
public class SaSmsStudentSelectionView extends Activity implements LoadListener {

    private String composedMessage;
    private String organizationCode;
    private ClassDetails selectedClass;
    /**
     * When true, sendMessage ignores selectedStudents and sends one class-wide request sized by
     * students.size().
     */
    private boolean allSelected = false;
    /**
     * SMS balance from the intent; a send is refused when it is smaller than the recipient count.
     */
    private int availableSms = 0;
    private List<StudentInfo2> students;
    /**
     * Rebuilt from the checked flags on every row toggle. It is only read when allSelected is
     * false.
     */
    private List<StudentInfo2> selectedStudents;
    /**
     * Sent unchanged as SMSChar150 in both request shapes.
     */
    private int composedSmsCount;

    private ApiEndpoints appConfig;
    /**
     * Left null until the language dialog answers, so onResult must set it before sendMessage
     * runs.
     */
    private String smsUrl;

    private ImageView selectAllCheckbox;
    private RecyclerView studentsList;
    private TextView noStudentsView;
    private Button sendButton;

    private StudentSelectionAdapter adapter;

    private void openHomeScreen()
    {
        Intent intent = new Intent(SaSmsStudentSelectionView.this, HomeScreenView.class);
        // If the home screen is already in the task, the activities above it are finished rather
        // than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Checks connectivity first, so an offline device gets an alert and no loader is shown.
     */
    private void requestStudentList() {
        if (NetworkUtils.isNetworkAvailable(SaSmsStudentSelectionView.this)) {
            JSONArray events = new JSONArray();
            JSONObject employee = new JSONObject();
            try {
                employee.put("SCHOOLCode", organizationCode);
                employee.put("ClassId", selectedClass.getId());
                events.put(employee);

                // The request body wraps the serialized array under a single key
                Map<String, String> map = new HashMap<>();
                map.put("StuOC", events.toString());
                // HashMap.toString gives text of the form {StuOC=[...]}. org.json accepts '=' as a
                // key separator, so StuOC holds the parsed array rather than a quoted string.
                JSONObject object = new JSONObject(map.toString());
                sendStudentListRequest(object);
            }
            catch (Exception e) {
                // A JSON failure while building the body is shown to the user as its exception
                // message.
                showMessage(e.getMessage());
            }
        }
        else {
            showMessage(getString(R.string.internet_fail));
        }
    }

    private void sendStudentListRequest(final JSONObject req) {
        DebugLog.logInfo("Student classes list URL ", appConfig.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", req.toString());

        // The loader is dismissed in both the success and error listeners, so every completed
        // request closes it.
        AppUtils.showLoadingDialog(SaSmsStudentSelectionView.this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appConfig.studentDetailsByOcUrl, req, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("Student classes list Response ", response.toString());
                    // The service wraps its payload in GetStudentDetailsByOCResult. The helper
                    // splits it into a status key and a content value.
                    NamedValue status = CommonUtils.parseStatusResponse(SaSmsStudentSelectionView.this, response.getString("GetStudentDetailsByOCResult"));
                    // Any status other than success leaves students empty, which leads to the
                    // no-students view below.
                    if (status.getKey().equalsIgnoreCase("success")) {
                        String content = (String)status.getValue();
                        if (!TextUtils.isEmpty(content)) {
                            Gson parser = new Gson();
                            StudentInfo2[] studentInfoArray = parser.fromJson(content, StudentInfo2[].class);
                            if (studentInfoArray != null && studentInfoArray.length > 0) {
                                for(StudentInfo2 s : studentInfoArray) {
                                    // Rows start unchecked, because the checked flag on each
                                    // StudentInfo2 is the only record of selection.
                                    s.setChecked(false);
                                    students.add(s);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Parse errors are only logged, so a malformed reply looks the same as an
                    // empty class.
                    DebugLog.logInfo("Student classes list exception", e.getMessage() + "");
                }

                // Runs whether or not parsing succeeded, so the screen always ends in either a
                // list or the empty view.
                updateStudentList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors log, close the loader, show an error and then show the list or
                // the empty view.
                DebugLog.logInfo("Student classes list error", error + "");
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.webservice_error_found));
                updateStudentList();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Both requests send this same JSON content type.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Hides the header, divider and send button too, so nothing can be sent from an empty class.
     */
    private void showNoStudentsView() {

        studentsList.setVisibility(View.GONE);
        noStudentsView.setVisibility(View.VISIBLE);

        findViewById(R.id.top_header_field).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    private void setupViews() {

        selectAllCheckbox = findViewById(R.id.select_all_checkbox_field);
        studentsList = findViewById(R.id.students_list_view);
        noStudentsView = findViewById(R.id.no_students_available_field);
        // Created before the select-all listener is set, because that listener clears it.
        selectedStudents = new ArrayList<>();
        sendButton = findViewById(R.id.send_message_btn_field);

        studentsList.setItemAnimator(new DefaultItemAnimator());

        // 1 is DividerItemDecoration.VERTICAL, which draws a divider between stacked rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(studentsList.getContext(),
                1);
        // requireNonNull throws at setup if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        studentsList.addItemDecoration(dividerItemDecoration);

        // Tapping flips the flag and redraws every row. Turning it off also empties
        // selectedStudents, so no earlier individual picks survive.
        selectAllCheckbox.setOnClickListener(v->{

            allSelected = !allSelected;

            selectAllCheckbox.setImageResource(allSelected ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background);
            if (!allSelected) {
                selectedStudents.clear();
            }

            setAllStudentsChecked(allSelected);
        });

        sendButton.setOnClickListener(v -> onSendClicked());

        // The adapter is built over this same list instance. Rows added later in the response
        // handler are the ones it shows.
        students = new ArrayList<>();
        adapter = new StudentSelectionAdapter(SaSmsStudentSelectionView.this, students,SaSmsStudentSelectionView.this);
        adapter.hideSwitches();
        studentsList.setAdapter(adapter);

        appConfig = ApiEndpoints.getInstance(this);
    }

    /**
     * Writes the flag into every StudentInfo2 and redraws the list. selectedStudents is not
     * refilled here, because the allSelected path never reads it.
     */
    private void setAllStudentsChecked(boolean status) {
        for (int i = 0; i < students.size(); i++) {
            StudentInfo2 s = students.get(i);
            s.setChecked(status);
            students.set(i, s);
        }

        adapter.notifyDataSetChanged();
    }

    private void onSendClicked() {
        // Sending waits for a language choice, which reaches onResult as a String.
        showLanguageDialog();
    }

    private void sendSms(final JSONObject req) {

        AppUtils.showLoadingDialog(SaSmsStudentSelectionView.this);

        DebugLog.logInfo("Organization Send SMS URL ", smsUrl);
        DebugLog.logInfo("Organization Send Sms request ", req.toString());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, smsUrl, req, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.dismissLoadingDialog();

                try {
                    DebugLog.logInfo("Organization Send Sms Response ", response.toString());
                    // Picks the result key by what the reply contains. A reply with
                    // SMS999AllLanguagesResult is read under that key, and otherwise under
                    // SMS999Result.
                    String k = "SMS999Result";
                    if (!response.has("SMS999AllLanguagesResult")) {
                        k = "SMS999Result";
                    }
                    else {
                        k = "SMS999AllLanguagesResult";
                    }
                    String result = response.getString(k);
                    // Only a case-insensitive "success" counts. Any other text asks the user to
                    // retry later.
                    if (result.equalsIgnoreCase("success")) {
                        showSuccessMessage();
                    } else {
                        showMessage(getString(R.string.please_try_after_some_time));
                    }
                } catch (Exception e) {
                    // A reply with neither key throws from getString, and its message is shown.
                    showMessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("Organization Send Sms error", error + "");
                AppUtils.dismissLoadingDialog();
                showMessage(getString(R.string.webservice_error_found));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Chooses between two request shapes. The individual path lists the selected codes and
     * contacts, and the select-all path leaves them empty for the whole class. Both check the
     * balance before sending.
     */
    private void sendMessage() {

        String failMessage;

        if (!allSelected) {

            if (!selectedStudents.isEmpty()) {
                // Example: with 5 SMS left and 7 students ticked, the recharge alert shows and
                // nothing is posted.
                if (availableSms < selectedStudents.size()) {

                    failMessage = getString(R.string.please_recharge_your_account);
                    showMessage(failMessage);

                    return;
                }

                StringBuilder contactNumbers = new StringBuilder();
                String studentIds = "";
                // Builds two parallel comma lists and skips students with an empty code. For codes
                // A, empty, B with contacts 111, 222, 333, it gives "A,B" and "111,333". The first
                // student with a code starts both lists.
                for (StudentInfo2 s : selectedStudents) {
                    if (TextUtils.isEmpty(studentIds)) {
                        if (!TextUtils.isEmpty(s.getStudentCode())) {
                            contactNumbers = new StringBuilder(s.getContactNo());
                            studentIds = s.getStudentCode();
                        }
                    }
                    else {
                        if (!TextUtils.isEmpty(s.getStudentCode())) {
                            contactNumbers.append(",").append(s.getContactNo());
                            studentIds += ("," + s.getStudentCode());
                        }
                    }
                }

                if (NetworkUtils.isNetworkAvailable(SaSmsStudentSelectionView.this)) {
                    try {
                        JSONObject student = new JSONObject();
                        student.put("SmsText", composedMessage);
                        student.put("OrganisationCode", organizationCode);
                        student.put("StudentCode", studentIds);
                        student.put("ClassId", selectedClass.getId());
                        student.put("ContactNo", contactNumbers.toString());
                        student.put("MClass", "");
                        student.put("SMSChar150", composedSmsCount);

                        JSONArray events = new JSONArray();
                        events.put(student);

                        Map<String, String> map = new HashMap<>();
                        // Same {key=value} wrapping as the student-list request, under StuApp.
                        map.put("StuApp", events.toString());
                        JSONObject object = new JSONObject(map.toString());

                        DebugLog.logInfo("selected students : ", object.toString());

                        sendSms(object);
                    }
                    catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                }
                else {
                    failMessage = getString(R.string.internet_fail);
                    showMessage(failMessage);
                }
            }
            else {
                // Reached when no row is ticked and select-all is off.
                failMessage = getString(R.string.please_select_atleast_one_student);
                showMessage(failMessage);
            }
        }
        else {
            // Whole-class sends compare the balance with the number of loaded students.
            if (availableSms < students.size()) {

                failMessage = getString(R.string.please_recharge_your_account);
                showMessage(failMessage);

                return;
            }

            // Here the network check comes after the balance check. The individual path checks the
            // balance first as well.
            if (!NetworkUtils.isNetworkAvailable(SaSmsStudentSelectionView.this)) {
                failMessage = getString(R.string.internet_fail);
                showMessage(failMessage);

                return;
            }

            // With every student selected, codes and contacts are left empty
            JSONObject student = new JSONObject();
            try {
                student.put("SmsText", composedMessage);
                student.put("OrganisationCode", organizationCode);
                student.put("StudentCode", "");
                student.put("ClassId", selectedClass.getId());
                student.put("ContactNo", "");
                student.put("MClass", "");
                student.put("SMSChar150", composedSmsCount);

                JSONArray events = new JSONArray();
                events.put(student);

                Map<String, String> map = new HashMap<>();
                map.put("StuApp", events.toString());
                JSONObject object = new JSONObject(map.toString());

                sendSms(object);
            }
            catch (Exception e) {
                showMessage(e.getMessage());
            }
        }
    }

    private void updateStudentList() {

        // An empty list after a fetch switches to the no-students view instead of sorting.
        if (!students.isEmpty()) {

            // The sort happens in place, so positions in students match what the adapter displays.
            Collections.sort(students, new StudentSortComparator(0));
            adapter.updateData(students);
            adapter.notifyDataSetChanged();
        }
        else {
            showNoStudentsView();
        }
    }

    private void showMessage(final String message) {
        // Skips the alert when the activity is already finishing, so no dialog is attached to a
        // closing window.
        if (!isFinishing()) {
            DialogUtils.showAlert(SaSmsStudentSelectionView.this, message);
        }
    }

    private void showLanguageDialog() {
        LanguageSelectionDialog2 dialog = LanguageSelectionDialog2.newInstance();
        // The dialog reports the chosen language back through onResult on this activity.
        dialog.setListener(SaSmsStudentSelectionView.this);
        dialog.show(getFragmentManager(), "Show Language");
    }

    private void showSuccessMessage() {
        if (!isFinishing()) {
            // This activity is the dialog's listener. Its onOkClicked returns to the home screen.
            DialogUtils.showOkDialog(SaSmsStudentSelectionView.this, getString(R.string.sms_submitted_successfully),this);
        }
    }

    @Override
    public void onOkClicked() {
        openHomeScreen();
    }

    @Override
    public void onResult(Object result) {

        // A null result, such as a dismissed dialog, does nothing.
        if (result == null) {
            return;
        }

        if (result instanceof String) {
            // Only "regional_language" in any case selects the all-languages endpoint. Any other
            // string, including an empty one, uses the standard endpoint.
            if (!TextUtils.isEmpty((String)result) && ((String)result).equalsIgnoreCase("regional_language")) {
                smsUrl = appConfig.sms999AllLanguagesUrl;
            }
            else {
                smsUrl = appConfig.sms999Url;
            }

            sendMessage();
        }
        else if (result instanceof StudentInfo2) {

            StudentInfo2 student = (StudentInfo2)result;

            // Unticking any row clears select-all and its checkbox image.
            if (!student.getChecked()) {
                allSelected = false;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
            }

            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 s = students.get(i);
                // Replaces every row whose code matches, ignoring case, with the toggled object.
                if (s.getStudentCode().equalsIgnoreCase(student.getStudentCode())) {
                    students.set(i, student);
                }
            }

            // selectedStudents is rebuilt in full from the checked flags, so it never holds
            // duplicates or stale rows.
            selectedStudents.clear();
            for (int i = 0; i < students.size(); i++) {
                StudentInfo2 s = students.get(i);
                if (s.getChecked()) {
                    selectedStudents.add(s);
                }
            }

            // Ticking the last unchecked row turns select-all back on.
            if (selectedStudents.size() == students.size()) {
                allSelected = true;
                selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_sms_students_selection_view);

        DebugLog.logInfo("Activity", "SaSmsStudentSelectionView");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            composedMessage = bundle.getString("ComposedMessage");
            organizationCode = bundle.getString("OrganizationCode");
            // SelectedClass is read as a Serializable or Parcelable extra and cast.
            selectedClass = (ClassDetails)bundle.get("SelectedClass");
            availableSms = bundle.getInt("AvailableSMS");
            composedSmsCount = bundle.getInt("ComposedSMSCount");
        }

        // Without a class, the layout shows but no views are wired and no request is made.
        if (selectedClass == null) {
            return;
        }

        setupViews();
        requestStudentList();
    }
}
