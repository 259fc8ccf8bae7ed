/*
 * Activity screen for showing, entering, changing and deleting one student's marks for one exam in
 * one class, then telling the parent about them. onCreate reads the class, student and exam from
 * the intent, builds the views and posts a request for the student's marks. The reply fills
 * marksList, which refreshMarksView draws as one tappable row per subject. The submit button posts
 * the filled rows, and a successful save reveals a panel whose options send an SMS, schedule a
 * voice call or upload a message built by buildSmsSummary. Each of the six POST requests goes
 * through the shared Volley queue with JSON headers and a loading dialog.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.comparators.ModeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.models.ExamSubjectMark;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;
import com.britera.sucworld.views.customui.dialogs.InsertMarksDialogFragment;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SaMarksInsertionThreeView extends android.support.v7.app.AppCompatActivity
        implements LoadListener {

    private Button submitButton;
    private ClassDetails selectedClass;
    private String organizationCode, organizationName;
    private StudentInfo2 selectedStudent;
    private ExamType selectedExam;
    /**
     * Subjects returned by the server, kept deduplicated and sorted by refreshMarksView. A row's
     * index on screen equals its index here, which the click handlers and onResult rely on.
     */
    private List<ExamSubjectMark> marksList;
    private LinearLayout marksLayout;
    /**
     * Rebuilt from the on-screen rows by each submitMarks or updateMarks call. buildSmsSummary
     * reads it later, so the summary reflects the last save attempt rather than marksList.
     */
    private List<ExamSubjectMark> selectedMarks;
    private ApiEndpoints apiUrls;
    private LinearLayout notificationLayout;
    /**
     * Set only when the edit dialog accepts a change. Once true, the submit button text becomes
     * the update label and clicks go to updateMarks instead of submitMarks.
     */
    private boolean marksChanged = false;
    /**
     * roleId and uniqueCode are read from the intent and only passed on by openInsertionView.
     */
    private String roleId;
    private String uniqueCode = null;

    /**
     * Posts the SMS body built by sendSmsMessage. A "success" result (any letter case) opens the
     * OK dialog, whose listener finishes this activity; any other or empty result shows an alert
     * and re-enables submit.
     */
    private void sendSmsRequest(JSONObject jsonBody) {
        AppUtils.showLoadingDialog(this);
        DebugLog.logInfo("Student Send SMS URL ",apiUrls.sms999Url);
        DebugLog.logInfo("Student Send Sms request ",jsonBody.toString());
        JsonObjectRequest sendSMSRequest = new JsonObjectRequest(Request.Method.POST,apiUrls.sms999Url,
                jsonBody,response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Student Send Sms Response ", response.toString());
                String result = response.getString("SMS999Result");
                if(!TextUtils.isEmpty(result))
                {
                    // The comparison ignores case, so "SUCCESS" and "Success" also count as sent.
                    if(result.equalsIgnoreCase("success"))
                    {
                        showSuccessMessage(getString(R.string.sms_submitted_successfully));
                    }
                    else
                    {
                        showErrorAndReset(getString(R.string.please_try_after_some_time));
                    }
                }
                else
                {
                    showErrorAndReset(getString(R.string.please_try_after_some_time));
                }

            }
            catch (Exception e)
            {
                DebugLog.logInfo("Student Send Sms Response exception", e.getMessage());
                // A missing SMS999Result key or malformed reply lands here; the alert shows the
                // exception text and, unlike the other failure paths, submit stays as it was.
                showErrorToast(e.getMessage());

            }

        },error -> {
            DebugLog.logInfo("Get Organization Details error",""+error);
            AppUtils.dismissLoadingDialog();
            // Network or server failures re-enable submit so the user can retry the save and
            // notification flow.
            showErrorAndReset(getString(R.string.webservice_error_found));
        }){
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        // Queuing is asynchronous; this method returns at once and the lambdas above run when the
        // reply arrives.
        SucApplicationController.getInstance().addToRequestQueue(sendSMSRequest);
    }

    /**
     * Starts InstantMessengerUploadService with the summary text as a Message2 and a result
     * receiver bound to a main-thread Handler. Nothing is started for empty text, which
     * buildSmsSummary returns when no saved subject has a maximum mark.
     */
    private void sendNotification(String smsMessage)
    {
        if(!TextUtils.isEmpty(smsMessage))
        {
            final CallbackResultReceiver resultReceiver = new CallbackResultReceiver(new Handler());
            String studentCode = selectedStudent.getStudentCode();
            int userId = 4;
            long time = Calendar.getInstance().getTimeInMillis();

            // The same millisecond value feeds setUnusedLong and both the date and the time text,
            // which go through the same formatter.
            Message2 message = new Message2();
            message.setUnusedLong(time);
            message.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(time)));
            message.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(time)));
            message.setUnusedToggle(false);
            message.setMessageId(-1);
            message.setMessageTypeId(-1);
            message.setText(smsMessage);
            message.setPriority(0);
            message.setExtra("");

            // The organization code, the student code and the fixed user id identify the
            // recipient; the 0 argument is passed as the code gives it.
            InstantMessengerUploadService.Companion.start(this,organizationCode,0,studentCode,userId,message,resultReceiver);
        }
    }

    /**
     * Gate used after the balance check, so an empty summary sends nothing and shows no message.
     */
    private void sendSmsIfNotEmpty(String smsMessage)
    {
        if(!TextUtils.isEmpty(smsMessage))
        {
            sendSmsMessage(smsMessage);
        }
    }

    /**
     * Builds the one-student SMS request. Without a network, or if building the JSON throws, an
     * alert shows the reason and no request is made.
     */
    private void sendSmsMessage(String smsMessage)
    {
        String errorMessage;
        if(NetworkUtils.isNetworkAvailable(this))
        {
            try{
                int textLength = smsMessage.length();
                int smsCharCount = 1;
                // SMSChar150 is a segment count by text length: up to 150 characters gives 1, 151
                // to 300 gives 2, and anything longer gives 3. A 420-character summary therefore
                // sends 3, not 3 rounded up further.
                if(textLength<=150)
                {

                }
                else if (textLength<=300)
                {
                    smsCharCount = 2;
                }
                else
                {
                    smsCharCount = 3;
                }

                JSONObject studentObj = new JSONObject();
                studentObj.put("SmsText", smsMessage);
                studentObj.put("OrganisationCode",organizationCode);
                studentObj.put("StudentCode",selectedStudent.getStudentCode());
                studentObj.put("ClassId",selectedClass.getClassId());
                studentObj.put("ContactNo",selectedStudent.getContactNo());
                studentObj.put("SMSChar150",smsCharCount);

                JSONArray smsArray = new JSONArray();
                smsArray.put(studentObj);

                Map<String, String> params = new HashMap<>();
                params.put("StuApp",smsArray.toString());
                // params.toString() gives text such as {StuApp=[...]}, and org.json accepts '='
                // between key and value, so the body becomes an object whose StuApp key holds the
                // array itself. The return skips the error alert below.
                sendSmsRequest(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e)
            {
                errorMessage = e.getMessage();
            }
        }
        else
        {
            errorMessage = getString(R.string.internet_fail);
        }

        // Reached only from the catch or the no-network branch, where errorMessage is always
        // assigned.
        showErrorToast(errorMessage);
    }

    /**
     * Queues a voice call through VoiceCallsScheduleService with the summary in dateText, the
     * organization code and name in title and subtitle, the student code in value and the current
     * time. Empty text queues nothing.
     */
    private void scheduleCall(String smsMessage)
    {
        final CallbackResultReceiver resultReceiver = new CallbackResultReceiver(new Handler());
        if(!TextUtils.isEmpty(smsMessage))
        {
            SelectionState selectionState = new SelectionState();
            selectionState.setDateText(smsMessage);
            selectionState.setTitle(organizationCode);
            selectionState.setSubtitle(organizationName);
            selectionState.setSelectedId(0);
            selectionState.setExtra("");
            selectionState.setSelectedIndex(4);
            selectionState.setUnusedNumber(1);
            selectionState.setValue(selectedStudent.getStudentCode());
            selectionState.setCalendar(Calendar.getInstance());

            VoiceCallsScheduleService.Companion.enqueue(this,selectionState,resultReceiver);
        }
    }

    /**
     * The picker gets the row position and the subject's maximum marks; this activity is its
     * listener, and onResult takes the chosen marks with that position as a NamedValue.
     */
    private void showMarksPicker(int position, int totalMarks)
    {
        InsertMarksDialogFragment dialogFragment = InsertMarksDialogFragment.newInstance(position,
                totalMarks,getString(R.string.select_marks));
        dialogFragment.setListener(this);
        dialogFragment.show(getFragmentManager(),"Show Marks");
    }

    /**
     * Used for a sent SMS and also for setup failures in onCreate, so the text may be an error.
     * Either way the dialog's listener is this activity, whose onOkClicked calls finish.
     */
    private void showSuccessMessage(String message)
    {
        if(!isFinishing())
        {
            DialogUtils.showOkDialog(this,
                    message, this);
        }
    }

    /**
     * Alerts while the activity is alive and always re-enables submit, even when it is finishing,
     * so a failed save can be tried again.
     */
    private void showErrorAndReset(String message)
    {
        if(!isFinishing())
        {
            DialogUtils.showAlert(this,message);
        }
        AppUtils.enableView(submitButton);
    }

    /**
     * Shows an alert dialog, not a toast, and only while the activity is not finishing. Unlike
     * showErrorAndReset it never touches the submit button.
     */
    private void showErrorToast(String error)
    {
        if(!isFinishing())
        {
            DialogUtils.showAlert(this,error);
        }
    }

    /**
     * Non-cancelable, so the only way out is OK, which returns to the insertion screen. Used
     * whenever the marks list cannot be loaded.
     */
    private void showEmptyDataDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialogInterface, i1) -> {
            dialogInterface.dismiss();
            openInsertionView();
        });
        if(!isFinishing())
        {
            builder.show();
        }
    }

    /**
     * The local row is reset to no marks only when OK is pressed, after the server has confirmed
     * the delete.
     */
    private void showDeleteSuccessDialog(int subjectId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Marks Deleted Successfully");
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.dialog_ok), (dialogInterface, i1) -> {
            markSubjectDeleted(subjectId);
            dialogInterface.dismiss();
        });
        builder.show();
    }

    /**
     * Collects every on-screen row whose marks field has text and posts them as one array. Rows
     * left blank, including subjects marked "-1", are skipped, so the request carries only entered
     * subjects.
     */
    private void submitMarks()
    {
        // Cleared first so rows from an earlier attempt are not sent twice or summed twice in
        // buildSmsSummary.
        selectedMarks.clear();
        for (int i=0; i<marksLayout.getChildCount();i++)
        {
            View subjectMarksView = marksLayout.getChildAt(i);
            TextView marksObtainedView = subjectMarksView.findViewById(R.id.marks_obtained_text_field);
            TextView subjectIdTextView = subjectMarksView.findViewById(R.id.subject_id_field);
            TextView subjectNameView= subjectMarksView.findViewById(R.id.subject_name_field);
            TextView maxMarksView = subjectMarksView.findViewById(R.id.max_marks_field);

            String marksObtained = marksObtainedView.getText().toString();
            if(!TextUtils.isEmpty(marksObtained))
            {
                ExamSubjectMark item = new ExamSubjectMark();
                item.setSubjectName(subjectNameView.getText().toString());
                // Unparsable text becomes 0 instead of throwing, so a malformed hidden field gives
                // subject id 0 rather than aborting the loop.
                int subjectId = CommonUtils.parseIntOrZero(subjectIdTextView.getText().toString());
                item.setSubjectId(subjectId);
                int maxMarks = CommonUtils.parseIntOrZero(maxMarksView.getText().toString());
                item.setTotalMarks(maxMarks);
                // "A" shown on screen is sent to the server as "10000"
                if(marksObtained.equalsIgnoreCase("A"))
                {
                    item.setMarksObtained("10000");
                }
                else
                {
                    item.setMarksObtained(marksObtained);
                }

                selectedMarks.add(item);
            }

        }

        // With no filled rows no request is made and the user is asked to enter at least one
        // subject.
        if(!selectedMarks.isEmpty())
        {
            if(NetworkUtils.isNetworkAvailable(this))
            {
                try
                {
                    JSONArray marksArray = new JSONArray();
                    for(ExamSubjectMark item : selectedMarks)
                    {
                        JSONObject studentObj = new JSONObject();
                        // One object per subject; StudentId carries the student code, while
                        // CreatedBy and OrganisationId both carry the organization code.
                        studentObj.put("ExamSubjectId",item.getExamSubjectId());
                        studentObj.put("StudentId",selectedStudent.getStudentCode());
                        studentObj.put("MarksObtained",item.getMarksObtained());
                        studentObj.put("CreatedBy",organizationCode);
                        studentObj.put("CreatedOn","");
                        studentObj.put("ModifiedBy","");
                        studentObj.put("ModifiedOn","");
                        studentObj.put("IsDeleted","0");
                        studentObj.put("ClassId",selectedClass.getClassId());
                        studentObj.put("ExamTypeId",selectedExam.getId());
                        studentObj.put("SubjectId",item.getSubjectId());
                        studentObj.put("OrganisationId",organizationCode);
                        studentObj.put("RollNo",0);
                        marksArray.put(studentObj);
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("MarksSenapathi",marksArray.toString());
                    // Same map-to-text round trip as in sendSmsMessage, so the body's
                    // MarksSenapathi key holds the array.
                    submitMarksRequest(new JSONObject(params.toString()));
                    return;
                }
                catch (Exception e)
                {
                    showErrorToast(e.getMessage());
                }
            }
            else
            {
                showErrorToast(getString(R.string.internet_fail));
            }
        }
        else
        {
            showErrorToast("Please select atleast one subject marks");
        }
    }

    /**
     * Submit is disabled before the request so a second tap cannot post the same marks twice; it
     * is re-enabled only through showErrorAndReset.
     */
    private void submitMarksRequest(JSONObject jsonBody)
    {
        AppUtils.disableView(submitButton);
        DebugLog.logInfo("submit URL ",apiUrls.examMarkUrl);
        DebugLog.logInfo("submit request ",jsonBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,apiUrls.examMarkUrl,
                jsonBody,
                response -> {
                    AppUtils.dismissLoadingDialog();

                    try
                    {
                        DebugLog.logInfo("submit Response ", response.toString());
                        String status = response.getString("ExamMarkSenapathiResult");

                        if(!TextUtils.isEmpty(status))
                        {
                            // On success submit stays disabled and the notification panel appears,
                            // which is the only way to reach the SMS, call and notification
                            // options.
                            if(status.equalsIgnoreCase("success"))
                            {
                                AppUtils.disableView(submitButton);
                                notificationLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // Any non-success, empty or unreadable reply re-enables submit;
                                // the alert text passed here is null.
                                showErrorAndReset(null);
                            }
                        }
                        else
                        {
                            showErrorAndReset(null);
                        }

                    }
                    catch (Exception e)
                    {
                        showErrorAndReset(null);
                    }
                },error -> {
            DebugLog.logInfo("submit error",""+error);
            AppUtils.dismissLoadingDialog();
            showErrorAndReset(getString(R.string.webservice_error_found));
        }){
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Posts the comma-joined update built by updateMarks. Unlike submitMarksRequest it does not
     * disable submit first, and its failures leave the button untouched.
     */
    private void updateMarksRequest(JSONObject jsonBody) {
        DebugLog.logInfo("update marks URL ", apiUrls.marksUpdateUrl);
        DebugLog.logInfo("update marks request ", jsonBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.marksUpdateUrl,
                jsonBody, response -> {
            AppUtils.dismissLoadingDialog();

            try {
                DebugLog.logInfo("update marks Response ", response.toString());
                String result = response.getString("MarksUpdateResult");

                if (!TextUtils.isEmpty(result)) {
                    if (result.equalsIgnoreCase("success")) {
                        // Same success effect as the first save: submit is locked and the
                        // notification panel is shown.
                        AppUtils.disableView(submitButton);
                        notificationLayout.setVisibility(View.VISIBLE);
                    } else {
                        showErrorToast(getString(R.string.please_try_after_some_time));
                    }
                } else {
                    showErrorToast(getString(R.string.please_try_after_some_time));
                }

            } catch (Exception e) {
                DebugLog.logInfo("update marks Exception", "" + e.getMessage());
                showErrorToast(e.getMessage());
            }
        }, error -> {
            // ErrorMessages turns the Volley error into display text shared by the update, delete
            // and balance calls.
            String errorMessage = ErrorMessages.getErrorMessage(error, this);

            DebugLog.logInfo("update marks error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorToast(errorMessage);
        }) {
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(submitRequest);
    }

    /**
     * Edits the marks of a row that already has some. The stored "10000" is not prefilled, so an
     * absent mark opens with an empty field.
     */
    private void showEditMarksDialog(int marksObtainedPosition)
    {
        ExamSubjectMark item = marksList.get(marksObtainedPosition);
        Dialog dialog = new Dialog(this, R.style.Theme_Custom_Dialog_One);
        View contentView = View.inflate(this, R.layout.sa_marks_update_item, null);
        EditText marksTextField = contentView.findViewById(R.id.update_marks_field);
        String marksObtained = item.getMarksObtained();
        if(!marksObtained.equalsIgnoreCase("10000"))
        {
            marksTextField.setText(item.getMarksObtained());
        }

        Button cancelTextField = contentView.findViewById(R.id.cancel_btn_field);
        Button okTextField = contentView.findViewById(R.id.ok_btn_field);
        cancelTextField.setOnClickListener(view -> {
            dialog.dismiss();
        });

        okTextField.setOnClickListener(view -> {
            String inputText  = marksTextField.getText().toString().trim();
            if(TextUtils.isEmpty(inputText))
            {
                marksTextField.setError("Marks Cannot be empty");
            }
            else
            {
                // The entry is compared with the subject's maximum; with 100 as maximum, 105 is
                // refused with an alert and 100 is accepted.
                if (CommonUtils.parseNonNegativeInt(inputText)>item.getTotalMarks())
                {
                    showErrorToast(getString(R.string.entered_marks_cannot_be_more_than_max_marks));
                }
                else
                {
                    // Setting marksChanged before refreshMarksView makes the redraw switch the
                    // button to update, so the next submit posts through updateMarks.
                    marksChanged = true;
                    item.setMarksObtained(inputText);
                    marksList.set(marksObtainedPosition, item);
                    refreshMarksView();
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Resets the first row whose subject id matches to "-1" and redraws, so the field shows blank
     * and a tap opens the picker again. An empty list is left as it is with no redraw.
     */
    private void markSubjectDeleted(int subjectId) {
        if (!marksList.isEmpty())
        {
            for (int i=0; i< marksList.size(); i++)
            {
                ExamSubjectMark item = marksList.get(i);
                if (item.getSubjectId() == subjectId)
                {
                    // "-1" marks a subject without entered marks
                    item.setMarksObtained("-1");
                    marksList.set(i,item);
                    // Only the first match is reset; subject ids are taken as unique per row.
                    break;
                }
            }

            refreshMarksView();
        }
    }

    /**
     * Deleting needs an explicit OK; cancel only closes the dialog and sends nothing.
     */
    private void showDeleteConfirmDialog(int subjectId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_message));
        builder.setMessage("Are you sure wants to delete the Selected Marks?");
        builder.setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, which) -> {
            deleteMarks(subjectId);
            dialogInterface.dismiss();

        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.show();
    }

    /**
     * Rebuilds every row from marksList. Each call drops duplicates and sorts again, so row
     * indices always match list indices after a redraw.
     */
    private void refreshMarksView()
    {
        if(marksChanged)
        {
            submitButton.setText(getString(R.string.update));
        }
        if(!marksList.isEmpty())
        {
            // Duplicates are judged by ExamSubjectMark's equals and hashCode; the HashSet loses
            // the order, which the sorts below restore.
            removeDuplicateMarks();
            Collections.sort(marksList, new ModeComparator(1));
            marksLayout.removeAllViews();
            // Collections.sort is stable, so rows equal under ModeComparator(2) keep the order set
            // by ModeComparator(1).
            Collections.sort(marksList, new ModeComparator(2));
            for (int j=0; j<marksList.size();j++)
            {
                View itemView = View.inflate(this, R.layout.marks_insertion_items_view, null);
                TextView subjectNameView= itemView.findViewById(R.id.subject_name_field);
                TextView maxMarksEditText = itemView.findViewById(R.id.max_marks_field);
                TextView subjectIdEditText = itemView.findViewById(R.id.subject_id_field);
                TextView marksObtainedEditText = itemView.findViewById(R.id.marks_obtained_text_field);
                ExamSubjectMark item = marksList.get(j);
                subjectNameView.setText(item.getSubjectName());
                maxMarksEditText.setText(String.valueOf(item.getTotalMarks()));
                subjectIdEditText.setText(String.valueOf(item.getSubjectId()));
                String marks = item.getMarksObtained();

                // Blank or "-1" leaves the field empty, so submitMarks and updateMarks skip that
                // row; "10000" is shown as "A".
                if(!TextUtils.isEmpty(marks) && !marks.equalsIgnoreCase("-1"))
                {
                    if(marks.equalsIgnoreCase("10000"))
                    {
                        marks = "A";
                    }
                    marksObtainedEditText.setText(marks);
                }

                // The tag keeps the list index for the click handlers, which read the current
                // marksList entry when tapped rather than a copy captured here.
                marksObtainedEditText.setTag(j);
                marksObtainedEditText.setOnClickListener(view -> {
                    int marksPosition  = (int) view.getTag();
                    ExamSubjectMark mark = marksList.get(marksPosition);
                    String marks1 = mark.getMarksObtained();
                    // A row with empty marks text reacts to no tap; only "-1" opens the picker and
                    // any other value opens the edit dialog.
                    if(!TextUtils.isEmpty(marks1))
                    {
                        if (marks1.equalsIgnoreCase("-1"))
                        {
                            showMarksPicker(marksPosition, mark.getTotalMarks());
                        }
                        else
                        {
                            showEditMarksDialog(marksPosition);
                        }
                    }
                });

                // A long press asks to delete by subject id, whatever the row currently shows, and
                // consumes the event so no click follows.
                marksObtainedEditText.setOnLongClickListener(view -> {
                    int marksPosition  = (int) view.getTag();
                    ExamSubjectMark mark = marksList.get(marksPosition);
                    showDeleteConfirmDialog(mark.getSubjectId());
                    return true;
                });

                marksLayout.addView(itemView);
            }
        }
    }

    /**
     * Builds a one-element array with student, class, exam and subject ids. Without network, or if
     * JSON building fails, an alert explains why and nothing is sent.
     */
    private void deleteMarks(int subjectId) {
        String errorMessage;
        if(NetworkUtils.isNetworkAvailable(this))
        {
            JSONObject jsonBody = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonBody.put("StudentId",selectedStudent.getStudentCode());
                jsonBody.put("ClassId",selectedClass.getClassId());
                jsonBody.put("ExamTypeId",selectedExam.getId());
                jsonBody.put("SubjectId",subjectId);

                jsonArray.put(jsonBody);
                Map<String, String> params = new HashMap<>();
                params.put("DeleteExamMarksSCODE", jsonArray.toString());

                // The subject id travels along so the success dialog can clear the right row.
                deleteMarksRequest(new JSONObject(params.toString()), subjectId);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        }
        else
        {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorToast(errorMessage);
    }

    /**
     * The reply's status text is split by CommonUtils.parseStatusResponse; only a "success" key
     * leads to the confirmation dialog and the row reset.
     */
    private void deleteMarksRequest(JSONObject jsonBody, int subjectId) {
        DebugLog.logInfo("Delete Student marks URL ", apiUrls.deleteExamMarksUrl);
        DebugLog.logInfo("Delete Student marks request ", jsonBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest studentRequest = new JsonObjectRequest(Request.Method.POST, apiUrls.deleteExamMarksUrl,
                jsonBody,response -> {
            AppUtils.dismissLoadingDialog();
            try
            {
                DebugLog.logInfo("Delete Student marks Response ", response.toString());
                String status = response.getString("DeleteExamMarksSCODEResult");
                NamedValue statusObj =CommonUtils.parseStatusResponse(this,status);
                String statusResult = statusObj.getKey();
                if(statusResult.equalsIgnoreCase("success"))
                {
                    showDeleteSuccessDialog(subjectId);
                }

                else
                {
                    showErrorToast(getString(R.string.please_try_after_some_time));
                }

            }
            catch (Exception e)
            {
                DebugLog.logInfo("Delete Student marks Response Exception",""+e.getMessage());
                showErrorToast(e.getMessage());

            }

        },error -> {
            String errorMessage = ErrorMessages.getErrorMessage(error, SaMarksInsertionThreeView.this);
            DebugLog.logInfo("Delete Student marks Response error", "" + errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorToast(errorMessage);
        }){
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(studentRequest);
    }

    private void closeActivity()
    {
        finish();
    }

    /**
     * Loads the student's marks for the chosen exam. A reply that is empty, parses to no entries,
     * throws, or fails at network level all end in the dialog that returns to the insertion
     * screen.
     */
    private void loadStudentMarks(JSONObject jsonBody)
    {
        String url = apiUrls.studentsMarksUrl;
        DebugLog.logInfo("Student marks list URL ",url);
        DebugLog.logInfo("Student marks request ",jsonBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest studentRequest = new JsonObjectRequest(Request.Method.POST,url,
                jsonBody,response -> {
            AppUtils.dismissLoadingDialog();
            try
            {
                DebugLog.logInfo("School marks Response ", response.toString());
                String examTypesList = response.getString("GetALLStudentsmarksResult");



                if(!TextUtils.isEmpty(examTypesList))
                {
                    Gson gson = new Gson();
                    ExamSubjectMark[] examSubjectMarkArray = gson.fromJson(examTypesList, ExamSubjectMark[].class);
                    if(examSubjectMarkArray !=null && examSubjectMarkArray.length>0)
                    {
                        // Entries are appended, not replacing earlier ones; refreshMarksView then
                        // removes duplicates before drawing.
                        marksList.addAll(Arrays.asList(examSubjectMarkArray));

                        refreshMarksView();
                        return;
                    }
                    else
                    {
                        // The server text is swapped for the mapping message so the dialog below
                        // always has something to show.
                        examTypesList = getString(R.string.please_map_exams_and_subjects);
                    }
                }
                else
                {
                    examTypesList = getString(R.string.please_map_exams_and_subjects);
                }

                showEmptyDataDialog(examTypesList);

            }
            catch (Exception e)
            {
                DebugLog.logInfo("School marks Exception",""+e.getMessage());
                showEmptyDataDialog(getString(R.string.please_map_exams_and_subjects));
            }

        },error -> {
            DebugLog.logInfo("School marks error",""+error);
            AppUtils.dismissLoadingDialog();
            showEmptyDataDialog(getString(R.string.please_map_exams_and_subjects));
        }){
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(studentRequest);
    }

    /**
     * Builds the parent message from selectedMarks. Absent subjects show "A" and add their maximum
     * to the total but nothing to the obtained sum, so 45 of 50 plus an absent 50 reads
     * "45.0/100".
     */
    private String buildSmsSummary() {

        StringBuilder subjectsToSms = new StringBuilder();
        double marksTotal = 0;
        int subjectTotal = 0;
        for (int z =0;z<selectedMarks.size();z++)
        {
            ExamSubjectMark item = selectedMarks.get(z);
            String obtainedMarks = item.getMarksObtained();

            if(obtainedMarks.equalsIgnoreCase("10000"))
            {
                obtainedMarks = "A";
            }
            else
            {
                // Unparsable marks add 0 rather than throwing.
                marksTotal+=CommonUtils.parseDoubleOrZero(obtainedMarks);
            }
            int maxMarks = item.getTotalMarks();
            subjectTotal += maxMarks;
            int count = selectedMarks.size();
            int index = z;
            subjectsToSms.append(item.getSubjectName()).append(" ").
                    append(obtainedMarks).append("/").append(maxMarks);
            // Entries are joined by a comma and a newline, with none after the last, giving "Maths
            // 45/50,\nScience A/50".
            if(index!=count-1)
            {
                subjectsToSms.append(",").append("\n");
            }
        }
        // With no saved subjects, or only zero maximums, the total is 0 and an empty string is
        // returned, which the callers treat as nothing to send.
        if(subjectTotal!=0)
        {
            // percentage rounded to two decimals
            double percentage = Math.round((float) marksTotal / subjectTotal * 100.0F * 100.0) / 100.0;

            // 37 of 60 gives 37/60 = 0.61666, times 100 times 100 = 6166.66, rounded to 6167,
            // divided by 100 = 61.67. The obtained total prints as a double, such as 37.0.
            return "Dear Parents, Your child "+selectedStudent.getStudentName()+", "+selectedExam.getExamTypeName()+", total marks obtained is "+marksTotal+"/"+subjectTotal+", percentage is "+percentage+"%"+" and details are "+subjectsToSms+".";
        }
        else
        {
            return "";
        }
    }

    /**
     * First step of the SMS option: asks the server for the school's SMS counts. Local failures
     * re-enable submit through showErrorAndReset.
     */
    private void checkSmsBalance()
    {
        String errorMessage;
        if(NetworkUtils.isNetworkAvailable(this))
        {
            JSONObject jsonBody = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonBody.put("SCHOOLCode",organizationCode);

                jsonArray.put(jsonBody);
                Map<String, String> params = new HashMap<>();
                params.put("ClassStu", jsonArray.toString());

                requestSmsDetails(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        }
        else
        {
            errorMessage = getString(R.string.internet_fail);
        }

        showErrorAndReset(errorMessage);
    }

    /**
     * Reads the first entry's Total and Used counts and sends the SMS only when at least 5 remain.
     * Every other outcome, except a negative balance, shows a message and re-enables submit.
     */
    private void requestSmsDetails(JSONObject jsonBody)
    {
        DebugLog.logInfo("SMS pending details URL ",apiUrls.smsPendingUrl);
        DebugLog.logInfo("SMS pending details request ",jsonBody.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest smsPendingRequest = new JsonObjectRequest(Request.Method.POST,apiUrls.smsPendingUrl,
                jsonBody,response -> {
            AppUtils.dismissLoadingDialog();

            try
            {
                DebugLog.logInfo("SMS pending details Response ", response.toString());
                String status = response.getString(SoapResultNames.smsPendingResult);
                NamedValue statusObj =CommonUtils.parseStatusResponse(this,status);
                String statusResult = statusObj.getKey();
                // On success the status value is the JSON array text parsed below.
                String statusDetails = (String) statusObj.getValue();
                String errorMessage;
                if(statusResult.equalsIgnoreCase("success"))
                {
                    JSONArray smsArray = new JSONArray(statusDetails);
                    if(smsArray.length()>0)
                    {
                        JSONObject smsObj = smsArray.getJSONObject(0);
                        String total = smsObj.getString("Total");
                        String used = smsObj.getString("Used");
                        int totalSms = CommonUtils.parseIntOrZero(total);
                        int usedSms = CommonUtils.parseIntOrZero(used);
                        // Total 100 and Used 97 give a balance of 3, which asks for a recharge;
                        // Used 95 gives 5, which sends.
                        int balanceSms = totalSms - usedSms;
                        if(balanceSms<0)
                        {
                            // A negative balance ends here silently: no SMS, no message and no
                            // change to submit.
                            return;
                        }
                        else if(balanceSms>=5)
                        {
                            sendSmsIfNotEmpty(buildSmsSummary());
                            return;
                        }
                        else
                        {
                            errorMessage = getString(R.string.recharge_sms);
                        }
                    }
                    else
                    {
                        errorMessage = getString(R.string.no_information_available);
                    }
                }
                else
                {
                    // A non-success status shows the fixed recharge text from SoapResultNames.
                    errorMessage = SoapResultNames.rechargeMessage;
                }

                showErrorAndReset(errorMessage);
            }
            catch (Exception e)
            {
                DebugLog.logInfo("SMS pending details exception ",""+e.getMessage());
                showErrorAndReset(getString(R.string.no_information_available));
            }
        },error -> {

            String errorMessage = ErrorMessages.getErrorMessage(error, SaMarksInsertionThreeView.this);
            DebugLog.logInfo("SMS pending details error",errorMessage);
            AppUtils.dismissLoadingDialog();
            showErrorAndReset(errorMessage);
        }){
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(smsPendingRequest);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing insertion screen in the task, closing the
     * screens above it, and passes back the organization code, unique code and role id.
     */
    private void openInsertionView()
    {
        Intent intent = new Intent(this,SaMarksInsertionView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OrganizationCode",
                organizationCode);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    /**
     * Must run before any request: it creates marksList and selectedMarks and sets apiUrls, all
     * used by the request methods and their callbacks. It also reads selectedStudent for the name.
     */
    private void initViews()
    {
        TextView studentName = findViewById(R.id.student_name_field);
        TextView className = findViewById(R.id.class_name_field);
        TextView examNameTextField = findViewById(R.id.exam_name_field);
        marksLayout = findViewById(R.id.add_more_subject_marks_layout_field);
        marksList = new ArrayList<>();
        studentName.setText(selectedStudent.getStudentName());
        className.setText(selectedClass.getClassName());
        examNameTextField.setText(selectedExam.getExamTypeName());

        submitButton = findViewById(R.id.submit_btn_field);
        selectedMarks = new ArrayList<>();

        // The path is chosen at tap time: submitMarks for a first save, updateMarks once a value
        // was edited.
        submitButton.setOnClickListener(view -> {
            if (!marksChanged)
            {
                submitMarks();
            }
            else
            {
                updateMarks();
            }

        });

        apiUrls = ApiEndpoints.getInstance(this);
        notificationLayout = findViewById(R.id.send_notification_layout_field);
        View smsButton = findViewById(R.id.sms_layout_field);
        // The SMS option always checks the balance first rather than sending directly.
        smsButton.setOnClickListener(view -> {
            checkSmsBalance();
        });
        View callButton = findViewById(R.id.call_layout_field);
        callButton.setOnClickListener(view -> {
            scheduleCall(buildSmsSummary());
            // The message appears right away, without waiting on the result receiver.
            // The submit button is left as it is.
            showErrorToast(getString(R.string.call_scheduled_successfully));
        });
        View notificationButton = findViewById(R.id.notification_layout_field);
        notificationButton.setOnClickListener(view -> {
            sendNotification(buildSmsSummary());
            // Same as the call option: the confirmation does not wait for the service result, and
            // submit is left as it is.
            showErrorToast(getString(R.string.notification_sent_successfully));
        });
    }

    /**
     * Replaces the list's contents in place so other holders of marksList see the result.
     */
    private void removeDuplicateMarks()
    {
        HashSet<ExamSubjectMark> hashSet = new HashSet<ExamSubjectMark>(marksList);
        marksList.clear();
        marksList.addAll(hashSet);
    }

    /**
     * Collects the filled rows as submitMarks does but sends one object with comma-joined lists.
     * Subjects 3 and 7 with marks 45 and "A" give SubIds "3,7" and MarksObtained "45,10000",
     * matched by position.
     */
    public void updateMarks()
    {
        selectedMarks.clear();
        for (int i=0; i<marksLayout.getChildCount();i++)
        {
            View subjectMarksView = marksLayout.getChildAt(i);
            TextView marksObtainedView = subjectMarksView.findViewById(R.id.marks_obtained_text_field);
            TextView subjectIdTextView = subjectMarksView.findViewById(R.id.subject_id_field);
            TextView subjectNameView= subjectMarksView.findViewById(R.id.subject_name_field);
            TextView maxMarksView = subjectMarksView.findViewById(R.id.max_marks_field);

            String marksObtained = marksObtainedView.getText().toString();
            if(!TextUtils.isEmpty(marksObtained))
            {
                ExamSubjectMark item = new ExamSubjectMark();
                item.setSubjectName(subjectNameView.getText().toString());
                int subjectId = CommonUtils.parseIntOrZero(subjectIdTextView.getText().toString());
                item.setSubjectId(subjectId);
                int maxMarks = CommonUtils.parseIntOrZero(maxMarksView.getText().toString());
                item.setTotalMarks(maxMarks);
                if(marksObtained.equalsIgnoreCase("A"))
                {
                    item.setMarksObtained("10000");
                }
                else
                {
                    item.setMarksObtained(marksObtained);
                }

                selectedMarks.add(item);
            }
        }

        StringBuilder subjectIds = new StringBuilder();

        StringBuilder marksObtained = new StringBuilder();

        // Unlike submitMarks, an empty selection is not rejected here; both lists are then sent as
        // empty text.
        if(!selectedMarks.isEmpty())
        {
            for (ExamSubjectMark item: selectedMarks)
            {
                subjectIds.append(item.getSubjectId()).append(",");
                marksObtained.append(item.getMarksObtained()).append(",");
            }
        }

        // Every id and mark was followed by a comma, so one trailing comma is removed to leave a
        // plain list.
        if (subjectIds.toString().endsWith(",")) {
            subjectIds.deleteCharAt(subjectIds.length() - 1);
        }

        if (marksObtained.toString().endsWith(",")) {
            marksObtained.deleteCharAt(marksObtained.length() - 1);
        }


        String errorMessage;
        if(NetworkUtils.isNetworkAvailable(this))
        {
            try
            {
                JSONArray marksArray = new JSONArray();
                JSONObject studentObj = new JSONObject();
                studentObj.put("SubIds",subjectIds);
                studentObj.put("ClassId",selectedClass.getClassId());
                studentObj.put("ExamTypeId",selectedExam.getId());
                studentObj.put("MarksObtained",marksObtained);
                studentObj.put("FromDate","");
                studentObj.put("ToDate","");
                studentObj.put("MODULEID","");
                studentObj.put("RollNo","");
                studentObj.put("ExamStartDate","");
                studentObj.put("ExamEndDate","");
                studentObj.put("OrganisationId","");
                studentObj.put("SubjectId",0);
                studentObj.put("ExaminationId",0);
                studentObj.put("ExamSubjectId",0);
                studentObj.put("StudentId",selectedStudent.getStudentCode());
                studentObj.put("SubjectName","");
                studentObj.put("ExamTypeName","");
                studentObj.put("ExaminationName","");
                studentObj.put("TotalMarks","");
                studentObj.put("IsDeleted","1");
                studentObj.put("IsOptional","");
                studentObj.put("CreatedBy","");
                studentObj.put("CreatedOn","");
                studentObj.put("ModifiedBy","");
                studentObj.put("ModifiedOn","");
                studentObj.put("StartDate","");
                studentObj.put("EndDate","");
                studentObj.put("HeldOn","");
                marksArray.put(studentObj);
                Map<String, String> params = new HashMap<>();
                params.put("MarksSenapathi",marksArray.toString());
                // Same map-to-text round trip as the other requests, under the MarksSenapathi key
                // used by submitMarks.
                updateMarksRequest(new JSONObject(params.toString()));
                return;
            }
            catch (Exception e)
            {
                errorMessage = e.getMessage();
            }
        }
        else
        {
            errorMessage = getString(R.string.internet_fail);
        }
        showErrorToast(errorMessage);
    }


    /**
     * Reads the selection from the intent, builds the views and requests this student's marks for
     * the chosen exam and class. Missing extras or a failure before sending ends in the OK dialog
     * that closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_insertion_three_view);
        DebugLog.logInfo("Activity", "SaMarksInsertionThreeView");
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            selectedClass = (ClassDetails) extras.getSerializable("SelectedClass");
            organizationCode = extras.getString("OrganizationCode");
            selectedStudent = (StudentInfo2) extras.getSerializable("SelectedStudent");
            selectedExam = (ExamType) extras.getSerializable("SelectedExam");
            roleId = extras.getString("role_id");
            uniqueCode = extras.getString("UniqueCode");
            organizationName = extras.getString("OrganizationName");
        }

        // Only the exam and class are checked; with either missing no views are set up and the
        // user only sees the closing dialog.
        if(selectedExam!=null && selectedClass!=null)
        {
            initViews();
            String errorMessage;
            if(NetworkUtils.isNetworkAvailable(this))
            {
                JSONObject jsonBody = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonBody.put("OrganisationId",organizationCode);
                    jsonBody.put("ClassId",selectedClass.getClassId());
                    jsonBody.put("ExamTypeId",selectedExam.getId());
                    jsonBody.put("StudentId",selectedStudent.getStudentCode());

                    jsonArray.put(jsonBody);
                    Map<String, String> params = new HashMap<>();
                    params.put("Studentsmarks", jsonArray.toString());

                    // The return skips the closing dialog, which is reached only when building the
                    // request failed or there is no network.
                    loadStudentMarks(new JSONObject(params.toString()));
                    return;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }
            }
            else
            {
                errorMessage = getString(R.string.internet_fail);
            }
            // Setup failures go through the OK dialog, which is given this activity as listener;
            // onOkClicked below finishes the activity.
            showSuccessMessage(errorMessage);

        }
        else{
            showSuccessMessage(getString(R.string.please_try_after_some_time));
        }
    }

    /**
     * LoadListener callback from the OK dialog opened by showSuccessMessage; it always closes this
     * screen.
     */
    @Override
    public void onOkClicked()
    {
        closeActivity();
    }

    /**
     * LoadListener callback for the marks picker; anything but a non-null NamedValue is ignored.
     */
    @Override
    public void onResult(Object object)
    {
        if(object==null)
        {
            return;
        }
        if(object instanceof NamedValue)
        {
            NamedValue data = (NamedValue) object;
            // The NamedValue holds the row position as its value and the chosen marks text as its
            // key.
            int position = (int) data.getValue();
            String marks = data.getKey();
            int count = marksLayout.getChildCount();
            // Positions past the last row are ignored; with 3 rows, position 3 changes nothing.
            // This path does not set marksChanged, so the next submit still uses submitMarks
            // unless an edit happened before.
            if(count>0 && count>position)
            {
                // The text field and the marksList entry are both written here, so a redraw keeps
                // the chosen marks. submitMarks and updateMarks read the on-screen fields.
                marksList.get(position).setMarksObtained(marks);
                View markFiledLayout = marksLayout.getChildAt(position);
                TextView marksTextField = markFiledLayout.findViewById(R.id.marks_obtained_text_field);
                marks = marks.equalsIgnoreCase("10000")?"A":marks;
                marksTextField.setText(marks);
            }
        }
    }
}
