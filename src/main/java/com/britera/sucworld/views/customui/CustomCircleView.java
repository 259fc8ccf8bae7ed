/*
 * Button that paints a filled and outlined arc, a full circle by default, in place of its text.
 * loadAttributes reads the radius, colors, angles and stroke width from XML. onMeasure fixes the
 * radius when none was given and builds the arc bounds, which onDraw then fills and strokes, so
 * drawing relies on a measure pass having run first. The color setters store the new color and
 * request a redraw.
 */
package com.britera.sucworld.views.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.britera.sucworld.R;

public class CustomCircleView extends android.support.v7.widget.AppCompatButton {

    private int radius;
    private int fillColor;
    private int strokeColor;
    private int startAngle;
    private int sweepAngle;
    private int strokeWidth;
    private RectF arcBounds;
    private Paint fillPaint, strokePaint;

    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // With wrap_content the height is the diameter; an unspecified spec yields 0.
        if (specMode == MeasureSpec.AT_MOST) {
            // Wrap content
            result = radius * 2;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // Opt for given dimension
            result = specSize;
        }

        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Width takes the offered size for both wrap_content and exact specs; an unspecified spec
        // yields 0.
        if (specMode == MeasureSpec.AT_MOST) {
            // Wrap content
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // Opt for given dimension
            result = specSize;
        }

        return result;
    }

    public void loadAttributes(AttributeSet attributeSet) {
        // A radius of 0 means it is derived in onMeasure.
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.circle_view);
        radius =  a.getInteger(R.styleable.circle_view_circleRadius, 0);
        fillColor = a.getColor(R.styleable.circle_view_circleFillColor, Color.RED);
        strokeColor = a.getColor(R.styleable.circle_view_circleStrokeColor, Color.BLACK);
        startAngle = a.getInteger(R.styleable.circle_view_arcStart, 0);
        sweepAngle = a.getInteger(R.styleable.circle_view_arcAngle, 360);
        strokeWidth = a.getInteger(R.styleable.circle_view_circleStrokeWidth, 2);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 1 px shift centres the arc in the 2 px trimmed from the diameter in onMeasure.
        // super.onDraw is not called, so the button's text is never drawn.
        canvas.translate(1, 1);

        // Applied here because setCircleFillColor only stores the field, while the stroke color
        // goes straight to its paint.
        fillPaint.setColor(fillColor);
        // useCenter is true, so a partial sweep draws a wedge joined to the centre.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, fillPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = measureWidth(widthMeasureSpec);
        // The radius is set on the first pass and kept afterwards. Because measureHeight reads the
        // new radius, a 200 px width with wrap_content height gives radius 100 and height 200,
        // while an exact 120 px height caps the radius at 60.
        if (radius == 0) {
            radius = mWidth / 2;
            int mHeight = measureHeight(heightMeasureSpec) / 2;
            if (mHeight < radius)
                radius = mHeight;
        }
        int diameter = radius * 2;
        diameter -= 2;
        // E.g. radius 100 gives bounds from 0 to 198 px.
        arcBounds = new RectF(0, 0, diameter, diameter);

        setMeasuredDimension(mWidth, measureHeight(heightMeasureSpec));
    }

    public int getCircleFillColor() {
        return fillColor;
    }

    public int getCircleStrokeColor() {
        return strokeColor;
    }

    public void setCircleFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setCircleStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(color);
        invalidate();
    }
}
