/*
 * Drives SaHealthyTipsView as a school admin: it opens with organization code ORG1 and role 3,
 * taps the add button, and takes the most recently shown dialog as the new-tip form. Each test
 * fills that form (or leaves it blank), submits, runs pending work and checks whether the form
 * closed.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A school admin adding a healthy tip, from the home menu's "Healthy Tips". */
@RunWith(RobolectricTestRunner.class)
public class HealthyTipsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Shared by both tests; the isShowing check makes a test fail here, at the form's opening,
     * rather than later at a field lookup.
     */
    private Dialog openNewTip() {
        Activity screen = AppDriver.open(SaHealthyTipsView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
        AppDriver.click(screen, R.id.add_new_healthy_tip_btn_field);
        // The form must be shown synchronously by the click, because getLatestDialog only returns
        // the last dialog shown so far.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aCompleteTipClosesTheForm() {
        Dialog dialog = openNewTip();
        ((EditText) dialog.findViewById(R.id.title_edit_field)).setText("Drink water");
        ((EditText) dialog.findViewById(R.id.added_by_edit_field)).setText("Nurse");
        dialog.findViewById(R.id.submit_btn_field).performClick();
        // Lets work posted by the submit run before the dialog's state is read; without it the
        // dialog could still show when checked.
        AppDriver.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTipWithoutATitleStaysOpen() {
        Dialog dialog = openNewTip();
        // No field is typed, so the title is empty.
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        // String.valueOf turns a missing error into the text "null", so the test fails with a
        // readable mismatch instead of a NullPointerException.
        assertEquals("Title cannot be empty", String.valueOf(((EditText) dialog.findViewById(R.id.title_edit_field)).getError()));
        assertTrue(dialog.isShowing());
    }
}
