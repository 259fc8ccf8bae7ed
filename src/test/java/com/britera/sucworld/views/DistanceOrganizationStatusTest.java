/*
 * Tests the distance team's school-status screens: choosing a state and district, asking for the
 * schools whose strength lies between two bounds, and marking a school's courier as sent.
 * openWithDistrict sets one PreSales answer, opens the screen, and checks that the first state's
 * districts were requested. It then selects district position 1 by calling the spinner's listener
 * directly. Every test starts from that state and reads the newest request at the end of the
 * requests list.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The distance team lists a district's schools by strength and marks a school's courier as sent. */
@RunWith(RobolectricTestRunner.class)
public class DistanceOrganizationStatusTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private DtOrganizationStatusView openWithDistrict() throws Exception {
        // States, districts, the school list and a status change all post to PreSales; one row serves each.
        standIn.answerStatus("PreSales", "success", "[{\"Id\":1,\"StateName\":\"Andhra\",\"DistrictCode\":5,\"District\":\"Guntur\","
                + "\"SchoolId\":\"S9\",\"SchoolName\":\"Sun School\",\"Strength\":\"300\",\"MobileNo\":\"9876543210\",\"MobileNo2\":\"\",\"CourierStatus\":0}]");
        DtOrganizationStatusView screen = AppDriver.open(DtOrganizationStatusView.class, new Intent().putExtra("UniqueCode", "DT01"));
        // The states spinner selects its first state by itself, which loads that state's districts.
        assertTrue(standIn.requests().toString(), standIn.requests().get(1).contains("\"Mode\":\"District\",\"StateID\":1"));
        Spinner districts = screen.findViewById(ViewIds.districtsSpinnerField);
        // Position 1 is the one selected here, and the school list request below is expected to
        // carry that row's DistrictCode 5 as DistrictId.
        districts.getOnItemSelectedListener().onItemSelected(districts, null, 1, 1);
        return screen;
    }

    @Test
    public void aSchoolsCourierIsMarkedSent() throws Exception {
        DtOrganizationStatusView screen = openWithDistrict();
        AppDriver.type(screen, ViewIds.fromField, "100");
        AppDriver.type(screen, ViewIds.toField, "500");
        AppDriver.click(screen, ViewIds.submitBtnField);
        // The newest request is read from the end of the list because the states and districts
        // loads were sent first.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"Mode\":\"SchoolList\"") && sent.contains("\"DistrictId\":5") && sent.contains("\"Range2\":500"));

        Activity list = AppDriver.follow();
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Sun School"));
        RecyclerView rows = list.findViewById(ViewIds.statusListField);
        // The row's courier control opens a confirmation; only accepting it posts the change.
        rows.getChildAt(0).findViewById(ViewIds.courier_status_field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String change = standIn.requests().get(standIn.requests().size() - 1);
        // CourierStatus goes from 0 in the answered row to 1 in the change, and ExecutiveCode is
        // the screen's UniqueCode, DT01.
        assertTrue(change, change.contains("PreSalesTransaction") && change.contains("\"CourierStatus\":1")
                && change.contains("\"SchoolId\":\"S9\"") && change.contains("\"ExecutiveCode\":\"DT01\""));
    }

    @Test
    public void equalBoundsAreSent() throws Exception {
        // Equal bounds of 300 and 300 pass, because the rule allows the to value to be greater
        // than or equal to the from value.
        DtOrganizationStatusView screen = openWithDistrict();
        AppDriver.type(screen, ViewIds.fromField, "300");
        AppDriver.type(screen, ViewIds.toField, "300");
        AppDriver.click(screen, ViewIds.submitBtnField);
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"Mode\":\"SchoolList\"") && sent.contains("\"Range1\":300") && sent.contains("\"Range2\":300"));
    }

    @Test
    public void theStrengthRangeIsChecked() throws Exception {
        DtOrganizationStatusView screen = openWithDistrict();
        AppDriver.type(screen, ViewIds.fromField, "500");
        AppDriver.type(screen, ViewIds.toField, "100");
        AppDriver.click(screen, ViewIds.submitBtnField);
        // From 500 to 100 fails the check, so an alert is shown and no SchoolList request appears
        // anywhere in the list.
        assertEquals("To value should greater than or equal to from value",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().toString(), !standIn.requests().toString().contains("SchoolList"));
    }
}
