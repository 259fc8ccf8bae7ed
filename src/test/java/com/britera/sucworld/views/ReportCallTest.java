/*
 * Runs AutomaticReportsReceiver directly with an alarm intent carrying an audio file and a title.
 * It then follows the activity the receiver starts and checks that it is the fake ringer showing
 * that title. The audio file comes from a TemporaryFolder, so it exists during the test and is
 * removed afterwards.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.britera.sucworld.broadcastreceivers.AutomaticReportsReceiver;
import com.britera.sucworld.testing.AppDriver;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recorded automatic report rings as an incoming call, as AutomaticReportsReceiver opens FakeRingerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportCallTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theReportRingsUnderItsTitle() throws Exception {
        File audio = folder.newFile("report.mp3");
        // The File goes in as a Serializable extra.
        Intent alarm = new Intent().putExtra("AudioFilePath", audio).putExtra("title", "Daily school report");
        // Called directly with the application context, with no broadcast sent.
        new AutomaticReportsReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Activity ringer = AppDriver.follow();
        assertTrue(ringer instanceof FakeRingerActivity);
        // The title from the intent is the text the ringer must show.
        assertTrue(AppDriver.texts(ringer).toString(), AppDriver.texts(ringer).contains("Daily school report"));
    }
}
