/*
 * Runs the class and subject creation dialogs from the two examinations mapping screens, with
 * StandIn giving every Questionar call a success answer. submit taps the dialog's submit button
 * and returns the newest alert message, which is used for both the validation prompt and the
 * success text. createsAndReloads types a padded name into the first row of the dialog's list,
 * submits it, checks the exact request, clicks OK, and counts the requests that follow. The class
 * test first submits with an empty field and then reuses the same dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.AdminExaminationClassesView;
import com.britera.sucworld.views.AdminExaminationSubjectView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Creating the classes and subjects that exam questions are filed under, from the examinations mapping screens. */
@RunWith(RobolectricTestRunner.class)
public class ExamSetupDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String submit(Dialog dialog) {
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * rows is the container's id, and field is the text field inside the first child of that
     * container.
     */
    private void createsAndReloads(Activity screen, Dialog dialog, int rows, int field, String name, String mode, String done) throws Exception {
        // Counts the requests already made by the screen's own load, so later indexes point at
        // this submit.
        int before = standIn.requests().size();
        ((EditText) ((ViewGroup) dialog.findViewById(rows)).getChildAt(0).findViewById(field)).setText(" " + name + " ");
        assertEquals(done, submit(dialog));
        String sent = standIn.requests().get(before);
        // For mode "Class" the key becomes "ClassName", and CreatedBy and OCODE are both expected
        // to equal the UniqueCode extra "AD01".
        assertTrue(sent, sent.contains("\"" + mode + "Name\":\"" + name + "\",\"Mode\":\"" + mode + "\",\"CreatedBy\":\"AD01\",\"OCODE\":\"AD01\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Two new requests: the create itself, and one more sent once the success message's OK is
        // clicked.
        assertEquals(before + 2, standIn.requests().size());
    }

    @Test
    public void aClassNeedsANameAndIsCreated() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":6,\"ClassName\":\"VI\"}]");
        AdminExaminationClassesView screen = AppDriver.open(AdminExaminationClassesView.class, new Intent().putExtra("UniqueCode", "AD01"));
        AppDriver.click(screen, R.id.create_class_btn_field);
        // The class screen uses the support fragment manager while the subject screen uses the
        // framework one, so the casts differ.
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        // An empty submit only shows the prompt and leaves the dialog open for the next step.
        assertEquals("Please enter Class Name", submit(dialog));
        createsAndReloads(screen, dialog, R.id.classes_layout_field, R.id.class_name_field, "VII", "Class", "Classes Created Successfully");
    }

    @Test
    public void aSubjectIsCreated() throws Exception {
        standIn.answerStatus("Questionar", "success", "[{\"Id\":6,\"SubjectName\":\"Science\"}]");
        Activity screen = AppDriver.open(AdminExaminationSubjectView.class, new Intent().putExtra("UniqueCode", "AD01"));
        AppDriver.click(screen, R.id.create_subjects_btn_field);
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        createsAndReloads(screen, dialog, R.id.subjects_layout_field, R.id.subject_name_field, "Maths", "Subject", "Subject Created Successfully");
    }
}
