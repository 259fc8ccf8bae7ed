/*
 * Text field that draws one underline per PIN digit and an asterisk above each typed digit instead
 * of the normal text. The constructor builds a state color list, and initialize converts sizes to
 * pixels, takes theme colors, reads android:maxLength as the digit count and installs a no-op
 * selection callback plus an internal click handler. onDraw splits the padded width into slots and
 * calls updateLineStyle for each slot to pick stroke width and color. The public
 * setOnClickListener only stores a listener, which the internal handler calls after moving the
 * cursor to the end.
 */
package com.britera.sucworld.views.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;

import com.britera.sucworld.R;

/**
 * Used For Passcode Entry
 */
public final class PinEntryEditText extends AppCompatEditText {

    private static final float SPACING = 24; // dp

    /**
     * Gap between slots, converted to pixels in initialize; a negative value makes onDraw use gaps
     * as wide as the slots.
     */
    private float pinSpacing = SPACING; // dp

    private float pinWidth;

    private float pinCount = 4;

    private float textOffsetY = 8; // dp

    private int maxLength = 4;

    private float normalStrokeWidth = 1;

    private float focusedStrokeWidth = 2;

    private Paint linePaint;

    private View.OnClickListener clickListener;

    private int[][] stateList;

    private int[] stateColors;

    private ColorStateList stateColorList;

    public static final View.OnClickListener getClickListener(PinEntryEditText text) {
        return text.clickListener;
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The selected color marks the next slot to fill, the focused color the other slots while
        // focused, and the unfocused color every slot otherwise.
        stateList  = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        };
        stateColors  = new int[]{
        Color.GREEN,
                Color.BLACK,
                Color.GRAY
        };

        stateColorList = new ColorStateList(stateList, stateColors);

        initialize(context, attrs);
    }

    private final int colorForState(int... state) {
        return this.stateColorList.getColorForState(state, Color.GRAY);
    }

    private final String maskText(String input) {
        // Gives as many asterisks as the input has characters for lengths 1 to 3, and four for any
        // other length, including empty.
        switch(input.length()){
            case 1:
                return '*'+"";
            case 2:
                return '*'+"" + '*';
            case 3:
                return '*'+""+'*'+""+'*';
        }

        return '*'+""+'*'+""+'*'+""+'*';
    }

    private final void initialize(Context context, AttributeSet attrs){
        Resources r = context.getResources();

        normalStrokeWidth *= r.getDisplayMetrics().density;
        focusedStrokeWidth *= r.getDisplayMetrics().density;

        linePaint = new Paint(getPaint());
        if(linePaint != null)
            linePaint.setStrokeWidth(normalStrokeWidth);

        // Theme lookups are skipped in the layout editor, where the hard-coded green, black and
        // gray stay.
        if(!isInEditMode()) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, true);

            stateColors[0] = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            stateColors[1] = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
            stateColors[2] = typedValue.data;
        }

        // Removes the default EditText background so only the drawn lines show.
        setBackgroundResource(0);

        pinSpacing *= r.getDisplayMetrics().density;
        textOffsetY *= r.getDisplayMetrics().density;

        // Read straight from the XML attributes, defaulting to 4 when absent.
        pinCount = maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);

        // Goes through super because this class's own override throws.
        super.setCustomSelectionActionModeCallback(new NoOpActionCallback());

        super.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Editable text = getText();
                int length = text != null ? text.length() : 0;

                // A tap always puts the cursor after the last digit before the user's listener
                // runs.
                setSelection(length);
                OnClickListener clickListener = getClickListener(PinEntryEditText.this);
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }

    private final void updateLineStyle(boolean isCurrentPin){
        if(this.isFocused()){
            if(linePaint != null)
                linePaint.setStrokeWidth(focusedStrokeWidth);

            if(linePaint != null)
                linePaint.setColor(this.colorForState(android.R.attr.state_focused));

            // The slot at index textLength is the one the next digit goes into.
            if(isCurrentPin){
                if(linePaint != null)
                    linePaint.setColor(this.colorForState(android.R.attr.state_selected));
            }
        } else {
            if(linePaint != null)
                linePaint.setStrokeWidth(normalStrokeWidth);

            if(linePaint != null)
                linePaint.setColor(this.colorForState(-android.R.attr.state_focused));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        int availableWidth = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        if(pinSpacing < 0) {
            // E.g. 300 px available and 4 slots: negative spacing gives 300 / 7 ≈ 42.9 px per
            // slot; 24 dp at density 2 (48 px) gives (300 − 144) / 4 = 39 px.
            pinWidth = availableWidth / (pinCount * 2 - 1);
        } else {
            pinWidth = (availableWidth - (pinSpacing * (pinCount - 1))) / pinCount;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();

        // Text Width
        Editable text = getText();
        int textLength = text != null ? text.length() : 0;

        float[] textWidths = new float[textLength];
        // Only the first width is used, to centre every asterisk.
        this.getPaint().getTextWidths(text, 0, textLength, textWidths);

        TextPaint paint = this.getPaint();
        paint.setColor(ContextCompat.getColor(getContext(),R.color.trs_pink));

        for(int i = 0; i < pinCount; i++) {
            updateLineStyle(i == textLength);

            //Draw line
            canvas.drawLine(startX, bottom, startX + pinWidth, bottom, linePaint);

            if(textLength > i) {
                // Draws just the i-th asterisk of the masked string, centred in its slot and
                // raised textOffsetY above the line.
                canvas.drawText(maskText(String.valueOf(text)), i, i + 1, startX + pinWidth / 2 - textWidths[0] / 2, bottom - textOffsetY, this.getPaint());
            }

            if(pinSpacing < 0) {
                // startX is an int, so each step truncates, e.g. 39 + 48 = 87 px per slot.
                startX += (int) (pinWidth * 2);
            } else {
                startX += (int) (pinWidth + pinSpacing);
            }
        }
    }

    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Keeps callers from replacing the no-op callback set in initialize.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    public void setOnClickListener(OnClickListener listener) {
        // Stores the listener instead of registering it, so the internal handler from initialize
        // stays attached and forwards to it.
        this.clickListener = listener;
    }

}
