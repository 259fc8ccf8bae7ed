/*
 * Drives the school admin's bus tracking screen through two flows: mapping every student of a
 * class to a bus, and removing one rider from a bus. Each test first registers the service replies
 * it needs on the standIn rule. openBusTrackingAndTap then adds the vehicle number reply, opens
 * SaBusTrackingView with the organization extras and taps one button. The assertions check the
 * newest recorded request body for its mode and keys, and the message of the latest alert dialog.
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

/** Which students ride which bus, from the school admin's Bus Tracking tile: mapping a class, removing a rider. */
@RunWith(RobolectricTestRunner.class)
public class BusStudentsTest {

    /**
     * Every test's replies must be registered on this rule before the screen that calls them is
     * opened or clicked.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openBusTrackingAndTap(int button) throws Exception {
        // The vehicle list is a JSON string nested inside the result field, so its inner quotes
        // are escaped twice; AP09X1234 is the vehicle number both tests later expect in their
        // requests.
        standIn.answer("GetVehicleNo", "{\"GetVehicleNoResult\":\"[{\\\"VehicleNumber\\\":\\\"AP09X1234\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("OrganizationID", "SA1");
        intent.putExtra("UniqueCode", "SA1");
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity tracking = AppDriver.open(SaBusTrackingView.class, intent);
        // The tap starts the next screen, and follow hands that screen back to the test.
        AppDriver.click(tracking, button);
        return AppDriver.follow();
    }

    /**
     * Returns the newest recorded request; on an empty list the index size() - 1 is -1 and get
     * throws.
     */
    private static String last(StandIn standIn) throws Exception {
        return standIn.requests().get(standIn.requests().size() - 1);
    }

    @Test
    public void aClassIsMappedToABus() throws Exception {
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success",
                "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"},{\"StudentCode\":\"ST2\",\"StudentName\":\"Meena\"}]");
        standIn.answerStatus("VehicleTrackingSystem", "success", "[{\"Location\":\"Main Road\",\"RouteNumber\":\"R1\"}]");
        Activity selection = openBusTrackingAndTap(R.id.bus_and_students_mapping_btn_field);
        assertTrue(selection instanceof SaBusAndStudentsMappingSelectionView);
        AppDriver.click(selection, R.id.submit_btn_field);
        Activity mapping = AppDriver.follow();
        assertTrue(mapping instanceof SaBusAndStudentsMappingView);
        // Opening the mapping screen must send mode 3 with the vehicle chosen on the tracking
        // screen.
        assertTrue(last(standIn), last(standIn).contains("{\"Mode\":3,\"VEHICLENUMBER\":\"AP09X1234\"}"));

        // Ticking select-all makes submit carry both students, so the mode 10 post must hold ST1
        // with the Main Road location from the mode 3 reply, and also ST2.
        AppDriver.click(mapping, R.id.select_all_checkbox_field);
        AppDriver.click(mapping, R.id.submit_btn_field);
        String post = last(standIn);
        assertTrue(post, post.contains("\"Mode\":10,\"OCODE\":\"ORG1\",\"VEHICLENUMBER\":\"AP09X1234\",\"SCODE\":\"ST1\",\"LOCATION\":\"Main Road\"")
                && post.contains("\"SCODE\":\"ST2\""));
        assertEquals("Bus mapped successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRiderIsRemovedFromTheBus() throws Exception {
        standIn.answerStatus("VehicleTrackingSystem", "success",
                "[{\"SNO\":41,\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"},{\"SNO\":42,\"StudentCode\":\"ST2\",\"StudentName\":\"Meena\"}]");
        Activity busChoice = openBusTrackingAndTap(R.id.bus_and_students_list_btn_field);
        AppDriver.click(busChoice, R.id.submit_btn_field);
        // The rider list request, mode 11, is checked before follow because the bus choice submit
        // sends it.
        assertTrue(last(standIn), last(standIn).contains("{\"Mode\":11,\"VEHICLENUMBER\":\"AP09X1234\"}"));
        Activity riders = AppDriver.follow();
        ListView rows = riders.findViewById(R.id.students_list_view);
        assertEquals(2, rows.getAdapter().getCount());

        // Position 1 is the second rider, whose SNO is 42, so the delete must send ID 42 under
        // mode 12.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.select_checkbox_field).performClick();
        AppDriver.click(riders, R.id.delete_btn_field);
        assertTrue(last(standIn), last(standIn).contains("{\"VehicleTrackingSystem\":[{\"Mode\":12,\"ID\":42}]}"));
        assertEquals("Student Removed from the Bus Route", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
