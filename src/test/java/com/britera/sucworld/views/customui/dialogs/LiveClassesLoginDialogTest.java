/*
 * Creates a teacher's meeting login from the live classes login screen, opened with one staff
 * member. A submit with a three-character password must raise an alert and send nothing. A submit
 * with six characters must send CreateZoomLogin with the organization, the teacher taken from the
 * staff list and the typed credentials. Confirming the success alert must close the dialog and
 * grow the login list by one row.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.LiveClassesLoginActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A teacher's meeting login created from LiveClassesLoginActivity, as SaStaffView opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassesLoginDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Looks fields up in the dialog's own view tree, since dialog views are not children of the
     * activity's layout.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aLoginNeedsALongEnoughPasswordAndIsCreatedForTheTeacher() throws Exception {
        // Arranges a success answer for ZoomLogin carrying one login for teacher T1.
        standIn.answerStatus("ZoomLogin", "success", "[{\"ID\":4,\"TeacherName\":\"Meena\",\"TeacherID\":\"T1\",\"UniqueMeetingID\":\"555-123\"}]");
        // UCODE T1 and Name Meena reappear as TeacherID and TeacherName in the create request.
        ArrayList<StaffProfile> staff = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"UCODE\":\"T1\",\"Name\":\"Meena\"}]", StaffProfile[].class)));
        LiveClassesLoginActivity screen = AppDriver.open(LiveClassesLoginActivity.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("StaffList", staff));
        // Counted before creating, so the end check can expect exactly one more row.
        int rows = ((RecyclerView) screen.findViewById(ViewIds.liveClassesLoginListField)).getAdapter().getItemCount();
        AppDriver.click(screen, ViewIds.createLiveClassesLoginBtnField);
        Dialog dialog = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(CreateLiveClassesLoginDialog.class.getName())).getDialog();
        AppDriver.settle();

        type(dialog, ViewIds.email_field, "meena@school.example");
        // Three characters are refused while six pass, so the minimum length lies between four and
        // six.
        type(dialog, ViewIds.password_field, "abc");
        type(dialog, ViewIds.unique_meeting_id_field, "555-123");
        type(dialog, ViewIds.meeting_password_field, "9999");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        assertEquals("Password length is too short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the request logged before the first submit is there; the refused submit sent
        // nothing.
        assertEquals(1, standIn.requests().size());

        type(dialog, ViewIds.password_field, "abcdef");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        // Index 1 is the first request after that earlier one, which is the create request.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"Mode\":\"CreateZoomLogin\",\"OCODE\":\"ORG1\",\"TeacherID\":\"T1\",\"TeacherName\":\"Meena\",\"UserID\":\"meena@school.example\",\"Password\":\"abcdef\""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(rows + 1, ((RecyclerView) screen.findViewById(ViewIds.liveClassesLoginListField)).getAdapter().getItemCount());
    }
}
