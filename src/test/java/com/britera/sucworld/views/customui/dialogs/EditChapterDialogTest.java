/*
 * Drives EditChapterDialog inside a bare AppCompatActivity, with the StandIn rule answering server
 * calls and the listener keeping whatever the dialog hands back in result. open builds a chapter
 * from JSON, shows the dialog and settles so it is on screen; each test then edits the name field
 * and taps update. A rename is expected to send the new name, show a confirmation, and, once its
 * OK is clicked, hand back a NamedValue keyed "update" holding the renamed Chapter. A blank name
 * must be refused before any request.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Chapter;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Renaming a chapter of an online class, as SaOnlineClassesTwoView opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditChapterDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Stays null unless the dialog calls onResult, which the blank-name test relies on.
     */
    private Object result;

    private Dialog open() {
        AppDriver.settle();
        // The chapter's ChapterName "Algebra" is what the name field is expected to show before
        // editing.
        Chapter chapter = new Gson().fromJson("{\"Id\":3,\"ChapterId\":12,\"ChapterName\":\"Algebra\"}", Chapter.class);
        EditChapterDialog dialog = EditChapterDialog.Companion.newInstance("TEACHER1", chapter);
        dialog.setResultListener(new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object value) { result = value; }
        });
        dialog.show(host.getSupportFragmentManager(), EditChapterDialog.class.getName());
        // DialogFragment.show only commits a transaction, so settling runs it before getDialog is
        // read.
        AppDriver.settle();
        return dialog.getDialog();
    }

    @Test
    public void theNewNameIsSentAndTheRenamedChapterHandedBack() throws Exception {
        // A "success" status for OnlineEducationLessons lets the update reach its success message.
        standIn.answerStatus("OnlineEducationLessons", "success", "");
        Dialog dialog = open();
        EditText name = dialog.findViewById(R.id.chapter_name_field);
        assertEquals("Algebra", name.getText().toString());

        name.setText("Geometry");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();

        // The first recorded request is the update, and it must carry the edited text rather than
        // the original.
        assertTrue(standIn.requests().get(0).contains("Geometry"));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chapters updated successfully", shadowOf(message).getMessage().toString());
        // The result is checked only after this OK is clicked.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The key "update" tells the receiver what kind of result this is, and the value carries
        // the chapter with its new name.
        NamedValue update = (NamedValue) result;
        assertEquals("update", update.getKey());
        assertEquals("Geometry", ((Chapter) update.getValue()).getChapterName());
    }

    @Test
    public void anEmptyNameIsRefusedOnTheField() throws Exception {
        Dialog dialog = open();
        EditText name = dialog.findViewById(R.id.chapter_name_field);
        // A single space rather than an empty string, so whitespace alone must count as empty.
        name.setText(" ");
        dialog.findViewById(R.id.update_btn_field).performClick();
        AppDriver.settle();

        // String.valueOf turns a missing error into "null", so the assertion still fails cleanly.
        assertEquals("Chapter name cannot be empty", String.valueOf(name.getError()));
        // No answer is queued here, and the empty request list shows validation stopped before any
        // call.
        assertTrue(standIn.requests().isEmpty());
        assertNull(result);
    }
}
