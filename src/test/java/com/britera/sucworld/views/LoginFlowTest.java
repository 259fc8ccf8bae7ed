/*
 * Follows sign-in from the splash screen through the code and password screens to the screen each
 * kind of user reaches. The StandIn rule answers every server call; @Before registers a teacher
 * login and a school name, and tests that need another user register IDCHECK again. The helpers
 * drive real widgets: passwordScreenFor types the code, touch sends motion events through the root
 * view, and agreeAndSign ticks, signs and advances one demo dialog at a time in order. RxJava's io
 * work runs on the calling thread, so each result is ready as soon as a click returns.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.utils.ObjectCache;

import com.google.gson.Gson;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash screen, login screen, unique code, password, home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * UCODE "SCH001T7" shows up later as a school code: its first six letters give "SCH001".
     */
    private static final String TEACHER = "[{\"UniqueCode\":\"TCH7\",\"Password\":\"pass7\",\"RoleID\":\"14\","
            + "\"UCODE\":\"SCH001T7\",\"IDCARDNO\":\"TCH7\"}]";

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void teacherAndSchool() throws Exception {
        // The home screen reads its menu on RxJava's io scheduler: run that work at once
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Registered for every test; the admin, head and parent tests register IDCHECK again and
        // rely on that later answer being the one used.
        standIn.answerStatus("IDCHECK", "success", TEACHER);
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Hill View School\"}]");
    }

    @After
    public void resetRx() {
        // Removes the trampoline handler so later test classes in the same JVM get RxJava's usual
        // schedulers back.
        RxJavaPlugins.reset();
    }

    private static String alert() {
        // Returns the message of the most recently shown alert; it throws if no alert has been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The unique code screen as the login screen's button opens it, with a code entered. */
    private static LoginPasswordView passwordScreenFor(String code) {
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, code);
        AppDriver.click(codeScreen, R.id.nextBtnField);
        // The cast fails if the next button starts an activity other than the password screen.
        return (LoginPasswordView) AppDriver.follow();
    }

    /** A finger's touches from first to last point, given to the window of the view at the view's own points. */
    private static void touch(View view, float[]... points) {
        // at receives the view's offset within the window; adding it converts the view-local
        // points into the root view's coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP, and any in between are MOVE: three points
            // give DOWN, MOVE, UP, and two identical points give a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is one millisecond after the previous one; sending through the root view
            // makes the touch go through normal window dispatch to the view under the point.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, at[0] + points[i][0], at[1] + points[i][1], 0));
        }
        // Runs the tasks the touch posted, such as click handlers.
        AppDriver.settle();
    }

    /** The demo dialog shown under the tag: its policy ticked, signed on the signature pad, and Next (or Finish). */
    private static void agreeAndSign(Activity screen, String tag) {
        // Each demo page is a DialogFragment found by its tag; getDialog() is null if that page is
        // not showing.
        Dialog page = ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
        AppDriver.click(page.findViewById(R.id.no_cash_policy_checkbox_field));
        AppDriver.click(page.findViewById(R.id.signature_image_layout_field));
        // The signature pad is the newest dialog once the signature area has been clicked.
        Dialog signaturePad = ShadowDialog.getLatestDialog();
        View panel = signaturePad.findViewById(R.id.signature_content_view);
        // The stroke draws a V inside a 20 px margin: for a 400 by 300 panel it goes from (20,20)
        // to (200,280) to (380,20).
        touch(panel, new float[]{20, 20}, new float[]{panel.getWidth() / 2f, panel.getHeight() - 20}, new float[]{panel.getWidth() - 20, 20});
        AppDriver.click(signaturePad.findViewById(R.id.signature_save_btn));
        // Next closes this page and shows the next tagged page.
        AppDriver.click(page.findViewById(R.id.next_btn_field));
    }

    /** A first login of a school admin or an organization head: the demo dialogs, ticked and signed, then Finish. */
    private static void passTheDemo(LoginPasswordView screen) {
        agreeAndSign(screen, "Demo Screen One");
        agreeAndSign(screen, "Demo Screen Two");
        agreeAndSign(screen, "Demo Screen Three");
        // The fourth page has Finish in place of Next and no signature.
        AppDriver.click(((DialogFragment) screen.getFragmentManager().findFragmentByTag("Demo Screen Four")).getDialog().findViewById(R.id.finish_btn_field));
    }

    @Test
    public void aSchoolAdminTicksAndSignsTheDemoDialogsAndSeesTheHomeMenu() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"ADM3\",\"Password\":\"pass3\",\"RoleID\":\"3\",\"IDCARDNO\":\"ADM3\"}]");
        LoginPasswordView screen = passwordScreenFor("ADM3");
        AppDriver.type(screen, R.id.password_field, "pass3");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        passTheDemo(screen);

        // After Finish, the next started activity is the home screen.
        Activity home = AppDriver.follow();
        assertTrue(home instanceof HomeScreenView);
        assertTrue(AppDriver.texts(home).contains("Hill View School"));
        assertTrue(AppDriver.texts(home).contains("School Calendar"));
        // The requests are joined into one string, so the school code can match in any request, in
        // any order.
        assertTrue(String.join("\n", standIn.requests()).contains("\"SCHOOLCode\":\"ADM3\""));
    }

    @Test
    public void anOrganizationHeadTicksAndSignsTheDemoDialogsAndOpensASchoolsHomeMenu() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"HEAD1\",\"Password\":\"pass1\",\"RoleID\":\"100\"}]");
        standIn.answerStatus("OrganizationHead", "success", "[{\"OrganizationName\":\"Lake School\",\"OCODE\":\"LAKE01\"}]");
        LoginPasswordView screen = passwordScreenFor("HEAD1");
        AppDriver.type(screen, R.id.password_field, "pass1");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        passTheDemo(screen);

        Activity schools = AppDriver.follow();
        assertTrue(schools instanceof OrganizationSuperHeadView);
        // the school's own login, which the head's list asks for by the school's code
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"LAKE01\",\"RoleID\":\"3\",\"UCODE\":\"LAKE01\"}]");
        // The first row of the head's school list; the touch below needs it to have a size.
        View school = ((RecyclerView) schools.findViewById(R.id.organizationsListField)).getChildAt(0);
        float[] middle = {school.getWidth() / 2f, school.getHeight() / 2f};
        // The same point twice gives DOWN and UP, which is a tap on the row's middle.
        touch(school, middle, middle);
        Activity home = AppDriver.follow();
        assertTrue(home instanceof HomeScreenView);
        assertTrue(AppDriver.texts(home).contains("School Calendar"));
        // On failure, the assertion message shows the last request sent.
        assertTrue(standIn.requests().get(standIn.requests().size() - 1), String.join("\n", standIn.requests()).contains("\"IDCARDNO\":\"LAKE01\""));
    }

    @Test
    public void aTeacherSignsInFromTheSplashScreenAndSeesTheHomeMenu() throws Exception {
        AppDriver.open(SplashScreenView.class);
        // Advancing the clock a second lets the splash screen move on to the login screen.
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
        // The first request is the code check, which sends the typed code as IDCARDNO.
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

        // A password of only spaces gets the empty message, not the invalid one, so the field is
        // trimmed before it is checked.
        AppDriver.type(screen, R.id.password_field, "  ");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        assertEquals("Password Cannot be Empty", alert());
        // Neither failed attempt started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        // With no code typed, the field shows an error and no request is sent.
        AppDriver.click(codeScreen, R.id.nextBtnField);
        TextInputEditText code = codeScreen.findViewById(R.id.studentUniqueCodeField);
        assertEquals("Please enter your unique code", code.getError().toString());
        assertTrue(standIn.requests().isEmpty());
    }

    @Test
    public void anUnknownCodeGetsTheInvalidNumberMessage() throws Exception {
        // A "fail" status with empty data is the unknown-code reply.
        standIn.answerStatus("IDCHECK", "fail", "");
        Activity codeScreen = AppDriver.open(PrivateSchoolsCollegesLoginView.class);
        AppDriver.type(codeScreen, R.id.studentUniqueCodeField, "NOPE1");
        AppDriver.click(codeScreen, R.id.nextBtnField);
        assertEquals("Please enter a valid number & try again", alert());
        // Null means the code screen stayed where it was.
        assertNull(AppDriver.follow());
    }

    @Test
    public void aCachedLoginWhosePasswordStillMatchesSkipsTheLogin() {
        LoginPasswordView screen = passwordScreenFor("TCH7");
        AppDriver.type(screen, R.id.password_field, "pass7");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        // This sign-in leaves a cached login behind, which the splash screen opened next uses to
        // go straight to the home screen.
        AppDriver.follow();

        AppDriver.open(SplashScreenView.class);
        assertTrue(AppDriver.follow() instanceof HomeScreenView);
    }

    @Test
    public void aCachedLoginOpenedOfflineGoesToTheLoginScreen() {
        // Writes a login to the cache under the same key, with the last argument as the other
        // tests pass it.
        ObjectCache.saveObject("cache_login_information", RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"UniqueCode\":\"TCH7\",\"Password\":\"pass7\"}", LoginUser.class), 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the splash screen sends the user
        // to the login screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.open(SplashScreenView.class);
        assertTrue(AppDriver.follow() instanceof LoginScreenView);
    }

    @Test
    public void aHeadOfSeveralSchoolsIsShownTheirList() throws Exception {
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"HEAD1\",\"Password\":\"pass1\",\"RoleID\":\"100\"}]");
        standIn.answerStatus("OrganizationHead", "success", "[{\"OrganizationName\":\"Lake School\",\"OCODE\":\"LAKE01\"}]");
        // the introduction screens were seen at an earlier login
        ObjectCache.saveObject("cache_demo_screen_type", RuntimeEnvironment.getApplication(), true, 1);
        LoginPasswordView screen = passwordScreenFor("HEAD1");
        AppDriver.type(screen, R.id.password_field, "pass1");
        AppDriver.click(screen, R.id.sign_in_btn_field);

        Activity schools = AppDriver.follow();
        assertTrue(schools instanceof OrganizationSuperHeadView);
        assertTrue(AppDriver.texts(schools).contains("Lake School"));
        // Index 1 is the head's schools query, which comes after the code check.
        assertTrue(standIn.requests().get(1).contains("\"OrgaizationHead\":\"HEAD1\""));
    }

    @Test
    public void aParentSignsInForTheirChildAndSeesTheSchoolsNotice() throws Exception {
        // Every call in the parent chain is answered before sign-in: the code check, the child
        // list, the child's login, the child's school and the notice.
        standIn.answerStatus("IDCHECK", "success", "[{\"UniqueCode\":\"5550001111\",\"Password\":\"kid1\",\"RoleID\":\"4\"}]");
        standIn.answer("GetStudentListbyMnum", "{\"GetStudentListbyMnumResult\":\"[{\\\"StudentCode\\\":\\\"STU9\\\"}]\"}");
        standIn.answerStatus("GetStudentLoginDetails", "success", "[{\"UniqueCode\":\"STU9\",\"RoleID\":\"4\"}]");
        standIn.answerStatus("GetOcodeByStuCode", "success", "[{\"OrganisationCode\":\"SCH002\",\"OrganizationName\":"
                + "\"River School\",\"ClassId\":3,\"StudentName\":\"Ravi\",\"ClassName\":\"III\"}]");
        standIn.answer("GetTopicPosted13", "{\"GetTopicPosted13Result\":\"[{\\\"Title\\\":\\\"Sports day\\\"}]\"}");
        LoginPasswordView screen = passwordScreenFor("5550001111");
        AppDriver.type(screen, R.id.password_field, "kid1");
        AppDriver.click(screen, R.id.sign_in_btn_field);
        // the language is asked for once the child's details are in
        DialogFragment language = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Language Selection");
        // Submits the language dialog with its default choice, which lets sign-in continue to the
        // home screen.
        language.getDialog().findViewById(R.id.submit_btn_field).performClick();
        AppDriver.settle();

        Activity home = AppDriver.follow();
        // The request is found by its start line, so the test does not depend on where it falls in
        // the list.
        String organization = standIn.requests().stream().filter(r -> r.startsWith("POST /GetOcodeByStuCode ")).findFirst().get();
        assertTrue(organization, organization.contains("\"StudentCode\":\"STU9\""));
        assertTrue(AppDriver.texts(home).contains("River School"));
        // The notice is a DialogFragment with its own window, so its texts are collected from the
        // dialog's decor view rather than from the home screen.
        DialogFragment notice = (DialogFragment) home.getFragmentManager().findFragmentByTag("Show Add");
        List<String> texts = new ArrayList<>();
        AppDriver.collect(notice.getDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.contains("Sports day"));
    }

    @Test
    public void theHeadDialogListsTheHeadsSchools() throws Exception {
        standIn.answerStatus("OrganizationHead", "success", "[{\"OrganizationName\":\"Lake School\",\"OCODE\":\"LAKE01\"}]");
        // A plain activity serves only as the host for showing the dialog fragment.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        AppDriver.settle();
        com.britera.sucworld.views.customui.dialogs.OrganizationSuperHeadDialogFragment heads =
                new com.britera.sucworld.views.customui.dialogs.OrganizationSuperHeadDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("OrganizationsCode", "HEAD1");
        heads.setArguments(args);
        heads.show(host.getFragmentManager(), "Heads");
        // executePendingTransactions applies show() now, so getDialog() is not null afterwards.
        host.getFragmentManager().executePendingTransactions();
        AppDriver.settle();

        RecyclerView list = heads.getDialog().findViewById(R.id.custom_recycler_view);
        // A measure spec of 0 is UNSPECIFIED; together with the layout call this gives the list
        // bounds so it binds rows that collect() can read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        AppDriver.collect(list, texts);
        assertTrue(texts.toString(), texts.contains("Lake School"));
    }
}
