/*
 * Drives SaClassTeacherDetailsView's add button through the Show Dialog to give class VII a
 * teacher. The registered answers supply the existing mapping, the class list and the teacher
 * list, and the teacher fetch for ORG1 must be the third request. Tapping the teacher field on the
 * first class row opens a teacher picker; picking a teacher and submitting sends the mapping with
 * Mode 1. The success alert's OK closes the dialog, and exactly one more request follows the
 * mapping.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaClassTeacherDetailsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Giving a class its class teacher, from SaClassTeacherDetailsView's add button. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassesMappingDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTeacherPickedForAClassIsMapped() throws Exception {
        standIn.answerStatus("ClassTeacherMapping", "success", "[{\"ClassId\":8,\"ClassName\":\"VIII\",\"StaffName\":\"Meena\"}]");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        standIn.answer("GetTeachersList", "{\"GetTeachersListResult\":\"[{\\\"Staffid\\\":\\\"T5\\\",\\\"UCODE\\\":\\\"T5\\\",\\\"Name\\\":\\\"Ravi\\\"}]\"}");
        SaClassTeacherDetailsView screen = AppDriver.open(SaClassTeacherDetailsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(screen, R.id.add_class_teacher_btn_field);
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Dialog")).getDialog();
        // The teachers fetch must be the third request sent so far, with the organisation code in
        // its path.
        assertTrue(standIn.requests().toString(), standIn.requests().get(2).contains("GetTeachersList/ORG1"));
        ListView classes = dialog.findViewById(R.id.list_view);
        // populateItems lays out the list's rows so that getChildAt(0) is the first class row.
        shadowOf(classes).populateItems();
        int before = standIn.requests().size();

        // The first class row is VII with Id 7; its teacher field opens the teacher picker, which
        // is then the latest dialog.
        classes.getChildAt(0).findViewById(R.id.teacher_name_field).performClick();
        AppDriver.settle();
        ListView teachers = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(teachers).populateItems();
        shadowOf(teachers).performItemClick(0);
        dialog.findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // The mapping pairs the picked row (ClassId 7, VII) with the picked teacher (StaffId T5,
        // Staffname Ravi).
        assertTrue(sent, sent.contains("{\"ClassId\":7,\"ClassName\":\"VII\",\"StaffId\":\"T5\",\"Staffname\":\"Ravi\",\"Mode\":1,\"OrganizationCode\":\"ORG1\""));
        assertEquals("Teachers Mapped Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // Only the mapping and one more request follow the count.
        assertEquals(before + 2, standIn.requests().size());
    }
}
