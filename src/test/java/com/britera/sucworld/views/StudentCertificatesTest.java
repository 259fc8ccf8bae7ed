/*
 * Opens the certificate form with the extras that the students list supplies, including two parsed
 * classes and a date of birth. It drives the form's spinners by calling their listeners, then
 * checks the certificate request body and the alert that follows. Which spinners matter depends on
 * the certificate type: a study certificate needs classes, years and conduct, while a
 * date-of-birth certificate needs none. Submitting with no type chosen alerts and sends nothing.
 * choose and alert are shared helpers, and choose settles after each pick so later picks see its
 * effects.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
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

/** A study certificate generated for a student, as SaStudentsListScreenView opens the form for the chosen student. */
@RunWith(RobolectricTestRunner.class)
public class StudentCertificatesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open() {
        // Gson builds the two ClassDetails, VI and VII, from JSON. By the assertions below,
        // spinner positions 1 and 2 pick VI and VII, so position 0 of the class spinners is not a
        // class.
        ClassDetails[] classes = new Gson().fromJson("[{\"Id\":6,\"ClassId\":6,\"ClassName\":\"VI\"},{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\"}]", ClassDetails[].class);
        Intent intent = new Intent().putExtra("StudentName", "Anu").putExtra("ClassName", "VII").putExtra("ClassID", "7")
                .putExtra("DateOfBirth", "/Date(1262304000000)/").putExtra("ClassesList", new ArrayList<>(Arrays.asList(classes)))
                .putExtra("StudentUniqueCode", "S1").putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaGenerateCertificatesView.class, intent);
    }

    /** A person's pick in a drop-down list, as the spinner reports it to the screen. */
    private static void choose(Activity screen, int spinner, int position) {
        Spinner list = screen.findViewById(spinner);
        // Calling the listener directly delivers the pick the way the screen handles a selection,
        // passing the position as both the position and the id.
        list.getOnItemSelectedListener().onItemSelected(list, new View(screen), position, position);
        AppDriver.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aStudyCertificateIsGenerated() throws Exception {
        standIn.answerStatus("StudentCertificate", "success", "created");
        Activity screen = open();
        // Certificate position 1 must send the type Study; position 2 in the next test sends Date
        // of birth.
        choose(screen, ViewIds.selectCertificateSpinnerField, 1);
        choose(screen, ViewIds.fromClassesSpinnerField, 1);
        choose(screen, ViewIds.toClassesSpinnerField, 2);
        choose(screen, ViewIds.fromYearSpinnerField, 3);
        choose(screen, ViewIds.toYearSpinnerField, 1);
        choose(screen, ViewIds.selectConductSpinnerField, 1);
        AppDriver.click(screen, ViewIds.submitBtnField);
        // Request 0 is the certificate itself, because opening this screen sends no request before
        // Submit.
        String request = standIn.requests().get(0);
        assertTrue(request, request.contains("\"CertificateType\":\"Study\"") && request.contains("\"StudentCode\":\"S1\"")
                && request.contains("\"StudiedFromClass\":\"VI\"") && request.contains("\"StudiedToClass\":\"VII\""));
        assertEquals(screen.getString(R.string.certificate_generated_successfully), alert());
    }

    @Test
    public void aDateOfBirthCertificateNeedsNoClassesOrConduct() throws Exception {
        standIn.answerStatus("StudentCertificate", "success", "created");
        Activity screen = open();
        choose(screen, ViewIds.selectCertificateSpinnerField, 2);
        AppDriver.click(screen, ViewIds.submitBtnField);
        String request = standIn.requests().get(0);
        // With no classes chosen, StudiedFromClassId goes out as -1.
        assertTrue(request, request.contains("\"CertificateType\":\"Date of birth\"") && request.contains("\"StudiedFromClassId\":-1"));
        assertEquals(screen.getString(R.string.certificate_generated_successfully), alert());
    }

    @Test
    public void noCertificateTypeSendsNothing() throws Exception {
        Activity screen = open();
        AppDriver.click(screen, ViewIds.submitBtnField);
        // Without a certificate type the screen only alerts, so the request list stays empty.
        assertEquals(screen.getString(R.string.select_certificate_error), alert());
        assertEquals(0, standIn.requests().size());
    }
}
