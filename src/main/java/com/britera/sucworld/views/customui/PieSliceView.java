/*
 * Draws one wedge of a pie and, when text is set, a label placed along the wedge's middle angle
 * and rotated to follow it. The constructor only prepares the two paints. oval, startAngle,
 * sweepAngle and text are package-private fields that must be assigned before drawing.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class PieSliceView extends View {

    Paint slicePaint;
    RectF oval;
    float startAngle;
    float sweepAngle;
    String text;
    Paint textPaint;
    Rect textBounds = new Rect();

    public PieSliceView(Context context, PieChart pieChart, int textSize) {
        super(context);
        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With useCenter true the arc is closed through the oval's center, giving a filled wedge.
        // oval is read here without a check, so it must be set before the first draw.
        canvas.drawArc(oval, startAngle, this.sweepAngle, true, slicePaint);

        float middleAngle = startAngle + sweepAngle / 2;
        // Scaled to radians for Math.cos and Math.sin.
        float angleRads = middleAngle * 0.017453292F;

        canvas.save();
        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The label is pushed out by a quarter of the oval size plus half the label width.
            // With a 200-wide oval, 40-wide text and a 45-degree middle angle, x is centerX +
            // 0.707 × 70, about 49.5 past the center.
            float x = oval.centerX() + (float) Math.cos(angleRads) * (oval.width() / 4 + textBounds.width() / 2);
            float y = oval.centerY() + (float) Math.sin(angleRads) * (oval.height() / 4 + textBounds.width() / 2);
            float left = x - textBounds.width() / 2;
            // Rotates about the label's own center; restore below keeps the rotation off later
            // drawing.
            canvas.rotate(startAngle + sweepAngle / 2, left + textBounds.exactCenterX(), y + textBounds.exactCenterY());
            canvas.drawText(text, left, y, textPaint);
        }
        canvas.restore();
    }
}
