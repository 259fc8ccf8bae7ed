/*
 * Hands a class's marks for one subject to the subject choice screen and checks the top, least and
 * average marks that the next screen shows. The marks are built with Gson from JSON and passed in
 * as an ArrayList extra, then submit leads on to the display.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.testing.AppDriver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class's top, least and average marks in one subject of an exam, as SaAnalyticsClassWiseView hands on the marks. */
@RunWith(RobolectricTestRunner.class)
public class SubjectWiseMarksTest {

    @Test
    public void theSubjectsTopLeastAndAverageAreShownWithoutAbsentees() {
        SubjectMarks[] marks = new Gson().fromJson("[{\"SubjectName\":\"Maths\",\"StudentName\":\"Anu\",\"MarksObtained\":90},"
                + "{\"SubjectName\":\"Maths\",\"StudentName\":\"Ravi\",\"MarksObtained\":40},"
                + "{\"SubjectName\":\"Maths\",\"StudentName\":\"Sita\",\"MarksObtained\":10000}]", SubjectMarks[].class);
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("ExaminationMarksList", new ArrayList<>(Arrays.asList(marks)));
        Activity select = AppDriver.open(SaSelectSubjectWiseView.class, intent);
        AppDriver.click(select, R.id.submit_btn_field);
        Activity shown = AppDriver.follow();

        assertEquals("90.0", text(shown, R.id.top_marks_field));
        assertEquals("40.0", text(shown, R.id.least_marks_field));
        // The average is (90 + 40) / 2 = 65.0, taken over the two counted marks only, and all
        // three values are shown as decimals.
        assertEquals("65.0", text(shown, R.id.average_marks_field));
        assertEquals(true, shown.findViewById(R.id.view_absentees_btn_field).isEnabled());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
