/*
 * Opens the teachers' meeting logins screen the way the staff menu does, with the school code and
 * a one-teacher staff list as extras. It then checks that the screen asks for the school's logins
 * by that code and lists the returned teacher with their meeting ID.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school admin reading the school's live-class (meeting) logins of its teachers. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassesLoginsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theSchoolsLoginsAreListed() throws Exception {
        standIn.answerStatus("ZoomLogin", "success", "[{\"ID\":1,\"TeacherName\":\"Meena\",\"TeacherID\":\"T1\",\"UniqueMeetingID\":\"555-123\"}]");
        // As SaStaffView.liveClassesLoginsSelected opens it.
        ArrayList<StaffProfile> staff = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"Staffid\":\"T1\",\"Name\":\"Meena\"}]", StaffProfile[].class)));
        Activity screen = AppDriver.open(LiveClassesLoginActivity.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("StaffList", staff));
        // Backslashes are removed before matching, so escaped quotes in the recorded body compare
        // the same as plain ones.
        String request = standIn.requests().get(0).replace("\\", "");
        assertTrue(request, request.contains("GetZoomLoginByOcode") && request.contains("\"OCODE\":\"ORG1\""));
        // The short wait gives the reply time to reach the list before its texts are read.
        AppDriver.wait(java.time.Duration.ofMillis(100));
        // Each row joins TeacherName and TeacherID as "Meena (T1)" and shows UniqueMeetingID on
        // its own.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(Arrays.asList("Meena (T1)", "555-123")));
    }
}
