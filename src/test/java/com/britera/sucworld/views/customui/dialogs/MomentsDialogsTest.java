/*
 * Opens the SchoolAdmin instant messenger on its second page, finds the MomentsFragment there, and
 * drives two dialogs from it. Tapping a moment's comment count must send GetMomentsByMessageId for
 * that moment and list the returned student name and comment in CommentsDialog. The create-moment
 * dialog must refuse an empty title, then an empty message, without sending anything. With both
 * filled, it must post SendMessage and, once the success alert is confirmed, close and ask for
 * GetMomentsCount.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaInstantMessengerView;
import com.britera.sucworld.views.fragments.MomentsFragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A school admin's new moment and a moment's comments, from the moments tab of the instant messenger. */
@RunWith(RobolectricTestRunner.class)
public class MomentsDialogsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by each test from open's return value; open itself fills moments.
     */
    private SaInstantMessengerView screen;
    private MomentsFragment moments;

    /** The moments tab of the messenger, as the SchoolAdmin menu opens it. */
    private SaInstantMessengerView open() throws Exception {
        // The messenger's class-name lookup gets an empty success answer.
        standIn.answerStatus("GetClassNamesbycode", "success", "[]");
        SaInstantMessengerView screen = AppDriver.open(SaInstantMessengerView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "A1")
                .putExtra("UniqueCode", "A1").putExtra("OrganizationName", "Model School").putExtra("role_id", "3"));
        ((ViewPager) screen.findViewById(ViewIds.viewPagerField)).setCurrentItem(1);
        // Settling after the page change lets the moments page attach its fragment before the
        // fragment list is searched.
        AppDriver.settle();
        // Keeps the last MomentsFragment found; if there is none, moments stays null because JUnit
        // gives each test a fresh instance, and the later getView calls throw.
        for (Fragment fragment : (List<Fragment>) screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MomentsFragment) moments = (MomentsFragment) fragment;
        }
        return screen;
    }

    @Test
    public void aMomentsCommentsAreFetchedAndListed() throws Exception {
        // The same operation answers the moments page and the comments of one moment.
        standIn.answerStatus("SUCMoments", "success", "[{\"MessageId\":5,\"Title\":\"Sports day\",\"CommentsCount\":1,\"StudentName\":\"Asha\",\"Comments\":\"Well done\"}]");
        // The answer is arranged before open so the tab's first load already lists moment 5.
        screen = open();
        RecyclerView rows = moments.getView().findViewById(ViewIds.moments_list_recycler_field);
        rows.getChildAt(0).findViewById(ViewIds.commented_count_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(standIn.requests().size() - 1);
        assertTrue(sent, sent.contains("{\"SUCMoments\":[{\"Mode\":\"GetMomentsByMessageId\",\"MessageId\":5}]}"));
        Dialog comments = ((CommentsDialog) screen.getSupportFragmentManager().findFragmentByTag("Show Comments Dialog")).getDialog();
        RecyclerView list = comments.findViewById(ViewIds.comments_list_field);
        // A RecyclerView creates its rows only during layout, so the dialog's list is measured and
        // laid out at 480 by 800 before its texts are collected.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        java.util.List<String> texts = new java.util.ArrayList<>();
        AppDriver.collect(list, texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Asha", "Well done")));
    }

    @Test
    public void aMomentNeedsATitleAndAMessageAndIsPostedThenTheMomentsReloaded() throws Exception {
        // An empty answer, so the tab opens without moments.
        standIn.answerStatus("SUCMoments", "success", "");
        screen = open();
        moments.getView().findViewById(ViewIds.create_moment_btn_field).performClick();
        AppDriver.settle();
        Dialog dialog = ((CreateInstantMomentsDialog) screen.getSupportFragmentManager().findFragmentByTag("Create Moments")).getDialog();
        EditText title = dialog.findViewById(ViewIds.title_field);
        EditText message = dialog.findViewById(ViewIds.message_field);
        // Requests up to here belong to opening the tab; index before is the post.
        int before = standIn.requests().size();

        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));
        title.setText("Sports day");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        assertEquals("Message cannot be empty", String.valueOf(message.getError()));
        // Neither refused submit sent anything.
        assertEquals(before, standIn.requests().size());

        message.setText("Our runners won three medals");
        dialog.findViewById(ViewIds.submit_btn_field).performClick();
        AppDriver.settle();
        String sent = standIn.requests().get(before);
        // MessageId 1 and CreatedBy ORG1 are sent for a new moment; CreatedBy is the organization
        // code from the intent.
        assertTrue(sent, sent.contains("\"Mode\":\"SendMessage\",\"MessageId\":1,\"OrganisationCode\":\"ORG1\",\"Title\":\"Sports day\",\"Message\":\"Our runners won three medals\",\"CreatedBy\":\"ORG1\""));
        assertEquals("Moment posted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        // The request right after the post is the moments count request that follows confirming
        // the alert.
        assertTrue(standIn.requests().get(before + 1), standIn.requests().get(before + 1).contains("\"Mode\":\"GetMomentsCount\""));
    }
}
