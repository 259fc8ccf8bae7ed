/*
 * Checks SaCertificatesView, which receives a class list and loads that class's students when it
 * opens. When students are returned, the generate button starts SaStudentsListScreenView with the
 * class name, the class id as a string, a target value of 15 and the student list. When the reply
 * fails, an alert is shown and the view button starts nothing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Certificates for a class's students, as SaDocumentsView opens the class choice. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaCertificatesView open() {
        ClassDetails[] classes = new Gson().fromJson("[{\"ClassId\":7,\"ClassName\":\"VII\"}]", ClassDetails[].class);
        Intent intent = new Intent();
        // Arrays.asList returns a serializable list, so the cast lets putExtra store it as a
        // Serializable extra.
        intent.putExtra("ClassesList", (Serializable) Arrays.asList(classes));
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        return AppDriver.open(SaCertificatesView.class, intent);
    }

    @Test
    public void theClassStudentsOpenForCertificates() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "success",
                "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"},{\"StudentCode\":\"ST2\",\"StudentName\":\"Meena\"}]");
        SaCertificatesView screen = open();
        // The only class in the list, id 7, is the one requested with the school code ORG1.
        assertTrue(standIn.requests().get(0).contains("{\"StuOC\":[{\"SCHOOLCode\":\"ORG1\",\"ClassId\":7}]}"));
        AppDriver.click(screen, ViewIds.generateCertificateBtnField);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaStudentsListScreenView.class.getName(), list.getComponent().getClassName());
        // The default of 0 lets this assertion tell a missing extra apart from the expected 15.
        assertEquals(15, list.getIntExtra("TargetScreenValue", 0));
        assertEquals("VII", list.getStringExtra("ClassName"));
        // The numeric class id 7 must arrive as the string "7".
        assertEquals("7", list.getStringExtra("SelectedClassID"));
        assertEquals(2, ((java.util.List<?>) list.getSerializableExtra("StudentsList")).size());
    }

    @Test
    public void aClassWithoutStudentsIsTold() throws Exception {
        standIn.answerStatus("GetStudentDetailsByOC", "fail", "none");
        SaCertificatesView screen = open();
        assertEquals("No students available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no students loaded, tapping view certificates must start no screen, so
        // getNextStartedActivity returns null.
        AppDriver.click(screen, ViewIds.viewCertificatesBtnField);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
