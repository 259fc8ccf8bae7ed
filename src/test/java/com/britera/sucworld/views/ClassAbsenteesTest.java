/*
 * Walks the manual attendance flow from class choice to the roll-number grid, the signed summary,
 * the submission and the SMS to absentees' parents. openSummary registers replies for the class
 * mapping, the period count, the roll list and the already recorded absentees. It then opens
 * SaAttendanceReportsView, submits, taps roll 2 on the grid and moves on to the summary. The tests
 * check that only the tapped student is posted, that a missing signature blocks the post, that an
 * already recorded roll is pre-checked and counted once, and that a teacher's classes match their
 * code exactly.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Student;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Marking today's absentees of a class by roll number, and texting their parents, as SaManualAttendanceView opens the class choice. */
@RunWith(RobolectricTestRunner.class)
public class ClassAbsenteesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Class choice, then the roll-number grid with roll 2 tapped absent, then the summary. */
    private SaAttendanceClassReportsDisplayView openSummary() throws Exception {
        // These replies are registered before opening because the class choice and the grid load
        // them as they open; the empty GetAttendenceRollno list leaves no roll already marked
        // absent.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("AttendanceStandardization", "success", "[{\"NoOfPeriods\":\"1\"}]");
        standIn.answer("GetRollNobyClassID", "{\"GetRollNobyClassIDResult\":\"[{\\\"RollNo\\\":1,\\\"StudentCode\\\":\\\"ST1\\\"},"
                + "{\\\"RollNo\\\":2,\\\"StudentCode\\\":\\\"ST2\\\"}]\"}");
        standIn.answerStatus("GetAttendenceRollno", "success", "[]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("role_id", "3");
        intent.putExtra("OrganizationName", "Green Valley School");
        Activity classChoice = AppDriver.open(SaAttendanceReportsView.class, intent);
        AppDriver.click(classChoice, R.id.submit_btn_field);
        Activity grid = AppDriver.follow();
        assertTrue(grid instanceof SaAttendanceClassReportsView);
        GridView rolls = grid.findViewById(R.id.grid_view);
        assertEquals(2, rolls.getAdapter().getCount());
        // Position 1 is roll 2, student ST2; tapping its roll number marks it absent, so the
        // absentee total becomes 1.
        rolls.getAdapter().getView(1, null, rolls).findViewById(R.id.attendance_roll_no_text_field).performClick();
        assertEquals("1", ((TextView) grid.findViewById(R.id.total_absentees_list_field)).getText().toString());
        AppDriver.click(grid, R.id.next_btn_field);
        return (SaAttendanceClassReportsDisplayView) AppDriver.follow();
    }

    @Test
    public void signedAbsenteesAreSubmittedAndTheSmsStepOpens() throws Exception {
        standIn.answer("ManualAttendancePeriod", "{\"ManualAttendancePeriodResult\":\"success\"}");
        SaAttendanceClassReportsDisplayView summary = openSummary();
        // Any byte array given here is held as the signature; without this call, submit stops with
        // the signature error that anUnsignedSummaryIsNotSent checks.
        summary.onResult(new byte[] {1, 2, 3}); // what the signature pad hands back
        AppDriver.click(summary, R.id.submit_btn_field);
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // The post must hold only ST2 with roll 2; ST1 was left present and must not appear
        // anywhere in it.
        assertTrue(post, post.contains("\"Attendence\"") && post.contains("\"StudentCode\":\"ST2\"") && post.contains("\"RollNo\":2")
                && !post.contains("ST1"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attendance Submitted Successfully", shadowOf(done).getMessage().toString());
        // Pressing the positive button on the success alert leads to the SMS screen, so pending
        // work is settled before follow.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Activity sms = AppDriver.follow();
        assertTrue(sms instanceof SaAttendanceClassSendSMSReportsView);
        // With two students and one absent, the absent count and the present count both read 1.
        assertEquals("1", ((TextView) sms.findViewById(R.id.absent_student_count_field)).getText().toString());
        assertEquals("1", ((TextView) sms.findViewById(R.id.present_students_count_field)).getText().toString());

        // The SMS balance reply and the send reply are needed only from the SMS screen onward.
        standIn.answerStatus("SMSPending", "success", "[{\"Total\":\"100\",\"Used\":\"10\"}]");
        standIn.answerStatus("SendSMSAbsenteesByRollNo", "success", "sent");
        AppDriver.click(sms, R.id.sms_layout_field);
        // The newest request must be the absentee SMS, and it must name ST2.
        String texted = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(texted, texted.contains("\"SendSMSAbsenteesByRollNo\"") && texted.contains("\"StudentCode\":\"ST2\""));
        assertEquals("Sms submitted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRecordedAbsenteeIsCheckedAndCountedOnce() throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("AttendanceStandardization", "success", "[{\"NoOfPeriods\":\"1\"}]");
        standIn.answer("GetRollNobyClassID", "{\"GetRollNobyClassIDResult\":\"[{\\\"RollNo\\\":1,\\\"StudentCode\\\":\\\"ST1\\\"},"
                + "{\\\"RollNo\\\":2,\\\"StudentCode\\\":\\\"ST2\\\"}]\"}");
        // This time roll 1, ST1, is already recorded absent, so the grid must show it checked and
        // keep the total at 1 rather than counting it twice.
        standIn.answerStatus("GetAttendenceRollno", "success", "[{\"RollNo\":1,\"StudentCode\":\"ST1\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        // Only OrganizationCode and role_id are passed, because this test stops at the grid.
        AppDriver.click(AppDriver.open(SaAttendanceReportsView.class, intent), R.id.submit_btn_field);
        Activity grid = AppDriver.follow();
        GridView rolls = grid.findViewById(R.id.grid_view);
        assertTrue(((Student) rolls.getAdapter().getItem(0)).getChecked());
        assertEquals("1", ((TextView) grid.findViewById(R.id.total_absentees_list_field)).getText().toString());
    }

    @Test
    public void anUnsignedSummaryIsNotSent() throws Exception {
        SaAttendanceClassReportsDisplayView summary = openSummary();
        // No onResult call was made, so no signature is held and submit must stop with an alert.
        AppDriver.click(summary, R.id.submit_btn_field);
        assertEquals("Signature error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The whole request list is turned into a string to show that no ManualAttendancePeriod
        // call appears in any request.
        assertFalse(standIn.requests().toString().contains("ManualAttendancePeriod"));
    }

    @Test
    public void aTeacherSeesOnlyClassesOfTheirOwnCodeNotOfALongerOne() throws Exception {
        // Staff id T12 begins with T1, so only an exact comparison leaves the single class VIII
        // that the spinner must hold.
        standIn.answerStatus("StaffClassMapping", "success",
                "[{\"ClassId\":7,\"ClassName\":\"VII\",\"StaffId\":\"T12\"},{\"ClassId\":8,\"ClassName\":\"VIII\",\"StaffId\":\"T1\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "T1");
        // Unlike the other tests, role_id is 14 here, and UniqueCode T1 is the code the staff ids
        // are compared with.
        intent.putExtra("role_id", "14");
        Activity classChoice = AppDriver.open(SaAttendanceReportsView.class, intent);
        android.widget.Spinner classes = classChoice.findViewById(R.id.class_name_spinner_field);
        assertEquals(1, classes.getAdapter().getCount());
        assertTrue(AppDriver.texts(classChoice).toString(), AppDriver.texts(classChoice).contains("VIII"));
    }
}
