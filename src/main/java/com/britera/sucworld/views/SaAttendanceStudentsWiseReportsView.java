/*
 * Lists the absentees of one class on one date and can export them as a PDF report. onCreate takes
 * the list, organization profile, class name and date from the intent and shows the list sorted
 * with ObjectNameComparator. The share button creates a fresh file, sets up a PdfReportBuilder and
 * runs PdfGenerationTask, which builds the content in the background through buildPdfContent and
 * then opens the saved file on the main thread if it exists. pdfFile and pdfWriter are shared
 * between generatePdf, the task and buildPdfContent, so generatePdf sets both before the task
 * starts.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.ObjectNameComparator;
import com.britera.sucworld.models.AbsentClass;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.PdfReportBuilder;
import com.britera.sucworld.views.customui.adapters.LabelAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class SaAttendanceStudentsWiseReportsView extends Activity {

    //region MEMBER VARIABLES
    private String className;
    private String selectedDate;
    // Holds AbsentClass items; populateList sorts it in place, so the PDF numbering follows the
    // same order as the on-screen list.
    private List<Object> absentees;
    private ListView studentsListView;
    private File pdfFile;
    // Comes from the OrganizationInfo extra; its organization name heads the PDF.
    private SchoolProfile2 organization;

    private PdfReportBuilder pdfWriter;
    //endregion

    //region PDF REPORTS UTILITY METHODS
    private void buildPdfContent() {
        // Any exception while laying out rows is only logged, and savePdf below still runs, so a
        // partly built report can still be saved.
        try {
            //Adding header to pdf
            View headerView = AppUtils.createHeaderView(this, organization.getOrganizationName());
            pdfWriter.addHeader(headerView);

            //Adding the class name/selected date
            View nameAndDateView = View.inflate(this, R.layout.pdf_class_absentees_details, null);
            TextView classNameField = nameAndDateView.findViewById(R.id.class_name_field);
            TextView dateField = nameAndDateView.findViewById(R.id.absent_date_field);
            classNameField.setText(CommonUtils.fromHtml("Class Name : <strong>" + className + "</strong>"));
            dateField.setText(CommonUtils.fromHtml("Absent Date : <strong>" + CommonUtils.parseMdyToDmy(selectedDate) + "</strong>"));
            pdfWriter.addRow(nameAndDateView);

            //Adding the total absentees
            View absenteesTotalView = View.inflate(this, R.layout.pdf_class_absentees_details, null);
            TextView classView = absenteesTotalView.findViewById(R.id.class_name_field);
            TextView dateView = absenteesTotalView.findViewById(R.id.absent_date_field);
            dateView.setVisibility(View.GONE);
            classView.setText(CommonUtils.fromHtml("Total Absentees : <strong>" + absentees.size() + "</strong>"));
            pdfWriter.addRow(absenteesTotalView);

            //Adding header
            pdfWriter.addDivider(AppUtils.createDefaultHeaderView(this));
            View headerOverrideView = View.inflate(this, R.layout.pdf_class_absentees_details, null);
            classView = headerOverrideView.findViewById(R.id.class_name_field);
            dateView = headerOverrideView.findViewById(R.id.absent_date_field);
            dateView.setVisibility(View.GONE);
            classView.setText(CommonUtils.fromHtml("<strong>" + getString(R.string.student_name) + "</strong>"));
            pdfWriter.addRow(headerOverrideView);
            pdfWriter.addDivider(AppUtils.createDefaultHeaderView(this));

            //Adding student details, two names per row
            final int totalAbsentees = absentees.size();
            // Each row holds two names, so i steps by 2 and labels are 1-based: with 5 absentees
            // the rows are i=0 (1, 2), i=2 (3, 4) and i=4 (5 alone, since i+1 equals 5).
            for (int i = 0; i < totalAbsentees; i += 2) {
                View dataView = View.inflate(this, R.layout.pdf_add_student_name_list_items, null);
                TextView studentNameOneField = dataView.findViewById(R.id.student_name_one_field);
                TextView studentNameTwoField = dataView.findViewById(R.id.student_name_two_field);

                // A single absentee takes the else branch and fills only the first field.
                if (totalAbsentees > 1) {
                    studentNameOneField.setText((i + 1) + " . " + ((AbsentClass) absentees.get(i)).getAbsentStudents());
                    if ((i + 1) != totalAbsentees)
                        studentNameTwoField.setText((i + 2) + " . " + ((AbsentClass) absentees.get(i + 1)).getAbsentStudents());
                } else {
                    studentNameOneField.setText((i + 1) + " . " + ((AbsentClass) absentees.get(i)).getAbsentStudents());
                }

                pdfWriter.addTitle(dataView);
            }
        } catch (Exception e) {
            DebugLog.logInfo("pdf exception", e.getMessage());
        }
        pdfWriter.savePdf();

    }
    //endregion

    //region UTILITY METHODS
    private void initViews() {
        // Gives absentees a list before the bundle is read; onCreate replaces it when the intent
        // carries extras.
        absentees = new ArrayList<>();

        studentsListView = findViewById(R.id.list_view);
        ImageView shareButton = findViewById(R.id.share_btn_field);
        shareButton.setOnClickListener(v -> {
            try {
                generatePdf();
            } catch (Exception e) {
                DebugLog.logInfo("pdf exception.....", e.getMessage());
            }
        });
    }

    private void populateList() {
        Collections.sort(absentees, new ObjectNameComparator());
        LabelAdapter adapter = new LabelAdapter(this, absentees);
        studentsListView.setAdapter(adapter);
    }

    private void generatePdf() {
        if (AppUtils.isSdCardMounted()) {

            // The report goes into a folder named after the app under external storage, and every
            // export reuses the same file name.
            File customDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            pdfFile = new File(customDir.getPath() + File.separator + "StudentAbsentDetails.pdf");

            try {
                // An existing report is removed first; after a successful delete, deleteFile also
                // removes any same-named file in the app's private files directory.
                if (pdfFile.exists()) {
                    if (pdfFile.delete())
                        deleteFile(pdfFile.getName());
                }

                pdfFile.createNewFile();
            } catch (Exception e) {
                // Creation failures are only logged and generation continues; onPostExecute later
                // checks exists() before opening the file.
                DebugLog.logInfo("File Creation Exception ", e.getMessage());
            }

            // The builder is created and bound to the file before the task starts, because the
            // background step writes through pdfWriter and the final step opens pdfFile.
            pdfWriter = PdfReportBuilder.create(this, getString(R.string.app_name), "StudentAbsentDetails.pdf");
            pdfWriter.init(pdfFile);
            new PdfGenerationTask(this).execute();
        } else {
            showError("Error while creating the pdf.");

        }
    }

    private void showError(String message) {
        if (!isFinishing())
            DialogUtils.showAlert(this, message);
    }
    //endregion

    //region ACTIVITY LIFE-CYCLE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_students_wise_reports_view);
        DebugLog.logInfo("Activity", "SaAttendanceStudentsWiseReportsView");
        initViews();

        //Getting extras from previous intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast without a check; each element is later cast to AbsentClass while
            // the PDF rows are built.
            absentees = (List<Object>) bundle.getSerializable("AbsenteesList");
            organization = (SchoolProfile2) bundle.getSerializable("OrganizationInfo");
            className = bundle.getString("ClassName");
            selectedDate = bundle.getString("SelectedDate");
        }

        populateList();
    }
    //endregion

    //region Inner Class
    public static class PdfGenerationTask extends AsyncTask<Void, Void, Void> {

        //weak reference to an activity reference
        private WeakReference<SaAttendanceStudentsWiseReportsView> activityRef;

        PdfGenerationTask(SaAttendanceStudentsWiseReportsView activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SaAttendanceStudentsWiseReportsView activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // Builds and saves the whole PDF off the main thread; nothing is returned because the
            // written file is the result.
            activity.buildPdfContent();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppUtils.dismissLoadingDialog();
            SaAttendanceStudentsWiseReportsView activity = activityRef.get();
            // The loading dialog is dismissed first in every case, but nothing opens once the
            // activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                try {
                    if (activity.pdfFile.exists()) {
                        // Opening happens only when the file is present; a missing file or a
                        // failure to open shows an alert instead.
                        activity.pdfWriter.openPdf(activity.pdfFile);
                    } else {
                        activity.showError(activity.getString(R.string.no_file_found));
                    }
                } catch (Exception e) {
                    activity.showError(e.getMessage());
                }
            });
        }

        @Override
        protected void onPreExecute() {
            SaAttendanceStudentsWiseReportsView activity = activityRef.get();
            // Shows the loading dialog that onPostExecute dismisses once the build has finished.
            AppUtils.showLoadingDialog(activity);
        }
    }

    //endregion
}
