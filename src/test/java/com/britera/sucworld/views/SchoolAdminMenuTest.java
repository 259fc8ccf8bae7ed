/*
 * Drives a full school admin sign-in through the code and password screens to the home menu. It
 * then checks that the Attendance tile opens SaAttendanceView with the admin's role, unique code
 * and an organisation code. The IO scheduler is made synchronous for the test so background calls
 * finish inline. A demo flag is cached so the introduction screens are skipped.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school admin signs in and opens the Attendance tile of the home menu with the school's extras. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAdminMenuTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @After
    public void resetRx() {
        // Undoes the scheduler override after each test so other tests in the same run keep the
        // normal IO scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void theAttendanceTileOpensWithTheSchoolsCodes() throws Exception {
        // Makes Rx IO work run on the calling thread. Without this, the sign-in calls would not
        // finish before follow() looks for the next screen.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        standIn.answerStatus("IDCHECK", "success",
                "[{\"UniqueCode\":\"ADM3\",\"Password\":\"pass3\",\"RoleID\":\"3\",\"UCODE\":\"SCH001A3\",\"IDCARDNO\":\"ADM3\"}]");
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Hill View School\"}]");
        // the introduction screens were seen at an earlier login
        ObjectCache.saveObject("cache_demo_screen_type", RuntimeEnvironment.getApplication(), true, 1);
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, "ADM3");
        AppDriver.click(codeScreen, R.id.nextBtnField);
        // follow() returns the screen that the previous click started: the password screen here,
        // and the home screen after sign-in.
        Activity password = AppDriver.follow();
        AppDriver.type(password, R.id.password_field, "pass3");
        AppDriver.click(password, R.id.sign_in_btn_field);
        Activity home = AppDriver.follow();
        assertTrue(home instanceof HomeScreenView);

        RecyclerView menu = home.findViewById(R.id.menu_grid_view);
        // A RecyclerView creates no child rows until it is measured and laid out. The tall
        // 20000-pixel layout lets every tile be bound, so the loop can search them all.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 20000);
        View tile = null;
        // Keeps the last child whose label is "Attendance". A missing label leaves tile null,
        // which fails the assertion below.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(ViewIds.home_menu_text_field);
            if (name != null && "Attendance".contentEquals(name.getText())) {
                tile = menu.getChildAt(i);
            }
        }
        assertNotNull(tile);
        tile.findViewById(ViewIds.home_menu_image_icon).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started on the way, so started intents are skipped until
        // one targets SaAttendanceView. The loop ends on null if none does.
        while (opened != null && !SaAttendanceView.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("3", opened.getStringExtra("role_id"));
        assertNotNull(opened.getStringExtra("OrganizationCode"));
        assertEquals("ADM3", opened.getStringExtra("UniqueCode"));
    }
}
