package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school admin uploading study materials from the menu: the upload form needs a title. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialsTest {

    @Test
    public void theUploadFormNeedsATitle() {
        Activity screen = AppDriver.open(SaStudyMaterialsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.upload_study_materials_btn_field);
        DialogFragment upload = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Upload Study Materials");
        EditText title = upload.getDialog().findViewById(R.id.title_edit_field);

        upload.getDialog().findViewById(R.id.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", title.getError().toString());
        title.setText("Chapter 4 notes");
        upload.getDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        assertFalse(upload.getDialog() != null && upload.getDialog().isShowing());
    }
}
