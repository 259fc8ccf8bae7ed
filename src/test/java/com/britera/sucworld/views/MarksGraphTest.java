/*
 * Opens the graph screen directly with a title and a serializable list of two bars. It checks the
 * title text and the number of bars the BarGraph view received, then checks that the graph can lay
 * out and draw into a 400x300 bitmap without throwing.
 */
package com.britera.sucworld.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.britera.holograph.BarGraph;
import com.britera.holograph.HolographElement;
import com.britera.sucworld.R;
import com.britera.sucworld.testing.AppDriver;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student's marks drawn as a bar graph, as SaMarksDetailsTwoView hands on the bars. */
@RunWith(RobolectricTestRunner.class)
public class MarksGraphTest {

    @Test
    public void theMarksAreDrawnUnderTheTitle() {
        ArrayList<HolographElement> bars = new ArrayList<>();
        // Two bars, both valued 75, so the count check expects 2.
        for (String subject : new String[]{"Maths", "Science"}) {
            HolographElement bar = new HolographElement();
            bar.setName(subject);
            bar.setValue(75f);
            bar.setValueString("75");
            bars.add(bar);
        }
        Activity graph = AppDriver.open(SaShowGraphsView.class, new Intent().putExtra("Title", "Marks details graph").putExtra("BarsList", bars));

        assertEquals("Marks details graph", ((TextView) graph.findViewById(R.id.graph_title_field)).getText().toString());
        BarGraph barGraph = graph.findViewById(R.id.bar_graph_field);
        assertEquals(2, barGraph.getBars().size());
        // Giving the view a 400x300 frame first lets draw run with a real size; the test checks no
        // pixels and passes as long as drawing does not throw.
        barGraph.layout(0, 0, 400, 300);
        barGraph.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }
}
