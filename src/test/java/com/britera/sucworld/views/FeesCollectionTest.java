/*
 * Tests fee collection for one student. The selection screen loads the classes and then the chosen
 * class's students. Submitting asks GetFeesStandards for that student and, when fees exist, starts
 * the fee screen, which shows total, paid and due amounts. openStudentChoice registers the class
 * and student replies and opens the screen with the organisation code and a role of 3. Each test
 * adds the fee replies it needs before submitting. The second test changes the GetFeesStandards
 * reply between two submits, so the first succeeds and the second fails.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin collecting a student's fees, from SaFeesView's "fees collection" (class, student, then the student's dues). */
@RunWith(RobolectricTestRunner.class)
public class FeesCollectionTest {

    /**
     * Fresh for each test, so request indexes start again at 0.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * One student, Anu with code S1.
     */
    private Activity openStudentChoice() throws Exception {
        return openStudentChoice("[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"}]");
    }

    /** With the class's students as the server lists them. */
    private Activity openStudentChoice(String students) throws Exception {
        // One class with Id 7; that Id goes into the student request and the fee request.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VI A\",\"ClassLevel\":6}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", students);
        return AppDriver.open(SaFeesCollectionStudentSelectionView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("role_id", "3"));
    }

    /**
     * Reads a TextView's shown text for the asserts.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentsFeesPaidAndDueAreShown() throws Exception {
        // A login user with unique code ADM1 is saved in the object cache before the flow starts.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"UniqueCode\":\"ADM1\"}", LoginUser.class), 1);
        standIn.answerStatus("GetFeesStandards", "success", "[{\"Amount\":5000,\"FEESMODULENAME\":\"Tuition\",\"MODULEID\":5}]");
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Model School\"}]");
        // With the discount reply failing, the due amount is total minus paid: 5000 minus 2000
        // gives 3000.
        standIn.answerStatus("GetFeesDiscountStandards", "fail", "none");
        // The paid total is for MODULEID 5, the same module as the fee standard.
        standIn.answer("StudentFeeDetils", "{\"StudentFeeDetilsResult\":\"[{\\\"MODULEID\\\":5,\\\"TotalAmountPaid\\\":2000}]\"}");
        Activity choice = openStudentChoice();
        // Index 1 is the student request for class 7; index 0 was the class list.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("\"ClassId\":7"));
        AppDriver.click(choice, R.id.submit_btn_field);
        // Index 2 is the fee request, carrying the class Id and the chosen student's code.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"CLASSID\":7") && request.contains("\"SCODE\":\"S1\""));

        Activity fees = AppDriver.follow();
        // Total and paid show as whole numbers and the due with one decimal, as the asserted texts
        // require.
        assertEquals("Rs 5000", text(fees, R.id.total_fees_amount_field));
        assertEquals("Rs 2000", text(fees, R.id.total_fees_paid_field));
        assertEquals("Rs 3000.0", text(fees, R.id.fees_amount_due_field));
        AppDriver.click(fees, R.id.collect_fees_btn_field);
        // getNextStartedActivity takes the started intent from Robolectric's queue, so only its
        // target class is checked.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaFeesCompleteDisplayView.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSecondStudentWithoutFeesDoesNotGetTheFirstStudentsFees() throws Exception {
        standIn.answerStatus("GetFeesStandards", "success", "[{\"Amount\":5000,\"FEESMODULENAME\":\"Tuition\",\"MODULEID\":5}]");
        Activity choice = openStudentChoice("[{\"StudentCode\":\"S1\",\"StudentName\":\"Anu\"},{\"StudentCode\":\"S2\",\"StudentName\":\"Ravi\"}]");
        AppDriver.click(choice, R.id.submit_btn_field);
        // Taking the first intent off the queue means the later null check only sees starts from
        // the second submit.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaFeesCollectionView.class.getName(), first.getComponent().getClassName());

        // From here on GetFeesStandards fails, which is the second student's case.
        standIn.answerStatus("GetFeesStandards", "fail", "none");
        ((Spinner) choice.findViewById(R.id.select_student_spinner_field)).setSelection(1);
        // Lets the spinner's selection reach the screen before the second submit.
        AppDriver.settle();
        AppDriver.click(choice, R.id.submit_btn_field);
        // The last request must be for S2, which shows the spinner choice took effect.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.contains("\"SCODE\":\"S2\""));
        // Nothing was started after the first intent was taken, so the second student did not go
        // on to a fee screen with the first student's fees.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(choice.getString(R.string.fees_info_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noFeesForTheStudentIsTold() throws Exception {
        standIn.answerStatus("GetFeesStandards", "fail", "none");
        Activity choice = openStudentChoice();
        AppDriver.click(choice, R.id.submit_btn_field);
        // The alert text comes from resources, so the assert follows the screen's own string.
        assertEquals(choice.getString(R.string.fees_info_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
