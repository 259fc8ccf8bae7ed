/*
 * Opens SaSmsComposeView with an organisation code, an SMS allowance and a student count, types a
 * message and opens the class selector dialog. Submitting with no class checked raises an alert.
 * Tapping the first class row instead starts SaSmsStudentSelectionView. The test reads that
 * started intent and checks that it carries the tapped class, the composed message and values the
 * compose screen was opened with.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaSmsComposeView;
import com.britera.sucworld.views.SaSmsStudentSelectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the classes a composed SMS goes to, from SaSmsComposeView's class selector. */
@RunWith(RobolectricTestRunner.class)
public class ComposeClassSelectionDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aClassMustBeChosenAndATappedClassOpensItsStudents() throws Exception {
        // Two classes are answered, so the first row, the one tapped below, is VII.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7},{\"Id\":8,\"ClassName\":\"VIII\",\"ClassLevel\":8}]");
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green School\"}]");
        Activity screen = AppDriver.open(SaSmsComposeView.class, new Intent().putExtra("OrganizationCode", "ORG1")
                .putExtra("AvailableSMS", 500).putExtra("StudentsCount", "120"));
        AppDriver.type(screen, R.id.compose_message_field, "School closed tomorrow");
        AppDriver.click(screen, R.id.select_class_spinner_field);
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();

        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Please select at least one class", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView classes = dialog.findViewById(R.id.recycler_view);
        // The list is measured and laid out so its rows exist before the touch; without this the
        // tap would hit no row.
        classes.measure(0, 0);
        classes.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, form a tap on the first row.
        classes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        classes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.settle();
        // Robolectric records started activities on the application instead of launching them, so
        // the next one is read back as an Intent.
        Intent students = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaSmsStudentSelectionView.class.getName(), students.getComponent().getClassName());
        assertEquals("VII", ((ClassDetails) students.getSerializableExtra("SelectedClass")).getClassName());
        // endsWith leaves room for anything the screen places before the typed text.
        assertTrue(students.getStringExtra("ComposedMessage"), students.getStringExtra("ComposedMessage").endsWith("School closed tomorrow"));
        assertEquals("ORG1", students.getStringExtra("OrganizationCode"));
        // The allowance is passed on as an int; the default of 0 would show if it were missing.
        assertEquals(500, students.getIntExtra("AvailableSMS", 0));
    }
}
