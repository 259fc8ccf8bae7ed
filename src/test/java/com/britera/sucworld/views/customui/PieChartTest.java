/*
 * Checks under Robolectric that PieChart turns data into one PieSliceView child per nonzero share.
 * Each slice gets a start angle and a sweep proportional to its share of the total. The tests feed
 * it labeled values or a bare float array, then check the children's angles and text, the labels
 * drawn on a measured canvas, and that a second setData replaces the first.
 */
package com.britera.sucworld.views.customui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.britera.sucworld.models.LabeledValue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts from an empty
     * chart.
     */
    private final PieChart chart = new PieChart(RuntimeEnvironment.getApplication());

    /**
     * Slices are read back as the chart's children in data order; the cast fails if a child is any
     * other view.
     */
    private PieSliceView slice(int i) {
        return (PieSliceView) chart.getChildAt(i);
    }

    @Test
    public void eachSliceTakesItsShareOfTheCircle() {
        // Total is 4, so a sweeps 1/4 of 360 = 90 from 0, b sweeps 90 from 90, and c sweeps 2/4 of
        // 360 = 180 from 180.
        chart.setData(Arrays.asList(value("a", 1), value("b", 1), value("c", 2)));

        assertEquals(3, chart.getChildCount());
        assertEquals(0f, slice(0).startAngle, 0.01f);
        assertEquals(90f, slice(0).sweepAngle, 0.01f);
        assertEquals(90f, slice(1).startAngle, 0.01f);
        assertEquals(180f, slice(2).startAngle, 0.01f);
        assertEquals(180f, slice(2).sweepAngle, 0.01f);
        assertEquals("c", slice(2).text);
    }

    @Test
    public void nothingToShareDrawsNoSlice() {
        // A zero total gives no slices, while a single value sweeps the whole 360 degrees.
        chart.setData(new float[]{0f, 0f});
        assertEquals(0, chart.getChildCount());

        chart.setData(new float[]{3f});
        assertEquals(360f, slice(0).sweepAngle, 0.01f);
    }

    @Test
    public void eachSliceShowsItsLabel() {
        chart.setData(Arrays.asList(value("12", 1), value("36", 3)));
        // Measured and laid out at 400 by 400 so the slices have a size when drawn.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);

        // Exactly two text draws, one label per slice, in data order.
        assertEquals(2, shadowOf(canvas).getTextHistoryCount());
        assertEquals("12", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("36", shadowOf(canvas).getDrawnTextEvent(1).text);
    }

    @Test
    public void newDataReplacesTheOldSlices() {
        chart.setData(Arrays.asList(value("a", 1), value("b", 3)));
        // The second call must leave only c's slice, not add it after a and b.
        chart.setData(Arrays.asList(value("c", 2)));

        assertEquals(1, chart.getChildCount());
        assertEquals("c", slice(0).text);
    }

    private static LabeledValue value(String label, float v) {
        LabeledValue value = new LabeledValue();
        value.setLabel(label);
        value.setValue(v);
        return value;
    }
}
