/*
 * Tests the class list in the messenger's updates tab for a school admin. Each test first saves a
 * LoginUser in ObjectCache under the login key, then registers the class answer and opens the
 * screen with menu extras. The first request carries the intent's OrganizationCode as SCHOOLCode.
 * The first test reads the class name from the laid-out list. The second taps the class row's
 * target and checks the intent it starts: the class details and receiver type 2.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The school's classes that a school admin messages, as the home menu's "Instant Messenger" opens its updates tab. */
@RunWith(RobolectricTestRunner.class)
public class MessengerClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theSchoolsClassesAreListedInTheUpdatesTab() throws Exception {
        // The cached login has the same codes and role 3 as the intent extras, so both sources
        // agree.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"A1\",\"OrganizationCode\":\"ORG1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        Intent menu = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "A1").putExtra("UniqueCode", "A1")
                .putExtra("OrganizationName", "Model School").putExtra("role_id", "3");
        Activity screen = AppDriver.open(SaInstantMessengerView.class, menu);
        assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));
        RecyclerView classes = screen.findViewById(ViewIds.message_updates_recycler_field);
        // A RecyclerView creates rows only once it has a size, so measure and layout come before
        // reading the screen's texts.
        classes.measure(0, 0);
        classes.layout(0, 0, 480, 800);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("VII"));
    }

    @Test
    public void aTappedClassRowOpensTheClasssMessages() throws Exception {
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"A1\",\"OrganizationCode\":\"ORG1\",\"RoleID\":\"3\"}", LoginUser.class), 1);
        standIn.answerStatus("GetClassNamesbycode", "success", "[{\"Id\":7,\"ClassId\":7,\"ClassName\":\"VII\",\"ClassLevel\":7}]");
        Intent menu = new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "A1").putExtra("UniqueCode", "A1")
                .putExtra("OrganizationName", "Model School").putExtra("role_id", "3");
        Activity screen = AppDriver.open(SaInstantMessengerView.class, menu);
        RecyclerView classes = screen.findViewById(ViewIds.message_updates_recycler_field);
        // The rows: Campus, Staff, then the classes; a row's tap target holds its class name
        View row = classes.getChildAt(2);
        assertEquals("VII", ((TextView) row.findViewById(ViewIds.class_name_field)).getText().toString());
        AppDriver.click(row.findViewById(ViewIds.class_details_layout_field));
        // The click is checked through the next started intent; the test creates no new activity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstantMessengerUpdatesOneView.class.getName(), next.getComponent().getClassName());
        assertEquals("VII", ((ClassDetails) next.getSerializableExtra("SelectedClassDetails")).getClassName());
        // ReceiverTypeID 2 goes with a class row; 0 is only the fallback for a missing extra.
        assertEquals(2, next.getIntExtra("ReceiverTypeID", 0));
    }
}
