/*
 * Walks the add-achievement path from the class selection screen to the student list, and from
 * there to the form for the first student. On the form, the test checks that a blank title is
 * refused without any request being sent. Both answers are registered before the selection screen
 * opens, because its class mapping and the later student lookup each make a request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding an achievement: class, then its students, then the form for the tapped student. */
@RunWith(RobolectricTestRunner.class)
public class StudentAchievementsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aTappedStudentGetsTheFormAndAnEmptyTitleIsRefused() throws Exception {
        // The single mapping for teacher T1 supplies class VII, which the form must show later.
        standIn.answerStatus("StaffClassMapping", "success",
                "[{\"Id\":1,\"ClassId\":7,\"ClassName\":\"VII\",\"StaffId\":\"T1\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success",
                "[{\"StudentCode\":\"U77\",\"StudentName\":\"Asha\",\"StudentInitial\":\"K\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "T1");
        intent.putExtra("role_id", "3");
        SaAchievementsSelectionView selection = AppDriver.open(SaAchievementsSelectionView.class, intent);

        AppDriver.click(selection, R.id.add_achievements_btn_field);
        // Request 1 must be the student lookup by organization, sent when the add button is
        // pressed.
        assertTrue(standIn.requests().toString(), standIn.requests().get(1).contains("GetStudentDetailsByOC"));
        SaStudentsListScreenView list = (SaStudentsListScreenView) AppDriver.follow();
        ListView students = list.findViewById(R.id.students_list_view);
        // performItemClick with a null view taps position 0, the only student, U77.
        students.performItemClick(null, 0, 0);
        AppDriver.settle();

        SaAchievementsSubmitView form = (SaAchievementsSubmitView) AppDriver.follow();
        assertTrue(AppDriver.texts(form).contains("VII"));
        AppDriver.click(form, R.id.submit_btn_field);
        // Submitting with a blank title must put the error on the title field.
        assertEquals("Title cannot be empty", ((EditText) form.findViewById(R.id.title_edit_field)).getError().toString());
        // The count stays at two, the mapping and the student lookup, because the empty-title
        // check sends nothing.
        assertEquals(2, standIn.requests().size());
    }
}
