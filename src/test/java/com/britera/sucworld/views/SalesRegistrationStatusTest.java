/*
 * Checks the list of schools that executive EX01 registered, loaded from GetExecutiveTarget when
 * the screen opens. Tapping a row starts the student registration status screen for that school's
 * code. A fail status instead shows a dialog saying no organizations are registered.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The schools a sales executive registered, each opening its students' registration status. */
@RunWith(RobolectricTestRunner.class)
public class SalesRegistrationStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SalesExeStudentRegistrationStatusView open() {
        return AppDriver.open(SalesExeStudentRegistrationStatusView.class, new Intent().putExtra("ExecutiveID", "EX01"));
    }

    @Test
    public void aRegisteredSchoolOpensItsStudentsStatus() throws Exception {
        // The answer lists ORG2 before ORG1.
        standIn.answerStatus("GetExecutiveTarget", "success",
                "[{\"OrganizationCode\":\"ORG2\",\"OrganizationName\":\"Moon School\"},{\"OrganizationCode\":\"ORG1\",\"OrganizationName\":\"Sun School\"}]");
        SalesExeStudentRegistrationStatusView screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 yields ORG1 although it came second in the answer, so the list does not keep the
        // answer's order.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaStudentRegistrationStatusView.class.getName(), next.getComponent().getClassName());
        // Only the organization code is passed on to the status screen.
        assertEquals("ORG1", next.getStringExtra("OrganizationCode"));
    }

    @Test
    public void noSchoolsIsTold() throws Exception {
        standIn.answerStatus("GetExecutiveTarget", "fail", "none");
        // A fail status with any data shows the dialog instead of a list.
        open();
        assertEquals("No organizations registered yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
