/*
 * Scratches open the first reward card of SaRewardsView and checks what the card shows and whether
 * it counts toward the screen's earned total. Both tests load one card with amount 10 and IsActive
 * 0, then tap its row to get the "Show Scratch Details" dialog. Each then drags across the middle
 * of the scratch view from the left edge to the right. The first test lets the scratch request
 * succeed and expects a total of 10. The second makes the scratch answer fail and expects the
 * total to stay at 0.
 */
package com.britera.sucworld.views.customui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.britera.sucworld.views.SaRewardsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ScratchDetailsDialogView: a school's reward card from SaRewardsView, scratched open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchCardDialogTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Down time and event time are both the current uptime.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void aCardScratchedOpenShowsItsAmountAndIsCountedAsEarned() throws Exception {
        standIn.answerStatus("ScratchCard", "success", "[{\"Id\":1,\"ScratchAmount\":10,\"ScratchComment\":\"fees collected online\",\"IsActive\":0}]");
        SaRewardsView screen = AppDriver.open(SaRewardsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        // The row is tapped through its list, one pixel inside the row's top-left corner.
        touch((View) row.getParent(), MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1);
        touch((View) row.getParent(), MotionEvent.ACTION_UP, row.getLeft() + 1, row.getTop() + 1);
        AppDriver.settle();

        Dialog dialog = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Scratch Details")).getDialog();
        View card = dialog.findViewById(R.id.scratch_view_field);
        // The stroke runs along the vertical middle from x 0 to the full width, as down, move and
        // up, so the whole width is crossed in one stroke.
        float middle = card.getHeight() / 2f;
        touch(card, MotionEvent.ACTION_DOWN, 0, middle);
        touch(card, MotionEvent.ACTION_MOVE, card.getWidth(), middle);
        touch(card, MotionEvent.ACTION_UP, card.getWidth(), middle);
        AppDriver.settle();

        // The amount is shown after a currency sign, and the comment is shown after the prefix
        // Earned for.
        assertEquals("\u20b9 10", ((TextView) dialog.findViewById(R.id.smart_cash_earned_field)).getText().toString());
        assertEquals("Earned for fees collected online", ((TextView) dialog.findViewById(R.id.comments_field)).getText().toString());
        // Index 0 is the card list load; the scratch is the next request, Mode 3 with the card's
        // Id sent as SNO.
        String sent = standIn.requests().get(1);
        assertTrue(sent, sent.contains("\"ScratchCard\":[{\"SNO\":1,\"Mode\":3}]"));
        // The screen's total shows the card's 10 once the scratch succeeds.
        assertEquals("10", ((TextView) screen.findViewById(R.id.total_smart_cash_earned_field)).getText().toString());
    }

    @Test
    public void aCardThatTheServerRefusesToScratchIsNotCounted() throws Exception {
        standIn.answerStatus("ScratchCard", "success", "[{\"Id\":1,\"ScratchAmount\":10,\"ScratchComment\":\"fees collected online\",\"IsActive\":0}]");
        SaRewardsView screen = AppDriver.open(SaRewardsView.class, new Intent().putExtra("OrganizationCode", "ORG1"));
        // Registered after the screen opens, so the list still loads and the scratch that follows
        // gets the fail answer.
        standIn.answerStatus("ScratchCard", "fail", "Card not found");
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        touch((View) row.getParent(), MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1);
        touch((View) row.getParent(), MotionEvent.ACTION_UP, row.getLeft() + 1, row.getTop() + 1);
        AppDriver.settle();
        View card = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Show Scratch Details")).getDialog()
                .findViewById(R.id.scratch_view_field);
        float middle = card.getHeight() / 2f;
        touch(card, MotionEvent.ACTION_DOWN, 0, middle);
        touch(card, MotionEvent.ACTION_MOVE, card.getWidth(), middle);
        touch(card, MotionEvent.ACTION_UP, card.getWidth(), middle);
        AppDriver.settle();

        // The scratch is still sent, but with fail the total stays at 0.
        assertTrue(standIn.requests().get(1).contains("\"Mode\":3"));
        assertEquals("0", ((TextView) screen.findViewById(R.id.total_smart_cash_earned_field)).getText().toString());
    }
}
