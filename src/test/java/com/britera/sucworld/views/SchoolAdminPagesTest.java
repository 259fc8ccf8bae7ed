/*
 * Checks three small admin pages without any server answers. The messenger shows its three
 * recipient choices and passes the organisation code to the all-parents screen. The process
 * tracker lists its fixed steps. The release results dialog refuses a submit without a title and
 * goes away once the title and added-by fields are filled.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school admin menu's small pages: the messenger's recipients, the process tracker and releasing results. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAdminPagesTest {

    @Test
    public void theMessengerOpensTheAllParentsMessage() {
        SaMessengerView screen = AppDriver.open(SaMessengerView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // The first three on-screen texts, in order, are the three recipient choices.
        assertEquals(java.util.Arrays.asList("All parents", "Class wise", "Student wise"), AppDriver.texts(screen).subList(0, 3));
        AppDriver.click(screen, R.id.all_parents_selected_layout_field);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaAllParentsMessengerView.class.getName(), next.getComponent().getClassName());
        assertEquals("ORG1", next.getStringExtra("OrganizationCode"));
    }

    @Test
    public void theProcessTrackerListsEveryStep() {
        SaProcessTrackerView screen = AppDriver.open(SaProcessTrackerView.class);
        // The tracker's list is expected to hold 19 steps, one of them "WELCOME CALL".
        assertEquals(19, ((ListView) screen.findViewById(R.id.custom_list_view)).getAdapter().getCount());
        assertTrue(AppDriver.texts(screen).contains("WELCOME CALL"));
    }

    @Test
    public void theReleaseProofIsTakenOnlyWithATitle() {
        SaReleaseResultsView screen = AppDriver.open(SaReleaseResultsView.class);
        AppDriver.click(screen, R.id.add_release_results_btn_field);
        // The add button shows a DialogFragment under the tag "Release Results", which the test
        // uses to reach its dialog's fields.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Release Results");
        EditText title = dialog.getDialog().findViewById(R.id.title_edit_field);
        dialog.getDialog().findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));

        // Both the title and the added-by fields are filled before the second submit.
        title.setText("Term 1");
        ((EditText) dialog.getDialog().findViewById(R.id.added_by_edit_field)).setText("Principal");
        dialog.getDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // After the valid submit and settle, the fragment is no longer added, meaning the dialog
        // was dismissed.
        assertFalse(dialog.isAdded());
    }
}
