/*
 * Drives the technical-support account-blocking screen through two outcomes: a code that the
 * lookup resolves to a name and then blocks, and an empty code that is rejected before any
 * request. Each test queues canned service answers on the standIn rule and opens the screen with
 * the intent built by open. It then acts through AppDriver and checks the recorded requests, the
 * visible texts and the latest alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Technical support looking up an executive by code and blocking the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountBlockTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As HomeScreenView's technical support menu opens it by class name. */
    private TsAccountBlockView open() {
        // The same value goes into all four extras, so the test does not depend on which one the
        // screen reads.
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "TS01");
        intent.putExtra("UniqueCode", "TS01");
        intent.putExtra("OrganizationID", "TS01");
        intent.putExtra("OrganizationCode", "TS01");
        return AppDriver.open(TsAccountBlockView.class, intent);
    }

    /**
     * Reads the message of the most recently shown alert dialog, so call it only after the screen
     * has shown one.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anExecutiveFoundByCodeIsBlocked() throws Exception {
        // The answer is raw: the result is a JSON array encoded as a string inside the outer
        // object, so its quotes are escaped twice.
        standIn.answer("GetExecutiveDetails2", "{\"GetExecutiveDetails2Result\":\"[{\\\"Name\\\":\\\"Ravi Kumar\\\"}]\"}");
        standIn.answer("BlockingSystem", "{\"BlockingSystemResult\":\"success\"}");
        TsAccountBlockView screen = open();
        AppDriver.type(screen, R.id.organization_code_or_executive_code_field, "E123");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertTrue(AppDriver.texts(screen).contains("Ravi Kumar"));

        AppDriver.click(screen, R.id.block_btn_field);
        // Index 1 is the second recorded request; the lookup is index 0, so the block call must
        // come after it.
        String request = standIn.requests().get(1);
        // The body must carry the typed code with Mode 3, and the prefix check pins both the
        // method and the exact path.
        assertTrue(request, request.startsWith("POST /BlockingSystem ") && request.contains("{\"ID\":\"E123\",\"Mode\":3}"));
        assertEquals("Account blocked successfully", alert());
    }

    @Test
    public void anEmptyCodeIsNotLookedUp() throws Exception {
        TsAccountBlockView screen = open();
        AppDriver.click(screen, R.id.submit_btn_field);

        EditText code = screen.findViewById(R.id.organization_code_or_executive_code_field);
        // The error is set on the code field itself, and the empty request list shows that the
        // check runs before any call is made.
        assertEquals("Code cannot be empty", code.getError().toString());
        assertTrue(standIn.requests().isEmpty());
    }
}
