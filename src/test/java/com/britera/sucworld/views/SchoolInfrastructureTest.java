/*
 * Drives the director's infrastructure search to a school's details by two routes, mandal and
 * school lists or a typed DISE code, and checks that a code of the wrong length is refused. Every
 * answer is built by answer(), which wraps the value in the lower-case status/value shape this
 * screen parses. open queues the place and WMS answers and passes role_id; the tests use role 2
 * for the list route and role 1 for the code route. In both routes the details screen is reached
 * through AppDriver.follow after the submit or next click.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A schools director finding a government school by mandal or DISE code and viewing its details. */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfrastructureTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As TSchoolsHomeView's "Infrastructure Details" tile opens it for a director of the given role. */
    private TSchoolInfrastructureDetailsView open(int roleId) throws Exception {
        // This single row supplies the mandal and school that the list route picks, and the school
        // code the later requests must carry.
        answer("GetGovSchoolPlace",
                "[{\"DistrictCode\":4,\"District\":\"Khammam\",\"Mandal\":\"Wyra\",\"Mandels\":\"Wyra\",\"SchoolCode\":\"36100100101\",\"School\":\"ZPHS Wyra\"}]");
        // GetWMS is answered with the school's name and management, which the details screen is
        // expected to show.
        answer("GetWMS", "[{\"School\":\"ZPHS Wyra\",\"Management\":\"Zilla Parishad\",\"Mandal\":\"Wyra\",\"District\":\"Khammam\"}]");
        Intent intent = new Intent();
        intent.putExtra("role_id", roleId);
        intent.putExtra("UniqueCode", "9876500000");
        intent.putExtra("DistrictName", "Khammam");
        intent.putExtra("DistrictCode", 4);
        intent.putExtra("Password", "1234");
        return AppDriver.open(TSchoolInfrastructureDetailsView.class, intent);
    }

    /** This screen reads the status and value under lower-case keys (CommonUtils.parseStatusResponseObject). */
    private void answer(String operation, String value) throws Exception {
        // Builds a one-element array of status and value and serializes it, so the value stays a
        // JSON string inside it. That array string is placed under the operation name plus Result;
        // for GetWMS the outer key is GetWMSResult.
        String inner = new org.json.JSONArray().put(new org.json.JSONObject().put("status", "success").put("value", value)).toString();
        standIn.answer(operation, new org.json.JSONObject().put(operation + "Result", inner).toString());
    }

    /**
     * Selects position 1 rather than 0, then settles the looper so whatever the selection starts
     * finishes before the next step.
     */
    private static void choose(Activity screen, int spinner) {
        ((Spinner) screen.findViewById(spinner)).setSelection(1);
        AppDriver.settle();
    }

    @Test
    public void aDistrictOfficerPicksASchoolOfAMandal() throws Exception {
        TSchoolInfrastructureDetailsView screen = open(2);
        choose(screen, ViewIds.mandalsSpinnerField);
        choose(screen, ViewIds.schoolsSpinnerField);
        AppDriver.click(screen, ViewIds.submitBtnField);

        // The last request must be the GetWMS lookup for the chosen school's code.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.startsWith("POST /GetWMS ") && request.contains("\"SchoolCode\":\"36100100101\""));
        Activity details = AppDriver.follow();
        assertEquals(TSchoolOrganizationDetailsView.class, details.getClass());
        // The details screen receives the school code as its UniqueCode, in place of the
        // UniqueCode that open passed in.
        assertEquals("36100100101", details.getIntent().getStringExtra("UniqueCode"));
        assertTrue(AppDriver.texts(details).containsAll(Arrays.asList("ZPHS Wyra", "Zilla Parishad")));
    }

    @Test
    public void aStateDirectorEntersTheDiseCode() throws Exception {
        TSchoolInfrastructureDetailsView screen = open(1);
        AppDriver.type(screen, ViewIds.diseCodeField, "36100100101");
        AppDriver.click(screen, ViewIds.diseCodeNextField);

        Activity details = AppDriver.follow();
        assertEquals("36100100101", details.getIntent().getStringExtra("UniqueCode"));
        assertTrue(AppDriver.texts(details).contains("ZPHS Wyra"));
    }

    @Test
    public void aDiseCodeOfAnotherLengthIsNotLookedUp() throws Exception {
        TSchoolInfrastructureDetailsView screen = open(1);
        // The requests sent while opening are counted first, so the check can show that the
        // refusal adds none.
        int sent = standIn.requests().size();
        // Seven digits are typed here, against the eleven-digit code accepted in the test above.
        AppDriver.type(screen, ViewIds.diseCodeField, "3610010");
        AppDriver.click(screen, ViewIds.diseCodeNextField);

        assertEquals("Please enter valid dise code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(sent, standIn.requests().size());
    }
}
