/*
 * A Robolectric test checking that submitting the class selection screen, opened with the same
 * code in all four extras, starts ExeStudentRegistrationView.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sales executive going from the class selection (menu "Select Class") to registering a student. */
@RunWith(RobolectricTestRunner.class)
public class SelectClassTest {

    @Test
    public void submitOpensStudentRegistration() {
        // The same code is used for all four extras, because the test only checks which screen is
        // started next.
        Activity screen = AppDriver.open(SelectClassView.class, new Intent().putExtra("ExecutiveID", "E1").putExtra("OrganizationCode", "E1")
                .putExtra("OrganizationID", "E1").putExtra("UniqueCode", "E1"));
        AppDriver.click(screen, R.id.submit_btn_field);
        // Only the class of the next started activity is checked, not the extras passed to it.
        assertEquals(ExeStudentRegistrationView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
