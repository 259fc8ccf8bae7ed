/*
 * Checks the digital campus contact person screen. Opening SaDigitalCampusPocView with an
 * organization code sends a mode 3 lookup and shows the people returned. Deleting one person after
 * confirming sends mode 8 with that person's staff code. The second test gives an empty reply,
 * which must raise the not-yet-appointed message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school's digital campus contact persons, listed and one removed, as SaStaffView opens them. */
@RunWith(RobolectricTestRunner.class)
public class CampusPocTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        // An empty ArrayList is passed as StaffList, so the screen gets the extra but no staff
        // entries.
        return AppDriver.open(SaDigitalCampusPocView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("StaffList", new ArrayList<>()));
    }

    @Test
    public void aContactPersonIsListedAndRemoved() throws Exception {
        standIn.answerStatus("DCPOC", "success", "[{\"Name\":\"Ravi\",\"Designation\":\"Teacher\",\"ContactNo\":\"9000000001\",\"UCODE\":\"T1\"}]");
        Activity screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":3") && standIn.requests().get(0).contains("\"organizationCode\":\"ORG1\""));
        RecyclerView list = screen.findViewById(R.id.poc_members_list);
        // The list is measured and laid out by hand so that row 0 has a view holder whose delete
        // button can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Ravi"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_poc_btn_field).performClick();
        // Settling here shows the confirm dialog before its positive button is pressed; the second
        // settle lets the delete request go out.
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Index 1 is the request after the mode 3 listing; the listing's UCODE T1 must come back
        // as StaffCode.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"Mode\":8") && request.contains("\"StaffCode\":\"T1\""));
    }

    @Test
    public void noContactPersonIsTold() throws Exception {
        standIn.answerStatus("DCPOC", "success", "[]");
        Activity screen = open();
        assertEquals(screen.getString(R.string.digital_poc_not_yet_appointed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
