/*
 * Speaks one of two fixed English status messages through the platform TextToSpeech engine when
 * the matching button is tapped. The engine is created in onCreate, used by speakText and shut
 * down in onDestroy; each tap replaces textToSpeak and then speaks it.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

import java.util.Locale;

public class TempVoiceAnnouncementsView extends Activity implements TextToSpeech.OnInitListener {

    TextToSpeech tts;
    /**
     * Set by a button handler just before speakText reads it.
     */
    String textToSpeak;
    private void speakText() {

        // If English data is missing or the language is unsupported, nothing is spoken and the tap
        // has no effect.
        int result = tts.isLanguageAvailable(Locale.ENGLISH);
        if (result != TextToSpeech.LANG_MISSING_DATA
                && result != TextToSpeech.LANG_NOT_SUPPORTED) {
            // The four-argument speak exists from API 21, and older devices use the three-argument
            // form. QUEUE_FLUSH cuts off any message that is still playing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temp_voice_announcements_field);

        DebugLog.logInfo("Activity", "TempVoiceAnnouncementsView");

        // The activity is its own init listener; onInit does nothing with the status.
        tts = new TextToSpeech(this, this);
        // A rate of 1.0 is the engine's normal speed.
        tts.setSpeechRate((float) 1.0);


        findViewById(R.id.button_one_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeak = "Hi Arun Patel, good Morning, this is just status from your virtual assistant," +
                        " Today total absent students are twenty nine and absent staff are five, I observed that today " +
                        "highest absent in eighth class b section. today FAone exams are going to start by ten am. " +
                        "you have two tasks today, task 1 details are at four pm you need to attend independence day " +
                        "rehearsals at ground and task two details are attend staff meeting at five pm at staff room." +
                        " thanks for giving this opportunity to serve you, have a good day";
                speakText();
            }
        });

        findViewById(R.id.button_two_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToSpeak = "Hi Arun patel,good evening, you completed task one today and task two is postponed to tomorrow at five pm. " +
                        "today total fees collections are two lakhs fifty thousand rupees only, it is ten thousand extra compared to yesterday. " +
                        "one more update that in inventory only ten dusters are available, please try to arrange soon, thank you, have a great time.";
                speakText();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

    }

    @Override
    public void onInit(int status) {

    }
}
