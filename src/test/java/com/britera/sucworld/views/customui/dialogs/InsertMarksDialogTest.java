/*
 * Opens SaMarksInsertionThreeView for one student with StandIn returning a single subject worth 20
 * marks. Tapping that subject's marks field opens a dialog whose grid offers each mark from zero
 * up to the total, then absent. Clicking a grid item is expected to write the chosen mark into the
 * subject row's field and close the dialog.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaMarksInsertionThreeView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a subject's marks for a student, as SaMarksInsertionTwoView opens the marks entry. */
@RunWith(RobolectricTestRunner.class)
public class InsertMarksDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void marksPickedFromZeroToTheTotalOrAbsentFillTheSubjectsRow() throws Exception {
        // One subject, Maths, with TotalMarks 20 and MarksObtained "-1".
        standIn.answer("GetALLStudentsmarks", "{\"GetALLStudentsmarksResult\":\"[{\\\"Id\\\":1,\\\"SubjectId\\\":11,\\\"SubjectName\\\":\\\"Maths\\\",\\\"TotalMarks\\\":20,\\\"MarksObtained\\\":\\\"-1\\\"}]\"}");
        Gson gson = new Gson();
        SaMarksInsertionThreeView screen = AppDriver.open(SaMarksInsertionThreeView.class, new Intent().putExtra("OrganizationCode", "ORG1")
                .putExtra("OrganizationName", "Green School").putExtra("UniqueCode", "U1").putExtra("role_id", "3")
                .putExtra("SelectedClass", gson.fromJson("{\"ClassId\":7,\"ClassName\":\"VII\"}", ClassDetails.class))
                .putExtra("SelectedExam", gson.fromJson("{\"Id\":3,\"ExamTypeName\":\"Unit 1\"}", ExamType.class))
                .putExtra("SelectedStudent", gson.fromJson("{\"StudentName\":\"Asha\",\"StudentCode\":\"ST1\"}", StudentInfo2.class)));
        // The marks field in the first subject row, which is also where the picked value should
        // appear.
        TextView marks = ((ViewGroup) screen.findViewById(R.id.add_more_subject_marks_layout_field)).getChildAt(0).findViewById(R.id.marks_obtained_text_field);
        marks.performClick();
        AppDriver.settle();
        // This screen shows the dialog through the framework fragment manager, under the tag "Show
        // Marks".
        Dialog dialog = ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Marks")).getDialog();
        GridView grid = dialog.findViewById(R.id.grid_view);
        // 0 to 20, then "absent".
        assertEquals(22, grid.getAdapter().getCount());

        // populateItems creates the grid's item views so that performItemClick has a view to
        // click.
        shadowOf(grid).populateItems();
        // Positions start at 0 for mark 0, so position 18 should produce "18".
        shadowOf(grid).performItemClick(18);
        AppDriver.settle();
        assertEquals("18", marks.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
