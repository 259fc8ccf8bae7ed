package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sales executive raising a support ticket. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketRaiseTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** From HomeScreenView's sales executive menu tile to the ticket form. */
    private ExeRaiseTicketView ticketForm() {
        Intent intent = new Intent();
        intent.putExtra("ExecutiveID", "EX01");
        intent.putExtra("UniqueCode", "EX01");
        intent.putExtra("OrganizationID", "EX01");
        intent.putExtra("OrganizationCode", "EX01");
        ExeSupportTicketsView menu = AppDriver.open(ExeSupportTicketsView.class, intent);
        AppDriver.click(menu, R.id.raise_ticket_btn_field);
        Activity form = AppDriver.follow();
        assertEquals("EX01", form.getIntent().getStringExtra("ExecutiveID"));
        AppDriver.type(form, R.id.contact_number_field, "9876543210");
        return (ExeRaiseTicketView) form;
    }

    @Test
    public void aSignedTicketIsRaised() throws Exception {
        standIn.answerStatus("TICKET", "success", "T-881");
        ExeRaiseTicketView form = ticketForm();
        AppDriver.type(form, R.id.description_comments_field, "ID cards not delivered");
        // the signature as the signature pad hands it back
        form.onResult(com.britera.sucworld.utils.CommonUtils.bitmapToJpegBytes(
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        AppDriver.click(form, R.id.submit_btn_field);

        String request = standIn.requests().get(0);
        assertTrue(request, request.startsWith("POST /TICKET ") && request.contains("\"LOGINNAME\":\"EX01\"")
                && request.contains("\"DESCRIPTION\":\"ID cards not delivered\"") && request.contains("\"STATUS\":\"open\""));
        assertEquals("Ticket submitted successfully and your Ticket id is T-881",
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theTicketFormNeedsADescription() throws Exception {
        ExeRaiseTicketView form = ticketForm();
        AppDriver.click(form, R.id.submit_btn_field);
        assertEquals("Description Cannot be empty", ((EditText) form.findViewById(R.id.description_comments_field)).getError().toString());
        assertTrue(standIn.requests().isEmpty());
    }
}
