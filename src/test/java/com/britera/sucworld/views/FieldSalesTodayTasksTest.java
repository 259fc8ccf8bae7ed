/*
 * Checks today's schools screen for FS7 from opening to closing. It covers the list request and
 * its single row, and the basic info lookup a row triggers. That lookup ends in a details dialog,
 * or in an alert when nothing is found. It also covers the screen releasing its location listener
 * when destroyed. open() grants permissions and starts the screen with ExecutiveID and UniqueCode,
 * so answers must be set before it is called.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.customui.dialogs.OrganizationDetailsDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** A field sales executive's schools for today, as the field sales menu opens them, and a school's basic info. */
@RunWith(RobolectricTestRunner.class)
public class FieldSalesTodayTasksTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private FsTodayTaskView open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("ExecutiveID", "FS7").putExtra("UniqueCode", "FS7");
        return AppDriver.open(FsTodayTaskView.class, intent);
    }

    @Test
    public void todaysSchoolsAreListedAndOnesBasicInfoIsShown() throws Exception {
        standIn.answerStatus("PSExecutive", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Hill School\"}]");
        standIn.answerStatus("PSBasicSchoolInfo", "success", "[{\"OrganizationName\":\"Hill School\",\"PrincipalName\":\"Mrs Rao\"}]");
        FsTodayTaskView screen = open();
        // Request 0 is the list lookup by executive code, which is sent while the screen opens.
        assertTrue(standIn.requests().get(0).contains("\"Mode\":\"GetSchoolsByExecutiveCode\",\"ExecutiveCode\":\"FS7\""));
        RecyclerView list = screen.findViewById(ViewIds.todayTasksListField);
        // The item count is checked before layout because the adapter already holds the data; the
        // row views only exist after the measure and layout below.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.getChildAt(0).findViewById(ViewIds.basic_info_layout_field).performClick();
        AppDriver.settle();
        // The row click sends request 1, carrying the row's SchoolId S1.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":\"GetBasicInfoBySchoolId\",\"SchoolId\":\"S1\""));
        // The details dialog is found by using OrganizationDetailsDialog's class name as the
        // fragment tag; its principal field shows the PrincipalName from the answer.
        DialogFragment details = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(OrganizationDetailsDialog.class.getName());
        TextView principal = details.getDialog().findViewById(ViewIds.principal_name_field);
        assertEquals("Mrs Rao", principal.getText().toString());
    }

    @Test
    public void noBasicInfoIsTold() throws Exception {
        standIn.answerStatus("PSExecutive", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Hill School\"}]");
        // A fail answer for the basic info lookup leads to the no_organization_details_found alert
        // instead of the details dialog.
        standIn.answerStatus("PSBasicSchoolInfo", "fail", "none");
        FsTodayTaskView screen = open();
        RecyclerView list = screen.findViewById(ViewIds.todayTasksListField);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(ViewIds.basic_info_layout_field).performClick();
        AppDriver.settle();
        assertEquals(screen.getString(R.string.no_organization_details_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void closingTheScreenStopsItsLocationRequest() throws Exception {
        standIn.answerStatus("PSExecutive", "success", "[{\"SchoolId\":\"S1\",\"SchoolName\":\"Hill School\"}]");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The screen is built with Robolectric directly so that the controller can later run
        // pause, stop and destroy; this Intent carries only UniqueCode.
        ActivityController<FsTodayTaskView> screen = Robolectric.buildActivity(FsTodayTaskView.class,
                new Intent().putExtra("UniqueCode", "FS7")).setup();
        AppDriver.settle();
        ShadowLocationManager locations = shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE));
        // After setup and settling, the screen holds exactly one location listener.
        assertEquals(1, locations.getLocationUpdateListeners().size());

        // Going through pause and stop to destroy must leave no listener behind.
        screen.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
