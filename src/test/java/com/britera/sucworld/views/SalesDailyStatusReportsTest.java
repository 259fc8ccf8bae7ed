/*
 * Follows the sales executive's daily status report down three screens. openReport submits the
 * date selection and follows to the report built from DSReportsDAY. Tapping a count opens the
 * schools visited for it from GetExecutiveReportVisit, and tapping a school opens its details with
 * a photo from GetOrganizationPhoto. The photo answer is primed only after the school list is
 * open, just before its request. An empty report gives an alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sales executive's daily status report for a date range, down to the schools of one count. */
@RunWith(RobolectricTestRunner.class)
public class SalesDailyStatusReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openReport() throws Exception {
        SalesExeDailyStatusSelectDateView select = AppDriver.open(SalesExeDailyStatusSelectDateView.class,
                new Intent().putExtra("ExecutiveID", "EX01").putExtra("UniqueCode", "EX01"));
        AppDriver.click(select, R.id.submit_btn_field);
        return AppDriver.follow();
    }

    @Test
    public void countsPerDayOpenTheSchoolsVisited() throws Exception {
        // One day: 2 registrations, 0 revisits, 1 reject and 3 existing.
        standIn.answer("DSReportsDAY", new JSONObject().put("DSReportsDAYResult",
                "[{\"Date\":\"10-06-2017 08:04:11\",\"Registration\":\"2\",\"Revisit\":\"0\",\"Reject\":\"1\",\"Existing\":\"3\"}]").toString());
        standIn.answer("GetExecutiveReportVisit", new JSONObject().put("GetExecutiveReportVisitResult",
                "[{\"OrganizationName\":\"Sunrise School\",\"Lat\":\"17.1\",\"Longt\":\"78.2\"}]").toString());
        Activity report = openReport();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"EXECUTIVECode\":\"EX01\""));
        // 2 + 0 + 1 + 3 = 6, a total that no single count equals.
        assertTrue(AppDriver.texts(report).contains("6"));

        AppDriver.click(report, R.id.dsr_registrations_count_field);
        Activity details = AppDriver.follow();
        // Tapping the registrations count sends Visit as Registration.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Visit\":\"Registration\""));
        ListView list = details.findViewById(R.id.list_view);
        // One school in the answer, one item in the list.
        assertEquals(1, list.getAdapter().getCount());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 4 by 4 PNG, so the photo answer decodes to an image.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        standIn.answer("GetOrganizationPhoto", new JSONObject().put("GetOrganizationPhotoResult",
                "[{\"SchoolPhoto\":\"" + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP) + "\"}]").toString());
        shadowOf(list).performItemClick(0);
        Activity school = AppDriver.follow();
        // The photo request sends the school's name from the list row.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"Name\":\"Sunrise School\""));
        // The image view holds a drawable set from the decoded photo.
        assertNotNull(((android.widget.ImageView) school.findViewById(R.id.organization_logo_image_field)).getDrawable());
    }

    @Test
    public void noReportsIsTold() throws Exception {
        standIn.answer("DSReportsDAY", "{\"DSReportsDAYResult\":\"[]\"}");
        openReport();
        // An empty array gives this alert.
        assertEquals("No reports found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
