/*
 * One test drives SaVoiceAssistantView. Opening asks for the school's details, and tapping the mic
 * starts speech recognition. The heard phrase "Fees collection" leads to a Mode 2 fee request, and
 * the sum of the answered rows is spoken.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;
import com.britera.sucworld.testing.StandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A school admin asking the voice assistant for today's fee collection. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void todaysFeeCollectionIsSpoken() throws Exception {
        standIn.answerStatus("GetSchoolDetailsByscode2", "success", "[{\"OrganizationName\":\"Green Valley\"}]");
        standIn.answerStatus("SchoolFeesCollection", "success", "[{\"SchoolFeesCollection\":1000},{\"SchoolFeesCollection\":500}]");
        Activity assistant = AppDriver.open(SaVoiceAssistantView.class, new Intent().putExtra("OrganizationCode", "ORG1").putExtra("OrganizationID", "ORG1"));
        assertTrue(standIn.requests().get(0), standIn.requests().get(0).contains("\"SCHOOLCode\":\"ORG1\""));

        AppDriver.click(assistant, R.id.mic_image_field);
        // Idling the main looper for 100 ms lets posted work run, so a recognizer exists to
        // receive the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Fees collection")));
        // The results are fed to the latest recognizer as a list holding one phrase under
        // RESULTS_RECOGNITION.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        AppDriver.settle();

        // Request 0 was the school details, so the fee request is request 1.
        String request = standIn.requests().get(1);
        assertTrue(request, request.contains("\"Mode\":2") && request.contains("\"OCODE\":\"ORG1\""));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Worked case: the answered rows 1000 and 500 sum to 1500, which is spoken with "Rupees"
        // joined on without a space.
        assertEquals("Today Fees Collected Amount is 1500Rupees", shadowOf(speech).getLastSpokenText());
    }
}
