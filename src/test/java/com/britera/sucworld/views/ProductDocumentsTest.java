/*
 * Drives the product screen that a pre-franchise user reaches, opening its documents and videos
 * lists from the Franchise service under Robolectric. The documents test follows the listed row to
 * the detail screen by tapping it with touch events, finding the list through findRecycler(). The
 * videos test answers with an empty list and expects the empty-case dialog. Each test registers
 * the Franchise answer before opening AboutProductView, because the request only goes out when a
 * button is clicked.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A verified pre-franchise user reading the product's documents and watching its videos. */
@RunWith(RobolectricTestRunner.class)
public class ProductDocumentsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aListedDocumentIsOpened() throws Exception {
        // One document whose URL should reach the detail screen unchanged as the
        // SelectedDocumentURL extra.
        standIn.answerStatus("Franchise", "success",
                "[{\"SNO\":1,\"NameOfVideo\":\"Franchise brochure\",\"VideoURL\":\"http://docs.example/brochure.pdf\"}]");
        // As PreFranchiseMobileVerificationView opens it once the number is verified (no extras).
        AboutProductView product = AppDriver.open(AboutProductView.class);
        // The Documents button makes the Mode 7 request with Videotype 1, and it is the first
        // request recorded.
        AppDriver.click(product, R.id.documents_btn_field);
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("{\"Mode\":7,\"Videotype\":1}"));

        Activity list = AppDriver.follow();
        assertEquals(FranchiseDocumentsOrVideosListView.class, list.getClass());
        // The row's name must be on screen. The texts are joined with commas so the check also
        // passes if the name is part of a longer text.
        assertTrue(AppDriver.texts(list).toString(), String.join(",", AppDriver.texts(list)).contains("Franchise brochure"));
        // The list's RecyclerView is found by walking the window's view tree rather than by a view
        // id.
        RecyclerView rows = (RecyclerView) findRecycler(list.getWindow().getDecorView());
        View row = rows.getChildAt(0);
        // One timestamp serves as the down time for both events, and each event is stamped 50 ms
        // after it.
        long now = SystemClock.uptimeMillis();
        // A down and an up touch five pixels inside the first row's top-left corner make a tap on
        // row 0. The tap goes to the RecyclerView itself, where listeners that watch touches on
        // the list can see it, unlike a performClick on the row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        AppDriver.settle();
        Activity document = AppDriver.follow();
        assertEquals(SaDemoDocumentsDetailsView.class, document.getClass());
        // The URL from the Franchise answer arrives unchanged as the intent extra.
        assertEquals("http://docs.example/brochure.pdf", document.getIntent().getStringExtra("SelectedDocumentURL"));
    }

    @Test
    public void noVideosIsSaid() throws Exception {
        // An empty success answer is used for the videos list.
        standIn.answerStatus("Franchise", "success", "[]");
        AboutProductView product = AppDriver.open(AboutProductView.class);
        AppDriver.click(product, R.id.videos_btn_field);

        assertTrue(standIn.requests().get(0).contains("\"Videotype\":2"));
        // The same "No documents found" message is shown even though videos were asked for.
        assertEquals("No documents found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Depth-first search that returns the first RecyclerView in tree order, or null if there is
     * none. It returns the view itself when that view is one.
     */
    private static View findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        // Only ViewGroups have children; any other view that is not a RecyclerView ends the search
        // on that branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither this view nor any of its children holds a RecyclerView.
        return null;
    }
}
