/*
 * Walks an admin from the examinations screen to adding a video class and previewing a gallery
 * pick. The test grants camera and storage permissions, queues one topic for the Questionar query
 * and moves through the topic pick to the insert screen. It then opens the add-video dialog's
 * gallery option, answers the started gallery request with a content URI and follows to the
 * preview.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An admin adds a video class for a topic, as the Administration menu opens AdminExaminationsView. */
@RunWith(RobolectricTestRunner.class)
public class AdminVideoClassesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aVideoPickedFromTheGalleryIsPreviewed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        standIn.answerStatus("Questionar", "success",
                "[{\"Id\":6,\"ClassName\":\"VI\",\"SubjectName\":\"Science\",\"ChapterName\":\"Plants\",\"TopicName\":\"Leaves\"}]");
        Activity examinations = AppDriver.open(AdminExaminationsView.class, new Intent().putExtra("AdminID", "U1").putExtra("UniqueCode", "AD01"));
        AppDriver.click(examinations, R.id.video_classes_btn_field);
        Activity pick = AppDriver.follow();
        // The topic answer holds a single row, so Next moves on with that topic.
        AppDriver.click(pick, R.id.next_btn_field);
        Activity videos = AppDriver.follow();
        assertTrue(videos instanceof AdminInsertVideosView);

        AppDriver.click(videos, R.id.addVideosField);
        // The dialog is taken as the latest one shown, so it must be the add-video dialog opened
        // by the click above.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_video_gallery_btn_field));
        // The started intent is reused when the result is delivered, so the result is matched to
        // the request the screen made.
        Intent gallery = shadowOf(videos).getNextStartedActivityForResult().intent;
        // what the gallery hands back for the chosen video
        shadowOf(videos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Activity preview = AppDriver.follow();

        assertTrue(preview instanceof AdminInsertVideosPreviewView);
        // The preview receives the returned URI as a string extra and shows the play icon.
        assertEquals("content://media/external/video/media/7", preview.getIntent().getStringExtra("VideoImage"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.playIconField).getVisibility());
    }
}
