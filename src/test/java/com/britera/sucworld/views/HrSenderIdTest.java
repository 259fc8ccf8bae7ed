/*
 * Opens HrConfigureSenderIDView for HR01, taps either its change or its new-configuration button,
 * and continues on the screen that starts. Typing an organization code makes that screen look the
 * school up. The tests then check the shown name and sender ID, the update or configuration
 * request, and the outcome message; a failed lookup must block the update.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HR configures a school's SMS sender ID: a new one, or a change of the one it has. */
@RunWith(RobolectricTestRunner.class)
public class HrSenderIdTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Clicks the chosen button on the menu screen and returns the screen it starts.
     */
    private Activity open(int button) {
        HrConfigureSenderIDView menu = AppDriver.open(HrConfigureSenderIDView.class,
                new Intent().putExtra("ExecutiveID", "HR01").putExtra("OrganizationID", "HR01"));
        AppDriver.click(menu, button);
        return AppDriver.follow();
    }

    /**
     * The message of the most recent alert.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aSchoolsSenderIdIsChanged() throws Exception {
        // The lookup answer gives the name and current sender ID that the change screen must show.
        standIn.answerStatus("GetConfigDetailsByScode", "success",
                "[{\"OrganizationName\":\"Sun School\",\"ApiKey\":\"KEY1\",\"SenderId\":\"SUNSCH\"}]");
        standIn.answer("UpdateConfigDetailsByScode", "{\"UpdateConfigDetailsByScodeResult\":\"success\"}");
        Activity screen = open(R.id.change_sender_id_btn_field);
        // Typing the code sends the lookup, which is request 0; settle lets its answer fill the
        // fields.
        AppDriver.type(screen, R.id.organization_code_field, "ORG123");
        AppDriver.settle();
        assertEquals("Sun School", ((TextView) screen.findViewById(R.id.organization_name_field)).getText().toString());
        assertEquals("SUNSCH", ((EditText) screen.findViewById(R.id.sender_id_field)).getText().toString());
        AppDriver.type(screen, R.id.sender_id_field, "SUNNEW");
        AppDriver.click(screen, R.id.update_btn_field);
        // Index 1 is the update; note the field spelled "OrganisationCode".
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"OrganisationCode\":\"ORG123\"") && sent.contains("\"SenderId\":\"SUNNEW\""));
        assertEquals("Sender ID Configuration updated successfully", message());
    }

    @Test
    public void aNewSenderIdIsConfigured() throws Exception {
        // The new-configuration screen looks the school up under a different method, which returns
        // only its name.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Moon School\"}]");
        standIn.answer("SmsSenderConfigs", "{\"SmsSenderConfigsResult\":\"success\"}");
        Activity screen = open(R.id.new_configure_btn_field);
        AppDriver.type(screen, R.id.organization_code_field, "ORG456");
        AppDriver.settle();
        assertEquals("Moon School", ((TextView) screen.findViewById(R.id.organization_name_field)).getText().toString());
        AppDriver.type(screen, R.id.app_key_field, "KEY2");
        AppDriver.type(screen, R.id.sender_id_field, "MOONSC");
        AppDriver.click(screen, R.id.submit_btn_field);
        // Index 1 is the configuration, sent after the name lookup.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"OrganisationCode\":\"ORG456\"") && sent.contains("\"ApiKey\":\"KEY2\""));
        assertEquals("Sender ID configured Successfully", message());
    }

    @Test
    public void anUnknownSchoolIsNotUpdated() throws Exception {
        // A failed lookup must show "No information available".
        standIn.answerStatus("GetConfigDetailsByScode", "fail", "none");
        Activity screen = open(R.id.change_sender_id_btn_field);
        AppDriver.type(screen, R.id.organization_code_field, "ORG999");
        AppDriver.settle();
        assertEquals("No information available", message());
        // Update is refused with an error on the code field, and the request count stays at 1, the
        // lookup only.
        AppDriver.click(screen, R.id.update_btn_field);
        assertEquals("Please enter valid Organization Code.", ((EditText) screen.findViewById(R.id.organization_code_field)).getError().toString());
        assertEquals(1, standIn.requests().size());
    }
}
