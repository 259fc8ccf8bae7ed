package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash screen, login screen, unique code, password, home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static final String TEACHER = "[{\"UniqueCode\":\"TCH7\",\"Password\":\"pass7\",\"RoleID\":\"14\","
            + "\"UCODE\":\"SCH001T7\",\"IDCARDNO\":\"TCH7\"}]";

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void teacherAndSchool() throws Exception {
        standIn.answerStatus("IDCHECK", "success", TEACHER);
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Hill View School\"}]");
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The unique code screen as the login screen's button opens it, with a code entered. */
    private static LoginPasswordView passwordScreenFor(String code) {
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, code);
        AppDriver.click(codeScreen, R.id.nextBtnField);
        return (LoginPasswordView) AppDriver.follow();
    }

    @Test
    public void aTeacherSignsInFromTheSplashScreenAndSeesTheHomeMenu() throws Exception {
        AppDriver.open(SplashScreenView.class);
        AppDriver.wait(Duration.ofSeconds(1));
        Activity login = AppDriver.follow();
        AppDriver.click(login, R.id.privateSchoolsOrCollegesBtnField);
        Activity codeScreen = AppDriver.follow();
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, "TCH7");
        AppDriver.click(codeScreen, R.id.nextBtnField);
        Activity password = AppDriver.follow();
        AppDriver.type(password, R.id.password_field, "pass7");
        AppDriver.click(password, R.id.sign_in_btn_field);
        Activity home = AppDriver.follow();

        assertTrue(home instanceof HomeScreenView);
        assertTrue(standIn.requests().get(0).contains("\"IDCARDNO\":\"TCH7\""));
        // The teacher's menu, and the school the stand-in names for the code's first six letters
        RecyclerView menu = home.findViewById(R.id.menu_grid_view);
        assertTrue(menu.getAdapter().getItemCount() > 1);
        assertTrue(AppDriver.texts(home).contains("Hill View School"));
        assertTrue(String.join("\n", standIn.requests()).contains("\"SCHOOLCode\":\"SCH001\""));
    }

    @Test
    public void aWrongOrEmptyPasswordGetsTheAppsMessage() {
        LoginPasswordView screen = passwordScreenFor("TCH7");
        AppDriver.type(screen, R.id.password_field, "wrong");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        assertEquals("Please enter a valid Password", alert());

        AppDriver.type(screen, R.id.password_field, "  ");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        assertEquals("Password Cannot be Empty", alert());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.click(codeScreen, R.id.nextBtnField);
        TextInputEditText code = codeScreen.findViewById(R.id.studentUniqueCodeField);
        assertEquals("Please enter your unique code", code.getError().toString());
        assertTrue(standIn.requests().isEmpty());
    }

    @Test
    public void anUnknownCodeGetsTheInvalidNumberMessage() throws Exception {
        standIn.answerStatus("IDCHECK", "fail", "");
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, "NOPE1");
        AppDriver.click(codeScreen, R.id.nextBtnField);
        assertEquals("Please enter a valid number & try again", alert());
        assertNull(AppDriver.follow());
    }

    @Test
    public void aCachedLoginWhosePasswordStillMatchesSkipsTheLogin() {
        LoginPasswordView screen = passwordScreenFor("TCH7");
        AppDriver.type(screen, R.id.password_field, "pass7");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        AppDriver.follow();

        AppDriver.open(SplashScreenView.class);
        assertTrue(AppDriver.follow() instanceof HomeScreenView);
    }
}
