/*
 * Lets staff write a homework entry for a whole class or for one student, post it to the server,
 * and then send the same text as an SMS, a scheduled voice call or an in-app notification. Loading
 * runs as a chain of Volley requests. The subject list comes first, its success starts the class
 * list, and choosing a class starts the student list when the screen runs in individual mode. The
 * spinner selections go into shared fields (subjectName, subjectId, selectedClass,
 * selectedStudent), which the submit, SMS, call and notification paths all read. A signature from
 * a pad and an optional cropped image are kept as byte arrays and sent Base64-encoded with the
 * homework. showAlert passes this activity as the dialog's listener, so confirming it reaches
 * onOkClicked and finishes the screen, while showMessage dialogs leave the screen open.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.BitmapCallback;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.IntKeyComparator;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.utils.AndroidUtils;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;
import com.britera.sucworld.views.customui.dialogs.CropImageDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the attach icon, the signature image and the submit button. It
 * is also the LoadListener that dialogs report back to through onResult and onOkClicked, and the
 * BitmapCallback that receives the crop dialog's result.
 */
public class SaAssignHomeWorkView extends BasePermissionActivity implements View.OnClickListener, LoadListener, BitmapCallback {

    /**
     * All but subjectName come from the launching intent's extras in onCreate, and the subject
     * spinner fills subjectName. roleId and uniqueCode only decide which classes
     * populateClassSpinner keeps.
     */
    private String organizationCode, subjectName, uniqueCode, organizationName, roleId;
    /**
     * Raw image bytes held until submit, when each is Base64-encoded; while either is null, an
     * empty string is sent for that field instead.
     */
    private byte[] signatureBytes = null, attachmentBytes;
    private Spinner subjectSpinner, classSpinner, studentSpinner;
    private EditText descriptionEdit;
    /**
     * Id of the chosen subject; it stays -1, and is sent as AID, until the subject spinner reports
     * a selection.
     */
    private int subjectId = -1;
    /**
     * Typed as Object lists so they can back TextArrayAdapter; spinner positions index straight
     * into them, so each adapter must be built from the same list its listener reads.
     */
    private List<Object> classList, subjectList, studentList;
    private Button submitButton;
    private LinearLayout notificationLayout;
    private ImageView signatureImage, attachIcon;
    /**
     * Read from the IndividualStudentSelected extra; true means one student is targeted, the
     * student picker is shown and students are fetched for each chosen class.
     */
    private boolean individualSelected = false;
    /**
     * Set by the class spinner listener; submit, SMS, call and notification all read it directly,
     * so a class must have been selected before any of them runs.
     */
    private ClassDetails selectedClass;
    /**
     * Cleared whenever a student-list reply or error arrives; submitHomeWork refuses to run in
     * individual mode while it is null.
     */
    private StudentInfo2 selectedStudent;
    private ApiEndpoints apiUrls;
    /**
     * Location of the photo being captured or picked; onActivityResult and showCropDialog read it
     * after the external app returns.
     */
    private Uri imageUri;

    /**
     * Builds the one-record payload for the SMS endpoint; it is reached only from fetchSmsBalance,
     * after the balance check passes.
     */
    private void sendSms() {
        String info, mobileNumber;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject requestObject = new JSONObject();
            String message = buildSmsText();
            // SMSChar150 tells the server how many 150-character parts the text spans: 120
            // characters gives 1, 200 gives 2 and 320 gives 3; any length above 300 is still sent
            // as 3.
            int messageLength = message.length(), messageLimit = 1;
            if (messageLength > 150) {
                messageLimit = 2;
            }
            if (messageLength > 300) {
                messageLimit = 3;
            }
            try {
                requestObject.put("SmsText", message); //set message
                // For a whole class, blank StudentCode and ContactNo are sent, and ClassId alone
                // identifies the recipients.
                if (individualSelected) {
                    requestObject.put("StudentCode", selectedStudent.getStudentCode());
                    mobileNumber = selectedStudent.getContactNo();
                } else {
                    requestObject.put("StudentCode", "");
                    mobileNumber = "";
                }
                requestObject.put("ContactNo", mobileNumber);
                requestObject.put("OrganisationCode", organizationCode);
                requestObject.put("ClassId", selectedClass.getClassId());
                requestObject.put("SMSChar150", messageLimit);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(requestObject);
                Map<String, String> params = new HashMap<>();
                // Map.toString renders {StuApp=[...]}, which Android's lenient org.json parser
                // accepts, giving an object whose StuApp key holds the array; the other request
                // builders here use the same pattern.
                params.put("StuApp", jsonArray.toString());
                postSmsRequest(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showMessage(info);
    }

    /**
     * Hands the same text that goes out by SMS to VoiceCallsScheduleService, along with the
     * organization code, the organization name and the selected class. The job is enqueued to run
     * outside this activity, and it reports back through a receiver tied to a Handler on the
     * calling thread.
     */
    private void scheduleCall() {
        Handler handler = new Handler();
        CallbackResultReceiver receiver = new CallbackResultReceiver(handler);
        SelectionState state = new SelectionState();
        state.setDateText(buildSmsText());
        state.setTitle(organizationCode);
        state.setSubtitle(organizationName);
        state.setSelectedId(selectedClass.getClassId());
        state.setExtra("");
        state.setUnusedNumber(1);
        state.setCalendar(Calendar.getInstance());
        state.setSelectedIndex(4);
        state.setValue("");
        VoiceCallsScheduleService.Companion.enqueue(this, state, receiver);
    }

    /**
     * Receives the parsed class array from postClassesList. An empty array, or a role filter that
     * keeps nothing, ends in the no-classes alert, which closes the screen.
     */
    private void populateClassSpinner(ClassDetails[] classDetails) {
        if (classDetails.length > 0) {
            // Role "14" sees only classes whose StaffId holds uniqueCode as a whole token. With
            // an empty uniqueCode it sees none and gets the no-classes alert. roleId must be
            // non-null by the time this runs.
            if (roleId.equals("14")) {
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (ClassDetails classDetail : classDetails) {
                        String staffId = classDetail.getStaffId();
                        if (!TextUtils.isEmpty(staffId) && CommonUtils.containsCode(staffId, uniqueCode)) {
                            // classList is appended to without being cleared first, so it relies
                            // on being filled only once per activity.
                            classList.add(classDetail);
                        }
                    }
                }
            } else {
                classList.addAll(Arrays.asList(classDetails));
            }
            if (!classList.isEmpty()) {
                TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, classList);
                // Setting the adapter makes the Spinner report its first item as selected, which
                // sets selectedClass and, in individual mode, starts the student fetch.
                classSpinner.setAdapter(adapter);
                return;
            }
        }
        showAlert(getString(R.string.no_classes_found));
    }

    /**
     * Sorts the students with MultiTypeComparator in mode 1 before binding them, so spinner
     * positions match the sorted list the student listener indexes. An empty list gets a message
     * that keeps the screen open, unlike the class and subject cases.
     */
    private void populateStudentSpinner() {
        if (!studentList.isEmpty()) {
            MultiTypeComparator comparator = new MultiTypeComparator();
            comparator.setSortMode(1);
            Collections.sort(studentList, comparator);
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, studentList);
            studentSpinner.setAdapter(adapter);
        } else {
            showMessage(getString(R.string.students_not_yet_registered));
        }
    }

    /**
     * Called once the subjects arrive. It deduplicates them, sorts them by IntKeyComparator, binds
     * them and then starts the class-list request, so classes load only when at least one subject
     * exists.
     */
    private void populateSubjectSpinner() {
        if (!subjectList.isEmpty()) {
            // Deduplication has to come first because the HashSet round-trip loses the order; the
            // sort that follows sets a fixed order again.
            removeDuplicateSubjects();
            Collections.sort(subjectList, new IntKeyComparator());
            TextArrayAdapter adapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, subjectList);
            subjectSpinner.setAdapter(adapter);
            fetchClassTeachers();
        } else {
            showAlert(getString(R.string.please_create_subjects));
        }
    }

    /**
     * Used where the screen cannot go on, such as missing subjects or classes or a failed load,
     * because confirming the alert closes the activity. The isFinishing check keeps a late Volley
     * callback from opening a dialog on an activity that is already going away.
     */
    private void showAlert(String info) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, info, this);
        }
    }

    /**
     * Plain dialog with no listener; the screen stays open, so it serves recoverable problems and
     * results.
     */
    private void showMessage(String info) {
        if (!isFinishing()) {
            DialogUtils.showAlert(this, info);
        }
    }

    /**
     * The signature pad hands its image back through onResult as a byte array.
     */
    private void pickSignature() {
        DialogUtils.showSignaturePad(this, true, this);
    }

    /**
     * Checks the selection and the description, then builds the TopicsM payload and posts it; each
     * failure before the request shows a message that keeps the form open.
     */
    private void submitHomeWork() {
        if (individualSelected && selectedStudent == null) {
            showMessage(getString(R.string.please_select_atleast_one_student));
            return;
        }
        AppUtils.hideKeyboard(this, submitButton);
        String info = descriptionEdit.getText().toString().trim();
        // A description made only of spaces counts as empty because of the trim above.
        if (TextUtils.isEmpty(info)) {
            descriptionEdit.setError("Homework cannot be empty");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("OCODE", organizationCode);
                jsonObject.put("TID", String.valueOf(800));
                // SCODE is left blank for a class-wide entry.
                if (individualSelected) {
                    jsonObject.put("SCODE", selectedStudent.getStudentCode());
                } else {
                    jsonObject.put("SCODE", "");
                }
                // The subject name goes in Status and the subject id goes in AID.
                jsonObject.put("Status", subjectName);
                jsonObject.put("BCT", "Student");
                jsonObject.put("SENDER", organizationCode);
                jsonObject.put("LID", organizationCode);
                jsonObject.put("DESCRIPTION", info);
                // info is reused here; the description was already stored above, so overwriting it
                // with the timestamp loses nothing. PDATE and EDATE get the same instant.
                info = CommonUtils.formatDateTimeYmdHms(Calendar.getInstance());
                jsonObject.put("PDATE", info);
                jsonObject.put("EDATE", info);
                jsonObject.put("AID", subjectId);
                jsonObject.put("CLASSID", selectedClass.getClassId());
                jsonObject.put("CLASSNAME", selectedClass.getClassName());
                // Null means the signature pad was never used, and an empty string is then sent
                // rather than leaving the key out.
                if (signatureBytes != null) {
                    jsonObject.put("SIGNATURE", Base64.encodeToString(signatureBytes, Base64.DEFAULT));
                } else {
                    jsonObject.put("SIGNATURE", "");
                }
                if (attachmentBytes != null) {
                    jsonObject.put("Attachment", Base64.encodeToString(attachmentBytes, Base64.DEFAULT));
                } else {
                    jsonObject.put("Attachment", "");
                }
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("TopicsM", jsonArray.toString());
                postHomeWork(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showMessage(info);
    }

    /**
     * Posts the homework to insertTopicsMUrl. Only an InsertTopicsMResult equal to success,
     * ignoring case, counts as success; any other reply, or a missing key, ends in a retry
     * message.
     */
    private void postHomeWork(JSONObject jsonObj) {
        DebugLog.logInfo("Home work request", jsonObj.toString());
        DebugLog.logInfo("Home work request url ", apiUrls.insertTopicsMUrl);
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.insertTopicsMUrl, jsonObj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Home work Response", response.toString());
                if (!TextUtils.isEmpty(response.toString())) {
                    if (response.getString("InsertTopicsMResult").equalsIgnoreCase("success")) {
                        // Once the insert succeeds, the submit button is disabled and
                        // notificationLayout is made visible.
                        AppUtils.disableView(submitButton);
                        notificationLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                showMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("Home work Response Exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Home work Response Error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            // Every request in this class sends the shared JSON headers from AppUtils.
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        // Requests go through the application-wide Volley queue, whose callbacks run on the main
        // thread, so they can update views directly.
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The chooser reports camera or gallery back through onResult as a string.
     */
    private void chooseAttachment() {
        DialogUtils.showImageChooser(this, this);
    }

    /**
     * Opens the crop dialog on the image behind imageUri, and the cropped result comes back
     * through onBitmapLoaded. A null imageUri, as when the picker returned no data, shows a retry
     * message instead.
     */
    private void showCropDialog() {
        if (imageUri == null) {
            showMessage(getString(R.string.please_try_after_some_time));
        } else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            CropImageDialog dialog = CropImageDialog.newInstance(imageUri.toString());
            dialog.setCropListener(this);
            dialog.show(ft, "Crop Image");
        }
    }

    /**
     * Nothing waits on the grant; the camera and gallery check their permission again each time
     * they are opened.
     */
    @Override
    public void onPermissionsGranted(int type) {

    }

    /**
     * Shown by openCamera and openGallery when their permission is missing.
     */
    private void showPermissionDialog() {
        if (!isFinishing()) {
            DialogUtils.showPermissionsDialog(this);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Composes the one text shared by SMS, voice call and notification. For a class it reads like
     * "Dear Parents,  Class 5A Home work for Maths on <today> details are Read page 10."; in
     * individual mode the class name is replaced by "Your Child " plus the student's initial and
     * name joined by CommonUtils.joinWithDot. The description is read from the field at call time,
     * so edits made after submitting change what is sent.
     */
    private String buildSmsText() {
        String info, date;
        if (individualSelected) {
            info = String.format("Your Child %s", CommonUtils.joinWithDot(selectedStudent.getStudentInitial(), selectedStudent.getStudentName()));
        } else {
            info = selectedClass.getClassName();
        }
        date = CommonUtils.formatDateDmySlashChecked(Calendar.getInstance());
        info = String.format("Dear Parents,  %s Home work for %s on %s details are %s.", info, subjectName, date, descriptionEdit.getText().toString().trim());
        return info;
    }

    /**
     * First step of the SMS path: it asks the server for the organization's SMS balance, and
     * fetchSmsBalance sends the SMS only if enough messages remain.
     */
    private void checkSmsBalance() {
        String info;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("ClassStu", jsonArray.toString());
                fetchSmsBalance(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showMessage(info);
    }

    /**
     * Reads Total and Used from the first record of the result array and sends only if the
     * remaining count meets the threshold: at least 5 for one student, at least 25 for a whole
     * class. For example, Total 100 and Used 90 leave 10, which is enough for one student, but a
     * class gets the recharge prompt instead.
     */
    private void fetchSmsBalance(JSONObject jsonObject) {
        DebugLog.logInfo("SMS pending details URL ", apiUrls.smsPendingUrl);
        DebugLog.logInfo("SMS pending details request ", jsonObject.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.smsPendingUrl, jsonObject, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                String info;
                DebugLog.logInfo("SMS pending details Response ", response.toString());
                NamedValue statusResult = CommonUtils
                        .parseStatusResponse(this, response.getString(SoapResultNames.smsPendingResult));
                String status = statusResult.getKey();
                info = (String) statusResult.getValue();
                if (status.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = new JSONArray(info);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                        String total = jsonObj.getString("Total");
                        String used = jsonObj.getString("Used");
                        int totalInt = CommonUtils.parseIntOrZero(total), usedInt = CommonUtils.parseIntOrZero(used);
                        int leftCount = totalInt - usedInt;
                        if (leftCount < 0) {
                            //negative count?
                            return;
                        }
                        if (individualSelected) {
                            if (leftCount < 5) {
                                info = getString(R.string.recharge_sms);
                            } else {
                                sendSms();
                                return;
                            }
                        } else {
                            if (leftCount < 25) {
                                info = getString(R.string.recharge_sms);
                            } else {
                                sendSms();
                                return;
                            }
                        }
                    } else {
                        info = getString(R.string.no_information_available);
                    }
                } else {
                    // Any non-success status shows SoapResultNames.rechargeMessage rather than the
                    // server's own text.
                    info = SoapResultNames.rechargeMessage;
                }
                showMessage(info);
            } catch (Exception e) {
                DebugLog.logInfo("SMS pending details exception ", "" + e.getMessage());
                showMessage(getString(R.string.no_information_available));
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("SMS pending details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Requests the organization's class-to-teacher mapping. It runs only after the subjects load,
     * and its failures go through showAlert, so they close the screen.
     */
    private void fetchClassTeachers() {
        String info;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("Mode", "GetClassTeachersList");
                jsonObject.put("OrganizationCode", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("StaffClassMapping", jsonArray.toString());
                postClassesList(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showAlert(info);
    }

    /**
     * Decodes StaffClassMappingResult into ClassDetails with Gson and passes the array on; a
     * non-success status and an empty payload both end in the no-classes alert.
     */
    private void postClassesList(JSONObject jsonObj) {
        String url = apiUrls.staffClassMappingUrl;
        DebugLog.logInfo("Student classes list URL ", url);
        DebugLog.logInfo("Student classes list request ", jsonObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student classes list Response ", response.toString());
                NamedValue statusResult = CommonUtils
                        .parseStatusResponse(this, response.getString("StaffClassMappingResult"));
                String status = statusResult.getKey(), info;
                if (status.equalsIgnoreCase("success")) {
                    info = (String) statusResult.getValue();
                    if (!TextUtils.isEmpty(info)) {
                        ClassDetails[] classesArray = new Gson().fromJson(info, ClassDetails[].class);
                        populateClassSpinner(classesArray);
                        return;
                    }
                    info = getString(R.string.no_classes_found);
                } else {
                    info = getString(R.string.no_classes_found);
                }
                showAlert(info);
            } catch (Exception e) {
                DebugLog.logInfo("Student classes list exception", e.getMessage());
                // Exceptions, including Gson parse errors, also go through showAlert and so close
                // the screen.
                showAlert(e.getMessage());
            }
        }, error -> {
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Student classes list error", errorMessage);
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Asks for the students of selectedClass; the class spinner listener calls it in individual
     * mode each time a class is chosen.
     */
    private void fetchStudentList() {
        String info;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("SCHOOLCode", organizationCode);
                jsonObject.put("ClassId", selectedClass.getClassId());
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("StuOC", jsonArray.toString());
                postStudentList(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showAlert(info);
    }

    private void postStudentList(JSONObject jsonObj) {
        DebugLog.logInfo("get Students list URL ", apiUrls.studentDetailsByOcUrl);
        DebugLog.logInfo("get Students list request ", jsonObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.studentDetailsByOcUrl, jsonObj, response -> {
            AppUtils.dismissLoadingDialog();
            // The previous class's students are dropped before anything else, so a failed or empty
            // reply leaves no old entries to select.
            resetStudentSelection();
            try {
                DebugLog.logInfo("get Students list Response ", response.toString());
                NamedValue statusResult = CommonUtils
                        .parseStatusResponse(this, response.getString("GetStudentDetailsByOCResult"));
                String status = statusResult.getKey(), info;
                // A non-success status is not reported as such; the list just stays empty, and
                // populateStudentSpinner shows the not-registered message.
                if (status.equalsIgnoreCase("success")) {
                    info = (String) statusResult.getValue();
                    if (!TextUtils.isEmpty(info)) {
                        StudentInfo2[] studentsArray = new Gson().fromJson(info, StudentInfo2[].class);
                        if (studentsArray != null && studentsArray.length > 0) {
                            // Spinner positions follow studentList once populateStudentSpinner has
                            // sorted it.
                            Collections.addAll(studentList, studentsArray);
                        }
                    }
                }
                populateStudentSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("get Students list Response Exception", e.getMessage());
                resetStudentSelection();
                showAlert(e.getMessage());
            }
        }, error -> {
            resetStudentSelection();
            AppUtils.dismissLoadingDialog();
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("get Students list error", errorMessage);
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Receives the subject list requested in onCreate and drops entries with a blank name.
     * populateSubjectSpinner runs on every path that throws no exception, so an empty or failed
     * reply becomes the create-subjects alert, which closes the screen.
     */
    private void postSubjectList(JSONObject jsonObj) {
        DebugLog.logInfo("get subjects list URL ", apiUrls.subjectByOcodeUrl);
        DebugLog.logInfo("get subjects list request ", jsonObj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.subjectByOcodeUrl, jsonObj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("create subjects Response ", response.toString());
                NamedValue statusResult = CommonUtils
                        .parseStatusResponse(this, response.getString(SoapResultNames.subjectResult));
                String status = statusResult.getKey(), info;
                if (status.equalsIgnoreCase("success")) {
                    info = (String) statusResult.getValue();
                    if (!TextUtils.isEmpty(info)) {
                        Gson jsonParser = new Gson();
                        subjectList.clear();
                        SubjectItem[] subjectArray = jsonParser.fromJson(info, SubjectItem[].class);
                        if (subjectArray != null && subjectArray.length > 0) {
                            // subjectList is replaced by a new list here; the subject listener
                            // reads the field when a selection happens, so it sees the new list,
                            // which the adapter is then built from.
                            subjectList = new ArrayList<>(subjectArray.length);
                            for (SubjectItem subjectItem : subjectArray) {
                                if (!TextUtils.isEmpty(subjectItem.getSubjectName())) {
                                    subjectList.add(subjectItem);
                                }
                            }
                        }
                    }
                }
                populateSubjectSpinner();
            } catch (Exception e) {
                DebugLog.logInfo("create subjects exception ", "" + e.getMessage());
                showAlert(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("create subjects error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showAlert(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Binds the views and listeners and creates the three lists. It must run after the extras are
     * read, because individualSelected decides whether the student picker is visible.
     */
    private void initViews() {
        notificationLayout = (LinearLayout) findViewById(R.id.send_notification_layout_field);
        subjectSpinner = (Spinner) findViewById(R.id.subject_edit_field);
        descriptionEdit = (EditText) findViewById(R.id.description_edit_field);
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        signatureImage = (ImageView) findViewById(R.id.signature_image_field);
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        studentSpinner = (Spinner) findViewById(R.id.select_student_spinner_field);
        attachIcon = (ImageView) findViewById(R.id.attach_file_field);
        attachIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions map to subjectList in its deduplicated, sorted order, the same list
                // the adapter was built from.
                SubjectItem subjectItem = (SubjectItem) subjectList.get(pos);
                subjectName = subjectItem.getSubjectName();
                subjectId = subjectItem.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // In individual mode, each class choice sends a new student request, whose reply
                // first clears the old student selection.
                selectedClass = (ClassDetails) classList.get(pos);
                if (individualSelected) {
                    fetchStudentList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedStudent = (StudentInfo2) studentList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The lists are created after the listeners are attached but before any adapter is set, so
        // no listener can fire against a null list.
        classList = new ArrayList<>();
        subjectList = new ArrayList<>();
        studentList = new ArrayList<>();
        findViewById(R.id.select_student_layout_field)
                .setVisibility(individualSelected ? View.VISIBLE : View.GONE);
        apiUrls = ApiEndpoints.getInstance(this);
        // SMS goes through a balance check first. The call and notification actions below hand off
        // to background services and show their success text at once, without waiting for the
        // receiver.
        findViewById(R.id.sms_layout_field).setOnClickListener(v -> checkSmsBalance());
        findViewById(R.id.call_layout_field).setOnClickListener(v -> {
            scheduleCall();
            showMessage(getString(R.string.call_scheduled_successfully));
        });
        findViewById(R.id.notification_layout_field).setOnClickListener(v -> {
            sendNotification();
            showMessage(getString(R.string.notification_sent_successfully));
        });
    }

    /**
     * Equality comes from SubjectItem's equals and hashCode; if those are not overridden, only the
     * same object counts as a duplicate.
     */
    private void removeDuplicateSubjects() {
        if (!subjectList.isEmpty()) {
            Set<Object> uniqueSubjects = new HashSet<>(subjectList);
            subjectList.clear();
            subjectList.addAll(uniqueSubjects);
        }
    }

    /**
     * Prepares an output location for the camera app and launches it with request code 0. On
     * Android N and later the location is a new MediaStore image row, and read and write grants
     * are added to the intent; older versions use the file Uri from AppUtils.getPhotoFileUri. If
     * no camera app resolves the intent, nothing is launched or shown.
     */
    private void openCamera() {
        if (AndroidUtils.INSTANCE.hasCameraPermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                imageUri = AppUtils.getPhotoFileUri(this);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 0);
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Launches a single-image picker with request code 1; onActivityResult replaces imageUri with
     * the picked Uri.
     */
    private void openGallery() {
        if (AndroidUtils.INSTANCE.hasStoragePermission(this)) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            try {
                startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), 1);
            } catch (ActivityNotFoundException ex) {
                // No app can handle the picker; nothing to do
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Clearing the adapter along with the list keeps the spinner from showing entries whose
     * positions no longer exist in studentList.
     */
    private void resetStudentSelection() {
        selectedStudent = null;
        studentList.clear();
        studentSpinner.setAdapter(null);
    }

    /**
     * Sends the SMS payload. Success is an SMS999Result equal to success, ignoring case, and it is
     * confirmed through showAlert, so pressing OK on it closes the screen.
     */
    private void postSmsRequest(JSONObject jsonObj) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Student Send SMS URL ", apiUrls.sms999Url);
        DebugLog.logInfo("Student Send Sms request ", jsonObj.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.sms999Url, jsonObj, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student Send Sms Response ", response.toString());
                String responseStr = response.getString("SMS999Result");
                if (!TextUtils.isEmpty(responseStr)) {
                    if (responseStr.equalsIgnoreCase("success")) {
                        showAlert(getString(R.string.sms_submitted_successfully));
                        return;
                    }
                }
                showMessage(getString(R.string.please_try_after_some_time));
            } catch (Exception e) {
                DebugLog.logInfo("Student Send SMS Exception", e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("Student Send SMS Error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Wraps the shared text in a Message2 stamped with the current time and starts
     * InstantMessengerUploadService. For one student it passes 4 and the student code; for a whole
     * class it passes 2 and a blank code.
     */
    private void sendNotification() {
        Handler handler = new Handler();
        CallbackResultReceiver receiver = new CallbackResultReceiver(handler);
        Message2 message = new Message2();
        long millis = Calendar.getInstance().getTimeInMillis();
        message.setUnusedLong(millis);
        // Date and time are both filled from the same instant through formatMillisDmy.
        message.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(millis)));
        message.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(millis)));
        message.setUnusedToggle(false);
        message.setMessageId(-1);
        message.setMessageTypeId(-1);
        message.setText(buildSmsText());
        message.setUnusedString(organizationName);
        message.setPriority(0);
        message.setExtra("");
        if (individualSelected) {
            InstantMessengerUploadService.Companion.start(this, organizationCode, selectedClass.getClassId(), selectedStudent.getStudentCode(), 4, message, receiver);
        } else {
            InstantMessengerUploadService.Companion.start(this, organizationCode, selectedClass.getClassId(), "", 2, message, receiver);
        }
    }

    @Override
    public void onOkClicked() {
        closeActivity();
    }

    @Override
    public void onResult(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof byte[]) {
            // The bytes are kept even if decoding fails below, so they are still sent with the
            // homework; only the preview is skipped.
            signatureBytes = (byte[]) object;
            Bitmap bitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if (bitmap == null) {
                return;
            }
            signatureImage.setImageBitmap(bitmap);
        } else if (object instanceof String) {
            String result = (String) object;
            if (!TextUtils.isEmpty(result)) {
                if (result.equalsIgnoreCase("camera")) {
                    openCamera();
                } else if (result.equalsIgnoreCase("gallery")) {
                    openGallery();
                }
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap);
        attachmentBytes = CommonUtils.bitmapToJpegBytes(scaledBitmap);
        attachIcon.setImageBitmap(scaledBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery and 0 is the camera; cancelled or failed results are
        // ignored and leave imageUri as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Gallery results carry the picked Uri in the intent, while camera results do
                    // not, so the camera case keeps the Uri prepared in openCamera.
                    imageUri = data.getData();
                    // falls through to crop the picked image
                case 0:
                    showCropDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach_file_field:
                chooseAttachment();
                break;
            case R.id.signature_image_field:
                pickSignature();
                break;
            case R.id.submit_btn_field:
                submitHomeWork();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_assign_home_work_view);
        DebugLog.logInfo("Activity", "SaAssignHomeWorkView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            individualSelected = bundle.getBoolean("IndividualStudentSelected");
            roleId = bundle.getString("role_id");
            uniqueCode = bundle.getString("UniqueCode");
            organizationName = bundle.getString("OrganizationName");
        }
        initViews();
        // The permission request does not hold back the loading below; the camera and gallery
        // check permission again when they are opened.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt, 100);
        String info;
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("OrganisationId", organizationCode);
                jsonArray.put(jsonObject);
                Map<String, String> params = new HashMap<>();
                params.put("TOPICM", jsonArray.toString());
                postSubjectList(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                info = e.getMessage();
            }
        } else {
            info = getString(R.string.internet_fail);
        }
        showAlert(info);
    }
}
