/*
 * Tests the fee concession screens reached from one hub. These cover applying a concession to a
 * student, refusing one with no signature, and listing a class's concessions for deleting. openHub
 * opens the hub with the class reply and a fee type list passed in the intent as FeesModule
 * objects. openApply goes on to the apply form, fills amount, words and approver, signs when
 * asked, and submits. alert reads the newest alert's message.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

/** A fee concession given to a student, and a class's concessions listed for deleting, from SaFeesView's "fees concession". */
@RunWith(RobolectricTestRunner.class)
public class FeesConcessionTest {

    /**
     * Fresh for each test, so request indexes start again at 0.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openHub() throws Exception {
        // One class with Id 7; both the apply request and the concession list request carry it.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        // Parsed with Gson into FeesModule objects so the intent carries the model type; ID 5
        // reappears as MODULEID in the apply request.
        FeesModule[] types = new Gson().fromJson("[{\"ID\":5,\"ModuleName\":\"Tuition\",\"feesAmount\":5000}]", FeesModule[].class);
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("FeesTypeList", new ArrayList<>(Arrays.asList(types)));
        return AppDriver.open(SaFeesConcessionApplyOrDeleteView.class, intent);
    }

    private SaFeesConcessionView openApply(boolean signed) throws Exception {
        // One student, S1. The form sends S1 and class 7 without the test choosing either, since
        // each list has only one entry.
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}]");
        AppDriver.click(openHub(), R.id.apply_concession_btn_field);
        SaFeesConcessionView screen = (SaFeesConcessionView) AppDriver.follow();
        AppDriver.type(screen, R.id.concession_amount_field, "500");
        AppDriver.type(screen, R.id.concession_in_words_field, "Five hundred");
        AppDriver.type(screen, R.id.approved_by_name_field, "Principal");
        if (signed) {
            // Passing bytes to onResult supplies the signature; when signed is false, the form is
            // submitted with none.
            screen.onResult(new byte[] {1, 2, 3});
        }
        // Submit runs in both cases, and the outcome shows in the alert and the requests.
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aConcessionIsAppliedToTheStudent() throws Exception {
        standIn.answer("FeeDiscountStandardization", "{\"FeeDiscountStandardizationResult\":\"success\"}");
        openApply(true);
        // The last request is checked, since the class and student lists come first.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // DiscountAmount goes out as the typed string 500, and MODULEID 5 comes from the fee type
        // in the hub's intent.
        assertTrue(request, request.contains("\"SCODE\":\"S1\"") && request.contains("\"CLASSID\":7") && request.contains("\"DiscountAmount\":\"500\"") && request.contains("\"MODULEID\":5"));
        assertEquals("Concession Applied Successfully.", alert());
    }

    @Test
    public void anUnsignedConcessionIsNotSent() throws Exception {
        openApply(false);
        // The signature check stops the submit with this alert.
        assertEquals("Signature Cannot be Empty", alert());
        // No recorded request may name FeeDiscountStandardization.
        assertTrue(standIn.requests().stream().noneMatch(r -> r.contains("FeeDiscountStandardization")));
    }

    @Test
    public void aClassConcessionsAreListedForDeleting() throws Exception {
        // One concession, ID 3, for Anu, 500 on Tuition.
        standIn.answerStatus("DiscountList", "success", "[{\"ID\":3,\"Name\":\"Anu\",\"DiscountAmount\":500,\"Catagory\":\"Tuition\"}]");
        AppDriver.click(openHub(), R.id.delete_concession_btn_field);
        Activity classes = AppDriver.follow();
        // The class screen submits with its only class, 7.
        AppDriver.click(classes, R.id.submit_btn_field);
        Activity list = AppDriver.follow();
        // Index 1 is the concession list request, after one earlier request.
        String request = standIn.requests().get(1);
        // Mode 2 with CLASSID 7, the class submitted on the previous screen.
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"CLASSID\":7"));
        RecyclerView recycler = list.findViewById(R.id.concession_list_recycler_view);
        // The recycler is measured and laid out so its rows exist before the texts are read.
        // measure(0, 0) passes unspecified specs of size 0.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Anu"));
    }
}
