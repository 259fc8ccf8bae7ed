/*
 * Follows a teacher's path to one student's achievements: the selection screen, its student list,
 * then the achievement list and an opened entry. openStudentAchievements queues the class and
 * student answers, opens the selection with role 3 and taps the first student. Each test then
 * supplies the topic answer that decides what the final list shows.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student's recorded achievements: class, student, then the list and one opened; as SaAchievementsSelectionView is opened. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsListTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity openStudentAchievements() throws Exception {
        // The mapping ties class 7 to staff T1, the same code sent as UniqueCode, and the student
        // answer has one row, so position 0 is that student.
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":1,\"ClassId\":7,\"ClassName\":\"VII\",\"StaffId\":\"T1\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentCode\":\"U77\",\"StudentName\":\"Asha\"}]");
        Intent intent = new Intent();
        intent.putExtra("OrganizationCode", "ORG1");
        intent.putExtra("UniqueCode", "T1");
        intent.putExtra("role_id", "3");
        Activity selection = AppDriver.open(SaAchievementsSelectionView.class, intent);
        AppDriver.click(selection, R.id.view_achievements_btn_field);
        Activity students = AppDriver.follow();
        ((ListView) students.findViewById(R.id.students_list_view)).performItemClick(null, 0, 0);
        return AppDriver.follow();
    }

    @Test
    public void aStudentsAchievementsAreListedAndOneOpens() throws Exception {
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"[{\\\"SNO\\\":31,\\\"DESCRIPTION\\\":\\\"Chess winner\\\"}]\"}");
        Activity list = openStudentAchievements();
        assertTrue(list instanceof SaAchievementsListSelectionView);
        String request = standIn.requests().get(standIn.requests().size() - 1);
        // The list query is the newest request and names the tapped student's code with topic id
        // 100.
        assertTrue(request, request.contains("\"SCODE\":\"U77\",\"TID\":100"));
        ListView rows = list.findViewById(R.id.students_list_view);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // The opened entry is identified by its SNO, passed on as an int extra, so 31 must arrive
        // unchanged.
        Intent details = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SaDocumentsDetailsView.class.getName(), details.getComponent().getClassName());
        assertEquals(31, details.getIntExtra("SelectedValue", 0));
    }

    @Test
    public void noAchievementsShowsTheEmptyNote() throws Exception {
        standIn.answer("GetTopicPosted5", "{\"GetTopicPosted5Result\":\"[]\"}");
        Activity list = openStudentAchievements();
        // An empty result array leaves the list empty and shows the no-remarks note instead.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_remarks_found_field).getVisibility());
    }
}
