/*
 * Checks the class-and-exam selection screen for marks entry. open(roleId) builds the launch
 * intent with only the role varied per test, and the screen's opening requests fill the class and
 * exam choices from the standIn answers. The first test submits and follows to the student list.
 * The second shows that role 14, given a mapping row for staff T9 while the intent's UniqueCode is
 * T5, ends in a no-classes alert and sends no further request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing a class and an exam to enter marks for, as SaMarksSelectionReportsView opens SaMarksInsertionView. */
@RunWith(RobolectricTestRunner.class)
public class MarksInsertionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaMarksInsertionView open(String roleId) {
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "T5");
        intent.putExtra("role_id", roleId);
        intent.putExtra("OrganizationName", "Green School");
        return AppDriver.open(SaMarksInsertionView.class, intent);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theChosenClassesStudentsAreListedForMarks() throws Exception {
        // One class and one exam, so each choice holds a single entry and submit uses them without
        // any selection.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"ClassId\":7,\"ClassName\":\"VII\"}]");
        standIn.answer("GetExamTypebyOCODE", "{\"GetExamTypebyOCODEResult\":\"[{\\\"Id\\\":3,\\\"ExamTypeName\\\":\\\"Unit 1\\\"}]\"}");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"SNO\":1,\"StudentName\":\"Asha\"}]");
        SaMarksInsertionView screen = open("1");
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("VII", "Unit 1")));

        AppDriver.click(screen, R.id.submit_btn_field);
        Activity students = AppDriver.follow();
        // Index 2 comes after the class and exam requests; it is the student fetch, carrying
        // SCHOOLCode ORG1 and the chosen ClassId 7.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"SCHOOLCode\":\"ORG1\"") && request.contains("\"ClassId\":7"));
        assertTrue(AppDriver.texts(students).toString(), AppDriver.texts(students).contains("Asha"));
    }

    @Test
    public void aTeacherSeesOnlyTheClassesTheyTeach() throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":7,\"ClassName\":\"VII\",\"StaffId\":\"T9\"}]");
        open("14");
        assertEquals("No classes found", alert());
        // Only the class request went out; once no class is left, the exam request is not sent.
        assertEquals(1, standIn.requests().size());
    }
}
