/*
 * Lets a user grant a fee concession to one student. It takes a fee type from a list passed in the
 * launching intent, loads the school's classes from a web service, then loads the students of
 * whichever class is chosen. It then posts the concession with an amount, its wording, an approver
 * name and a drawn signature. Control runs from onCreate to fetchClasses, then the class spinner
 * selection, then fetchStudents, while the spinner listeners keep the chosen class, fee and
 * student in fields that submitConcession reads. Every server call is a Volley POST whose body is
 * a one-element JSON array wrapped under a single key. The activity is also the LoadListener for
 * its dialogs and the signature pad, getting OK clicks in onOkClicked and signature bytes in
 * onResult.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaFeesConcessionView extends Activity implements LoadListener {
    private Spinner feesSpinner;
    private Spinner studentSpinner;
    private ImageView signatureView;
    private EditText amountField;
    private EditText amountInWordsField;
    private EditText approvedByNameField;
    private Button submitButton;

    private ApiEndpoints settings;
    /**
     * Raw signature bytes handed back by the signature pad through onResult; stays null until one
     * is drawn, and submitConcession refuses to post while it is null.
     */
    private byte[] signature=null;
    /**
     * Code of the chosen student, copied from selectedStudent whenever the student spinner changes
     * and sent as SCODE.
     */
    private String studentCode;
    private String organizationCode;
    /**
     * Fee types delivered as an intent extra; the fee spinner listener casts each element to
     * FeesModule.
     */
    private List<Object> feesTypes;
    private FeesModule selectedFees;
    private List<Object> students;

    private Spinner classSpinner;
    /**
     * Id of the chosen class, -1 until the class spinner first reports a selection; sent as
     * CLASSID in the concession and ClassId in the student request.
     */
    private int classId=-1;
    /**
     * Backing list for the class spinner; the listener reads it by spinner position, so it must
     * keep the order it had when the adapter was built.
     */
    private List<Object> classes;
    private ClassDetails selectedClass = null;
    private StudentInfo2 selectedStudent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_concession_view);
        DebugLog.logInfo("Activity","SaFeesConcessionView");
        initViews();


        // Both extras may be missing, in which case organizationCode stays null and is still put
        // into every request body.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            organizationCode = bundle.getString("OrganizationCode");
            feesTypes = (List<Object>) bundle.get("FeesTypeList");
        }

        if(feesTypes==null){

            showMessage(getString(R.string.create_fees_types_first));
        }else{
          populateFeesSpinner();
        }

        // Classes load whether or not fee types arrived; students are only requested later, once a
        // class is selected.
        fetchClasses();
    }

    private void initViews(){

        amountField = findViewById(R.id.concession_amount_field);
        amountInWordsField = findViewById(R.id.concession_in_words_field);
        approvedByNameField = findViewById(R.id.approved_by_name_field);
        feesSpinner = findViewById(R.id.select_fees_spinner_field);
        classSpinner = findViewById(R.id.select_class_spinner_field);
        studentSpinner = findViewById(R.id.select_student_spinner_field);
        signatureView = findViewById(R.id.signature_image_view);
        submitButton = findViewById(R.id.submit_btn_field);

        // Created before any listener can fire, since the class and student listeners index into
        // these lists.
        students = new ArrayList<>();
        classes = new ArrayList<>();

        submitButton.setOnClickListener(view -> submitConcession());
        signatureView.setOnClickListener(view -> pickSignature());

        // A Spinner reports its first entry as selected once an adapter with items is set, so
        // filling the class spinner leads here and starts the first student fetch without user
        // action.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedClass = (ClassDetails) classes.get(i);
                classId = selectedClass.getId();
                // Each class change clears the student spinner and list before the new request, so
                // a student from the previous class cannot stay selected.
                fetchStudents();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        feesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions line up with feesTypes because populateFeesSpinner deduplicates and
                // sorts the list before handing it to the adapter.
                selectedFees = (FeesModule) feesTypes.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // selectedStudent and studentCode are set together; submitConcession checks the
                // first and sends the second.
                selectedStudent = (StudentInfo2) students.get(i);
                studentCode = selectedStudent.getStudentCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The URLs for all three requests are read from this settings instance.
        settings = ApiEndpoints.getInstance(this);
    }

    /**
     * Drops entries that are equal by the elements' own equals and hashCode; passing through a
     * HashSet loses the order, which is why the caller sorts afterwards.
     */
    private void removeDuplicateFees(){

        Set<Object> set = new HashSet<>(feesTypes);

        feesTypes.clear();

        feesTypes.addAll(set);

    }

    /**
     * A null adapter empties the spinner, and clearing selectedStudent makes a submit before the
     * next selection stop with an alert.
     */
    private void clearStudentSpinner(){

        selectedStudent = null;
        studentSpinner.setAdapter(null);
    }

    /**
     * Only builds an adapter when there are fee types; an empty list leaves the spinner with no
     * entries.
     */
    private void populateFeesSpinner(){

        if(feesTypes!=null && !feesTypes.isEmpty()) {


            removeDuplicateFees();

            Collections.sort(feesTypes, new MultiTypeComparator());

            TextArrayAdapter textArrayAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, feesTypes);
            feesSpinner.setAdapter(textArrayAdapter);
        }
    }

    /**
     * With no classes the message goes through showMessage, so dismissing it closes the screen.
     */
    private void populateClassSpinner(){

        if(!classes.isEmpty()){

            Collections.sort(classes,new MultiTypeComparator());

            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classes);

            classSpinner.setAdapter(adapter);

        }else{

            showMessage(getString(R.string.no_classes_found));
        }
    }

    private void populateStudentSpinner(){

        if(!students.isEmpty()){
            MultiTypeComparator multiTypeComparator = new MultiTypeComparator();
            // Students are sorted with sort mode 1 of the comparator, while fees and classes use
            // its default mode.
            multiTypeComparator.setSortMode(1);

            Collections.sort(students, multiTypeComparator);
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, students);
            studentSpinner.setAdapter(adapter);

        }else{

            // An empty student list only raises an alert, leaving the screen open so another class
            // can be chosen.
            showErrorMessage(getString(R.string.no_students_available));
        }
    }

    private void showMessage(String message){
        // Skips the dialog once the activity is already finishing.
        if(!isFinishing()) {

            // This activity is passed as the listener, and its onOkClicked finishes the screen.
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    /**
     * Unlike showMessage, no listener is attached to this alert, so dismissing it keeps the
     * activity open for another attempt.
     */
    private void showErrorMessage(String message){
        if(!isFinishing()) {

            DialogUtils.showAlert(this, message);
        }
    }

    /**
     * The pad reports the drawn image back to onResult as a byte array.
     */
    private void pickSignature(){

        DialogUtils.showSignaturePad(this,true,this);

    }

    /**
     * Checks run in a fixed order and stop at the first failure: class, student, amount, amount in
     * words, approver name, then signature. Text fields get an inline error, while the other
     * checks show an alert.
     */
    private void submitConcession(){

        AppUtils.hideKeyboard(this,submitButton);

        if(selectedClass == null){
            showErrorMessage(getString(R.string.no_classes_found));
            return;
        }

        if(selectedStudent == null){
            showErrorMessage(getString(R.string.please_select_atleast_one_student));
            return;
        }

        String amount = amountField.getText().toString().trim();
        if(TextUtils.isEmpty(amount)){
            amountField.setError("Concession Amount Cannot be empty");
            return;
        }

        String inWords = amountInWordsField.getText().toString().trim();


        if(TextUtils.isEmpty(inWords)){
            amountInWordsField.setError("Concession Amount Cannot be empty");
            return;
        }

        String approvedName = approvedByNameField.getText().toString().trim();
        if(TextUtils.isEmpty(approvedName)){
            approvedByNameField.setError("Approved Name Cannot be empty");
            return;
        }

        if(signature==null){
            showErrorMessage("Signature Cannot be Empty");
            return;
        }

        // Only the success path skips the alert below, by returning right after the request is
        // queued.
        String msg="";

        if(NetworkUtils.isNetworkAvailable(this)){
            try{
                JSONObject childObj = new JSONObject();

                JSONArray array = new JSONArray();

                // Total amount, category and module id come from the chosen fee type; the creator
                // is recorded as the organization code and the date and modifier fields are sent
                // as empty strings.
                childObj.put("OCODE",organizationCode);
                childObj.put("CLASSID",classId);
                childObj.put("SCODE",studentCode);
                childObj.put("Discount",inWords);
                childObj.put("DiscountAmount",amount);
                childObj.put("TotalAmount",selectedFees.getFeesAmount());
                childObj.put("Catagory",selectedFees.getModuleName());
                childObj.put("ValidTill","");
                childObj.put("CreateBy",organizationCode);
                childObj.put("CreateOn","");
                childObj.put("ModifiedBy","");
                childObj.put("ModifiedOn","");
                childObj.put("MODULEID",selectedFees.getId());

                array.put(childObj);


                Map<String,String> map = new HashMap<>();

                // The HashMap's toString gives {FEES=[...]}, and org.json accepts '=' as a key
                // separator, so the parsed body holds FEES as a JSON array with the one concession
                // object rather than as a string.
                map.put("FEES",array.toString());

                postFees(new JSONObject(map.toString()));


                return;
            }catch(Exception ex){
                // Any exception while building the body ends up as its message in the alert below.
                msg = ex.getMessage();
            }
       }else{
            msg = getString(R.string.internet_fail);
        }

        showErrorMessage(msg);

    }

    /**
     * Counts the concession as applied only when FeeDiscountStandardizationResult equals "success"
     * ignoring case. Success goes through showMessage, so its OK closes the screen, while any
     * other reply or a Volley error keeps the screen open with an alert.
     */
    private void postFees(JSONObject data){

        DebugLog.logInfo("submit fees URL ",settings.feeDiscountStandardizationUrl);
        DebugLog.logInfo("submit fees request ",data.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                settings.feeDiscountStandardizationUrl, data, response -> {

                    // The loading dialog is dismissed first in both callbacks, so it closes
                    // however the request ends.
                    AppUtils.dismissLoadingDialog();

                    try{

                        DebugLog.logInfo("submit fees Response ",response.toString());

                        String json = response.getString("FeeDiscountStandardizationResult");

                        if(!TextUtils.isEmpty(json) && json.equalsIgnoreCase("success")){

                            showMessage("Concession Applied Successfully.");

                        }else{

                            showErrorMessage(getString(R.string.please_try_after_some_time));
                        }


                    }catch(Exception ex){

                        DebugLog.logInfo("submit fees Response Exception ",ex.getMessage());
                        showErrorMessage(ex.getMessage());
                    }
                }, error -> {

                    AppUtils.dismissLoadingDialog();

                    // ErrorMessages turns the Volley error into the text shown to the user.
                    String failedMsg = ErrorMessages.getErrorMessage(error,this);

                    DebugLog.logInfo("submit fees Response Exception Error ",failedMsg);
                    showErrorMessage(failedMsg);

                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8" );

                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    private void closeScreen(){

        finish();
    }

    /**
     * Wraps the school code under SUCCODESenapathi in the same map-to-JSON form as the concession
     * body. Lack of network and build failures go to showMessage, so the screen closes once the
     * message is acknowledged.
     */
    private void fetchClasses(){

        String msg = "";
        if(NetworkUtils.isNetworkAvailable(this)) {

            try {

                JSONObject childObj = new JSONObject();
                JSONArray array = new JSONArray();

                childObj.put("SCHOOLCode", organizationCode);

                array.put(childObj);

                Map<String, String> map = new HashMap<>();
                map.put("SUCCODESenapathi", array.toString());

                postClassesRequest(new JSONObject(map.toString()));

                return;

            } catch (Exception e) {
                msg = e.getMessage();
            }
        }else{
            msg = getString(R.string.internet_fail);
        }

        showMessage(msg);

    }

    /**
     * The classes list is only appended to here, and the spinner is built from whatever it holds
     * after the reply.
     */
    private void postClassesRequest(JSONObject data){

        DebugLog.logInfo("Student classes list URL ", settings.classNamesByCodeUrl);
        DebugLog.logInfo("Student classes list request ", data.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                settings.classNamesByCodeUrl, data, response -> {
                    AppUtils.dismissLoadingDialog();

                    try {

                        DebugLog.logInfo("Student classes Response ",response.toString());

                        String json = response.getString("GetClassNamesbycodeResult");

                        // parseStatusResponse splits the result text into a status key and a
                        // payload value; only a "success" key lets the payload be parsed as an
                        // array of ClassDetails.
                        NamedValue pair = CommonUtils.parseStatusResponse(this,json);

                        String statusCode = pair.getKey();

                        if(statusCode.equalsIgnoreCase("success")) {

                            String result = (String) pair.getValue();

                            if(!TextUtils.isEmpty(result)){

                                Gson jsonParser = new Gson();

                                ClassDetails[] classArray =  jsonParser.fromJson(result, ClassDetails[].class);

                                if(classArray!=null && classArray.length>0){

                                    classes.addAll(Arrays.asList(classArray));
                                }
                            }
                        }else{

                            // A non-success status still fills the spinner, and with classes still
                            // empty this shows the no-classes message.
                            populateClassSpinner();

                            return;
                        }

                        populateClassSpinner();


                    } catch (Exception e) {
                        DebugLog.logInfo("Student classes Response Exception",e.getMessage());

                        // Parse errors also use showMessage, so the screen closes after OK.
                        showMessage(e.getMessage());
                    }
                }, error -> {

                    AppUtils.dismissLoadingDialog();
                    String failedMsg = ErrorMessages.getErrorMessage(error,this);

                    DebugLog.logInfo("Student classes Response Error",failedMsg);
                    showMessage(failedMsg);

                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8" );

                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    /**
     * Clears the previous class's students, then sends the school code and ClassId under StuOC.
     * Failures here use an alert that leaves the screen open.
     */
    private void fetchStudents(){

        clearStudentSpinner();
        students.clear();
        String msg="";

        if(NetworkUtils.isNetworkAvailable(this)){

            try {

                JSONObject childObj = new JSONObject();
                JSONArray array = new JSONArray();

                childObj.put("SCHOOLCode", organizationCode);
                childObj.put("ClassId", classId);

                array.put(childObj);

                Map<String, String> map = new HashMap<>();
                map.put("StuOC", array.toString());

                postStudentsRequest(new JSONObject(map.toString()));

                return;

            } catch (Exception e) {

                msg = e.getMessage();

            }
       }else{

            msg = getString(R.string.internet_fail);
        }

        showErrorMessage(msg);
    }

    private void postStudentsRequest(JSONObject data){

        DebugLog.logInfo("Student classes list URL ", settings.studentDetailsByOcUrl);
        DebugLog.logInfo("Student classes list request ", data.toString());

        AppUtils.showLoadingDialog(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                settings.studentDetailsByOcUrl, data, response -> {
                    AppUtils.dismissLoadingDialog();
                    // The spinner is cleared again before refilling so the old adapter is gone
                    // even if parsing fails.
                    clearStudentSpinner();

                    try {

                        DebugLog.logInfo("Student classes list Response ",response.toString());

                        String json = response.getString("GetStudentDetailsByOCResult");

                        // Same status split as the class request: a non-success key skips parsing
                        // and leaves students empty, so populateStudentSpinner reports that none
                        // are available.
                        NamedValue pair = CommonUtils.parseStatusResponse(this,json);

                        String statusCode = pair.getKey();

                        if(statusCode.equalsIgnoreCase("success")) {

                            String result = (String) pair.getValue();

                            if(!TextUtils.isEmpty(result)){

                                Gson jsonParser = new Gson();

                                StudentInfo2[] list = jsonParser.fromJson(result,
                                        StudentInfo2[].class);

                                if(list!=null && list.length>0){

                                    for(StudentInfo2 student:list){
                                        // Every loaded student is marked checked before it is
                                        // added.
                                        student.setChecked(Boolean.TRUE);
                                        students.add(student);
                                    }
                                }
                            }
                        }

                        populateStudentSpinner();

                    } catch (Exception e) {
                        clearStudentSpinner();
                        DebugLog.logInfo("Student classes list Response Exception",e.getMessage());

                        showErrorMessage(e.getMessage());
                    }
                }, error -> {
                    clearStudentSpinner();
                    AppUtils.dismissLoadingDialog();
                    String failedMsg = ErrorMessages.getErrorMessage(error,this);

                    DebugLog.logInfo("Student classes list Response Error",failedMsg);
                    showErrorMessage(failedMsg);


                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8" );

                return headers;
            }

        };

        SucApplicationController.getInstance().addToRequestQueue(jsonRequest);

    }

    @Override
    public void onOkClicked() {

        closeScreen();

    }

    /**
     * The bytes are stored before decoding, so a submit is allowed even when they cannot be turned
     * into a bitmap; the preview only changes when decoding succeeds. Results that are not byte
     * arrays are ignored.
     */
    @Override
    public void onResult(Object result) {

        if(result==null)
            return;

        if(result instanceof byte[]){

            byte[] data = (byte[])result;

            signature = data;

            Bitmap bmp = CommonUtils.decodeBitmapBytes(data);

            if(bmp== null)
                return;

            signatureView.setImageBitmap(bmp);
        }
    }

}
