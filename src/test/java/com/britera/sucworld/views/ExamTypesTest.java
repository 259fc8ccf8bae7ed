/*
 * Tests the list of a school's exam types: loading it by organisation code, deleting one, and the
 * alert for an empty list. A delete passes through three dialogs in order: the item's options, a
 * confirmation, and a success alert. The list is checked for one fewer item only after the last of
 * these is acknowledged.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A school's exam types, listed and one deleted, as SaMarksSelectionReportsView opens them. */
@RunWith(RobolectricTestRunner.class)
public class ExamTypesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaCreateExamsListView open() {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaCreateExamsListView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void examTypesAreListedAndOneIsDeleted() throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":"
                + "\"[{\\\"Id\\\":2,\\\"ExamTypeName\\\":\\\"Final\\\"},{\\\"Id\\\":1,\\\"ExamTypeName\\\":\\\"Unit test\\\"}]\"}");
        standIn.answer("DeleteExamType", "{\"DeleteExamTypeResult\":\"success\"}");
        SaCreateExamsListView screen = open();
        // The OrganizationCode extra is sent as OrganisationId under TOPICM.
        assertTrue(standIn.requests().get(0).contains("{\"TOPICM\":[{\"OrganisationId\":\"ORG1\"}]}"));
        ListView list = screen.findViewById(R.id.exams_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter holds Final at position 1 even though the answer lists it first; the click
        // below uses that position, and the delete must name its Id 2.
        assertEquals("Final", ((ExamType) list.getAdapter().getItem(1)).getExamTypeName());

        // The item click opens a dialog with a delete button, and pressing that button raises the
        // confirmation alert.
        list.performItemClick(null, 1, 1);
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_field).performClick();
        AppDriver.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(1).contains("{\"SubjectDelete\":[{\"ExamTypeId\":2}]}"));
        assertEquals("Exam deleted successfully", alert());

        // Once the success alert is acknowledged, the adapter is expected to hold one exam type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSchoolWithoutExamTypesIsTold() throws Exception {
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[]\"}");
        open();
        assertEquals("No exams available", alert());
    }
}
