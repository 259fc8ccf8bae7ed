/*
 * A Robolectric test of the how-to videos screen. Opening it posts a GetWMS request in HowtoVideos
 * mode and lists the returned videos, each numbered from 1. A tap on the first row is then
 * replayed as raw touch events, and the test checks that the player screen starts with that
 * video's code.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A government school head master watching the how-to videos. */
@RunWith(RobolectricTestRunner.class)
public class SchoolVideosTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theHowToVideosAreListedAndPlayed() throws Exception {
        // One video is returned; its VideoLinks value is what the player later receives as
        // SelectedVideoCode.
        standIn.answerStatus("GetWMS", "success", "[{\"Id\":1,\"NameOfTheVideos\":\"Filling the land particulars\",\"VideoLinks\":\"abc123\"}]");
        // As TSchoolWorksMonitoringSystemView's video icon opens it.
        Intent intent = new Intent();
        intent.putExtra("UniqueCode", "36100100101");
        intent.putExtra("IsEditable", true);
        TSchoolVideosView screen = AppDriver.open(TSchoolVideosView.class, intent);

        String request = standIn.requests().get(0);
        assertTrue(request, request.startsWith("POST /GetWMS ") && request.contains("\"Mode\":\"HowtoVideos\""));
        // The row text is prefixed with its position, so the first video reads "1. Filling the
        // land particulars".
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("1. Filling the land particulars"));

        RecyclerView list = screen.findViewById(R.id.videosListField);
        // getChildAt only works if the RecyclerView has laid out its rows, which the text check
        // above depends on as well.
        android.view.View row = list.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and then an up event 5 pixels inside the first row's corner make a tap that the
        // row's click handling receives.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        // Settle lets the click's started activity be recorded before follow() reads it.
        AppDriver.settle();
        Activity player = AppDriver.follow();
        assertEquals(DemoVideoSelectedVideoPlayingView.class, player.getClass());
        assertEquals("abc123", player.getIntent().getStringExtra("SelectedVideoCode"));
    }
}
