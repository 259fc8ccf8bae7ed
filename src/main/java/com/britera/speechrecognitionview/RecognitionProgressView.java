/*
 * Draws five rounded bars and drives them from its own RecognitionListener callbacks plus play and
 * stop. setSpeechRecognizer makes this view the recogniser's listener, and each callback is handed
 * on to the listener set with setRecognitionListener, after any state change it makes. onDraw
 * places each bar by the current state and a phase read from the uptime clock, and asks for
 * another frame while the state is not STILL, so the animation keeps running until stop, an error
 * or a result.
 */
package com.britera.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five coloured bars that show a speech recogniser at work. Given the recogniser, the view listens
 * to it itself and passes every event on to the listener set with setRecognitionListener.
 * After play() the bars bob gently; while the user speaks they follow the voice level; after the
 * end of speech they turn round a circle until a result or an error comes, and then stand still.
 */
public class RecognitionProgressView extends View implements RecognitionListener {

    private static final int BARS = 5;
    private static final long CYCLE_MILLIS = 1200;

    /**
     * STILL draws round dots; IDLE bobs them; SPEAKING stretches them by level; ROTATING moves
     * them round a circle.
     */
    private enum State { STILL, IDLE, SPEAKING, ROTATING }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    /**
     * Both arrays are read modulo their length, so fewer than five entries repeat.
     */
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private int[] barMaxHeights = {20, 24, 18, 23, 16};
    private float circleRadius;
    private float spacing;
    private float idleAmplitude;
    private float rotationRadius;
    /**
     * Voice level from 0 to 1 set by onRmsChanged; only SPEAKING reads it.
     */
    private float level;
    private State state = State.STILL;
    private RecognitionListener recognitionListener;

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        circleRadius = 5 * density;
        spacing = 11 * density;
        idleAmplitude = 3 * density;
        rotationRadius = 25 * density;
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        // The view registers itself, so callbacks reach the outside listener only through the
        // forwarding below.
        recognizer.setRecognitionListener(this);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.recognitionListener = listener;
    }

    public void setColors(int[] colors) {
        // Cloned, so later changes to the caller's array do not reach the view.
        this.colors = colors.clone();
    }

    public void setBarMaxHeightsInDp(int[] heights) {
        this.barMaxHeights = heights.clone();
    }

    public void setCircleRadiusInDp(int radius) {
        this.circleRadius = radius * density;
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = spacing * density;
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        this.idleAmplitude = amplitude * density;
    }

    public void setRotationRadiusInDp(int radius) {
        this.rotationRadius = radius * density;
    }

    /** Starts the idle animation. */
    public void play() {
        state = State.IDLE;
        invalidate();
    }

    /** Stops every animation; the bars stand still as dots. */
    public void stop() {
        state = State.STILL;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fraction from 0 to 1 that repeats every 1200 ms: an uptime of 3000 ms gives 600/1200 =
        // 0.5.
        float phase = (SystemClock.uptimeMillis() % CYCLE_MILLIS) / (float) CYCLE_MILLIS;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = circleRadius * 2 + spacing;
        for (int i = 0; i < BARS; i++) {
            paint.setColor(colors[i % colors.length]);
            // Offsets of -2..2 steps centre the row; the defaults give a step of 5*2+11 = 21 dp.
            float x = cx + (i - (BARS - 1) / 2f) * step;
            float y = cy;
            float half = circleRadius;
            switch (state) {
                case IDLE:
                    // Each bar is a fifth of a cycle behind the one before, so the bob runs along
                    // the row as a wave.
                    y += (float) Math.sin(2 * Math.PI * (phase + i / (float) BARS)) * idleAmplitude;
                    break;
                case SPEAKING:
                    float max = barMaxHeights[i % barMaxHeights.length] * density / 2f;
                    // Half-height runs from the dot radius at level 0 to half the bar's maximum at
                    // 1: a 20 dp bar with 5 dp radius at level 0.5 is 7.5 dp half, 15 dp tall.
                    half = circleRadius + (max - circleRadius) * level;
                    break;
                case ROTATING:
                    double angle = 2 * Math.PI * (phase + i / (float) BARS);
                    // Bars sit 72 degrees apart on the circle and make one full turn per cycle.
                    x = cx + (float) Math.cos(angle) * rotationRadius;
                    y = cy + (float) Math.sin(angle) * rotationRadius;
                    break;
                default:
                    break;
            }
            rect.set(x - circleRadius, y - half, x + circleRadius, y + half);
            // Corner radius equals the half-width, so a bar whose half-height is circleRadius is
            // drawn as a circle.
            canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
        }
        if (state != State.STILL) {
            // Keeps asking for frames; after stop the next draw leaves the bars still and asks for
            // none.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (recognitionListener != null) recognitionListener.onReadyForSpeech(params);
    }

    @Override
    public void onBeginningOfSpeech() {
        state = State.SPEAKING;
        if (recognitionListener != null) recognitionListener.onBeginningOfSpeech();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The recogniser reports roughly -2 (silence) to 10 (loud) dB.
        level = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        // Level is updated in every state, not just SPEAKING: 4 dB gives 0.5, and values outside
        // -2..10 clamp to 0 or 1.
        if (recognitionListener != null) recognitionListener.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (recognitionListener != null) recognitionListener.onBufferReceived(buffer);
    }

    @Override
    public void onEndOfSpeech() {
        // Stays ROTATING until onResults or onError calls stop.
        state = State.ROTATING;
        if (recognitionListener != null) recognitionListener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        // The view is stopped before the listener hears of the error; partial results leave the
        // state as it is.
        stop();
        if (recognitionListener != null) recognitionListener.onError(error);
    }

    @Override
    public void onResults(Bundle results) {
        stop();
        if (recognitionListener != null) recognitionListener.onResults(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (recognitionListener != null) recognitionListener.onPartialResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        if (recognitionListener != null) recognitionListener.onEvent(eventType, params);
    }
}
