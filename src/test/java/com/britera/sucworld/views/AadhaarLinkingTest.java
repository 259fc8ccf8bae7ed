package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StringPair;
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

/** Linking a student's Aadhaar from its QR code: class, student, scan; as SaDocumentsView opens the Aadhaar screen. */
@RunWith(RobolectricTestRunner.class)
public class AadhaarLinkingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private SaAadhaarSubmitView openScanForm() throws Exception {
        // Answers the student lookup the documents screen sends on opening; ST1 is the code later
        // sent for the linked student.
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"ST1\",\"StudentName\":\"Ravi\"}]");
        ClassDetails[] classes = new Gson().fromJson("[{\"Id\":7,\"ClassName\":\"VII\"}]", ClassDetails[].class);
        Intent intent = new Intent();
        // Arrays.asList returns a Serializable list, which the cast needs to pass it as one extra.
        intent.putExtra("ClassesList", (Serializable) Arrays.asList(classes));
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("role_id", "3");
        Activity documents = AppDriver.open(SaAadhaarDocumentsView.class, intent);
        // The only class's Id 7 is sent as the string "7", with the organization code as
        // SCHOOLCode.
        assertTrue(standIn.requests().get(0).contains("{\"StuOC\":[{\"SCHOOLCode\":\"ORG1\",\"ClassId\":\"7\"}]}"));
        AppDriver.click(documents, R.id.add_aadhaar_btn_field);
        // Opens the student list the add button started; tapping a student there starts the submit
        // form, which the cast below expects.
        Activity students = AppDriver.follow();
        ((ListView) students.findViewById(R.id.students_list_view)).performItemClick(null, 0, 0);
        return (SaAadhaarSubmitView) AppDriver.follow();
    }

    private void scan(SaAadhaarSubmitView form, String xml) throws Exception {
        StringPair code = new StringPair();
        code.setFirst("QR_CODE");
        code.setSecond(xml);
        form.onResult(code); // what the scan dialog hands back
        // Polls for the form's alert: up to 50 rounds of a 20 ms sleep and a settle; if none
        // shows, the loop just ends and the later assertion fails.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            AppDriver.settle();
        }
    }

    @Test
    public void theScannedAadhaarIsLinkedToTheStudent() throws Exception {
        standIn.answerStatus("AadhaarLinking", "success", "linked");
        SaAadhaarSubmitView form = openScanForm();
        scan(form, "<PrintLetterBarcodeData uid=\"123412341234\" name=\"Ravi Kumar\" gender=\"M\" yob=\"2012\" pc=\"500001\" state=\"Telangana\"/>");
        // The link is the last request logged; it is also the assertion message, so a mismatch
        // prints the whole body.
        String post = standIn.requests().get(standIn.requests().size() - 1);
        // Mode 1 with the student code from the list answer, the organization code and class id
        // from the intent, and the uid from the QR attribute written as a number.
        assertTrue(post, post.contains("\"AadhaarLinking\":[{\"Mode\":1,\"Studentcode\":\"ST1\",\"OrganisationCode\":\"ORG1\",\"ClassId\":\"7\",\"uid\":123412341234"));
        assertEquals("Aadhaar details updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
