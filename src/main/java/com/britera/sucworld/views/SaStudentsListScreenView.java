/*
 * Shows the students of one class passed in through the launching Intent and, when a row is
 * tapped, opens one per-student screen chosen by the integer the caller sent as TargetScreenValue.
 * onCreate reads the class, organization, role and target values from the extras into fields, then
 * sorts and binds the student list. The row click handler copies the tapped student's name and
 * code into fields and only then calls openTargetScreen. Each open helper reads those shared
 * fields to fill a new Intent, so the fields are the link between the click handler and the
 * helpers.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.StudentComparator;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.StudentsListAdapter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SaStudentsListScreenView extends Activity {

    private ListView listView;
    private List<StudentInfo2> students;
    /**
     * Set by the row click handler. openFeesCollection and openParentDetails send this object
     * whole, and openGenerateCertificates reads its date of birth.
     */
    private StudentInfo2 selectedStudent;
    private List<ClassDetails> classesList;
    private String studentName;
    private String className;
    private String roleId;
    /**
     * Stays -1 when the Intent carries no extras, which matches no case in openTargetScreen, so a
     * tapped row then opens nothing. When extras exist but lack TargetScreenValue, Bundle.getInt
     * returns 0 and a tap opens the marks exam selection.
     */
    private int targetScreen = -1;
    /**
     * Set from the tapped student's code, the same value as studentUniqueCode; helpers pass both
     * under separate keys.
     */
    private String studentId;
    /**
     * Read from the SelectedClassID extra but forwarded under the ClassID key.
     */
    private String classId;
    /**
     * Stays null unless the caller sends UniqueCode. It is forwarded only to the achievement,
     * remark and review submit screens.
     */
    private String uniqueCode = null;
    private String studentUniqueCode;
    /**
     * Read from OrganizationID. The fees, parent details and certificate screens receive it under
     * OrganizationCode instead.
     */
    private String organizationId;

    private void openAadhaarDetails() {
        Intent aadhaarTargetView = new Intent(this, SaAadhaarDetailsView.class);
        aadhaarTargetView.putExtra("ClassName", className);
        aadhaarTargetView.putExtra("StudentID", studentId);
        aadhaarTargetView.putExtra("ClassID", classId);
        aadhaarTargetView.putExtra("StudentUniqueCode", studentUniqueCode);
        aadhaarTargetView.putExtra("OrganizationID", organizationId);
        // The Aadhaar details screen gets IsEditable true and no StudentName, while the submit
        // screen below gets false and the name.
        aadhaarTargetView.putExtra("IsEditable", true);
        startActivity(aadhaarTargetView);
    }

    private void openAadhaarSubmit() {
        Intent aadhaarSubmission = new Intent(this, SaAadhaarSubmitView.class);
        aadhaarSubmission.putExtra("StudentName", studentName);
        aadhaarSubmission.putExtra("ClassName", className);
        aadhaarSubmission.putExtra("StudentID", studentId);
        aadhaarSubmission.putExtra("ClassID", classId);
        aadhaarSubmission.putExtra("StudentUniqueCode", studentUniqueCode);
        aadhaarSubmission.putExtra("OrganizationID", organizationId);
        aadhaarSubmission.putExtra("IsEditable", false);
        startActivity(aadhaarSubmission);
    }

    private void openAchievementsSubmit() {
        Intent achievementObj = new Intent(this, SaAchievementsSubmitView.class);
        achievementObj.putExtra("StudentName", studentName);
        achievementObj.putExtra("ClassName", className);
        achievementObj.putExtra("StudentID", studentId);
        achievementObj.putExtra("ClassID", classId);
        achievementObj.putExtra("StudentUniqueCode", studentUniqueCode);
        achievementObj.putExtra("OrganizationID", organizationId);
        achievementObj.putExtra("IsEditable", true);
        achievementObj.putExtra("UniqueCode", uniqueCode);
        achievementObj.putExtra("role_id", roleId);
        startActivity(achievementObj);
    }

    private void openAchievementsList() {
        Intent achievements = new Intent(this, SaAchievementsListSelectionView.class);
        achievements.putExtra("StudentName", studentName);
        achievements.putExtra("ClassName", className);
        achievements.putExtra("StudentID", studentId);
        achievements.putExtra("ClassID", classId);
        achievements.putExtra("StudentUniqueCode", studentUniqueCode);
        achievements.putExtra("OrganizationID", organizationId);
        achievements.putExtra("IsEditable", true);
        startActivity(achievements);
    }

    private void openAnalyticsExamSelection() {
        Intent attendanceObj = new Intent(this, SaAnalyticsExamSelectionView.class);
        attendanceObj.putExtra("StudentName", studentName);
        attendanceObj.putExtra("StudentID", studentId);
        attendanceObj.putExtra("ClassName", className);
        attendanceObj.putExtra("ClassID", classId);
        attendanceObj.putExtra("OrganizationID", organizationId);
        attendanceObj.putExtra("StudentUniqueCode", studentUniqueCode);
        startActivity(attendanceObj);
    }

    private void openAttendanceMonthly() {
        Intent attendanceObj = new Intent(this, SaAttendanceSelectionMonthlyView.class);
        attendanceObj.putExtra("StudentName", studentName);
        attendanceObj.putExtra("ClassName", className);
        attendanceObj.putExtra("StudentID", studentId);
        attendanceObj.putExtra("ClassID", classId);
        attendanceObj.putExtra("OrganizationID", organizationId);
        attendanceObj.putExtra("StudentUniqueCode", studentUniqueCode);
        startActivity(attendanceObj);
    }

    private void openFeesCollection() {
        Intent feesObj = new Intent(this, SaFeesCollectionView.class);
        // Unlike most helpers, this one sends the whole selected student rather than separate name
        // and code fields, plus the role id.
        feesObj.putExtra("SelectedStudent", this.selectedStudent);
        feesObj.putExtra("OrganizationCode", organizationId);
        feesObj.putExtra("role_id", roleId);
        startActivity(feesObj);
    }

    private void openGenerateCertificates() {
        Intent generateCertificate = new Intent(this, SaGenerateCertificatesView.class);
        generateCertificate.putExtra("StudentName", studentName);
        generateCertificate.putExtra("ClassName", className);
        generateCertificate.putExtra("ClassID", classId);
        // Reads selectedStudent directly, so this needs a tapped row first; the click handler sets
        // it before openTargetScreen runs.
        generateCertificate.putExtra("DateOfBirth", this.selectedStudent.getDob());
        // The cast lets the list go through putExtra's Serializable overload; the list received as
        // ClassesList is passed on under the same key.
        generateCertificate.putExtra("ClassesList", (Serializable) this.classesList);
        generateCertificate.putExtra("StudentUniqueCode", studentUniqueCode);
        generateCertificate.putExtra("OrganizationCode", organizationId);
        startActivity(generateCertificate);
    }

    private void openMarksExamSelection() {
        Intent marksObj = new Intent(this, SaMarksExamSelectionView.class);
        marksObj.putExtra("StudentName", studentName);
        marksObj.putExtra("StudentID", studentId);
        marksObj.putExtra("ClassName", className);
        marksObj.putExtra("ClassID", classId);
        marksObj.putExtra("OrganizationID", organizationId);
        marksObj.putExtra("StudentUniqueCode", studentUniqueCode);
        startActivity(marksObj);
    }

    private void openTargetScreen() {
        // Cases are listed out of numeric order (5 before 4, 16 before 15), which has no effect on
        // dispatch. Any value outside 0 to 16, such as the default -1, falls to default and the
        // tap opens nothing.
        switch (targetScreen) {
            case 0: {
                /* Marks Exam Selection */
                openMarksExamSelection();
            }
            break;
            case 1: {
                /* Attendance */
                openAttendanceMonthly();
            }
            break;
            case 2: {
                /* Reviews */
                openReviewsSubmit();
            }
            break;
            case 3: {
                /* Reviews List */
                openReviewsList();
            }
            break;

            case 5: {
                /* Submit Remark */
                openRemarksSubmit();
            }
            break;
            case 4: {
                /* Remark List */
                openRemarksList();
            }
            break;
            case 6: {
                /* Submit Achievement */
                openAchievementsSubmit();
            }
            break;
            case 7: {
                /* Achievements List */
                openAchievementsList();
            }
            break;
            case 8: {
                /* Parent Details */
                openParentDetails();
            }
            break;
            case 9: {
                /* Student Analytics */
                openAnalyticsExamSelection();
            }
            break;
            case 10: {
                /* Fees Collection */
                openFeesCollection();
            }
            break;
            case 11: {
                /* Documents */
                openDocumentsSubmit();
            }
            break;
            case 12: {
                /* Documents List */
                openDocumentsList();
            }
            break;
            case 13: {
                /* Aadhaar Submit */
                openAadhaarSubmit();
            }
            break;
            case 14: {
                /* Aadhaar Details */
                openAadhaarDetails();
            }
            break;
            case 16: {
                /* View Certificate */
                openViewCertificates();
            }
            break;

            case 15: {
                /* Generate Certificate */
                openGenerateCertificates();
            }
            break;
            default:
                break;
        }
    }

    private void openDocumentsList() {
        Intent documentsList = new Intent(this, SaDocumentsListSelectionView.class);
        documentsList.putExtra("ClassName", className);
        documentsList.putExtra("StudentID", studentId);
        documentsList.putExtra("ClassID", classId);
        documentsList.putExtra("StudentUniqueCode", studentUniqueCode);
        documentsList.putExtra("OrganizationID", organizationId);
        documentsList.putExtra("IsEditable", true);
        startActivity(documentsList);
    }

    private void openDocumentsSubmit() {
        Intent documents = new Intent(this, SaDocumentsSubmitView.class);
        documents.putExtra("StudentName", studentName);
        documents.putExtra("ClassName", className);
        documents.putExtra("StudentID", studentId);
        documents.putExtra("ClassID", classId);
        documents.putExtra("StudentUniqueCode", studentUniqueCode);
        documents.putExtra("OrganizationID", organizationId);
        documents.putExtra("IsEditable", false);
        startActivity(documents);
    }

    private void openParentDetails() {
        Intent parentDetailsObj = new Intent(this, SaParentDetailsInformationView.class);
        parentDetailsObj.putExtra("SelectedStudent", this.selectedStudent);
        parentDetailsObj.putExtra("OrganizationCode", organizationId);
        startActivity(parentDetailsObj);
    }

    private void openRemarksList() {
        // Sends no StudentID or ClassID, unlike the remarks submit screen, so the list screen gets
        // only the names, the student code and the organization.
        Intent remarks = new Intent(this, SaRemarksListSelectionView.class);
        remarks.putExtra("StudentName", studentName);
        remarks.putExtra("ClassName", className);
        remarks.putExtra("StudentUniqueCode", studentUniqueCode);
        remarks.putExtra("OrganizationID", organizationId);
        startActivity(remarks);
    }

    private void openRemarksSubmit() {
        Intent remarks = new Intent(this, SaRemarksSubmitView.class);
        remarks.putExtra("StudentName", studentName);
        remarks.putExtra("ClassName", className);
        remarks.putExtra("ClassID", classId);
        remarks.putExtra("StudentID", studentId);
        remarks.putExtra("StudentUniqueCode", studentUniqueCode);
        remarks.putExtra("OrganizationID", organizationId);
        remarks.putExtra("UniqueCode", uniqueCode);
        remarks.putExtra("role_id", roleId);
        remarks.putExtra("IsEditable", true);
        startActivity(remarks);
    }

    private void openReviewsSubmit() {
        Intent reviewObj = new Intent(this, SaReviewsSubmitView.class);
        reviewObj.putExtra("StudentName", studentName);
        reviewObj.putExtra("ClassName", className);
        reviewObj.putExtra("StudentID", studentId);
        reviewObj.putExtra("StudentUniqueCode", studentUniqueCode);
        reviewObj.putExtra("ClassID", classId);
        reviewObj.putExtra("OrganizationID", organizationId);
        reviewObj.putExtra("IsEditable", true);
        reviewObj.putExtra("UniqueCode", uniqueCode);
        reviewObj.putExtra("role_id", roleId);
        startActivity(reviewObj);
    }

    private void openReviewsList() {
        Intent reviews = new Intent(this, SaReviewsListSelectionView.class);
        reviews.putExtra("StudentName", studentName);
        reviews.putExtra("ClassName", className);
        reviews.putExtra("StudentID", studentId);
        reviews.putExtra("ClassID", classId);
        reviews.putExtra("StudentUniqueCode", studentUniqueCode);
        reviews.putExtra("OrganizationID", organizationId);
        reviews.putExtra("IsEditable", false);
        startActivity(reviews);
    }

    private void openViewCertificates() {
        // Sends only the class id, the student code and the organization, the last under
        // OrganizationCode.
        Intent generateCertificate = new Intent(this, SaViewCertificatesView.class);
        generateCertificate.putExtra("ClassID", classId);
        generateCertificate.putExtra("StudentUniqueCode", studentUniqueCode);
        generateCertificate.putExtra("OrganizationCode", organizationId);
        startActivity(generateCertificate);
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.students_list_view);
        // The handler reads the row object from the adapter by position, so it depends on
        // populateList having set an adapter; with no students there are no rows and it never
        // fires.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedStudent = (StudentInfo2) parent.getItemAtPosition(position);
            studentName = CommonUtils.joinWithDot(selectedStudent.getStudentInitial(), selectedStudent.getStudentName());
            /* Both the unique code and the student id take the student code */
            studentUniqueCode = selectedStudent.getStudentCode();
            studentId = selectedStudent.getStudentCode();
            // Runs last because every open helper builds its Intent from the fields set just
            // above.
            openTargetScreen();
        });
    }

    private void populateList() {
        try {
            // Sorts in place with StudentComparator. If the sort throws, the message is logged and
            // the list is shown in the order it was received.
            Collections.sort(students, new StudentComparator());
        } catch (Exception ex) {
            DebugLog.logDebug("SaStudentsListScreenView Exception", ex.getMessage());
        }
        // The adapter is given the same list object that was just sorted.
        StudentsListAdapter studentsListAdapter = new StudentsListAdapter(this, students);
        listView.setAdapter(studentsListAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.sa_students_list_screen_view);
        DebugLog.logInfo("Activity", "SaStudentsListScreenView");
        // Runs before the extras are read, so listView exists when populateList sets its adapter.
        setupListView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If this extra is missing, the value is null, and the check below skips populateList.
            this.students = (List<StudentInfo2>) bundle.getSerializable("StudentsList");
            this.classesList = (List<ClassDetails>) bundle.getSerializable("ClassesList");
            className = bundle.getString("ClassName");
            targetScreen = bundle.getInt("TargetScreenValue");
            organizationId = bundle.getString("OrganizationID");
            classId = bundle.getString("SelectedClassID");
            uniqueCode = bundle.getString("UniqueCode");
            roleId=bundle.getString("role_id");
        }
        // A null or empty list leaves the ListView without an adapter, so nothing is shown and no
        // row can be tapped.
        if (this.students != null && !this.students.isEmpty()) {
            populateList();
        }
    }

}
