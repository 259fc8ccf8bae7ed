/*
 * Checks the students dialog that SaViewHomeWorksListView opens from a homework row's arrow.
 * Opening it sends two requests in order: the homework's submissions by HomeWorkID, then the
 * class's students by school code and ClassId. Both students are listed, but only ST2 appears in
 * the submissions answer. Tapping the first student starts nothing, while tapping the second
 * starts PsHomeWorkSubmissionTwoView with that student's code and the homework. Rows are tapped
 * with raw touch events through tap.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.PsHomeWorkSubmissionTwoView;
import com.britera.sucworld.views.SaViewHomeWorksListView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The class's students for a homework, marked when they handed it in, as SaViewHomeWorksListView opens them from a homework's arrow. */
@RunWith(RobolectricTestRunner.class)
public class StudentSelectionDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Sends a down and then an up event, both stamped with one time, to the row's parent at one
     * pixel inside the row's top left corner. The row's left and top are in its parent's
     * coordinates, so the touch lands on that row.
     */
    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        AppDriver.settle();
    }

    @Test
    public void onlyAStudentWhoHandedInOpensTheSubmission() throws Exception {
        standIn.answerStatus("HomeworkAttachements", "success", "[{\"SCODE\":\"ST2\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[{\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"},{\"StudentName\":\"Ravi\",\"StudentCode\":\"ST2\"}]");
        // SNO 3 is what becomes the HomeWorkID sent and the Details handed to the submission
        // screen.
        Notice[] homeWorks = new Gson().fromJson("[{\"SNO\":3,\"DESCRIPTION\":\"Read chapter 4\",\"SubjectName\":\"Science\",\"PDATE\":\"/Date(1600000000000)/\"}]", Notice[].class);
        // As SaViewHomeWorksView opens the list.
        Activity list = AppDriver.open(SaViewHomeWorksListView.class, new Intent().putExtra("HomeWorksList", (Serializable) new ArrayList<>(Arrays.asList(homeWorks)))
                .putExtra("OrganizationCode", "ORG1").putExtra("SelectedClassDetails", 8).putExtra("SubjectDetails", 2).putExtra("role_id", "3"));
        ListView homeWorkRows = list.findViewById(R.id.custom_list_view);
        homeWorkRows.getChildAt(0).findViewById(R.id.right_arrow_layout_field).performClick();
        AppDriver.settle();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"Mode\":\"GetStudentsList\",\"HomeWorkID\":3"));
        // ClassId 8 in the students request comes from the SelectedClassDetails extra, and
        // SCHOOLCode comes from the OrganizationCode extra.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("{\"StuOC\":[{\"SCHOOLCode\":\"ORG1\",\"ClassId\":8}]}"));

        // This dialog is found on the support fragment manager under its class name, unlike the
        // tagged dialogs in the other tests.
        Dialog dialog = ((StudentSelectionDialog) ((android.support.v7.app.AppCompatActivity) list).getSupportFragmentManager()
                .findFragmentByTag(StudentSelectionDialog.class.getName())).getDialog();
        RecyclerView students = dialog.findViewById(ViewIds.custom_recycler_view);
        // Both students are listed, whether or not they handed in.
        assertEquals(2, students.getAdapter().getItemCount());
        tap(students.getChildAt(0));
        // ST1 is missing from the submissions answer, so tapping Asha's row starts no activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());
        tap(students.getChildAt(1));
        Activity submission = AppDriver.follow();
        assertEquals(PsHomeWorkSubmissionTwoView.class, submission.getClass());
        // The submission screen receives the tapped student's code, ST2, and the homework with SNO
        // 3.
        assertEquals("ST2", submission.getIntent().getStringExtra("SelectedStudentDetails"));
        assertEquals(3, (int) ((Notice) submission.getIntent().getSerializableExtra("Details")).getSno());
    }
}
