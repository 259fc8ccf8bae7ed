/*
 * Checks the leave form's validation. pickToday accepts a date in each picker dialog, the reason
 * is typed and signature bytes are fed in, after which submitting shows an acceptance toast.
 * Submitting with nothing filled in is refused with a from-date dialog.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A teacher filling in the leave form (menu "Apply Leave"): dates, reason and signature are checked. */
@RunWith(RobolectricTestRunner.class)
public class TeacherApplyLeaveTest {

    /**
     * Tapping a date field shows a framework DialogFragment tagged Date Picker. Pressing its
     * positive button accepts the date it opened on, and settling lets the field update.
     */
    private static void pickToday(Activity form, int id) {
        AppDriver.click(form, id);
        ((AlertDialog) ((android.app.DialogFragment) form.getFragmentManager().findFragmentByTag("Date Picker")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void aCompleteFormIsAccepted() {
        // The form is opened with the teacher extras from TeacherCertificationsTest.teacherIntent,
        // so both leave tests start from the same teacher.
        Activity form = AppDriver.open(ApplyLeaveView.class, TeacherCertificationsTest.teacherIntent());
        pickToday(form, R.id.leave_start_date_field);
        pickToday(form, R.id.leave_end_date_field);
        AppDriver.type(form, R.id.apply_leave_reasons_field, "Family function");
        ((LoadListener) form).onResult(new byte[]{1, 2, 3});
        // By now the form has both dates, a reason and signature bytes from onResult, so the
        // submit passes every check.
        AppDriver.click(form, R.id.apply_leave_submit_btn_field);
        assertEquals("Apply leave Selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormWithoutDatesIsRefused() {
        Activity form = AppDriver.open(ApplyLeaveView.class, TeacherCertificationsTest.teacherIntent());
        AppDriver.click(form, R.id.apply_leave_submit_btn_field);
        // With nothing filled in, the from-date check is the first to fail, and it reports in a
        // dialog rather than on a field.
        assertEquals("From Date Cannot be empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
