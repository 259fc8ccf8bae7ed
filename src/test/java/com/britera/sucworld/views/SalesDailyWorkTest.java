/*
 * Drives the daily-work screen for executive EX01 through to a new registration. openTargets
 * submits the work screen and follows to the targets list, which is built from the answer the test
 * registers with standIn for GetExecutiveTargets. Each test therefore registers that answer before
 * calling openTargets. The first test checks the request carries the executive code, taps the only
 * target and checks that the registration intent carries both the executive id and the chosen
 * school. The second checks the dialog shown when the status is fail.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SchoolInfo3;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive's targets for a day, one of which is opened for a new registration. */
@RunWith(RobolectricTestRunner.class)
public class SalesDailyWorkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Submitting the work screen starts the targets screen, and follow hands that screen back so
     * the tests can read its list.
     */
    private Activity openTargets() {
        SalesExeDailyWorkView work = AppDriver.open(SalesExeDailyWorkView.class, new Intent().putExtra("ExecutiveID", "EX01"));
        AppDriver.click(work, R.id.submit_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void aTargetSchoolLeadsToItsNewRegistration() throws Exception {
        standIn.answerStatus("GetExecutiveTargets", "success", "[{\"SchoolName\":\"Sunrise School\",\"District\":\"Guntur\",\"StudentCount\":\"300\"}]");
        Activity targets = openTargets();
        // The sent request text doubles as the assertion message, so a failure prints exactly what
        // was sent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        ListView list = targets.findViewById(R.id.custom_list_view);
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the single row leads to a pending screen, and its new-registration button starts
        // the registration screen. That intent is read back as the next started activity rather
        // than launched.
        shadowOf(list).performItemClick(0);
        Activity pending = AppDriver.follow();
        pending.findViewById(R.id.new_status_reports_btn_field).performClick();
        Intent registration = shadowOf(pending).getNextStartedActivity();
        assertEquals(SalesExeNewRegistrationView.class.getName(), registration.getComponent().getClassName());
        assertEquals("EX01", registration.getStringExtra("ExecutiveID"));
        // The chosen school travels as a serializable SchoolInfo3 extra, so its name must survive
        // the round trip through the intent.
        assertEquals("Sunrise School", ((SchoolInfo3) registration.getSerializableExtra("SelectedExecutiveTargetInfo")).getSchoolName());
    }

    @Test
    public void noTargetsIsTold() throws Exception {
        standIn.answerStatus("GetExecutiveTargets", "fail", "none");
        openTargets();
        assertEquals("No Targets Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
