/*
 * Covers the petrol accountant's screens, each opened with a UniqueCode that later appears as
 * CreatedBy in what is sent. Each screen requests its item list with one Mode value and submits
 * with another. The tests match those JSON bodies by substring. The fuel bill test checks quantity
 * validation and the computed total. The sales report tests feed a location and a signature
 * straight into the screen's callbacks before submitting.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The petrol accountant's fuel bills and credit accounts, as the PetrolAccountant menu opens them with UniqueCode. */
@RunWith(RobolectricTestRunner.class)
public class PetrolBunkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Supplies the code that the screens send back as CreatedBy.
     */
    private static Intent opener() {
        return new Intent().putExtra("UniqueCode", "PB01");
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aFuelBillIsPricedAndSubmitted() throws Exception {
        standIn.answerStatus("PetrolBunk", "success", "[{\"Id\":3,\"ItemName\":\"Diesel\",\"ItemCost\":90}]");
        PetrolFuelOilsView screen = AppDriver.open(PetrolFuelOilsView.class, opener());
        // The item list is fetched with Mode 4 as soon as the screen opens.
        assertTrue(standIn.requests().get(0).contains("{\"PetrolBunk\":[{\"Mode\":4}]}"));
        AppDriver.click(screen, R.id.submit_btn_field);
        // An empty quantity only sets a field error and sends nothing, which is why the later
        // submit is request 1.
        assertEquals("Quantity cannot be empty", ((EditText) screen.findViewById(R.id.quantity_field)).getError().toString());

        AppDriver.type(screen, R.id.quantity_field, "4");
        // The total is cost times quantity: 90 × 4 = 360.0, shown in floating-point form.
        assertTrue(AppDriver.texts(screen).contains("360.0"));
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(1);
        // Quantity is sent as the typed string, and TotalAmount as the formatted total; both are
        // quoted.
        assertTrue(sent, sent.contains("\"Mode\":2") && sent.contains("\"ItemName\":\"Diesel\"") && sent.contains("\"Quantity\":\"4\"")
                && sent.contains("\"TotalAmount\":\"360.0\"") && sent.contains("\"CreatedBy\":\"PB01\""));
        assertEquals("Submitted Successfully", alert());
    }

    @Test
    public void creditAccountNamesAreListed() throws Exception {
        standIn.answerStatus("PetrolBunk", "success", "[{\"Name\":\"Ravi Transport\",\"MobileNumber\":\"9000000001\"}]");
        Activity menu = AppDriver.open(PetrolCreditInformationView.class, opener());
        AppDriver.click(menu, R.id.credit_account_names_btn_field);
        Activity names = AppDriver.follow();
        AppDriver.settle();
        // The names request uses Mode 8 and is request 0, since the menu screen sends nothing
        // before the names screen opens.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"PetrolBunk\":[{\"Mode\":8}]}"));
        RecyclerView list = names.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noCreditAccountNamesIsReported() throws Exception {
        standIn.answerStatus("PetrolBunk", "fail", "");
        Activity names = AppDriver.open(PetrolCreditAccountNamesView.class, opener());
        assertEquals(names.getString(R.string.no_information_available), alert());
    }

    @Test
    public void aPumpsDailySalesAreReportedWithLocationAndSignature() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[{\"Id\":3,\"ItemCode\":\"D1\",\"ItemName\":\"Diesel\"}]");
        // The submit only needs a success status; its value here is a bare 1.
        standIn.answerStatus("PetrolBunk", "success", "1");
        PetrolAccSalesReportView screen = AppDriver.open(PetrolAccSalesReportView.class, opener());
        // This screen's item list comes from PettyCashManagement, with Mode 9 under a PCM key.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"PCM\":[{\"Mode\":9}]}"));
        AppDriver.type(screen, R.id.todays_rate_amount_field, "90");
        AppDriver.type(screen, R.id.opening_reading_field, "1000");
        AppDriver.type(screen, R.id.closing_reading_field, "1100");
        AppDriver.click(screen, R.id.submit_btn_field);
        // Without a location, submitting stops at this alert.
        assertEquals("Please enable Location", alert());
        // What the location client and the signature pad hand back.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(16.3);
        here.setLongitude(80.4);
        // Both callbacks must have run before the submit goes through.
        screen.onLocationAvailable(here);
        screen.onResult(new byte[]{1, 2, 3});
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // The last request is used so the check does not depend on how many loads came before it.
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // OpenningReading is matched with the spelling the screen sends.
        assertTrue(sent, sent.contains("/PetrolBunk ") && sent.contains("\"Mode\":1") && sent.contains("\"FuelType\":\"Diesel\"")
                && sent.contains("\"OpenningReading\":\"1000\"") && sent.contains("\"Lat\":16.3") && sent.contains("\"CreatedBy\":\"PB01\""));
        assertEquals("Submitted Successfully", alert());
    }

    @Test
    public void aRetriedSalesReportSendsThePaymentAmountsOnce() throws Exception {
        standIn.answerStatus("PettyCashManagement", "success", "[{\"Id\":3,\"ItemCode\":\"D1\",\"ItemName\":\"Diesel\"}]");
        // A failure status makes the first submit fail, so the second submit is a retry on the
        // same screen.
        standIn.answerStatus("PetrolBunk", "failure", "");
        PetrolAccSalesReportView screen = AppDriver.open(PetrolAccSalesReportView.class, opener());
        AppDriver.type(screen, R.id.todays_rate_amount_field, "90");
        AppDriver.type(screen, R.id.opening_reading_field, "1000");
        AppDriver.type(screen, R.id.closing_reading_field, "1100");
        AppDriver.type(screen, R.id.amount_value_field, "500");
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(16.3);
        here.setLongitude(80.4);
        screen.onLocationAvailable(here);
        screen.onResult(new byte[]{1, 2, 3});
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        // The comma after 500 makes the match exact, so any other CashAmount after the retry fails
        // the check.
        assertTrue(sent, sent.contains("/PetrolBunk ") && sent.contains("\"CashAmount\":500,"));
    }
}
