/*
 * Checks the administration count screen. countFor picks organizations or students on the type
 * spinner, submits and settles; the tests then read the request sent to GetCounts and the counts
 * layout. Spinner positions and the IDs sent do not match one to one: position 1 sends ID 1 for
 * organizations, and position 0 sends ID 2 for students. A second submit after a failed answer
 * must hide the layout and drop the old count.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How many organizations or students registered between two dates, as the Administration menu opens AdminRegistrationsView. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCountsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private AdminRegistrationsView countFor(int choice) {
        Intent intent = new Intent();
        intent.putExtra("AdminID", "U1");
        intent.putExtra("ExecutiveID", "EX01");
        AdminRegistrationsView screen = AppDriver.open(AdminRegistrationsView.class, intent);
        Spinner type = screen.findViewById(R.id.organization_or_student_spinner_field);
        // The settle between selection and click lets the chosen type take effect before submit
        // reads it.
        type.setSelection(choice);
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        return screen;
    }

    @Test
    public void organizationsRegisteredAreCounted() throws Exception {
        // One row carries both counts; which one appears depends only on the chosen type.
        standIn.answerStatus("GetCounts", "success", "[{\"OrganizationCount\":\"12\",\"StudentCount\":\"900\"}]");
        AdminRegistrationsView screen = countFor(1);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"ID\":1"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.organization_or_student_layout_field).getVisibility());
        // Shows 12, the OrganizationCount, and not the 900 from the same row.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Registered organizations", "12")));
    }

    @Test
    public void studentsRegisteredAreCountedAndAFailureShowsNothing() throws Exception {
        standIn.answerStatus("GetCounts", "success", "[{\"OrganizationCount\":\"12\",\"StudentCount\":\"900\"}]");
        AdminRegistrationsView screen = countFor(0);
        assertTrue(standIn.requests().get(0).contains("\"ID\":2"));
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Registered students", "900")));

        // Replaces the answer with a fail status on the same screen, to check that a failed call
        // clears the earlier result instead of leaving it shown.
        standIn.answerStatus("GetCounts", "fail", "");
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The layout must be GONE, not INVISIBLE, and the old 900 must be absent from the texts
        // too.
        assertEquals(View.GONE, screen.findViewById(R.id.organization_or_student_layout_field).getVisibility());
        assertFalse(AppDriver.texts(screen).contains("900"));
    }
}
