/*
 * Tests two district screens for a model schools director. open(type) registers the district and
 * school answers, launches either screen with the role 10 intent, and settles pending work.
 * Request 0 is therefore the district fetch and request 1 the district's school list. The first
 * test checks that list request and its rows. The second submits on the details screen, which
 * sends the chosen school's Schoolid and opens the organization details screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A model schools director choosing a district: its model schools, their head masters and a school's details. */
@RunWith(RobolectricTestRunner.class)
public class ModelSchoolsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As TSchoolsHomeView's model school director tiles (role 10) open them. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        standIn.answerStatus("GetGovSchoolPlace", "success", "[{\"DistrictCode\":4,\"District\":\"Khammam\"}]");
        standIn.answerStatus("TGMS", "success",
                "[{\"HeadMasterName\":\"K Rao\",\"School\":\"TSMS Wyra\",\"Schoolid\":\"36100100101\",\"MobileNumber\":\"9876543210\",\"Mandal\":\"Wyra\"}]");
        Intent intent = new Intent();
        // role_id is put as an int here, unlike the string roles in the other tests shown.
        intent.putExtra("role_id", 10);
        intent.putExtra("UniqueCode", "9876500000");
        intent.putExtra("OrganizationCode", "9876500000");
        intent.putExtra("IsEditable", false);
        intent.putExtra("IsBackEnable", true);
        intent.putExtra("Password", "1234");
        T screen = AppDriver.open(type, intent);
        // Settles again after opening, so the request that follows the district answer has been
        // sent before the tests read it.
        AppDriver.settle();
        return screen;
    }

    @Test
    public void theHeadMastersOfTheDistrictsModelSchoolsAreListed() throws Exception {
        TsModelSchoolsHeadMasterDetailsView screen = open(TsModelSchoolsHeadMasterDetailsView.class);

        String request = standIn.requests().get(1);
        // DistrictCode 4 from the district answer is sent as DistrictId.
        assertTrue(request, request.startsWith("POST /TGMS ") && request.contains("\"Mode\":\"GetModelSchoolDistrictWise\"")
                && request.contains("\"DistrictId\":4"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(java.util.Arrays.asList("K Rao", "TSMS Wyra")));
    }

    @Test
    public void aChosenModelSchoolsDetailsAreShown() throws Exception {
        standIn.answerStatus("GetWMS", "success", "[{\"School\":\"TSMS Wyra\",\"Management\":\"TS Model Schools\",\"Mandal\":\"Wyra\",\"District\":\"Khammam\"}]");
        TsModelSchoolsInfrastructureDetailsView screen = open(TsModelSchoolsInfrastructureDetailsView.class);
        AppDriver.click(screen, ViewIds.submitBtnField);

        String request = standIn.requests().get(2);
        // Request 2 follows the district and school fetches; the Schoolid from the school list is
        // sent as SchoolCode.
        assertTrue(request, request.startsWith("POST /GetWMS ") && request.contains("\"SchoolCode\":\"36100100101\""));
        Activity details = AppDriver.follow();
        assertEquals(TSchoolOrganizationDetailsView.class, details.getClass());
        assertTrue(AppDriver.texts(details).containsAll(java.util.Arrays.asList("TSMS Wyra", "TS Model Schools")));
    }
}
