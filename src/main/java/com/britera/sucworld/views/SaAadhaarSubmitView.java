/*
 * Lets the user scan a QR barcode for the student named in the launching intent and submit the
 * identity details it carries. The scan button opens ScanBarcodeDialogFragment with this activity
 * as its listener. onResult hands the QR text to ParseBarcodeTask, which reads the XML off the
 * main thread with parseAadhaarXml. On success, submitAadhaarDetails builds the JSON body and
 * postAadhaarRequest posts it with Volley. Each failure path, and both response listeners, dismiss
 * the loading dialog that was shown before parsing. A success reply finishes the activity once its
 * OK is pressed.
 */
package com.britera.sucworld.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.StringPair;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.ScanBarcodeDialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SaAadhaarSubmitView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.student_name_field)
    TextView mStudentNameField;
    @BindView(R.id.class_name_field)
    TextView mStudentClassNameField;

    /**
     * studentCode, organizationId and classId go into every submission body, while studentName and
     * className only feed showStudentInfo. All five are read from the intent extras in onCreate
     * and stay null when there are none.
     */
    private String studentCode;
    private String organizationId;
    private String classId;
    private String studentName;
    private String className;
    /**
     * Set by initConfig in onCreate; postAadhaarRequest takes the linking URL from it.
     */
    private ApiEndpoints apiConfig;

    private void initConfig() {
        apiConfig = ApiEndpoints.getInstance(this);
    }

    private void startBarcodeParse(String xmlAsString){
        ParseBarcodeTask parseBarcodeTask = new ParseBarcodeTask();
        // execute runs doInBackground on a worker thread and runs the pre- and post-execute steps
        // on the main thread. The XML parse therefore doesn't block the UI, and the dialog steps
        // can still touch views.
        parseBarcodeTask.execute(xmlAsString);
    }

    /**
     * Non-static inner task, so it calls the activity's methods directly; params[0] must be the
     * scanned XML text.
     */
    public class ParseBarcodeTask extends AsyncTask<String, Void, ResidentDetails> {
        @Override
        protected ResidentDetails doInBackground(String... params) {
            String xmlAsString = params[0];
            return parseAadhaarXml(xmlAsString);
        }

        @Override
        protected void onPostExecute(ResidentDetails residentDetails) {
            // A null result means no PrintLetterBarcodeData element was read. That path dismisses
            // the dialog itself, while the success path leaves dismissal to submitAadhaarDetails
            // or the request listeners.
            if (residentDetails != null) {
                submitAadhaarDetails(residentDetails);
            } else {
                AppUtils.dismissLoadingDialog();
                showMessage("Failed to Scan the bar code");
            }
        }

        @Override
        protected void onPreExecute() {
            // Skips the dialog once the activity is closing.
            if (!isFinishing()) {
                AppUtils.showLoadingDialog(SaAadhaarSubmitView.this);
            }
        }
    }

    /**
     * This activity is passed as the listener, and its onOkClicked calls finish().
     */
    private void showMessageAndFinish(String message) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, this);
        }
    }

    private void showMessage(String message) {
        // Alerts are dropped once the activity is finishing, so a late network reply after the
        // user leaves shows nothing.
        if (!isFinishing()) {
            DialogUtils.showAlert(this, message);
        }
    }

    private void submitAadhaarDetails(ResidentDetails residentDetails) {
        String message;
        // Without a network the body is never built; the internet failure text is shown below,
        // after the loading dialog is dismissed.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String userId = CommonUtils.formatDateMdySlash(Calendar.getInstance());
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Any exception while filling the body, including one from the date conversion, is
            // caught below, and its message is shown instead of sending a request.
            try {
                jsonObject.put("Mode", 1);
                jsonObject.put("Studentcode", studentCode);
                jsonObject.put("OrganisationCode", organizationId);
                jsonObject.put("ClassId", classId);
                jsonObject.put("uid", residentDetails.getUid());
                jsonObject.put("name", residentDetails.getName());
                jsonObject.put("gender", residentDetails.getGender());
                // For yob and pc, zero counts as absent and is sent as an empty string. For
                // example, yearOfBirth 1990 goes out as the number 1990, and 0 goes out as an
                // empty string.
                if (residentDetails.getYearOfBirth() != 0) {
                    jsonObject.put("yob", residentDetails.getYearOfBirth());
                } else {
                    jsonObject.put("yob", "");
                }
                // Empty or null text fields are sent as empty strings, so these keys are present
                // even when the scan lacked the attribute.
                if (!TextUtils.isEmpty(residentDetails.getCareOf())) {
                    jsonObject.put("co", residentDetails.getCareOf());
                } else {
                    jsonObject.put("co", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getHouse())) {
                    jsonObject.put("house", residentDetails.getHouse());
                } else {
                    jsonObject.put("house", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getLandmark())) {
                    jsonObject.put("lm", residentDetails.getLandmark());
                } else {
                    jsonObject.put("lm", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getVillageTownCity())) {
                    jsonObject.put("vtc", residentDetails.getVillageTownCity());
                } else {
                    jsonObject.put("vtc", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getPostOffice())) {
                    jsonObject.put("po", residentDetails.getPostOffice());
                } else {
                    jsonObject.put("po", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getDistrict())) {
                    jsonObject.put("dist", residentDetails.getDistrict());
                } else {
                    jsonObject.put("dist", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getSubDistrict())) {
                    jsonObject.put("subdist", residentDetails.getSubDistrict());
                } else {
                    jsonObject.put("subdist", "");
                }
                if (!TextUtils.isEmpty(residentDetails.getState())) {
                    jsonObject.put("state", residentDetails.getState());
                } else {
                    jsonObject.put("state", "");
                }
                if (residentDetails.getPincode() != 0) {
                    jsonObject.put("pc", residentDetails.getPincode());
                } else {
                    jsonObject.put("pc", "");
                }
                // A present date of birth is passed through CommonUtils.parseAnyDateAsMdy; when it
                // is missing, a fixed constant string is sent instead.
                if (!TextUtils.isEmpty(residentDetails.getDateOfBirth())) {
                    jsonObject.put("dob", CommonUtils.parseAnyDateAsMdy(residentDetails.getDateOfBirth()));
                } else {
                    jsonObject.put("dob", "08/15/2100");
                }
                if (!TextUtils.isEmpty(residentDetails.getStreet())) {
                    jsonObject.put("Street", residentDetails.getStreet());
                } else {
                    jsonObject.put("Street", "");
                }
                jsonObject.put("CreatedBy", userId);
                jsonObject.put("ModifiedBy", userId);
                // The single record is wrapped in a one-element array and stored as text under the
                // AadhaarLinking key. That map's toString form is then parsed back into the
                // JSONObject used as the request body.
                jsonArray.put(jsonObject);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("AadhaarLinking", jsonArray.toString());
                JSONObject jsonRequest = new JSONObject(parameters.toString());
                // The return skips the dismiss below; from here the request listeners own the
                // loading dialog.
                postAadhaarRequest(jsonRequest);
                return;
            } catch (Exception e) {
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.internet_fail);
        }
        AppUtils.dismissLoadingDialog();
        showMessage(message);
    }

    /**
     * Posts the body to the configured linking URL. A success status shows the updated message and
     * finishes the activity on OK. Any other status or an error shows an alert and keeps the
     * screen open for another scan.
     */
    private void postAadhaarRequest(JSONObject jsonObject) {
        String request = apiConfig.aadhaarLinkingUrl;
        DebugLog.logInfo("Submit Aadhaar Details URL ", request);
        DebugLog.logInfo("Submit Aadhaar Details request ", jsonObject.toString());
        // The parse step has usually shown the loading dialog already; each listener below
        // dismisses it first.
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest submitAadhaarDetails = new JsonObjectRequest(Request.Method.POST,
                request, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.dismissLoadingDialog();
                        try {
                            DebugLog.logInfo("Submit Aadhaar Details Response " , response.toString());
                            // getString throws when AadhaarLinkingResult is missing, which lands
                            // in the catch and shows that exception's message.
                            String responseText = response.getString("AadhaarLinkingResult");
                            NamedValue accountResponse = CommonUtils.parseStatusResponse(SaAadhaarSubmitView.this, responseText);
                            // The status key is compared ignoring case, so "Success" and "SUCCESS"
                            // both count.
                            if (accountResponse.getKey().equalsIgnoreCase("success")) {
                                showMessageAndFinish(getString(R.string.aadhaar_details_updated));
                            } else {
                                showMessage(getString(R.string.please_try_after_some_time));
                            }
                        } catch (Exception e) {
                            DebugLog.logInfo("Submit Aadhaar Details Response Exception" , e.getMessage() + "");
                            showMessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String error_message = ErrorMessages.getErrorMessage(error, SaAadhaarSubmitView.this);
                        DebugLog.logInfo("Submit Aadhaar Details Response error" , error_message);
                        AppUtils.dismissLoadingDialog();
                        showMessage(error_message);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The request goes on the app-wide queue; Volley delivers the listeners on the main
        // thread, so they can show dialogs directly.
        SucApplicationController.getInstance().addToRequestQueue(submitAadhaarDetails);
    }

    private void showStudentInfo() {
        mStudentNameField.setText(studentName);
        mStudentClassNameField.setText(className);
    }

    /**
     * Returns null if no PrintLetterBarcodeData tag is read, whether the XML lacks it or parsing
     * throws before it. A parse error after the tag keeps the record read from it.
     */
    protected ResidentDetails parseAadhaarXml(String xmlString) {
        ResidentDetails resident = null;
        boolean found = false;
        try {
            StringReader sreader = new StringReader(xmlString);
            // resident exists before parsing starts, so an error thrown after the element was read
            // still returns the filled record; found decides the result at the end.
            resident = new ResidentDetails();
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // With namespaces off, getAttributeValue with a null namespace matches attribute names
            // as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(sreader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each matching start tag overwrites the same record, so if the element appears
                // more than once the last one wins. An absent attribute comes back as null and is
                // passed to its setter.
                if(eventType == XmlPullParser.START_TAG && "PrintLetterBarcodeData".equals(parser.getName())) {
                    found = true;
                    String uid = parser.getAttributeValue(null, "uid");
                    String name = parser.getAttributeValue(null, "name");
                    String gender = parser.getAttributeValue(null, "gender");
                    String dob = parser.getAttributeValue(null, "dob");
                    String co = parser.getAttributeValue(null, "co");
                    String gname = parser.getAttributeValue(null, "gname");
                    String vtc = parser.getAttributeValue(null, "vtc");
                    String po = parser.getAttributeValue(null, "po");
                    String dist = parser.getAttributeValue(null, "dist");
                    String state = parser.getAttributeValue(null, "state");
                    String pc = parser.getAttributeValue(null, "pc");
                    String yob = parser.getAttributeValue(null, "yob");
                    String house = parser.getAttributeValue(null, "house");
                    String lm = parser.getAttributeValue(null, "lm");
                    String subDist = parser.getAttributeValue(null, "subdist");
                    String street = parser.getAttributeValue(null, "street");
                    // uid, pc and yob arrive as text and are converted here; submitAadhaarDetails
                    // later treats a zero year or pincode as missing.
                    long aadhaarNumber = CommonUtils.parseLongOrZero(uid);
                    int pincode = CommonUtils.parseIntOrZero(pc);
                    int yearOfBirth = CommonUtils.parseIntOrZero(yob);
                    resident.setUid(aadhaarNumber);
                    resident.setName(name);
                    resident.setGender(gender);
                    resident.setDateOfBirth(dob);
                    // careOf falls back to gname when co is absent or empty. For example, co=""
                    // with gname="X" stores "X".
                    if (!TextUtils.isEmpty(co)) {
                        resident.setCareOf(co);
                    } else {
                        resident.setCareOf(gname);
                    }
                    resident.setVillageTownCity(vtc);
                    resident.setPostOffice(po);
                    resident.setDistrict(dist);
                    resident.setState(state);
                    resident.setPincode(pincode);
                    resident.setYearOfBirth(yearOfBirth);
                    resident.setHouse(house);
                    resident.setLandmark(lm);
                    resident.setSubDistrict(subDist);
                    resident.setStreet(street);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException ex) {
            DebugLog.logInfo("XmlPullParser Exception " , ex.getMessage());
        } catch (IOException e) {
            DebugLog.logInfo("IO Exception " , e.getMessage());
        }
        if (!found) {
            resident = null;
        }
        return resident;
    }

    @OnClick(R.id.scan_aadhaar_btn_field)
    public void scanAadhaarSelected() {
        // Because this activity is set as the listener, the scan result comes back through
        // onResult.
        ScanBarcodeDialogFragment showAadhaarDialog = ScanBarcodeDialogFragment.newInstance();

        showAadhaarDialog.setListener(this);

        showAadhaarDialog.show(getFragmentManager().beginTransaction(), "Scan Aadhaar");
    }

    /**
     * Runs when OK is pressed in the dialog from showMessageAndFinish, which passes this activity
     * as listener.
     */
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }

        // Parsing starts only for a StringPair whose first value names the QR_CODE format,
        // compared ignoring case. Other formats and other result types are ignored without a
        // message.
        if (result instanceof StringPair) {
            StringPair stringPair = (StringPair) result;
            String barcode_type = stringPair.getFirst();
            if (!TextUtils.isEmpty(barcode_type)) {
                if (barcode_type.equalsIgnoreCase(com.google.zxing.BarcodeFormat.QR_CODE.name())) {
                    startBarcodeParse(stringPair.getSecond());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind so the bound views exist, and
        // initConfig must run before any request reads its URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_aadhaar_submit_view);
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", "SaAadhaarSubmitView");

        initConfig();

        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            studentName = intent.getString("StudentName");
            className = intent.getString("ClassName");
            organizationId = intent.getString("OrganizationID");
            studentCode = intent.getString("StudentUniqueCode");
            classId = intent.getString("ClassID");
        }

        // Runs last because it needs both the bound TextViews and the extras.
        showStudentInfo();
    }
}
