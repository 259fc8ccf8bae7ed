/*
 * Covers the parent's student details screen, which sends two requests in order on opening. The
 * first is the details lookup by student code, and the second is the school permission check. open
 * registers both replies before the screen starts, with the permission Flag chosen per test. A
 * false Flag leaves editing available, and pressing edit reveals the update button. A true Flag
 * hides the edit button.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent reading the details the school holds of their child, and editing them where the school allows. */
@RunWith(RobolectricTestRunner.class)
public class ParentStudentDetailsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity open(boolean flag) throws Exception {
        // DOB uses the /Date(ms)/ form the screen's parser has to read. The name and initial are
        // expected to appear joined by a space.
        standIn.answerStatus("GetStudentDetailsBySCODE", "success", "[{\"StudentCode\":\"S1\",\"StudentName\":\"Asha\",\"StudentInitial\":\"K\","
                + "\"ClassName\":\"VII\",\"Name\":\"Ravi\",\"ContactNo\":\"9876543210\",\"Address\":\"Main Road\",\"DOB\":\"/Date(1262304000000)/\"}]");
        standIn.answerStatus("SchoolPermissionCheck", "success", "[{\"Flag\":" + flag + "}]");
        return AppDriver.open(PsStudentDetailsView.class, ParentLogin.intent());
    }

    @Test
    public void theChildsDetailsAreShownAndOpenForEditing() throws Exception {
        Activity screen = open(false);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"StudentCode\":\"S1\""));
        // Request 1 is the permission check, sent after the details lookup at index 0.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).contains("SchoolPermissionCheck/ORG1"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Asha K", "Ravi", "Main Road")));
        // Edit fields stay hidden until the edit button is pressed.
        assertFalse(screen.findViewById(R.id.student_name_edit_field).isShown());
        AppDriver.click(screen, R.id.edit_btn_field);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_btn_field).getVisibility());
    }

    @Test
    public void aSchoolThatLocksDetailsHidesTheEditButton() throws Exception {
        Activity screen = open(true);
        assertEquals(View.GONE, screen.findViewById(R.id.edit_btn_field).getVisibility());
    }
}
