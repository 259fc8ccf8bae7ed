/*
 * Checks the screen that maps a field executive code to a distance executive code: what it posts,
 * how it refuses bad input, and how it closes. The open helper starts the screen as EX01, types
 * both codes, submits and settles. Each call to it therefore leaves a fresh screen and its latest
 * dialog for the assertions that follow.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A field executive mapped to a distance executive, as the home menu opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class DistanceExecutiveMappingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Each call opens a new activity while earlier ones stay open, so later assertions rely on
     * reading only the latest alert.
     */
    private DistanceFieldExecutiveMappingView open(String distanceCode, String fieldCode) {
        DistanceFieldExecutiveMappingView screen = AppDriver.open(DistanceFieldExecutiveMappingView.class,
                new Intent().putExtra("UniqueCode", "EX01"));
        AppDriver.type(screen, ViewIds.distanceExecutiveCodeField, distanceCode);
        AppDriver.type(screen, ViewIds.fieldExecutiveCodeField, fieldCode);
        AppDriver.click(screen, ViewIds.submitBtnField);
        AppDriver.settle();
        return screen;
    }

    @Test
    public void mappingIsPostedAndTheScreenClosesAfterSuccess() throws Exception {
        standIn.answerStatus("DistanceField", "success", "Mapped");
        DistanceFieldExecutiveMappingView screen = open("DT01", "FE02");
        String sent = standIn.requests().get(0);
        // CreatedBy comes from the UniqueCode extra, EX01, not from either typed code.
        assertTrue(sent, sent.contains("\"FieldExecutiveCode\":\"FE02\"") && sent.contains("\"DistanceExecutiveCode\":\"DT01\"")
                && sent.contains("\"CreatedBy\":\"EX01\"") && sent.contains("MappingFieldExecutiveToDistanceTeam"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Executives mapped successfully", shadowOf(dialog).getMessage().toString());
        // Confirming the success alert is the step that finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrShortCodesAreRefusedAndAFailureIsShown() throws Exception {
        // An empty distance code puts an error on its own field instead of raising an alert.
        DistanceFieldExecutiveMappingView screen = open("", "FE02");
        assertEquals("Distance executive code cannot be empty",
                ((EditText) screen.findViewById(ViewIds.distanceExecutiveCodeField)).getError().toString());
        // FE2 is one character shorter than FE02 and is refused with an alert; neither refused
        // attempt sends any request.
        open("DT01", "FE2");
        assertEquals("Invalid field executive code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(standIn.requests().isEmpty());

        // With valid codes, a fail reply's body becomes the alert message.
        standIn.answerStatus("DistanceField", "fail", "Executive not found");
        open("DT01", "FE02");
        assertEquals("Executive not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
