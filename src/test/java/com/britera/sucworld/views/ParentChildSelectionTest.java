/*
 * Opens the child list as it appears for a parent with two children, picks the first child, and
 * checks the login request. It then hands "finish" back as the language dialog would, and checks
 * that home opens and the cached login holds the chosen child and the password.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent with several children at school choosing, after the password, which child to log in as. */
@RunWith(RobolectricTestRunner.class)
public class ParentChildSelectionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChosenChildIsLoggedInAndHomeOpens() throws Exception {
        // The login reply names U77 with role 4, matching the first child in the list.
        standIn.answerStatus("GetStudentLoginDetails", "success", "[{\"UniqueCode\":\"U77\",\"StudentName\":\"Asha\",\"RoleID\":\"4\",\"OrganizationCode\":\"ORG1\"}]");
        ArrayList<StudentInfo> children = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"StudentCode\":\"U77\",\"StudentName\":\"Asha\"},{\"StudentCode\":\"U78\",\"StudentName\":\"Ravi\"}]", StudentInfo[].class)));
        // As LoginPasswordView opens it for a parent with more than one child.
        Activity screen = AppDriver.open(PsStudentDetailsListScreenView.class, new Intent().putExtra("StudentsList", children)
                .putExtra("RememberMeSelected", true).putExtra("Password", "secret"));
        ListView list = screen.findViewById(R.id.students_list_view);
        // populateItems makes the ListView create its rows so both names can be read.
        shadowOf(list).populateItems();
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).toString().contains("Ravi"));
        // Position 0 is Asha, U77.
        shadowOf(list).performItemClick(0);
        AppDriver.settle();
        // The login request identifies the chosen child by IDCARDNO.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"IDCARDNO\":\"U77\""));
        // The language dialog that follows hands back "finish".
        ((LoadListener) screen).onResult("finish");
        assertEquals(HomeScreenView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        LoginUser cached = (LoginUser) ObjectCache.loadObject("cache_login_information", screen);
        assertEquals("U77", cached.getUniqueCode());
        // The server reply has no password, so "secret" can only come from the Password extra.
        assertEquals("secret", cached.getPassword());
    }
}
