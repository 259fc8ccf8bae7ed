/*
 * Opens the app-users screen with two classes' strengths, answers the members count, and checks
 * the totals and percentage shown. It then follows the class-wise report for class VII. A second
 * test checks that a failed count leaves the strength in place and shows zero users.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How many of a school's registered students use the app, in all and for one class. */
@RunWith(RobolectricTestRunner.class)
public class AppUsersTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** As SaStudentRegistrationStatusView opens it with the classes' strengths. */
    private SaAppUsersView open() {
        // PresentCount values are strings; the screen shows their sum, 30 + 20 = 50, as the
        // school's strength.
        ClassAttendance[] classes = new Gson().fromJson(
                "[{\"ClassId\":\"7\",\"ClassName\":\"VII\",\"PresentCount\":\"30\"},"
                        + "{\"ClassId\":\"8\",\"ClassName\":\"VIII\",\"PresentCount\":\"20\"}]", ClassAttendance[].class);
        Intent intent = new Intent();
        intent.putExtra("StudentsList", (Serializable) Arrays.asList(classes));
        intent.putExtra("OrganizationCode", "ORG1");
        return AppDriver.open(SaAppUsersView.class, intent);
    }

    @Test
    public void schoolAndClassShareOfAppUsers() throws Exception {
        // 10 users out of 50 students gives the 20.0% checked below.
        standIn.answerStatus("Membersaccount", "success", "[{\"MembersCount\":10}]");
        // These replies serve the class-wise screen's class names and student details; an empty
        // student list still lets it show its counts.
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassName\":\"VII\"}]");
        standIn.answerStatus("GetStudentDetailsByOC", "success", "[]");
        SaAppUsersView screen = open();
        // The school-wide count is Mode 2 with only the school code.
        assertTrue(standIn.requests().get(0).contains("{\"Membersaccount\":[{\"Mode\":2,\"OrganisationCode\":\"ORG1\"}]}"));
        assertEquals("50", text(screen, R.id.total_students_count_field));
        assertEquals("10", text(screen, R.id.app_users_field));
        assertEquals("20.0%", text(screen, R.id.percentage_field));

        AppDriver.click(screen, R.id.class_wise_report_btn_field);
        Activity classWise = AppDriver.follow();
        assertTrue(classWise instanceof SaAppUsersClassWiseView);
        // Lets the class-wise screen finish its requests before they are read.
        AppDriver.settle();
        assertTrue(standIn.requests().toString(), standIn.requests().toString().contains("\"Mode\":4,\"ClassId\":7"));
        assertEquals("30", text(classWise, R.id.total_students_count_field));
        // The same MembersCount of 10 answers the class's Mode 4 query, and 10 of VII's 30
        // students is 33.33%, shown with two decimals where the school figure had one.
        assertEquals("33.33%", text(classWise, R.id.percentage_field));
    }

    @Test
    public void aFailedCountStillShowsTheStrength() throws Exception {
        standIn.answerStatus("Membersaccount", "fail", "none");
        SaAppUsersView screen = open();
        assertEquals("50", text(screen, R.id.total_students_count_field));
        assertEquals("0", text(screen, R.id.app_users_field));
    }
}
