/*
 * Tests fixing a fee type's amount, for the whole school or for chosen students of a class, and
 * deleting such amounts. openNew registers the fee-type and class-name answers, opens the hub and
 * follows its create button. Those two loads are requests 0 and 1, so the first submit is request
 * 2. The class path goes through a picker dialog and a students screen with select-all. The delete
 * paths send FeeEditDelete with MODE 5 for the school, MODE 6 for a class and MODE 9 for one row.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A school admin fixing the amount of a fee type for the whole school, from SaFeesView's "fees standardization". */
@RunWith(RobolectricTestRunner.class)
public class FeesStandardizationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both answers are registered before the hub opens because the create screen loads them while
     * opening; their IDs, module 5 and class 7, reappear in the later requests.
     */
    private Activity openNew() throws Exception {
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[{\\\"ID\\\":5,\\\"ModuleName\\\":\\\"Tuition\\\"}]\"}");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School");
        Activity hub = AppDriver.open(SaFeesStandardizationView.class, intent);
        AppDriver.click(hub, R.id.create_fees_standardization_btn_field);
        return AppDriver.follow();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anAmountIsFixedForTheSchool() throws Exception {
        // The operation name is spelled FeesStandarsation, and the request must use that spelling
        // to be answered.
        standIn.answerStatus("FeesStandarsation", "success", "done");
        Activity screen = openNew();
        AppDriver.type(screen, R.id.select_fees_field, "2500");
        AppDriver.click(screen, R.id.submit_btn_field);
        String request = standIn.requests().get(2);
        // With no class picked, the request carries the organisation code and sends AMOUNT as the
        // number 2500, not a string.
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"MODULEID\":5") && request.contains("\"AMOUNT\":2500"));
        assertEquals("Fees allotment successfully", alert());
    }

    @Test
    public void anAmountIsFixedForAClassesStudents() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}]");
        standIn.answerStatus("FeesStandarsation", "success", "done");
        Activity screen = openNew();
        // The class picker is a dialog whose ListView must be populated before performItemClick
        // can reach item 0, class VI A with Id 7.
        AppDriver.click(screen, R.id.select_class_spinner_field);
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(classes).populateItems();
        shadowOf(classes).performItemClick(0);
        AppDriver.type(screen, R.id.select_fees_field, "1200");
        AppDriver.click(screen, R.id.submit_btn_field);
        Activity students = AppDriver.follow();
        // Picking a class and submitting loads that class's students as request 2, with ClassId 7.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"ClassId\":7"));
        AppDriver.click(students, R.id.select_all_checkbox_field);
        AppDriver.click(students, R.id.send_message_btn_field);
        String request = standIn.requests().get(3);
        // After select-all, the send is request 3 and carries the class, the typed 1200 and module
        // 5.
        assertTrue(request, request.contains("\"CLASSID\":7") && request.contains("\"AMOUNT\":1200") && request.contains("\"MODULEID\":5"));
        assertEquals("Fees allotment successfully", alert());
    }

    @Test
    public void aClassesStandardizationIsOpenedForDeleting() throws Exception {
        // The delete screen is opened directly, so here requests 0 and 1 are the class names and
        // the class's students.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}]");
        standIn.answerStatus("FeeEditDelete", "success", "[{\"ID\":12,\"FEESMODULENAME\":\"Tuition\",\"AMOUNT\":1200}]");
        Activity classes = AppDriver.open(SaFeesDeleteStandardizationView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School"));
        AppDriver.click(classes, R.id.select_class_name_field);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(picker).populateItems();
        shadowOf(picker).performItemClick(0);
        AppDriver.click(classes, R.id.submit_btn_field);
        Activity students = AppDriver.follow();
        AppDriver.click(students, R.id.select_all_checkbox_field);
        AppDriver.click(students, R.id.submit_btn_field);
        String request = standIn.requests().get(2);
        // Selecting every student and submitting sends MODE 6 for class 7, then opens the details
        // screen.
        assertTrue(request, request.contains("\"MODE\":6") && request.contains("\"CLASSID\":7"));
        Activity details = AppDriver.follow();
        assertEquals(SaFeesDeleteStandardizationDetailsView.class, details.getClass());
    }

    @Test
    public void anEmptyAmountIsNotSent() throws Exception {
        Activity screen = openNew();
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Amount cannot be empty", alert());
        // Only the two loads from opening were made; the empty amount stopped the submit.
        assertEquals(2, standIn.requests().size());
    }

    @Test
    public void aSchoolStandardizationIsDeleted() throws Exception {
        // The hub is opened without a fee-type answer, and the standardisation row has ID 11,
        // which the row delete must send.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        standIn.answerStatus("FeeEditDelete", "success", "[{\"ID\":11,\"FEESMODULENAME\":\"Tuition\",\"AMOUNT\":2500}]");
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationName", "Model School");
        Activity hub = AppDriver.open(SaFeesStandardizationView.class, intent);
        AppDriver.click(hub, R.id.delete_fees_standardization_btn_field);
        Activity classes = AppDriver.follow();
        // Submitting without picking a class asks for the whole school's amounts with MODE 5 and
        // the organisation code.
        AppDriver.click(classes, R.id.submit_btn_field);
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"MODE\":5") && standIn.requests().get(1).contains("\"OCODE\":\"ORG1\""));
        Activity details = AppDriver.follow();
        RecyclerView list = details.findViewById(R.id.custom_recycler_view);
        // Measuring and laying out the list binds its rows, so the row's text can be found and its
        // delete button clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(details).contains("Tuition"));

        // The confirmation is a support-library AlertDialog, found through ShadowDialog and cast,
        // and its positive button triggers the delete.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_fees_standardization_btn_field).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The row delete is request 2, with MODE 9 and the row's ID 11.
        assertTrue(standIn.requests().get(2), standIn.requests().get(2).contains("\"MODE\":9") && standIn.requests().get(2).contains("\"ID\":11"));
        assertEquals("Fees deleted successfully", alert());
    }
}
