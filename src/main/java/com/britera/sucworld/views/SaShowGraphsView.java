/*
 * Shows a titled bar graph built from elements passed in the intent. initViews finds the graph and
 * title views and starts with an empty bar list. onCreate takes the "BarsList" parcelable list and
 * the "Title" extra, and draws only when at least one bar arrived. OK dialogs routed through
 * onOkClicked close the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.holograph.BarGraph;
import com.britera.holograph.HolographElement;
import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.DebugLog;

import java.util.ArrayList;

public class SaShowGraphsView extends Activity implements LoadListener {

    private BarGraph barGraph;
    private ArrayList<HolographElement> bars;
    private TextView titleView;
    private String title;

    private void showGraph() {
        // title is null when the extra is missing; TextView treats null as empty text.
        titleView.setText(title);
        barGraph.setBars(bars);
    }


    private void closeScreen() {
        finish();
    }


    private void initViews() {
        barGraph = (BarGraph) findViewById(R.id.bar_graph_field);
        titleView = (TextView) findViewById(R.id.graph_title_field);
        bars = new ArrayList<>();
    }


    @Override
    public void onOkClicked() {
        closeScreen();
    }


    @Override
    public void onResult(Object result) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_show_graphs_view);

        DebugLog.logInfo("Activity", "SaShowGraphsView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This replaces the empty list from initViews when the extra holds a list.
            ArrayList<HolographElement> barsExtra = extras.getParcelableArrayList("BarsList");
            if (barsExtra != null) {
                bars = barsExtra;
            }
            title = extras.getString("Title");
        }

        // With no bars the graph is not drawn, and the title stays as the layout set it.
        if (!bars.isEmpty()) {
            showGraph();
        }
    }
}
