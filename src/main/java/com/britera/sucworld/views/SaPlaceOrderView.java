/*
 * Menu of three order types for an organization. Only the student unique card button opens a
 * screen, and it passes the OrganizationCode extra on. The customized and SMS handlers have empty
 * bodies, so those taps do nothing.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaPlaceOrderView extends Activity
        implements
        View.OnClickListener {
    private String organizationCode;

    private void onCustomizedOrdersClick() {

    }

    private void initViews() {
        findViewById(R.id.student_unique_card_orders_btn_field).setOnClickListener(
                this);
        findViewById(R.id.sms_orders_btn_field).setOnClickListener(this);
        findViewById(R.id.customized_orders_btn_field).setOnClickListener(this);
    }

    private void onSmsOrdersClick() {

    }

    private void openStudentCardOrders() {
        Intent intent = new Intent(SaPlaceOrderView.this,
                StudentUniqueCardsOrdersView.class);
        // Null when the screen was started without extras, because onCreate only assigns it when
        // extras exist.
        intent.putExtra("OrganizationCode", organizationCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.student_unique_card_orders_btn_field:
                openStudentCardOrders();
                break;
            case R.id.customized_orders_btn_field:
                onCustomizedOrdersClick();
                break;
            case R.id.sms_orders_btn_field:
                onSmsOrdersClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_place_order_view);
        DebugLog.logInfo("Activity", "SaPlaceOrderView");
        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            organizationCode = parameters.getString("OrganizationCode");
        }
        // Wires the buttons after the code has been read, so any tap sees the value set in
        // onCreate.
        initViews();
    }
}
