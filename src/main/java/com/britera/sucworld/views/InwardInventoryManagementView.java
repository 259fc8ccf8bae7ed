/*
 * Menu screen with three buttons that open the inward/outward screen, the material names list and
 * the materials status screen. Each launch forwards the AdminID extra this activity received; when
 * that extra is absent, null is forwarded.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class InwardInventoryManagementView extends Activity {
    /**
     * Copied from the incoming extras and passed on unchanged to each child screen.
     */
    private String adminId;

    private void openInwardOutward() {
        Intent intent = new Intent(InwardInventoryManagementView.this, InwardOutwardView.class);
        intent.putExtra("AdminID", adminId);
        startActivity(intent);
    }

    /**
     * Buttons are bound before adminId is read. This works because click handlers only run after
     * onCreate returns, and by then adminId is set.
     */
    private void bindButtons() {
        findViewById(R.id.inward_or_outward_btn_field).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openInwardOutward();
            }
        });

        findViewById(R.id.materials_list_btn_field).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMaterialsList();
            }
        });

        findViewById(R.id.materials_status_btn_field).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMaterialsStatus();
            }
        });
    }

    private void openMaterialsList() {
        Intent intentContactUs = new Intent(InwardInventoryManagementView.this, MaterialNamesListView.class);
        intentContactUs.putExtra("AdminID", adminId);
        startActivity(intentContactUs);
    }

    private void openMaterialsStatus() {
        Intent intentContactUs = new Intent(InwardInventoryManagementView.this, MaterialsStatusView.class);
        intentContactUs.putExtra("AdminID", adminId);
        startActivity(intentContactUs);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sets layout to show on screen
        setContentView(R.layout.inventory_managment_view);
        DebugLog.logInfo("Activity", "InwardInventoryManagementView");

        bindButtons();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            adminId = bundle.getString("AdminID");
        }
    }
}
