/*
 * Follows the fees collection report across five screens. The range screen posts a
 * SchoolFeesCollection request, a totals screen sums the days, a list shows one row per day, a
 * day's row asks for that day's receipts, and a receipt opens its details. The same DAYS reply
 * answers both the range request and the day request. That is why the receipt screen may show
 * either student. The second test shows that a reply with no data stops the flow on the first
 * screen.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin looking at the fees collected between two dates, day by day, down to the receipts. */
@RunWith(RobolectricTestRunner.class)
public class FeesCollectionReportsTest {

    /**
     * Fresh for each test, so the range request is index 0 and the day request is index 1.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Two days worth 3000 and 1500; their SchoolFeesCollection values add up to the 4500 the
     * totals screen must show. Each row also carries a student name and amount, so the same reply
     * can serve as a receipt list.
     */
    private static final String DAYS = "[{\"CollectionDate\":\"/Date(1733140800000)/\",\"Receipts\":2,\"SchoolFeesCollection\":3000,\"STUDENTNAME\":\"Anu\",\"AMOUNT\":3000},"
            + "{\"CollectionDate\":\"/Date(1733227200000)/\",\"Receipts\":1,\"SchoolFeesCollection\":1500,\"STUDENTNAME\":\"Ravi\",\"AMOUNT\":1500}]";

    /** As SaTotalFeesReportsView's "fees collection" button opens it. */
    private Activity open() {
        // Only the organisation code is passed; the dates are left as the screen sets them.
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaFeesCollectionReportsOneView.class, intent);
    }

    @Test
    public void theCollectionIsTotalledAndADayOpensItsReceipts() throws Exception {
        standIn.answerStatus("SchoolFeesCollection", "success", DAYS);
        // Submit posts the range request, and settle lets its reply arrive before the next screen
        // is followed.
        AppDriver.click(open(), R.id.submit_btn_field);
        AppDriver.settle();
        String request = standIn.requests().get(0);
        // Mode 2 with the organisation code as OCODE; ToDate only has to be present.
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"ToDate\""));

        Activity total = AppDriver.follow();
        // The total is shown without decimals: 3000 + 1500 gives 4500.
        assertEquals("4500", ((TextView) total.findViewById(R.id.total_fees_details_field)).getText().toString());
        AppDriver.click(total, R.id.details_btn_field);
        Activity days = AppDriver.follow();
        ListView list = days.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        // One list row for each day in the reply.
        assertEquals(2, list.getCount());

        // Clicking the second day sends Mode 3, with that row's CollectionDate turned into the
        // asserted FromDate text.
        shadowOf(list).performItemClick(1);
        AppDriver.settle();
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"Mode\":3") && standIn.requests().get(1).contains("\"FromDate\":\"12\\/03\\/2024\""));
        Activity receipts = AppDriver.follow();
        assertEquals(SaFeesCollectionReportsFourView.class, receipts.getClass());
        ListView receiptList = receipts.findViewById(R.id.list_view);
        shadowOf(receiptList).populateItems();
        shadowOf(receiptList).performItemClick(0);
        Activity receipt = AppDriver.follow();
        assertEquals(SaFeesCollectionReportsFiveView.class, receipt.getClass());
        // Either name passes, because the receipt list comes from the same two-row reply.
        assertTrue(AppDriver.texts(receipt).toString(), AppDriver.texts(receipt).contains("Anu") || AppDriver.texts(receipt).contains("Ravi"));
    }

    @Test
    public void aPeriodWithNoCollectionSaysSoAndOpensNothing() throws Exception {
        // A success status with an empty data string.
        standIn.answerStatus("SchoolFeesCollection", "success", "");
        Activity screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();

        assertEquals("No information available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // follow returns null here, so no next screen was started.
        assertNull(AppDriver.follow());
    }
}
