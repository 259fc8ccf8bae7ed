/*
 * Checks how a class's curriculum progress is fetched and shown for the admin. open registers the
 * subject answer, starts SaTrackCurriculumView with the organisation code and a one-item class
 * list and presses submit. The tests then check the SyllabusTracker request and either the list
 * screen it opens or the error alert.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin tracking how far a class has got through a subject's curriculum. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumTrackingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** As SaCurriculumTrackerView opens it, with the school's classes. */
    private Activity open() throws Exception {
        standIn.answerStatus("GetSubjectbyOCODE", "success", "[{\"Id\":2,\"SubjectName\":\"Science\"}]");
        // The class list reaches the screen as a Serializable intent extra built from parsed
        // ClassDetails, so class Id 8 is what the request sends as ClassId.
        ClassDetails[] classes = new Gson().fromJson("[{\"Id\":8,\"ClassName\":\"VIII A\"}]", ClassDetails[].class);
        Intent intent = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("ClassesList", (Serializable) Arrays.asList(classes));
        Activity screen = AppDriver.open(SaTrackCurriculumView.class, intent);
        AppDriver.click(screen, R.id.submit_btn_field);
        return screen;
    }

    @Test
    public void aClassesSubjectTopicsAreListed() throws Exception {
        standIn.answerStatus("SyllabusTracker", "success", "[{\"Id\":5,\"Syllabus\":\"Light and shadows\",\"Status\":\"Completed\"}]");
        open();
        // Index 1 is read because the subject lookup is recorded first; the listing request
        // follows it.
        String request = standIn.requests().get(1);
        // Mode 10 together with the selected class and subject ids is what asks for the topic
        // list.
        assertTrue(request, request.contains("\"Mode\":10") && request.contains("\"ClassId\":8") && request.contains("\"SubjectId\":2"));
        Activity list = AppDriver.follow();
        assertTrue(list instanceof SaTrackCurriculumListView);
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).toString().contains("Light and shadows"));
    }

    @Test
    public void noTopicsOpensNoList() throws Exception {
        standIn.answerStatus("SyllabusTracker", "fail", "");
        open();
        // A fail status with an empty payload shows this alert on the tracking screen instead of
        // opening the list.
        assertEquals("Webservice error found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
