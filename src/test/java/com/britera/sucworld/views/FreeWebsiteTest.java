/*
 * Walks a private school through the free website flow. The introduction asks for a language,
 * fetches that language's video and passes its link to step one as VideoUrl. Step two leads on to
 * the form. In the form, typing a referring school's code looks up its name, and submitting posts
 * SchoolReferencesDemo. The last test shows that a code with no school found stops the request.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A private school learning about the free website, step by step, and asking for it with a referring school's code. */
@RunWith(RobolectricTestRunner.class)
public class FreeWebsiteTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theIntroductionVideoInTheChosenLanguageOpensStepOne() throws Exception {
        // The reply's Link value is what step one later receives as its VideoUrl extra.
        standIn.answerStatus("GetWebsiteVideos", "success", "[{\"Link\":\"vid42\"}]");
        // PrivateSchoolsCollegesLoginView's free website button starts it without extras.
        IntroductionFreeWebsiteSchoolView intro = AppDriver.open(IntroductionFreeWebsiteSchoolView.class);
        AppDriver.click(intro, ViewIds.nextBtnField);
        // The language picker is the newest dialog. It is cast to the support-library AlertDialog
        // so its list view can be reached.
        android.support.v7.app.AlertDialog languages = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // List position 1 is sent as ID 2, which the request assertion below checks.
        shadowOf(languages.getListView()).performItemClick(1);
        AppDriver.settle();

        // The request text is passed as the assertion message, so a failure shows what was
        // actually sent.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"GetWebsiteVideos\":[{\"ID\":2}]}"));
        Activity stepOne = AppDriver.follow();
        assertEquals(FreeWebsiteSchoolOneView.class, stepOne.getClass());
        assertEquals("vid42", stepOne.getIntent().getStringExtra("VideoUrl"));
        // The texts are passed as the message so a failure shows what the screen displayed.
        assertTrue(AppDriver.texts(stepOne).toString(), AppDriver.texts(stepOne).contains("Step 1 of 3"));
    }

    @Test
    public void theSecondStepsVideoWatchedToTheEndLeadsToTheRequestForm() {
        // As FreeWebsiteSchoolOneView's next button opens it.
        Activity stepTwo = AppDriver.open(FreeWebsiteSchoolTwoView.class, new android.content.Intent().putExtra("VideoUrl", "vid43"));
        assertTrue(AppDriver.texts(stepTwo).toString(), AppDriver.texts(stepTwo).contains("Step 2 of 3"));
        // The five-second wait stands for the video playing to its end before next is pressed.
        AppDriver.wait(java.time.Duration.ofSeconds(5));
        AppDriver.click(stepTwo, ViewIds.nextBtnField);
        assertEquals(FreeWebsiteSchoolThreeView.class, AppDriver.follow().getClass());
    }

    @Test
    public void theLastStepSendsTheRequestWithTheReferringSchool() throws Exception {
        // Both replies are set up front: the name lookup fires while the code is typed, and the
        // submit comes later.
        standIn.answerStatus("GetSnamebycode", "success", "[{\"OrganizationName\":\"Green Valley School\"}]");
        standIn.answerStatus("SchoolReferencesDemo", "success", "Saved");
        // As FreeWebsiteSchoolTwoView opens it (no extras).
        FreeWebsiteSchoolThreeView form = AppDriver.open(FreeWebsiteSchoolThreeView.class);
        AppDriver.type(form, R.id.organizationCodeField, "SUC123");
        // settle lets the lookup reply arrive, so the referring school's name is on screen before
        // the form is filled.
        AppDriver.settle();
        // The texts are joined with commas so the name is found even when it is part of a longer
        // text.
        assertTrue(AppDriver.texts(form).toString(), String.join(",", AppDriver.texts(form)).contains("Green Valley School"));
        AppDriver.type(form, R.id.organizationNameField, "Little Stars School");
        AppDriver.type(form, R.id.authorizedPersonField, "S Devi");
        AppDriver.type(form, R.id.contactNoField, "9876543210");
        AppDriver.type(form, R.id.couponCodeField, "FREE10");
        AppDriver.click(form, R.id.submitBtnField);

        // The submit is the last recorded request, because the name lookup went out before it.
        String request = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(request, request.startsWith("POST /SchoolReferencesDemo ") && request.contains("\"ContactNo\":\"9876543210\""));
        assertEquals("Free website approved successfully", alert());
    }

    @Test
    public void aRequestWithoutAFoundReferringSchoolIsNotSent() throws Exception {
        FreeWebsiteSchoolThreeView form = AppDriver.open(FreeWebsiteSchoolThreeView.class);
        // Three letters give no found school. The empty request list shows that neither a lookup
        // nor the submit was sent.
        AppDriver.type(form, R.id.organizationCodeField, "SUC");
        AppDriver.click(form, R.id.submitBtnField);

        assertEquals("Reference organization name error", alert());
        assertTrue(standIn.requests().isEmpty());
    }
}
