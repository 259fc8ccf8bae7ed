/*
 * Tests the admin screen that maps a field executive to a state, district and mandal. Opening the
 * screen loads states, districts and mandals from two answers. Submitting without an executive
 * code shows an alert. Submitting with FE12 posts a FieldExecutiveMapping request that carries the
 * district code and the opener's UniqueCode.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A field executive mapped to a state, district and mandal, as the Administration menu opens AdminDistrictMappingView. */
@RunWith(RobolectricTestRunner.class)
public class DistrictMappingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anExecutiveIsMappedToTheChosenDistrict() throws Exception {
        // One PreSales answer serves states and districts; one PSExecutive answer serves mandals and the mapping.
        standIn.answerStatus("PreSales", "success", "[{\"Id\":1,\"StateName\":\"Andhra Pradesh\",\"DistrictCode\":501,\"District\":\"Guntur\"}]");
        standIn.answerStatus("PSExecutive", "success", "[{\"Mandal\":\"Tenali\",\"Mandels\":\"7\"}]");
        // The AdminID and UniqueCode extras identify who is acting, and UniqueCode AD01 is what
        // must appear as CreatedBy.
        Activity screen = AppDriver.open(AdminDistrictMappingView.class, new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01"));
        String loads = standIn.requests().toString();
        assertTrue(loads, loads.contains("\"Mode\":\"States\"") && loads.contains("\"Mode\":\"District\"") && loads.contains("\"Mode\":\"GetMandals\""));
        AppDriver.click(screen, R.id.submitBtnField);
        // The empty-code message comes from a string resource, so it is compared against that
        // resource rather than literal text.
        assertEquals(screen.getString(R.string.executive_code_cannot_be_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppDriver.type(screen, R.id.executiveCodeField, "FE12");
        AppDriver.click(screen, R.id.submitBtnField);
        AppDriver.settle();
        // The mapping is the newest request, sent after the three loads.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("\"Mode\":\"FieldExecutiveMapping\"") && sent.contains("\"DistrictCode\":501")
                && sent.contains("\"FieldExecutiveCode\":\"FE12\"") && sent.contains("\"CreatedBy\":\"AD01\""));
        assertEquals(screen.getString(R.string.status_updated_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
