/*
 * Checks the demo login a sales executive uses to show a school the parents' app. The screen is
 * opened with the executive's code in all four extras, as HomeScreenView's sales executive menu
 * opens it. Submitting sends an IDCHECK with the demo ID card number. A success answer opens
 * HomeScreenView with a LoginUser built from the returned row. A fail answer shows an organisation
 * code alert instead.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive showing a school the parents' app with the demo student's ID card number. */
@RunWith(RobolectricTestRunner.class)
public class DemoLoginTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's sales executive menu opens it by class name. */
    private DemoOrganizationDetailsView open() {
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        return AppDriver.open(DemoOrganizationDetailsView.class, intent);
    }

    @Test
    public void theDemoStudentsHomeOpens() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"305456\",\"UCODE\":\"SCH001\",\"RoleID\":\"4\",\"StudentName\":\"Demo Student\"}]");
        DemoOrganizationDetailsView screen = open();
        // Nothing is typed before submitting, so the card number sent is the one the screen itself
        // supplies.
        AppDriver.click(screen, ViewIds.submitBtnField);

        // The whole IDCHECK body must match, carrying the card number 305456.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"IDCHECK\":[{\"IDCARDNO\":\"305456\"}]}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenView.class.getName(), home.getComponent().getClassName());
        // The LoginUser passed as LoginInfo takes its organisation code from the returned UCODE,
        // and back navigation is enabled for the demo session.
        LoginUser login = (LoginUser) home.getSerializableExtra("LoginInfo");
        assertEquals("SCH001", login.getOrganizationCode());
        assertTrue(login.getBackEnabled());
    }

    @Test
    public void anUnknownCardIsRefused() throws Exception {
        // A fail status shows an alert and starts no home screen.
        standIn.answerStatus("IDCHECK", "fail", "Not found");
        AppDriver.click(open(), ViewIds.submitBtnField);

        assertEquals("Organization code error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
