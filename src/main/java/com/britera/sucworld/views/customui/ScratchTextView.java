/*
 * Keeps an opaque grey bitmap the size of the view and draws it over the text. Finger moves clear
 * lines in that bitmap with a CLEAR-mode paint, and each lift samples the bitmap to measure how
 * much of it is transparent. The listener hears the measured share after every lift. Once the
 * share reaches 0.5, the cover and its canvas are set to null and revealed stays true, and from
 * then on touches fall back to the normal text view handling.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text view covered by a grey layer that the finger scratches away. Once half of the layer is
 * gone the text is revealed: the layer is dropped and the listener's onRevealed is called once.
 */
public class ScratchTextView extends android.support.v7.widget.AppCompatTextView {

    public interface RevealListener {
        void onRevealed(ScratchTextView scratchTextView);

        void onRevealPercentChanged(ScratchTextView scratchTextView, float percent);
    }

    /**
     * This is the share of sampled cover pixels, from 0 to 1, that must be clear before the text
     * counts as revealed.
     */
    private static final float REVEAL_SHARE = 0.5f;

    private Bitmap coverBitmap;
    private Canvas coverCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the last finger position, so each move erases a segment from there to the new point
     * rather than a dot.
     */
    private float lastX, lastY;
    private boolean revealed;
    private RevealListener revealListener;

    public ScratchTextView(Context context) {
        this(context, null);
    }

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes the stroked pixels fully transparent, and alpha 0 is what scratchedShare
        // counts as cleared.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // This gives a round-capped stroke 24dp wide, which is 72 pixels at density 3.
        erasePaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    public void setRevealListener(RevealListener listener) {
        this.revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize rebuilds a fully grey cover and drops any scratching done so far; after the
        // reveal no cover is made again. A zero size is skipped because createBitmap rejects zero
        // dimensions.
        if (!revealed && w > 0 && h > 0) {
            coverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverBitmap.eraseColor(Color.LTGRAY);
            coverCanvas = new Canvas(coverBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no cover yet (before the first sizing) or after the reveal, touches go to the text
        // view as usual.
        if (revealed || coverCanvas == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Erasing draws into the cover bitmap, not the screen; invalidate makes onDraw
                // show the cleared cover.
                coverCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                checkRevealed();
                break;
            default:
                break;
        }
        // Consuming every event, DOWN included, is what keeps the MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }

    private void checkRevealed() {
        float share = scratchedShare();
        if (revealListener != null) {
            // The share is reported after every lift, even below the threshold, so a caller can
            // show progress.
            revealListener.onRevealPercentChanged(this, share);
        }
        if (share >= REVEAL_SHARE) {
            revealed = true;
            // Dropping the cover releases this view's reference to its pixels and makes onDraw
            // draw the text alone.
            coverBitmap = null;
            coverCanvas = null;
            invalidate();
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
    }

    /** Share of the cover (sampled every 4 pixels) that has been scratched clear. */
    private float scratchedShare() {
        int cleared = 0, total = 0;
        // Sampling every 4th pixel in each direction reads about one pixel in 16. A 400x100 view
        // checks 100x25 = 2500 pixels.
        for (int y = 0; y < coverBitmap.getHeight(); y += 4) {
            for (int x = 0; x < coverBitmap.getWidth(); x += 4) {
                total++;
                if (Color.alpha(coverBitmap.getPixel(x, y)) == 0) {
                    cleared++;
                }
            }
        }
        return total == 0 ? 0f : cleared / (float) total;
    }
}
