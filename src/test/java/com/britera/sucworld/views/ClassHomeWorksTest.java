/*
 * Checks the homework search on SaViewHomeWorksView. The screen loads the staff's classes and the
 * subjects; submitting then asks for the homework of class 8 in subject 2. It opens
 * SaViewHomeWorksListView when homework is found and shows an alert when the list is empty. search
 * takes the homework list as raw JSON and wraps it as the reply.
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The homework given to a class in a subject between two dates, as SaHomeWorkView opens the search. */
@RunWith(RobolectricTestRunner.class)
public class ClassHomeWorksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity search(String homeWorks) throws Exception {
        standIn.answerStatus("StaffClassMapping", "success", "[{\"Id\":8,\"ClassId\":8,\"ClassName\":\"VIII A\",\"StaffId\":\"T1\"}]");
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":2,\"SubjectName\":\"Science\"}]");
        // JSONObject.quote turns the list into an escaped JSON string, because the result field
        // holds a string, not an array.
        standIn.answer("GetTopicPosted15", "{\"GetTopicPosted15Result\":" + JSONObject.quote(homeWorks) + "}");
        Activity screen = AppDriver.open(SaViewHomeWorksView.class,
                new Intent().putExtra("OrganizationCode", "ORG1").putExtra("UniqueCode", "U1").putExtra("role_id", "3"));
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void theClassesHomeWorkIsListed() throws Exception {
        search("[{\"SNO\":3,\"DESCRIPTION\":\"Read chapter 4\",\"SubjectName\":\"Science\",\"PDATE\":\"/Date(1600000000000)/\"}]");
        // Index 2 comes after the class and subject requests; CLASSID 8 and AID 2 are the ids of
        // the only class and subject offered.
        String request = standIn.requests().get(2);
        assertTrue(request, request.contains("\"CLASSID\":8") && request.contains("\"AID\":2"));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaViewHomeWorksListView);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Read chapter 4"));
    }

    @Test
    public void noHomeWorkIsSaid() throws Exception {
        // An empty list must produce the no-homework alert.
        search("[]");
        assertEquals("No homeworks found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
