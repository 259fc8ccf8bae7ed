/*
 * Shows a read-only list of SMS delivery reports handed over by the launching screen. onCreate
 * binds the views and sets up the list with an empty default. It then replaces that default with
 * the "DeliveryList" extra when extras exist. showReports attaches an adapter only when the list
 * is non-empty, and rows do nothing on a tap or long press.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SmsMessage;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.SaSmsDeliveryReportsAdapter;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * Used to display Sms Delivery Reports
 */

public class SaDeliveryReportsListView extends Activity {

    /**
     * Starts as an empty list in setupRecyclerView and is replaced by the deserialised extra when
     * extras exist.
     */
    private ArrayList<SmsMessage> smsDeliveryReports;
    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        ButterKnife.bind(SaDeliveryReportsListView.this);
        DebugLog.logInfo("Activity", "SaDeliveryReportsListView");
        // Runs before the extras are read, so a launch with no bundle still leaves an empty list
        // for showReports.
        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The Serializable extra is cast without a type check to a list of SmsMessage, which
            // is the type the adapter is given.
            smsDeliveryReports = (ArrayList<SmsMessage>) bundle.getSerializable("DeliveryList");
        }
        showReports();
    }

    private void setupRecyclerView() {
        smsDeliveryReports = new ArrayList<>();
        ApiEndpoints.getInstance(SaDeliveryReportsListView.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SaDeliveryReportsListView.this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(mRecyclerView.getContext(), LinearLayout.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(SaDeliveryReportsListView.this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void showReports() {
        // An empty list leaves the view with no adapter, so the screen shows no rows.
        if (!smsDeliveryReports.isEmpty()) {
            SaSmsDeliveryReportsAdapter adapter = new SaSmsDeliveryReportsAdapter(SaDeliveryReportsListView.this, smsDeliveryReports);
            mRecyclerView.setAdapter(adapter);
        }
    }
}
