package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.services.SendUniqueCodeService;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bus driver scanning a student's card from the "Scan Bar Code" menu tile. */
@RunWith(RobolectricTestRunner.class)
public class BusDriverScanTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theScannedCardIsUploaded() throws Exception {
        standIn.answer("LinkItm", "{\"LinkItmResult\":\"success\"}");
        Application app = RuntimeEnvironment.getApplication();
        // the screen binds the unique code service and gets its binder, as Android hands it over
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SendUniqueCodeService.class),
                Robolectric.setupService(SendUniqueCodeService.class).onBind(new Intent()));
        // As HomeScreenView's bus driver opener (openVehicleScreen) puts the extras.
        Intent menu = new Intent().putExtra("VehicleNumber", "BUS7").putExtra("OrganizationID", "BUS7")
                .putExtra("Latitude", 17.5).putExtra("Longitude", 78.25).putExtra("DriverSpeedLimit", 60);
        Activity screen = AppDriver.open(BDScanBarCodeView.class, menu);
        AppDriver.click(screen, R.id.scan_suc_btn_field);
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        // The camera loop can't run here: the scanner's result goes to the screen's own callback.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SUC0004455667788"));
        AppDriver.settle();
        String sent = standIn.requests().get(0);
        assertTrue(sent, sent.startsWith("POST /LinkItm ") && sent.contains("{\"LinkITMData\":[{\"CARDID\":\"4455667788\",\"IMEI\":\"android_id\",\"DATETIME\":\"")
                && sent.contains("\"LAT\":\"17.5\",\"LONG\":\"78.25\"") && sent.contains("\"BUSNUMBER\":\"BUS7\""));
    }
}
