/*
 * Drives student promotion under Robolectric, from choosing a class through selecting its students
 * to picking a target class. chooseStudents() opens the first screen, moves on with the default
 * class, and checks that two students are listed. The tests then either promote everyone to the
 * second class, leave the target at the same class, or click promote with nobody selected. Request
 * indexes count from the first class lookup, so the order of screens fixes which index each call
 * has.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A class's students promoted to another class, as SaClassesView opens SaPromoteStudentsOneView. */
@RunWith(RobolectricTestRunner.class)
public class PromoteStudentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Runs before every test, ahead of the answers and screens that each test sets up.
     */
    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the students screen, already checked to list both students for class VI.
     */
    private Activity chooseStudents() throws Exception {
        // Two classes, VI with id 6 and VII with id 7, so the target screen can choose one
        // different from the source.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":6,\"ClassName\":\"VI\"},{\"Id\":7,\"ClassName\":\"VII\"}]");
        standIn.answer("GetStudentsForPromotion", "{\"GetStudentsForPromotionResult\":\"[{\\\"StudentName\\\":\\\"Asha\\\",\\\"StudentCode\\\":\\\"ST1\\\"},"
                + "{\\\"StudentName\\\":\\\"Ravi\\\",\\\"StudentCode\\\":\\\"ST2\\\"}]\"}");
        Activity classes = AppDriver.open(SaPromoteStudentsOneView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        AppDriver.click(classes, R.id.next_btn_field);
        Activity students = AppDriver.follow();
        // Request 0 is the class lookup. Request 1 asks for students of ID 6, the first class,
        // because the spinner was left at its default.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"ID\":6"));
        // Both students from the answer must be in the list before any promotion is tried.
        assertEquals(2, ((RecyclerView) students.findViewById(R.id.students_list_view)).getAdapter().getItemCount());
        return students;
    }

    @Test
    public void theChosenStudentsArePromoted() throws Exception {
        // Registered before chooseStudents(), since answers have to be in place before the screens
        // ask for them.
        standIn.answer("PromotStudent", "{\"PromotStudentResult\":\"success\"}");
        Activity students = chooseStudents();
        // Selecting all gives the two student codes that are later sent together as "ST1,ST2".
        AppDriver.click(students, R.id.select_all_checkbox_field);
        AppDriver.click(students, R.id.promote_to_btn_field);
        Activity target = AppDriver.follow();
        ((Spinner) target.findViewById(R.id.select_class_spinner_field)).setSelection(1);
        // Lets the spinner's selection take effect before submitting, so class VII with id 7 is
        // the one sent.
        AppDriver.settle();
        AppDriver.click(target, R.id.submit_btn_field);

        // Request 3 is the promotion. Index 2 is made by the target screen as it loads, before
        // submit.
        String request = standIn.requests().get(3);
        assertTrue(request, request.contains("\"PROMOTECLASSID\":7") && request.contains("ST1,ST2"));
        assertEquals("Promoted Successfully", alert());
    }

    @Test
    public void studentsAreNotPromotedToTheirOwnClass() throws Exception {
        Activity students = chooseStudents();
        AppDriver.click(students, R.id.select_all_checkbox_field);
        AppDriver.click(students, R.id.promote_to_btn_field);
        Activity target = AppDriver.follow();
        // The target spinner is left at index 0, which is class VI (id 6), the same class the
        // students came from.
        AppDriver.click(target, R.id.submit_btn_field);
        assertEquals("Error", alert());
        // The count stays at the three requests made before submit, so the same-class case sent no
        // promotion.
        assertEquals(3, standIn.requests().size());
    }

    @Test
    public void studentsMustBeChosen() throws Exception {
        // Nobody is selected, so clicking promote reports this and does not open the target
        // screen.
        AppDriver.click(chooseStudents(), R.id.promote_to_btn_field);
        assertEquals("Please Select Students to promote the class", alert());
    }
}
