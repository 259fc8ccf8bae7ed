/*
 * Shows one student's marks for one exam in one class, and lets the user submit edited marks, text
 * the result to parents, schedule a call or in-app notification, share a PDF report and open a bar
 * graph. onCreate reads the selection from the intent and requests organisation details. Only when
 * that succeeds does it call requestStudentMarks, and fetchStudentMarks then fills subjectList for
 * populateList to show. subjectList is the shared state read by the totals, graph, PDF and message
 * builders. In it a mark of "-1" means not entered and "10000" means absent.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britera.holograph.HolographElement;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ModeComparator;
import com.britera.sucworld.models.ExamSubjectMark;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.Message2;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.models.SelectionState;
import com.britera.sucworld.utils.PdfReportBuilder;
import com.britera.sucworld.utils.SoapResultNames;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.services.InstantMessengerUploadService;
import com.britera.sucworld.services.VoiceCallsScheduleService;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.adapters.MarksInsertionAdapter;
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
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
 * Screen holding the marks list and its actions. It is also the LoadListener whose onOkClicked and
 * onResult react to dialogs and list rows.
 */
public class SaMarksDetailsTwoView extends BasePermissionActivity implements LoadListener {
    private TextView studentNameView;
    private TextView classNameView;
    private TextView examNameView;
    private ClassDetails selectedClass;
    private String organizationCode;
    private ArrayList<ExamSubjectMark> subjectList;
    private SchoolProfile2 organisation;
    private ExamType selectedExam;
    private Button submitButton;
    /**
     * Set once the submit button has been enabled, so showSubmitButton does the enabling only on
     * the first edit.
     */
    private boolean submitShown = false;
    private TextView totalMarksView;
    private TextView marksObtainedView;
    private TextView percentageView;
    private ListView listView;
    private Button generateGraphsButton;
    private StudentInfo2 student;
    /**
     * Rebuilt from the visible list rows on every submit; it is cleared first so earlier submits
     * never leak into the next request.
     */
    private List<ExamSubjectMark> subjectsToSubmit;
    /**
     * Scratch list used by openGraphs to count subjects without a usable mark; it is cleared at
     * the start of each use.
     */
    private List<ExamSubjectMark> filteredSubjects;
    private ImageView shareButton;
    private LinearLayout notificationLayout;
    /**
     * Created fresh in sharePdf for every share; generatePdf and buildPdfDocument assume it has
     * already been created and initialised there.
     */
    private PdfReportBuilder pdfHelper;
    private ApiEndpoints apiUrls;
    /**
     * Taken from the "role_id" extra; a value of "4" turns on readOnly in onCreate.
     */
    private String roleId = "";
    /**
     * When true, updateTotals never reveals the notification actions layout; nothing else reads
     * it.
     */
    private boolean readOnly = false;


    /**
     * Sums the marks and maximum marks of entered, present subjects only, so absent subjects drop
     * out of both. For example 40/50, absent/100 and 30/50 give 70.0 out of 100, which is 70.0%.
     * When nothing counts, it shows zeros and disables sharing.
     */
    private void updateTotals() {
        int totalMarks = 0;
        double marksObtained = 0;
        for (ExamSubjectMark exam : subjectList) {
            double marks = CommonUtils.parseDoubleOrZero(exam.getMarksObtained());
            // -1 means not entered, 10000 means absent
            if (marks != -1.0 && marks != 10000.0) {
                marksObtained += marks;
                totalMarks += exam.getTotalMarks();
            }
        }
        // A non-zero total means at least one usable mark exists, so sharing and graphs are
        // enabled and the totals shown.
        if (totalMarks != 0) {
            if (!readOnly)
                notificationLayout.setVisibility(View.VISIBLE);
            AppUtils.enableView(shareButton);
            AppUtils.enableView(generateGraphsButton);
            totalMarksView.setText(String.valueOf(totalMarks));
            marksObtainedView.setText(String.valueOf(marksObtained));
            // Percentage is rounded to two decimals by scaling, rounding and dividing back, e.g. 2
            // of 3 gives 66.666… and then 66.67.
            double percentage = (float) marksObtained / totalMarks * 100.0f;
            percentage = Math.round(percentage * 100.0) / 100.0;
            // The doubled percent sign in the format prints one literal "%" after the number.
            percentageView.setText(String.format("%s%%", percentage));
        } else {
            // Only the share button is disabled here; the graph button keeps whatever state an
            // earlier call left it in.
            AppUtils.disableView(shareButton);
            totalMarksView.setText("0");
            marksObtainedView.setText("0");
            percentageView.setText("0%");
        }
    }

    /**
     * Builds the PDF off the main thread with RxJava. It creates the file on the io scheduler and
     * handles the result on the main thread, where the loading dialog is dismissed on both success
     * and error. It must run after sharePdf has set up pdfHelper.
     */
    private void generatePdf() {
        final Dialog progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this);
        progressDialog.show();
        io.reactivex.Observable.fromCallable(() -> buildPdfDocument()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

            }

            @Override
            public void onNext(File response) {
                progressDialog.dismiss();
                try {
                    // The file is opened only if it actually exists on disk; any failure while
                    // opening is shown as a short toast.
                    if (response.exists())
                        attachPdf(response);
                } catch (Exception e) {
                    Toast.makeText(SaMarksDetailsTwoView.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(SaMarksDetailsTwoView.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Enables the submit button the first time a mark is edited; later calls do nothing.
     */
    private void showSubmitButton() {
        if (!submitShown) {
            AppUtils.enableView(submitButton);
            submitShown = true;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Builds a bar per subject with a usable mark and opens the graph screen, or asks for marks
     * when none are usable. An empty subjectList does nothing at all.
     */
    private void openGraphs() {
        if (!subjectList.isEmpty()) {
            // First counts subjects whose mark is the not-entered or absent value. If that count
            // equals the list size there is nothing to plot.
            filteredSubjects.clear();
            for (ExamSubjectMark exam : subjectList) {
                int marks = CommonUtils.parseIntOrZero(exam.getMarksObtained());
                if (marks == -1 || marks == 10000)
                    filteredSubjects.add(exam);
            }
            ArrayList<HolographElement> graphs = new ArrayList<>();
            if (filteredSubjects.size() != subjectList.size()) {
                for (ExamSubjectMark exam : subjectList) {
                    HolographElement graph = new HolographElement();
                    graph.setColor(AppUtils.getCurrentThemeId());
                    graph.setName(exam.getSubjectName());
                    String mark = exam.getMarksObtained();
                    // Empty and not-entered marks get no bar; absent marks get a zero-height bar
                    // labelled "A".
                    if (!TextUtils.isEmpty(mark) && !mark.equalsIgnoreCase("-1")) {
                        if (exam.getMarksObtained().equalsIgnoreCase("10000")) {
                            graph.setValue(0.0f);
                            mark = "A";
                        } else {
                            graph.setValue(CommonUtils.parseFloatOrZero(exam.getMarksObtained()));
                            mark = exam.getMarksObtained();
                        }
                        graph.setValueString(mark);
                        graphs.add(graph);
                    }
                }
                // The graph screen is opened only if at least one bar was built.
                if (!graphs.isEmpty()) {
                    Intent intent = new Intent(this, SaShowGraphsView.class);
                    intent.putExtra("Title", getString(R.string.marks_details_graph));
                    intent.putExtra("BarsList", graphs);
                    startActivity(intent);
                }
            } else {
                showMessage("Please Update Marks");
            }
        }
    }

    /**
     * Lays out the report in order: header with the organisation name, a student summary, a
     * divider, a column header row, another divider, one row per subject, then the signatures
     * footer. The file is saved and returned. It runs on the io thread from generatePdf and copies
     * totals from the on-screen text views, so updateTotals must already have run.
     */
    private File buildPdfDocument() {
        File file = pdfHelper.getFile();
        final View headerView = AppUtils.createHeaderView(this, organisation.getOrganizationName());
        pdfHelper.addHeader(headerView);
        final View studentInfoView = View.inflate(this, R.layout.pdf_add_student_info_view, null);
        TextView studentName = (TextView) studentInfoView.findViewById(R.id.name_field);
        TextView totalMarks = (TextView) studentInfoView.findViewById(R.id.total_marks_field);
        TextView className = (TextView) studentInfoView.findViewById(R.id.class_name_field);
        TextView marksObtained = (TextView) studentInfoView.findViewById(R.id.marks_obtained_field);
        TextView examName = (TextView) studentInfoView.findViewById(R.id.exam_name_field);
        TextView percentage = (TextView) studentInfoView.findViewById(R.id.percentage_field);
        // Each summary value is wrapped in strong tags and rendered through fromHtml, so only the
        // value appears bold.
        studentName.setText(CommonUtils.fromHtml("Name : <strong>" + student.getStudentName() + "</strong>"));
        totalMarks.setText(CommonUtils.fromHtml("Total Marks : <strong>" + totalMarksView.getText().toString() + "</strong>"));
        className.setText(CommonUtils.fromHtml("Class : <strong>" + classNameView.getText().toString() + "</strong>"));
        marksObtained.setText(CommonUtils.fromHtml("Marks Obtained : <strong>" + marksObtainedView.getText().toString() + "</strong>"));
        examName.setText(CommonUtils.fromHtml("Exam Name : <strong>" + examNameView.getText().toString() + "</strong>"));
        percentage.setText(CommonUtils.fromHtml("Percentage : <strong>" + percentageView.getText().toString() + "</strong>"));
        pdfHelper.addParagraph(studentInfoView);
        final View lineView = View.inflate(this, R.layout.pdf_line_view, null);
        pdfHelper.addDivider(lineView);
        final View rowView = View.inflate(this, R.layout.pdf_add_subject_name, null);
        pdfHelper.addRow(rowView);
        // The same divider view is added again, below the column header row.
        pdfHelper.addDivider(lineView);
        for (ExamSubjectMark exam : subjectList) {
            HolographElement graph = new HolographElement();
            graph.setColor(AppUtils.getCurrentThemeId());
            graph.setName(exam.getSubjectName());
            final View listItemView = View.inflate(this, R.layout.pdf_add_subject_name_list_items, null);
            final TextView subjectNameField = (TextView) listItemView.findViewById(R.id.subject_name_field);
            final TextView maxMarksField = (TextView) listItemView.findViewById(R.id.max_marks_field);
            final TextView marksObtainedField = (TextView) listItemView.findViewById(R.id.marks_obtained_field);
            subjectNameField.setText(exam.getSubjectName());
            maxMarksField.setText(String.valueOf(exam.getTotalMarks()));
            String mark = exam.getMarksObtained();
            // Rows with an empty or not-entered mark are skipped before addTitle, so they never
            // appear in the report even though their name and maximum were already filled in.
            if (TextUtils.isEmpty(mark) || mark.equalsIgnoreCase("-1"))
                continue;
            // Absent subjects print "A" in the marks column instead of the stored value.
            if (mark.equalsIgnoreCase("10000")) {
                mark = "A";
                marksObtainedField.setText("A");
                graph.setValue(0.0f);
                graph.setOverrideColor(Color.RED);
            } else {
                marksObtainedField.setText(String.valueOf(exam.getMarksObtained()));
                graph.setValue(CommonUtils.parseFloatOrZero(exam.getMarksObtained()));
                graph.setOverrideColor(Color.RED);
                mark = exam.getMarksObtained();
            }
            graph.setValueString(mark);
            pdfHelper.addTitle(listItemView);
        }
        final View signaturesView = View.inflate(this, R.layout.pdf_add_signatures_view, null);
        // Leaves a gap of 100 before the signatures footer is added; the PDF is written only by
        // the savePdf call after it.
        pdfHelper.advanceY(100);
        pdfHelper.addFooter(signaturesView);
        pdfHelper.savePdf();
        return file;
    }

    /**
     * Builds the parent message shared by SMS, call and notification. Not-entered subjects are
     * skipped. Absent subjects are listed as "A" and, unlike in updateTotals, their maximum still
     * counts toward the total. For example, Math 40/50 and an absent Science out of 50 give
     * "40.0/100, percentage is 40.0%" with details "Math 40/50,\nScience A/50".
     */
    private String buildSmsText() {
        final StringBuilder subjectsBuilder = new StringBuilder();
        int maxMarks = 0;
        double marksObtained = 0;
        for (int i = 0; i < subjectList.size(); i++) {
            final ExamSubjectMark exam = subjectList.get(i);
            String obtained = exam.getMarksObtained();
            if (obtained.equalsIgnoreCase("-1"))
                continue;
            if (obtained.equalsIgnoreCase("10000"))
                obtained = "A";
            else
                marksObtained += CommonUtils.parseDoubleOrZero(obtained);
            int subjectMax = exam.getTotalMarks();
            maxMarks += subjectMax;
            // The comma and newline separator is added only between entries, so the list never
            // starts with one.
            if (subjectsBuilder.length() > 0)
                subjectsBuilder.append(",\n");
            subjectsBuilder.append(exam.getSubjectName());
            subjectsBuilder.append(" ");
            subjectsBuilder.append(obtained);
            subjectsBuilder.append("/");
            subjectsBuilder.append(subjectMax);
        }
        // Returns an empty string when no subject counted, so callers can receive empty content.
        if (maxMarks != 0) {
            double percentage = (float) marksObtained / maxMarks * 100.0f;
            percentage = Math.round(percentage * 100.0) / 100.0;
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append("Dear Parents, Your child ")
                    .append(student.getStudentName())
                    .append(", ")
                    .append(selectedExam.getExamTypeName())
                    .append(", total marks obtained is ")
                    .append(marksObtained)
                    .append("/")
                    .append(maxMarks)
                    .append(", percentage is ")
                    .append(percentage)
                    .append("% and details are ")
                    .append(subjectsBuilder)
                    .append(".");
            return stringBuilder.toString();
        } else
            return "";
    }

    /**
     * Posts the organisation lookup. On success it keeps the first record as organisation, which
     * supplies the PDF header and call subtitle, and then chains straight into
     * requestStudentMarks, so marks load only after this succeeds. An empty result array stops
     * silently, with no message and no marks request.
     */
    private void requestOrganizationDetails(JSONObject params) {
        DebugLog.logInfo("Get Organization Details request url ", apiUrls.organizationDetailsUrl);
        DebugLog.logInfo("Get Organization Details request ", params.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiUrls.organizationDetailsUrl, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("Get Organization Details Response ", response.toString());
                // The result field is split by parseStatusResponse into a status key and a payload
                // string; the payload is either a JSON array or an error text.
                NamedValue nv = CommonUtils.parseStatusResponse(SaMarksDetailsTwoView.this, response.getString(SoapResultNames.schoolDetailsResult));
                String status = nv.getKey();
                String data = (String) nv.getValue();
                if (status.equalsIgnoreCase("success")) {
                    final JSONArray array = new JSONArray(data);
                    if (array.length() > 0) {
                        final JSONObject object = array.getJSONObject(0);
                        organisation = new Gson().fromJson(object.toString(), SchoolProfile2.class);
                        requestStudentMarks();
                    }
                } else
                    showError(data);
            } catch (Exception e) {
                DebugLog.logInfo("Get Organization Details Response exception ", e.getMessage());
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("Get Organization Details error", "" + error);
            AppUtils.dismissLoadingDialog();
            final String errorMessage = ErrorMessages.getErrorMessage(error, this);
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the SMS balance query from the organisation code and passes it to checkSmsBalance.
     * The request object is built from the map's string form. A missing network or a build
     * exception is shown as a plain alert that leaves the screen open.
     */
    private void sendSmsReport() {
        String error = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject studentObject = new JSONObject();
            final JSONArray infoObject = new JSONArray();
            try {
                studentObject.put("SCHOOLCode", organizationCode);
                infoObject.put(studentObject);
                final Map<String, String> params = new HashMap<>();
                params.put("ClassStu", infoObject.toString());
                checkSmsBalance(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else
            error = getString(R.string.internet_fail);
        showMessage(error);
    }

    /**
     * Checks the remaining SMS credit, computed as Total minus Used, before sending. With 25 or
     * more left it calls sendSms. With 0 to 24 left it shows the recharge prompt; for example
     * Total 100 and Used 80 leave 20, which triggers the prompt.
     */
    private void checkSmsBalance(JSONObject params) {
        DebugLog.logInfo("SMS pending details URL ", apiUrls.smsPendingDetailsUrl);
        DebugLog.logInfo("SMS pending details request ", params.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiUrls.smsPendingDetailsUrl, params, response -> {
            AppUtils.dismissLoadingDialog();
            String message = "";
            try {
                DebugLog.logInfo("SMS pending details Response ", response.toString());
                NamedValue nv = CommonUtils.parseStatusResponse(SaMarksDetailsTwoView.this, response.getString(SoapResultNames.smsPendingResult));
                String status = nv.getKey();
                String data = (String) nv.getValue();
                if (status.equalsIgnoreCase("success")) {
                    final JSONArray array = new JSONArray(data);
                    if (array.length() > 0) {
                        final JSONObject object = array.getJSONObject(0);
                        String totalCount = object.getString("Total");
                        String usedCount = object.getString("Used");
                        int remaining = CommonUtils.parseIntOrZero(totalCount) - CommonUtils.parseIntOrZero(usedCount);
                        // A negative balance returns without any message, and the loading dialog
                        // has already been dismissed above.
                        if (remaining < 0)
                            return;
                        if (remaining >= 25) {
                            sendSms();
                            return;
                        } else
                            message = getString(R.string.recharge_sms);
                    } else
                        message = getString(R.string.no_information_available);
                } else
                    message = SoapResultNames.rechargeMessage;
            } catch (Exception e) {
                DebugLog.logInfo("SMS pending details exception ", "" + e.getMessage());
                message = getString(R.string.no_information_available);
            }
            showMessage(message);
        }, error -> {
            final String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("SMS pending details error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the marks query from the organisation code, the class's getClassId value, the exam id
     * and the student code, then hands it to fetchStudentMarks. Failures use showError, so they
     * close the screen.
     */
    private void requestStudentMarks() {
        String error = "";
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject studentObject = new JSONObject();
            final JSONArray infoObject = new JSONArray();
            try {
                studentObject.put("OrganisationId", organizationCode);
                studentObject.put("ClassId", selectedClass.getClassId());
                studentObject.put("ExamTypeId", selectedExam.getId());
                studentObject.put("StudentId", student.getStudentCode());
                infoObject.put(studentObject);
                final Map<String, String> params = new HashMap<>();
                params.put("Studentsmarks", infoObject.toString());
                fetchStudentMarks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else
            error = getString(R.string.internet_fail);
        showError(error);
    }

    /**
     * Loads the marks array from "GetALLStudentsmarksResult" and appends it to subjectList.
     * populateList always runs afterwards, so an empty or missing result ends in the no-marks
     * error dialog.
     */
    private void fetchStudentMarks(JSONObject params) {
        final String url = apiUrls.studentMarksUrl;
        DebugLog.logInfo("Student marks list URL ", url);
        DebugLog.logInfo("Student marks request ", params.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("School marks Response ", response.toString());
                final String data = response.getString("GetALLStudentsmarksResult");
                if (!TextUtils.isEmpty(data)) {
                    ExamSubjectMark[] marks = new Gson().fromJson(data, ExamSubjectMark[].class);
                    if (marks != null && marks.length > 0)
                        subjectList.addAll(Arrays.asList(marks));
                }
                populateList();
            } catch (Exception e) {
                showError(e.getMessage());
            }
        }, error -> {
            DebugLog.logInfo("School marks error", "" + error);
            AppUtils.dismissLoadingDialog();
            final String errorMessage = ErrorMessages.getErrorMessage(error, this);
            showError(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * Looks up views and wires click handlers. It also creates subjectList, a default organisation
     * and a default selectedExam, which onCreate relies on by calling this before reading the
     * intent extras. selectedExam is overwritten from the extras afterwards.
     */
    private void bindViews() {
        studentNameView = (TextView) findViewById(R.id.student_name_field);
        classNameView = (TextView) findViewById(R.id.class_name_field);
        examNameView = (TextView) findViewById(R.id.exam_name_field);
        subjectList = new ArrayList<>();
        organisation = new SchoolProfile2();
        selectedExam = new ExamType();
        submitButton = (Button) findViewById(R.id.submit_btn_field);
        submitButton.setOnClickListener(view -> submitMarks());
        totalMarksView = (TextView) findViewById(R.id.total_marks_field);
        marksObtainedView = (TextView) findViewById(R.id.marks_obtained_field);
        percentageView = (TextView) findViewById(R.id.total_percentage_field);
        listView = (ListView) findViewById(R.id.list_view);
        generateGraphsButton = (Button) findViewById(R.id.generate_graphs_btn_field);
        generateGraphsButton.setOnClickListener(view -> openGraphs());
        subjectsToSubmit = new ArrayList<>();
        filteredSubjects = new ArrayList<>();
        shareButton = (ImageView) findViewById(R.id.share_btn_field);
        notificationLayout = (LinearLayout) findViewById(R.id.send_notification_layout_field);
        shareButton.setOnClickListener(view -> sharePdf());
        apiUrls = ApiEndpoints.getInstance(this);
        findViewById(R.id.sms_layout_field).setOnClickListener(view -> sendSmsReport());
        // The success message appears as soon as the service call is started; it does not wait for
        // any result from the receiver.
        findViewById(R.id.call_layout_field).setOnClickListener(view -> {
            scheduleCall();
            showMessage(getString(R.string.call_scheduled_successfully));
        });
        findViewById(R.id.notification_layout_field).setOnClickListener(view -> {
            scheduleNotification();
            showMessage(getString(R.string.notification_sent_successfully));
        });
    }


    /**
     * Hands the finished file to pdfHelper to open.
     */
    private void attachPdf(File file) {
        pdfHelper.openPdf(file);
    }

    /**
     * Dedups subjectList through a HashSet, so "duplicate" means equal under ExamSubjectMark's
     * equals and hashCode. The set loses list order, which is why populateList sorts after calling
     * this.
     */
    private void removeDuplicateSubjects() {
        // Add all elements to Set
        Set<ExamSubjectMark> set = new HashSet<>(subjectList);
        subjectList.clear();
        subjectList.addAll(set);
    }

    /**
     * Posts the SMS send request. Unlike the other requests it sets only a JSON Content-Type
     * header instead of AppUtils.getJsonHeaders.
     */
    private void sendSmsMarks(JSONObject params) {
        AppUtils.showLoadingDialog(this);
        final String url = apiUrls.sendMarksSmsUrl;
        DebugLog.logInfo("student send marks details SMS URL ", url);
        DebugLog.logInfo("student send marks details request ", params.toString());
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("student send marks details Response ", response.toString());
                String status = response.getString("SMS999Result");
                // Any status other than "success", including an empty one, gives the retry-later
                // alert. The success text goes through showError, so confirming it closes the
                // screen.
                if (TextUtils.isEmpty(status) || !status.equalsIgnoreCase("success"))
                    showMessage(getString(R.string.please_try_after_some_time));
                else
                    showError(getString(R.string.sms_sent_successfully));
            } catch (Exception e) {
                DebugLog.logInfo("student send marks details Response Exception", "" + e.getMessage());
                showMessage(e.getMessage());
            }
        }, error -> {
            final String errorMessage = ErrorMessages.getErrorMessage(error, this);
            DebugLog.logInfo("student send marks details Response error", errorMessage);
            AppUtils.dismissLoadingDialog();
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json; charset=utf-8");
                return map;
            }
        };

        SucApplicationController.getInstance().addToRequestQueue(request);
    }


    /**
     * Sends the marks text to the student as an in-app message through
     * InstantMessengerUploadService, stamped with the current time. Both the date and time fields
     * are formatted with the same formatMillisDmy call.
     */
    private void scheduleNotification() {
        final String content = buildSmsText();
        final CallbackResultReceiver receiverImpl = new CallbackResultReceiver(new Handler());
        Message2 message = new Message2();
        long calendar = Calendar.getInstance().getTimeInMillis();
        message.setUnusedLong(calendar);
        message.setDate(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(calendar)));
        message.setTime(DateUtils.INSTANCE.formatMillisDmy(String.valueOf(calendar)));
        message.setUnusedToggle(false);
        message.setMessageId(-1);
        message.setMessageTypeId(-1);
        message.setText(content);
        message.setPriority(0);
        message.setExtra("");
        InstantMessengerUploadService.Companion.start(this, organizationCode, 0, student.getStudentCode(), 4, message, receiverImpl);
    }

    /**
     * Sends the marks text by SMS. It is called only from checkSmsBalance once enough credit is
     * confirmed.
     */
    private void sendSms() {
        String error = "";
        int charCount = 1;
        final String smsMessage = buildSmsText();
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject studentObject = new JSONObject();
            final int textLength = smsMessage.length();
            // The message is counted in 150-character parts, capped at 3. For example 120
            // characters count as 1, 220 as 2 and 400 as 3, and the count is sent as "SMSChar150".
            if (textLength <= 150)
                charCount = 1;
            else if (textLength <= 300)
                charCount = 2;
            else charCount = 3;
            try {
                studentObject.put("SmsText", smsMessage);
                studentObject.put("OrganisationCode", organizationCode);
                studentObject.put("StudentCode", student.getStudentCode());
                // The class is identified here with getId, whereas the marks query uses
                // getClassId.
                studentObject.put("ClassId", selectedClass.getId());
                studentObject.put("ContactNo", student.getContactNo());
                studentObject.put("SMSChar150", charCount);
                final JSONArray infoObject = new JSONArray();
                infoObject.put(studentObject);
                final Map<String, String> params = new HashMap<>();
                params.put("StuApp", infoObject.toString());
                sendSmsMarks(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else
            error = getString(R.string.internet_fail);
        showMessage(error);
    }

    /**
     * Queues a voice call carrying the marks text. The text, organisation code and name, student
     * code and current time are packed into a SelectionState and passed to
     * VoiceCallsScheduleService.
     */
    private void scheduleCall() {
        final String content = buildSmsText();
        final CallbackResultReceiver receiverImpl = new CallbackResultReceiver(new Handler());
        SelectionState selectionState = new SelectionState();
        selectionState.setDateText(content);
        selectionState.setTitle(organizationCode);
        selectionState.setSubtitle(organisation.getOrganizationName());
        selectionState.setSelectedId(0);
        selectionState.setExtra("");
        selectionState.setSelectedIndex(4);
        selectionState.setUnusedNumber(1);
        selectionState.setValue(student.getStudentCode());
        selectionState.setCalendar(Calendar.getInstance());
        VoiceCallsScheduleService.Companion.enqueue(this, selectionState, receiverImpl);
    }

    /**
     * Order matters: duplicates are removed before totals so none is counted twice, and sorting
     * follows dedup because the HashSet scrambles order. The adapter receives subjectList itself,
     * not a copy.
     */
    private void populateList() {
        if (!subjectList.isEmpty()) {
            removeDuplicateSubjects();
            updateTotals();
            Collections.sort(subjectList, new ModeComparator(2));
            final MarksInsertionAdapter adapter = new MarksInsertionAdapter(SaMarksDetailsTwoView.this, subjectList);
            listView.setAdapter(adapter);
        } else
            showError(getString(R.string.no_marks_found));
    }

    /**
     * Recreates StudentMarks.pdf in an app-named folder on external storage and then starts
     * generation. A stale file is deleted along with any app-private file of the same name.
     * Creation errors are only logged and generation still proceeds. A new PdfReportBuilder is
     * made on every share.
     */
    private void sharePdf() {
        if (AppUtils.isSdCardMounted()) {
            final File fileDirectory = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            final File pdfFile = new File(fileDirectory.getPath() + File.separator + "StudentMarks.pdf");
            try {
                if (pdfFile.exists()) {
                    if (pdfFile.delete())
                        deleteFile(pdfFile.getName());
                }
                pdfFile.createNewFile();
            } catch (Exception e) {
                DebugLog.logInfo("File Creation Exception ", e.getMessage());
            }
            pdfHelper = PdfReportBuilder.create(this, getString(R.string.app_name), "StudentMarks.pdf");
            pdfHelper.init(pdfFile);
            generatePdf();
        } else
            showMessage("Error while creating the pdf.");
    }

    /**
     * Error dialog whose OK leads to onOkClicked and closes the screen. It is skipped while the
     * activity is finishing, so no dialog is attached to a closing window.
     */
    private void showError(String message) {
        if (!isFinishing())
            DialogUtils.showOkDialog(this, message, this);
    }

    /**
     * Plain alert that leaves the screen open; it is also skipped while finishing.
     */
    private void showMessage(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }

    /**
     * Collects edited marks from the ListView's child views. A ListView holds children only for
     * rows currently laid out, so only on-screen rows with non-empty mark text are sent. Each
     * row's subject id, name and maximum are read back from its hidden text fields.
     */
    private void submitMarks() {
        subjectsToSubmit.clear();
        for (int i = 0; i < listView.getChildCount(); i++) {
            final View view = listView.getChildAt(i);
            final TextView marksField = (TextView) view.findViewById(R.id.marks_obtained_text_field);
            final TextView subjectIdField = (TextView) view.findViewById(R.id.subject_id_field);
            final TextView subjectNameField = (TextView) view.findViewById(R.id.subject_name_field);
            final TextView maxMarksField = (TextView) view.findViewById(R.id.max_marks_field);
            if (!TextUtils.isEmpty(marksField.getText().toString())) {
                final ExamSubjectMark subjectMark = new ExamSubjectMark();
                subjectMark.setSubjectName(subjectNameField.getText().toString());
                subjectMark.setSubjectId(CommonUtils.parseIntOrZero(subjectIdField.getText().toString()));
                subjectMark.setTotalMarks(CommonUtils.parseIntOrZero(maxMarksField.getText().toString()));
                subjectMark.setMarksObtained(marksField.getText().toString());
                subjectsToSubmit.add(subjectMark);
            }
        }
        String error = "";
        // An empty collection shows "no information" instead of posting; each entry becomes one
        // record under "MarksFenwick" with the organisation code as creator and the student id as
        // roll number.
        if (!subjectsToSubmit.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    final JSONArray infoObject = new JSONArray();
                    for (ExamSubjectMark exam : subjectsToSubmit) {
                        final JSONObject studentObject = new JSONObject();
                        studentObject.put("ExamSubjectId", exam.getSubjectId());
                        studentObject.put("StudentId", student.getStudentCode());
                        studentObject.put("MarksObtained", exam.getMarksObtained());
                        studentObject.put("CreatedBy", organizationCode);
                        studentObject.put("CreatedOn", "");
                        studentObject.put("ModifiedBy", "");
                        studentObject.put("ModifiedOn", "");
                        studentObject.put("IsDeleted", "0");
                        studentObject.put("RollNo", student.getId());
                        infoObject.put(studentObject);
                    }
                    final Map<String, String> params = new HashMap<>();
                    params.put("MarksFenwick", infoObject.toString());
                    postMarks(new JSONObject(params.toString()));
                    return;
                } catch (Exception e) {
                    error = e.getMessage();
                }
            } else
                error = getString(R.string.internet_fail);
        } else
            error = getString(R.string.no_information_available);
        showMessage(error);
    }

    /**
     * Posts the collected marks. An empty or non-success "ExamMarkFenwickResult" gives the
     * retry-later alert; success goes through showError, so its OK closes the screen.
     */
    private void postMarks(JSONObject params) {
        DebugLog.logInfo("submit URL ", apiUrls.submitMarksUrl);
        DebugLog.logInfo("submit request ", params.toString());
        AppUtils.showLoadingDialog(this);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiUrls.submitMarksUrl, params, response -> {
            AppUtils.dismissLoadingDialog();
            try {
                DebugLog.logInfo("submit Response ", response.toString());
                String status = response.getString("ExamMarkFenwickResult");
                if (TextUtils.isEmpty(status) || !status.equalsIgnoreCase("success"))
                    showMessage(getString(R.string.please_try_after_some_time));
                else
                    showError("Marks Inserted Successfully");
            } catch (Exception e) {
                showMessage(getString(R.string.please_try_after_some_time));
            }
        }, error -> {
            DebugLog.logInfo("submit error", "" + error);
            AppUtils.dismissLoadingDialog();
            final String errorMessage = ErrorMessages.getErrorMessage(error, this);
            showMessage(errorMessage);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return AppUtils.getJsonHeaders();
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    /**
     * Reached from dialogs that were given this activity as listener, which showError does, and
     * ends the screen.
     */
    @Override
    public void onOkClicked() {
        closeActivity();
    }

    /**
     * Takes a NamedValue whose key is the new mark text and whose value is a child-view index. It
     * writes the mark into that visible row and enables submit. Indices at or past the number of
     * laid-out children are ignored, so a row that is off screen is not updated.
     */
    @Override
    public void onResult(Object result) {
        if (result instanceof NamedValue) {
            final NamedValue nv = (NamedValue) result;
            //noinspection ConstantConditions
            final int index = (Integer) nv.getValue();
            final String data = nv.getKey();
            final int listCount = listView.getChildCount();
            if (listCount > 0 && listCount > index) {
                final View view = listView.getChildAt(index);
                final TextView marksEditText = (TextView) view.findViewById(R.id.marks_obtained_text_field);
                marksEditText.setText(data);
                showSubmitButton();
            }
        }
    }

    /**
     * Setup order: inflate the layout, bind views and defaults, read the selection extras and fill
     * the header. It then derives readOnly from the role, asks for storage permissions used by the
     * PDF share, and starts the organisation request that chains into loading marks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_marks_details_two_view);
        DebugLog.logInfo("Activity", "SaMarksDetailsTwoView");
        bindViews();
        String error = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedClass = (ClassDetails) extras.getSerializable("SelectedClass");
            organizationCode = extras.getString("OrganizationCode");
            student = (StudentInfo2) extras.getSerializable("SelectedStudent");
            selectedExam = (ExamType) extras.getSerializable("SelectedExam");
            roleId = extras.getString("role_id");
        }
        studentNameView.setText(student.getStudentName());
        classNameView.setText(selectedClass.getClassName());
        // Only the exam title is guarded; an extras bundle without "SelectedExam" leaves
        // selectedExam null here.
        if (selectedExam != null)
            examNameView.setText(selectedExam.getExamTypeName());
        if (!TextUtils.isEmpty(roleId) && roleId.equalsIgnoreCase("4"))
            readOnly = true;
        // Permissions are requested without waiting for the answer, and onPermissionsGranted does
        // nothing, so loading continues either way.
        super.requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt, 0);
        if (NetworkUtils.isNetworkAvailable(this)) {
            final JSONObject studentObject = new JSONObject();
            final JSONArray infoObject = new JSONArray();
            try {
                studentObject.put("SCHOOLCode", organizationCode);
                infoObject.put(studentObject);
                final Map<String, String> params = new HashMap<>();
                params.put("SUCCODEFenwick", infoObject.toString());
                requestOrganizationDetails(new JSONObject(params.toString()));
                return;
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else
            error = getString(R.string.internet_fail);
        // Reached only when there is no network or the request body could not be built; showError
        // then closes the screen on OK.
        showError(error);
    }
}
