/*
 * Fills in boys and girls for one class on the class strength screen and checks that the WMS
 * request carries every class. After an empty GetWMS answer, the screen builds ten class rows into
 * classesListLayoutField. Only the first row is filled, so the request must hold 20 and 18 for
 * Class 1 and 0 and 0 for the untouched Class 10. The submit's request is the second one, after
 * the opening lookup.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A government school head master entering the number of boys and girls in each class. */
@RunWith(RobolectricTestRunner.class)
public class SchoolStrengthTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCountsOfEveryClassAreSent() throws Exception {
        standIn.answerStatus("GetWMS", "success", "[]");
        standIn.answerStatus("WMS", "success", "Saved");
        // As TSchoolStrengthParticularsView (the works screen's "school particulars" button) opens it.
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        TSchoolClassesParticularsView screen = AppDriver.open(TSchoolClassesParticularsView.class, intent);

        LinearLayout classes = screen.findViewById(ViewIds.classesListLayoutField);
        // Ten rows, Class 1 to Class 10.
        assertEquals(10, classes.getChildCount());
        // The fields are looked up inside the first row's view, because each row has its own copy
        // of these ids.
        View first = classes.getChildAt(0);
        ((EditText) first.findViewById(ViewIds.no_of_boys_field)).setText("20");
        ((EditText) first.findViewById(ViewIds.no_of_girls_field)).setText("18");
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Submit"));
        AppDriver.click(screen, ViewIds.submitBtnField);

        // Index 0 is the GetWMS lookup from opening.
        String request = standIn.requests().get(1);
        // Rows left empty are sent as 0 rather than omitted.
        assertTrue(request, request.startsWith("POST /WMS ")
                && request.contains("\"ClassName\":\"Class 1\",\"BoysCount\":\"20\",\"GirlsCount\":\"18\"")
                && request.contains("\"ClassName\":\"Class 10\",\"BoysCount\":\"0\",\"GirlsCount\":\"0\""));
        assertEquals("Information updated successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
