/*
 * A Robolectric test of gate scanning for smart attendance. It opens the menu's attendance-out
 * scanner and feeds it the same QR result twice. It expects exactly one start of
 * SendSmartAttendanceService, which carries the card number without its "SUC" prefix, the
 * organization code and attendance type 1.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.services.SendSmartAttendanceService;
import com.britera.sucworld.testing.AppDriver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A student's smart card scanned at the gate marks them out, from the smart attendance menu that SaAttendanceView opens. */
@RunWith(RobolectricTestRunner.class)
public class SmartAttendanceScanTest {

    @Test
    public void aScannedCardIsSentOnceAsOut() {
        Activity menu = AppDriver.open(SaSmartAttendanceOneView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(menu, ViewIds.attendanceOutBtnField);
        // follow() returns the scanner activity started by the out button; the cast gives access
        // to handleResult.
        SaSmartAttendanceTwoView scanner = (SaSmartAttendanceTwoView) AppDriver.follow();

        // Only the text and format of the Result are set; raw bytes and result points are left
        // null.
        Result card = new Result("SUC9912345678", null, null, BarcodeFormat.QR_CODE);
        scanner.handleResult(card);
        // The repeated scan of the same card must not start the service a second time.
        scanner.handleResult(card);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendSmartAttendanceService.class.getName(), sent.getComponent().getClassName());
        // The "SUC" prefix is removed, so "SUC9912345678" is sent as "9912345678".
        assertEquals("9912345678", sent.getStringExtra("UniqueCode"));
        assertEquals("ORG1", sent.getStringExtra("OrganizationCode"));
        // -1 is returned if the extra is missing, so the check also shows that the extra was set.
        assertEquals(1, sent.getIntExtra("AttendanceType", -1));
        // A second getNextStartedService returning null shows that only one service start was
        // queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
