/*
 * Walks a mentor through three screens: the executive list, that executive's registered schools,
 * and one school's parent request counts. Each screen sends one request, so requests are indexed
 * 0, 1 and 2 in screen order. Each answer feeds the next request's key: UCODE is sent as
 * EXECUTIVECode, and the school's OrganizationCode is sent as OrganizationCodee. The second test
 * shows that a fail status on the executive fetch ends in a web service error alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A mentor looks at a sales executive's registered schools and one school's parent requests. */
@RunWith(RobolectricTestRunner.class)
public class MentorExecutiveRegistrationsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private MIExecutiveRegistrationView open() {
        // All four ids are MN01, so the tests do not tell which one each request uses.
        return AppDriver.open(MIExecutiveRegistrationView.class, new Intent().putExtra("AdminID", "MN01")
                .putExtra("ExecutiveID", "MN01").putExtra("OrganizationCode", "MN01").putExtra("OrganizationID", "MN01"));
    }

    @Test
    public void anExecutivesSchoolShowsItsParentRequestCounts() throws Exception {
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        standIn.answerStatus("GetExecutiveTarget", "success", "[{\"OrganizationCode\":\"ORG1\",\"OrganizationName\":\"Sun School\"}]");
        standIn.answerStatus("GetParentRequestApproveled", "success", "[{\"Total\":10,\"Requests\":3,\"Approved\":6,\"Rejected\":1}]");
        MIExecutiveRegistrationView screen = open();
        // The executive list is fetched with RoleId 1.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"RoleId\":1"));
        Spinner spinner = screen.findViewById(R.id.select_execitive_spinner_field);
        // Fires the selection listener for position 0, the only executive, before submit.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        AppDriver.click(screen, R.id.submit_btn_field);

        Activity schools = AppDriver.follow();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"EXECUTIVECode\":\"EX02\""));
        ListView list = schools.findViewById(R.id.list_view);
        // Clicking the first school opens its counts screen, which shows that school's name.
        shadowOf(list).performItemClick(0);
        Activity counts = AppDriver.follow();
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"OrganizationCodee\":\"ORG1\""));
        assertEquals("Sun School", ((TextView) counts.findViewById(R.id.organization_name_field)).getText().toString());
        // Pending shows the Requests field, 3, not Total, Approved or Rejected.
        assertEquals("3", ((TextView) counts.findViewById(R.id.pending_requests_field)).getText().toString());
    }

    @Test
    public void noExecutivesIsTold() throws Exception {
        standIn.answerStatus("GetExecutiveDetailsbyRoleid", "fail", "none");
        open();
        assertEquals("Webservice error found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
