package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

/** A sales manager allots a mandal's schools to an executive with a target date. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSchoolsAllotmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static void pick(Activity screen, int field) {
        AppDriver.click(screen, field);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view)).performItemClick(0);
        AppDriver.settle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMandalsSchoolsAreAllottedToTheExecutive() throws Exception {
        // Countries, states, districts, mandals and the mandal's schools all come from GetPlaceOCODE2.
        standIn.answerStatus("GetPlaceOCODE2", "success", "[{\"Country\":\"India\",\"Id\":1,\"StateName\":\"Andhra\",\"DistrictCode\":5,"
                + "\"District\":\"Guntur\",\"Mandal\":\"Tenali\",\"Mandels\":\"Tenali\",\"SchoolName\":\"Sun School\",\"SchoolCodeGVT\":\"G1\",\"TotalCount\":300,\"Status\":\"New\"}]");
        standIn.answerStatus("GetSalesExecutive", "success", "[{\"UCODE\":\"EX02\",\"Name\":\"Meena\"}]");
        standIn.answer("ExeTargetSetting", "{\"ExeTargetSettingResult\":\"success\"}");
        SmSchoolsAllotmentView screen = AppDriver.open(SmSchoolsAllotmentView.class,
                new Intent().putExtra("ExecutiveID", "SM01").putExtra("OrganizationID", "SM01"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"GetClassCount\":[{\"Country\":\"YES\""));
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please Select Country", message());
        pick(screen, R.id.select_country_field);
        pick(screen, R.id.select_state_field);
        pick(screen, R.id.select_district_field);
        pick(screen, R.id.select_mandal_field);
        assertTrue(standIn.requests().toString(), standIn.requests().get(4).contains("\"UCODE\":\"SM01\""));
        pick(screen, R.id.select_executive_field);
        AppDriver.click(screen, R.id.select_date_field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);

        Activity schools = AppDriver.follow();
        ListView list = schools.findViewById(R.id.schools_list_view);
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(schools).toString(), AppDriver.texts(schools).contains("Sun School"));
        AppDriver.click(schools, R.id.submit_btn_field);
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"ECode\":\"EX02\"") && sent.contains("\"SchoolCodeGVT\":\"G1\"") && sent.contains("\"Mandels\":\"Tenali\""));
        assertEquals("Schools allotted successfully", message());
    }
}
