/*
 * Opens ExeNotesView, which shows its note form under the tag "Add or Edit Notes" without any tap,
 * and checks that the form stays open until a title is given. The second test saves one note and
 * sees it as the list's only row. It then taps the row to reopen the form headed "Edit note" and
 * expects the new title to replace that row's text without adding a row.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.ExeNotesView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sales executive's new note, as ExeNotesView opens the note form for a new note. */
@RunWith(RobolectricTestRunner.class)
public class NotesDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewNoteNeedsATitleToClose() {
        Activity screen = AppDriver.open(ExeNotesView.class, new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        // A framework DialogFragment, so it is found in getFragmentManager rather than the support
        // manager.
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Add or Edit Notes")).getDialog();
        // A new note's form is headed "Add note".
        assertEquals("Add note", ((TextView) dialog.findViewById(R.id.notes_type_field)).getText().toString());
        EditText title = dialog.findViewById(R.id.notes_title_field);

        dialog.findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));
        assertTrue(dialog.isShowing());
        title.setText("Call Green Valley School");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSavedNoteShowsInTheListAndIsEditedInPlace() {
        Activity screen = AppDriver.open(ExeNotesView.class, new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        // The latest dialog is the form the screen opened by itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.notes_title_field)).setText("Call Green Valley School");
        AppDriver.click(dialog.findViewById(R.id.submit_btn_field));
        // The notes list lives in the activity's layout, not in the dialog.
        ListView notes = screen.findViewById(R.id.notes_list_view);
        assertEquals(1, notes.getAdapter().getCount());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Call Green Valley School"));

        // a tapped note opens for editing; saving it changes its row rather than adding one
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        AppDriver.settle();
        // The tap opened a new form, which is now the latest dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Edit note", ((TextView) edit.findViewById(R.id.notes_type_field)).getText().toString());
        ((EditText) edit.findViewById(R.id.notes_title_field)).setText("Visit Green Valley School");
        AppDriver.click(edit.findViewById(R.id.submit_btn_field));
        // Still one row, because the edit replaced the note instead of adding a second.
        assertEquals(1, notes.getAdapter().getCount());
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Visit Green Valley School"));
    }
}
