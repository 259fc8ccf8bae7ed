/*
 * Tests creating a fee type. openWithName opens the form with the organisation code and an
 * existing-types list holding Transport with ID 5, sets the name field and submits at once. The
 * StandardModule answer decides the outcome: success shows a confirmation whose neutral button
 * finishes the screen with RESULT_OK, "exist" shows an already-exists message, and a blank name is
 * refused before any request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Creating a school's fee types, as SaFeesCreationView opens the form with the fee types it has. */
@RunWith(RobolectricTestRunner.class)
public class FeesTypesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The click happens here, so the answer to StandardModule must be registered before this is
     * called.
     */
    private SaCreateFeesTypesView openWithName(String name) {
        FeesModule[] existing = new Gson().fromJson("[{\"ID\":5,\"ModuleName\":\"Transport\"}]", FeesModule[].class);
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("FeesList", new ArrayList<>(Arrays.asList(existing)));
        SaCreateFeesTypesView screen = AppDriver.open(SaCreateFeesTypesView.class, intent);
        ((EditText) screen.findViewById(R.id.fees_type_name_field)).setText(name);
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aNewFeeTypeIsCreatedAndReturned() throws Exception {
        // The result is a string holding a JSON array with an upper-case STATUS field.
        standIn.answer("StandardModule", "{\"StandardModuleResult\":\"[{\\\"STATUS\\\":\\\"success\\\"}]\"}");
        // The padded name is sent trimmed, as "Tuition".
        SaCreateFeesTypesView screen = openWithName(" Tuition ");
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"OCODE\":\"ORG1\"") && request.contains("\"FEESMODULENAME\":\"Tuition\""));
        assertEquals("Fees Type Created Successfully", alert());

        // The neutral button closes the confirmation and the screen returns RESULT_OK to its
        // caller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExistingFeeTypeIsNamed() throws Exception {
        // The answer holds only the status and the ID 5; the typed name and the existing entry are
        // both Transport.
        standIn.answer("StandardModule", "{\"StandardModuleResult\":\"[{\\\"STATUS\\\":\\\"exist\\\",\\\"VALUE\\\":\\\"5\\\"}]\"}");
        openWithName("Transport");
        assertEquals("Transport already exists", alert());
    }

    @Test
    public void aBlankNameIsNotSent() throws Exception {
        openWithName("  ");
        assertEquals("Please enter Fees Type Name", alert());
        // No request at all: the screen sends nothing on opening, and a name of spaces is refused
        // before the call.
        assertEquals(0, standIn.requests().size());
    }
}
