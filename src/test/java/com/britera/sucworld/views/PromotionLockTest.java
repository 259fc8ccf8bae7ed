/*
 * Drives technical support's promotion lock screen under Robolectric. Typing a school code looks
 * up the school's name and classes. Picking a class from the dialog and submitting sends the
 * Promotion request with that class's id. A code too short to be valid is refused on the field
 * itself, and no request is sent.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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

/** Technical support locking a school's (or one class's) student promotions. */
@RunWith(RobolectricTestRunner.class)
public class PromotionLockTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's technical support menu opens it by class name. */
    private TsPromotionsView open() {
        // All four extras hold TS01, so the screen opens whichever of them it reads.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "TS01");
        intent.putExtra("UniqueCode", "TS01");
        intent.putExtra("OrganizationID", "TS01");
        intent.putExtra("OrganizationCode", "TS01");
        return AppDriver.open(TsPromotionsView.class, intent);
    }

    @Test
    public void aClassOfTheFoundSchoolIsLocked() throws Exception {
        // Answers for all three calls are registered before the screen opens: the school name, its
        // classes, and the lock itself.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"Class 7\"}]");
        standIn.answerStatus("Promotion", "success", "Done");
        TsPromotionsView screen = open();
        // Typing the code triggers the name lookup, and settle lets its answer reach the screen
        // before the name is checked.
        AppDriver.type(screen, R.id.organization_code_field, "SUC1234");
        AppDriver.settle();
        assertTrue(AppDriver.texts(screen).contains("Green Valley School"));

        AppDriver.click(screen, R.id.select_class_field);
        // The class list shows in a dialog, so its ListView is found on the latest dialog rather
        // than on the screen.
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list_view);
        shadowOf(classes).performItemClick(0);
        AppDriver.click(screen, R.id.submit_btn_field);

        // The third recorded request is the lock; the first two are the name and class lookups.
        // The class Id 7 is sent as the string "7", next to Mode 1 and Status 1 and the typed code
        // under the key OrganizationCodee.
        String request = standIn.requests().get(2);
        assertTrue(request, request.startsWith("POST /Promotion ")
                && request.contains("{\"OrganizationCodee\":\"SUC1234\",\"Mode\":1,\"CLASSID\":\"7\",\"Status\":1}"));
        assertEquals("School Promotion Locked Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnknownCodeIsNotSubmitted() throws Exception {
        TsPromotionsView screen = open();
        // "SUC" is refused where "SUC1234" was accepted, and the refusal shows as an error on the
        // code field.
        AppDriver.type(screen, R.id.organization_code_field, "SUC");
        AppDriver.click(screen, R.id.submit_btn_field);

        EditText code = screen.findViewById(R.id.organization_code_field);
        assertEquals("Please enter valid Organization Code.", code.getError().toString());
        // No request at all is made for the refused code, not even the name lookup.
        assertTrue(standIn.requests().isEmpty());
    }
}
