/*
 * Sends one signed message to an executive through SucIndividualCommunicationView. The executive
 * list is answered from GetExecutiveDetails and the picker is opened. The chosen executive, and
 * later a signature, are handed to the screen through its two onResult overloads. The first
 * submit, made without a signature, must alert and send nothing; the second posts InsertTopicsM,
 * and the result string it gets back becomes the alert text.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExecutiveLogin;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed message to one executive, as the Administration menu opens SucIndividualCommunicationView. */
@RunWith(RobolectricTestRunner.class)
public class IndividualCommunicationTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aSignedMessageIsSentToThePickedExecutive() throws Exception {
        String executive = "{\"Name\":\"Ravi\",\"LoginName\":\"EX7\",\"ExecutiveName\":\"Ravi\"}";
        // The executive JSON is embedded as a string inside the result, so its quotes are escaped
        // with backslashes.
        standIn.answer("GetExecutiveDetails", "{\"GetExecutiveDetailsResult\":\"[" + executive.replace("\"", "\\\"") + "]\"}");
        standIn.answer("InsertTopicsM", "{\"InsertTopicsMResult\":\"success\"}");
        SucIndividualCommunicationView screen = AppDriver.open(SucIndividualCommunicationView.class, new Intent().putExtra("AdminID", "U1"));
        AppDriver.click(screen, R.id.selected_executive_name_field);
        // Clicking the name field shows the picker fragment tagged "Executive List". Only its
        // presence is checked; the pick itself is delivered below.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("Executive List"));
        // What the executive picker and the signature pad hand back to the screen.
        screen.onResult(new Gson().fromJson(executive, ExecutiveLogin.class));
        AppDriver.type(screen, R.id.subject_field, "Targets");
        AppDriver.type(screen, R.id.description_comments_field, "Meet the March targets");
        AppDriver.type(screen, R.id.sender_name_field, "Director");
        AppDriver.click(screen, R.id.submit_btn_field);
        assertEquals("Please upload signature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.onResult(new byte[]{1, 2, 3});
        AppDriver.click(screen, R.id.submit_btn_field);
        AppDriver.settle();
        // Index 1 because request 0 is the executive list and the unsigned submit sent nothing.
        String sent = standIn.requests().get(1);
        // The executive's LoginName goes as SCODE, and the subject goes as AID.
        assertTrue(sent, sent.contains("\"SCODE\":\"EX7\"") && sent.contains("\"AID\":\"Targets\"") && sent.contains("\"SENDER\":\"Director\"") && sent.contains("\"DESCRIPTION\":\"Meet the March targets\""));
        // The alert shows the InsertTopicsMResult value as returned, here "success".
        assertEquals("success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
