/*
 * Checks AdminDeliveryReportsView, which lists delivery challans between two dates. listChallans
 * opens the screen for an admin and submits the default dates. A success answer opens
 * AdminDeliveryReportsListView with one row per challan, and a fail answer shows the web service
 * error alert. The last test checks that the from-date picker is reopened at the date picked
 * before.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** The delivery challans between two dates, as the Administration menu opens AdminDeliveryReportsView. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryReportsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Submits without choosing dates, so the screen's default range is sent.
     */
    private Activity listChallans() {
        Intent intent = new Intent();
        intent.putExtra("AdminID", "U1");
        Activity screen = AppDriver.open(AdminDeliveryReportsView.class, intent);
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        return screen;
    }

    @Test
    public void theChallansAreListed() throws Exception {
        standIn.answerStatus("GetDeliveryChallen", "success",
                "[{\"DCCode\":\"DC7\",\"Productname\":\"ID Cards\",\"Quantity\":40},{\"DCCode\":\"DC8\",\"Productname\":\"Lanyards\",\"Quantity\":40}]");
        listChallans();
        Activity list = AppDriver.follow();
        // The challan list call is sent with Mode 1.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":1"));
        assertTrue(list instanceof AdminDeliveryReportsListView);
        ListView rows = list.findViewById(R.id.custom_list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Rows are bound only when the list is populated, which is why the text check comes after
        // this.
        shadowOf(rows).populateItems();
        assertTrue(AppDriver.texts(list).contains("Lanyards"));
    }

    @Test
    public void noChallansIsReported() throws Exception {
        // A fail status with an empty result ends on the current screen with the error alert.
        standIn.answerStatus("GetDeliveryChallen", "fail", "");
        Activity screen = listChallans();
        assertEquals(screen.getString(R.string.webservice_error_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theFromDatePickerReopensAtThePickedDate() {
        Activity screen = AppDriver.open(AdminDeliveryReportsView.class, new Intent().putExtra("AdminID", "U1"));
        AppDriver.click(screen, R.id.from_date_layout_field);
        AppDriver.settle();
        // The picker is a DatePickerDialog held by a DialogFragment added under the tag "Date
        // Picker".
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Date Picker")).getDialog();
        // Picks 15 March 2020.
        picker.updateDate(2020, 2, 15);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.click(screen, R.id.from_date_layout_field);
        AppDriver.settle();
        // The reopened fragment's arguments carry the last picked day, month and year, and the
        // picker is seeded from them.
        android.os.Bundle seed = screen.getFragmentManager().findFragmentByTag("Date Picker").getArguments();
        // The picker takes a zero-based month: 2 is March.
        assertEquals("15/2/2020", seed.getInt("day") + "/" + seed.getInt("month") + "/" + seed.getInt("year"));
    }
}
