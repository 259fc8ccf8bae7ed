/*
 * Lists a student's reviews and deletes one by long press, checking both the server's answer and
 * the list afterwards. open answers the review list with one entry and opens the screen with the
 * student's extras. deleteFirst long-presses row 0, checks the confirmation text and confirms it.
 * The delete reply decides the outcome: success removes the row once its alert is dismissed, while
 * fail shows the server's text and keeps the row.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A student's reviews, read and deleted, as SaStudentsListScreenView opens SaReviewsListSelectionView. */
@RunWith(RobolectricTestRunner.class)
public class StudentReviewsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void watchRequests() {
        AppDriver.settle();
    }

    private SaReviewsListSelectionView open() throws Exception {
        // The review's SNO 41 is the key the delete request uses later.
        standIn.answer("GetTopicPosted", "{\"GetTopicPostedResult\":\"[{\\\"SNO\\\":41,\\\"DESCRIPTION\\\":\\\"Good progress\\\","
                + "\\\"SENDER\\\":\\\"Mrs Rao\\\",\\\"PDATE\\\":\\\"/Date(1600000000000)/\\\"}]\"}");
        Intent intent = new Intent();
        intent.putExtra("StudentName", "Asha");
        intent.putExtra("ClassName", "VII");
        intent.putExtra("StudentID", "S77");
        intent.putExtra("ClassID", "7");
        intent.putExtra("StudentUniqueCode", "U77");
        intent.putExtra("OrganizationID", "ORG1");
        intent.putExtra("IsEditable", false);
        return AppDriver.open(SaReviewsListSelectionView.class, intent);
    }

    private static void deleteFirst(SaReviewsListSelectionView screen) {
        ListView list = screen.findViewById(R.id.students_list_view);
        // The listener is called directly with a null view, so position 0 alone picks the review.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Do you want to delete this review?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void theReviewsAreListedAndOneIsDeleted() throws Exception {
        standIn.answerStatus("EditTopicPosted", "success", "Deleted");
        SaReviewsListSelectionView screen = open();
        // Reviews are fetched with the StudentUniqueCode U77, TID 1801 and the Student kind, not
        // with the StudentID S77.
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).startsWith("GET /GetTopicPosted/U77;1801;Student"));
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("Mrs Rao", "Good progress")));

        deleteFirst(screen);
        // The delete goes to EditTopicPosted with SNO 41 from the listed review and the same TID
        // and kind.
        assertTrue(standIn.requests().get(1), standIn.requests().get(1).startsWith("GET /EditTopicPosted/41;1801;Student"));
        assertEquals("Review deleted successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row count is read only after the success alert is dismissed and the driver settles,
        // and by then it must be 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(0, ((ListView) screen.findViewById(R.id.students_list_view)).getAdapter().getCount());
    }

    @Test
    public void aRefusedDeleteShowsTheServersTextAndKeepsTheReview() throws Exception {
        standIn.answerStatus("EditTopicPosted", "fail", "Review is locked");
        SaReviewsListSelectionView screen = open();
        deleteFirst(screen);
        // The body of a fail reply becomes the alert text word for word.
        assertEquals("Review is locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ((ListView) screen.findViewById(R.id.students_list_view)).getAdapter().getCount());
    }

    @Test
    public void noReviewsShowsTheEmptyNote() throws Exception {
        standIn.answer("GetTopicPosted", "{\"GetTopicPostedResult\":\"[]\"}");
        Intent intent = new Intent();
        intent.putExtra("StudentUniqueCode", "U77");
        // Only StudentUniqueCode is given here, and an empty array turns on the no-remarks note.
        SaReviewsListSelectionView screen = AppDriver.open(SaReviewsListSelectionView.class, intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_remarks_found_field).getVisibility());
    }
}
