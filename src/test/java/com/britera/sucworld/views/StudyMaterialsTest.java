/*
 * Checks the upload dialog on the study materials screen; the upload button opens it, and it is
 * found by its fragment tag. The first test shows the empty-title error and that a titled submit
 * closes the dialog. The second checks the Submit label, the image chooser and signature pad the
 * dialog opens, and that submit closes it. No server answers are set in this file.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A school admin uploading study materials from the menu: the upload form needs a title. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialsTest {

    @Test
    public void theUploadFormNeedsATitle() {
        Activity screen = AppDriver.open(SaStudyMaterialsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.upload_study_materials_btn_field);
        DialogFragment upload = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Upload Study Materials");
        EditText title = upload.getDialog().findViewById(R.id.title_edit_field);

        // Submitting with an empty title keeps the dialog open and sets this error on the title
        // field.
        upload.getDialog().findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", title.getError().toString());
        title.setText("Chapter 4 notes");
        upload.getDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // After settling, the dialog must be either gone from the fragment or no longer showing;
        // both count as closed.
        assertFalse(upload.getDialog() != null && upload.getDialog().isShowing());
    }

    @Test
    public void theUploadFormsSpotsAndSubmitShowAndItSubmits() {
        Activity screen = AppDriver.open(SaStudyMaterialsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.upload_study_materials_btn_field);
        Dialog form = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Upload Study Materials")).getDialog();
        List<String> texts = new ArrayList<>();
        // collect gathers the texts under the dialog's decor view, and the Submit label must be
        // among them.
        AppDriver.collect(form.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Submit"));
        ((EditText) form.findViewById(R.id.title_edit_field)).setText("Chapter 4 notes");
        AppDriver.click(form.findViewById(R.id.attach_proof_image_field));
        // The proof image spot opens a fragment tagged Choose Image.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("Choose Image"));
        AppDriver.click(form.findViewById(R.id.signature_image_field));
        // The signature spot opens its own dialog, and saving there returns to the form before
        // submit is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_save_btn).performClick();
        AppDriver.click(form.findViewById(R.id.submit_btn_field));
        assertFalse(form.isShowing());
    }
}
