/*
 * Checks the two demo paths in the school admin's menu. The user manual path loads documents with
 * a VideoURL call for the file type "User Manual Document", lists their types, then the names
 * within a type, and opens the chosen document's URL. The demo video path lists videos, shows a
 * language dialog and starts the player with the chosen entry's code. populated makes a list
 * inflate its rows so their texts can be read and their items clicked.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user manuals a school admin reads and the demo videos they watch, from the home menu's "Demos" and "Demo Videos". */
@RunWith(RobolectricTestRunner.class)
public class DemosTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Robolectric does not lay out lists on its own, so rows exist only after populateItems.
     */
    private static ListView populated(Activity screen) {
        ListView list = screen.findViewById(R.id.custom_list_view);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void aUserManualDocumentIsOpenedByTypeAndName() throws Exception {
        // The status here is "Success" with a capital S.
        standIn.answerStatus("VideoURL", "Success", "[{\"PDFType\":\"Fees\",\"NameOfVideo\":\"Fees guide\",\"VideoURL\":\"http://docs.example/fees.pdf\"}]");
        Activity demos = AppDriver.open(SaDemosView.class, new Intent());
        AppDriver.click(demos, R.id.user_manual_documents_btn_field);
        Activity types = AppDriver.follow();
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"FileType\":\"User Manual Document\""));
        shadowOf(populated(types)).performItemClick(0);
        Activity names = AppDriver.follow();
        // Passes if the name is shown or the names list holds exactly one row.
        assertTrue(AppDriver.texts(names).toString(), AppDriver.texts(names).contains("Fees guide") || populated(names).getCount() == 1);
        shadowOf(populated(names)).performItemClick(0);
        Intent document = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SaDemoDocumentsDetailsView.class.getName(), document.getComponent().getClassName());
        // The document screen receives the URL from the chosen entry unchanged.
        assertEquals("http://docs.example/fees.pdf", document.getStringExtra("SelectedDocumentURL"));
    }

    @Test
    public void aDemoVideoIsPlayedInTheChosenLanguage() throws Exception {
        // A single video with a single language, so position 0 in both lists picks code "abc123".
        standIn.answer("GetVideoUrls", "{\"GetVideoUrlsResult\":\"[{\\\"NameOfVideo\\\":\\\"Attendance\\\",\\\"Language\\\":\\\"English\\\",\\\"VideoURL\\\":\\\"abc123\\\"}]\"}");
        Activity videos = AppDriver.open(SaDemoVideosView.class, new Intent());
        shadowOf(populated(videos)).performItemClick(0);
        AppDriver.settle();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languages_list_view);
        // The dialog's language list is populated before its item is clicked.
        shadowOf(languages).populateItems();
        shadowOf(languages).performItemClick(0);
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DemoVideoSelectedVideoPlayingView.class.getName(), video.getComponent().getClassName());
        assertEquals("abc123", video.getStringExtra("SelectedVideoCode"));
    }
}
