package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.ExeNotesView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sales executive's new note, as ExeNotesView opens the note form for a new note. */
@RunWith(RobolectricTestRunner.class)
public class NotesDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aNewNoteNeedsATitleToClose() {
        Activity screen = AppDriver.open(ExeNotesView.class, new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Add or Edit Notes")).getDialog();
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
}
