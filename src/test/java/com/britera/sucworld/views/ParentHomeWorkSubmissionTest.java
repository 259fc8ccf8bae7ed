/*
 * Opens the submission screen directly, with the extras a tapped home work carries: the student
 * code S1, a Notice parsed from JSON with SNO 9, and role 4. The first recorded request must name
 * the attachments service with SCODE S1 and HomeWorkID 9. The page list must then hold at least
 * one item. The second test answers with a page that has no Attachment field and checks the first
 * row's progress bar.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.Notice;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent opening a home work to see the pages their child already handed in. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeWorkSubmissionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theHandedInPagesAreListed() throws Exception {
        standIn.answerStatus("HomeworkAttachements", "success", "[{\"Id\":3,\"Attachment\":\"http://127.0.0.1:1/page1.png\",\"Results\":0}]");
        // As PsHomeWorkSelected.openSubmission opens it for a tapped home work.
        Notice homeWork = new Gson().fromJson("{\"SNO\":9,\"DESCRIPTION\":\"Read chapter 2\"}", Notice.class);
        Activity screen = AppDriver.open(PsHomeWorkSubmissionTwoView.class, new Intent().putExtra("UniqueCode", "S1")
                .putExtra("Details", homeWork).putExtra("SelectedStudentDetails", "S1").putExtra("role_id", "4"));
        String request = standIn.requests().get(0).replace("\\", "");
        // HomeWorkID 9 must equal the SNO 9 of the Notice passed as Details, so the id travels
        // from the extra into the request.
        assertTrue(request, request.contains("GetHomeworkAttachements") && request.contains("\"SCODE\":\"S1\"") && request.contains("\"HomeWorkID\":9"));
        // At least one, not exactly one, is required of the adapter's count.
        assertTrue(((RecyclerView) screen.findViewById(ViewIds.homeWorksListField)).getAdapter().getItemCount() >= 1);
    }

    @Test
    public void aHandedInPageWithoutAnAddressShowsNoSpinner() throws Exception {
        standIn.answerStatus("HomeworkAttachements", "success", "[{\"Id\":3,\"Results\":0}]");
        Notice homeWork = new Gson().fromJson("{\"SNO\":9,\"DESCRIPTION\":\"Read chapter 2\"}", Notice.class);
        Activity screen = AppDriver.open(PsHomeWorkSubmissionTwoView.class, new Intent().putExtra("UniqueCode", "S1")
                .putExtra("Details", homeWork).putExtra("SelectedStudentDetails", "S1").putExtra("role_id", "4"));
        RecyclerView pages = screen.findViewById(ViewIds.homeWorksListField);
        // The row for a page with no Attachment must have its progress bar set to View.GONE, not
        // INVISIBLE or VISIBLE.
        assertEquals(View.GONE, pages.getChildAt(0).findViewById(ViewIds.progress_bar).getVisibility());
    }
}
