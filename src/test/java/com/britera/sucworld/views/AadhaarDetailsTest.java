package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A student's linked Aadhaar details, shown and then deleted, as SaStudentsListScreenView opens them. */
@RunWith(RobolectricTestRunner.class)
public class AadhaarDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The extras a caller passes: StudentUniqueCode is what the requests send as Studentcode, and
     * ClassName is shown as given.
     */
    private SaAadhaarDetailsView open() {
        Intent intent = new Intent();
        intent.putExtra("ClassName", "VII");
        intent.putExtra("StudentID", "S77");
        intent.putExtra("ClassID", "7");
        intent.putExtra("StudentUniqueCode", "U77");
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("IsEditable", true);
        return AppDriver.open(SaAadhaarDetailsView.class, intent);
    }

    private static String text(Activity screen, int id) {
        // Reads the text directly, without AppDriver's check that the view can be seen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String alert() {
        // Only a platform AlertDialog is found here; the delete confirmation is a support-library
        // dialog, so it is fetched through ShadowDialog instead.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theLinkedDetailsAreShownAndCanBeDeleted() throws Exception {
        standIn.answerStatus("AadhaarLinking", "success",
                "[{\"uid\":123412341234,\"name\":\"Asha Rao\",\"gender\":\"F\",\"yob\":2012,\"co\":\"D/O:Ravi Rao\"}]");
        SaAadhaarDetailsView screen = open();
        // The lookup is the first request, sent while the screen is created, with Mode 2.
        assertTrue(standIn.requests().get(0).contains("{\"AadhaarLinking\":[{\"Mode\":2,\"Studentcode\":\"U77\"}]}"));
        assertEquals("Asha Rao", text(screen, R.id.name_field));
        // The numeric uid is shown as its 12 digits and yob fills the date-of-birth field; the
        // class name comes from the intent, and the father's name is co without its "D/O:" prefix.
        assertEquals("123412341234", text(screen, R.id.aadhaar_number_field));
        assertEquals("2012", text(screen, R.id.date_of_birth_field));
        assertEquals("VII", text(screen, R.id.class_name_field));
        assertEquals("Ravi Rao", text(screen, R.id.father_name_field));

        AppDriver.click(screen, R.id.delete_aadhaar_info_btn_field);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button was clicked directly, not through AppDriver.click, so settle is needed
        // here for the delete request to be answered.
        AppDriver.settle();
        // The delete is the second request: Mode 4 for the same Studentcode.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":4,\"Studentcode\":\"U77\""));
        assertEquals("Aadhaar information deleted successfully", alert());
    }

    @Test
    public void noLinkedDetailsIsReported() throws Exception {
        // A success whose VALUE is an empty array still counts as no details found.
        standIn.answerStatus("AadhaarLinking", "success", "[]");
        open();
        assertEquals("Aadhaar details not found", alert());
    }
}
