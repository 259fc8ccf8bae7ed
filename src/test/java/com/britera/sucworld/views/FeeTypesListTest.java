/*
 * Tests the fee types list a school admin opens with only an organisation code. Opening the screen
 * fetches the types with GetStandardModule. Choosing delete on a row and confirming posts a
 * FeeEditDelete request with that type's ID, then alerts. An empty type list makes the screen ask
 * for fee types at once. alert reads whichever alert came last.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

/** A school admin's fee types, listed and one deleted, as SaFeesView's "create fees type" button opens them. */
@RunWith(RobolectricTestRunner.class)
public class FeeTypesListTest {

    /**
     * Fresh for each test, so the list is request 0 and the delete is request 1.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The organisation code ends up in the GetStandardModule path.
     */
    private SaFeesCreationView open() {
        return AppDriver.open(SaFeesCreationView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
    }

    /**
     * Reads the newest alert's message, and each test ends on one.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void feeTypesAreListedAndOneIsDeleted() throws Exception {
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[{\\\"ID\\\":5,\\\"ModuleName\\\":\\\"Tuition\\\"}]\"}");
        // Registered together with the list reply, so the delete reply is ready when the
        // confirmation fires.
        standIn.answerStatus("FeeEditDelete", "success", "deleted");
        SaFeesCreationView screen = open();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("GetStandardModule/ORG1"));
        ListView list = screen.findViewById(R.id.subjects_list_view);
        // populateItems makes the ListView build its rows so the type name appears among the
        // screen texts.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).contains("Tuition"));

        shadowOf(list).performItemClick(0);
        // onResult receives the delete label, read from resources so it equals the screen's own
        // string.
        screen.onResult(screen.getString(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        String request = standIn.requests().get(1);
        // MODE 4 with ID 5, the ID of the listed fee type.
        assertTrue(request, request.contains("\"MODE\":4") && request.contains("\"ID\":5"));
        assertEquals("Fees deleted successfully", alert());
    }

    @Test
    public void noFeeTypesAsksForThem() throws Exception {
        // An empty array as the result.
        standIn.answer("GetStandardModule", "{\"GetStandardModuleResult\":\"[]\"}");
        open();
        // The prompt comes on opening alone, with no click.
        assertEquals("Please create fees types", alert());
    }
}
