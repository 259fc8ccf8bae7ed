package com.britera.sucworld.views.customui;

import static org.junit.Assert.assertEquals;

import com.britera.sucworld.models.LabeledValue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {

    private final PieChart chart = new PieChart(RuntimeEnvironment.getApplication());

    private PieSliceView slice(int i) {
        return (PieSliceView) chart.getChildAt(i);
    }

    @Test
    public void eachSliceTakesItsShareOfTheCircle() {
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
        chart.setData(new float[]{0f, 0f});
        assertEquals(0, chart.getChildCount());

        chart.setData(new float[]{3f});
        assertEquals(360f, slice(0).sweepAngle, 0.01f);
    }

    private static LabeledValue value(String label, float v) {
        LabeledValue value = new LabeledValue();
        value.setLabel(label);
        value.setValue(v);
        return value;
    }
}
