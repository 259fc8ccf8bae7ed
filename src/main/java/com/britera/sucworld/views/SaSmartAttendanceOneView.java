/*
 * Lets the user choose to mark attendance in, mark it out, or open reports, and starts the
 * matching screen. onCreate reads the organization code from the launching intent and then binds
 * the three buttons. The in and out buttons set attendanceType to 0 or 1 before the scan screen
 * starts, so the type travels as an extra along with the organization code. The reports screen
 * gets the same code plus a fixed category of 1. Button views are looked up once and kept in a map
 * that is built on first use.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;

import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class SaSmartAttendanceOneView extends AppCompatActivity {

    private String organizationCode;
    /**
     * Stays -1 until a button is pressed; the in and out handlers overwrite it before any scan
     * screen starts.
     */
    private int attendanceType = -1;
    /**
     * Maps a view id to its view; created on the first lookup.
     */
    private HashMap viewCache;

    private final void startScanActivity() {
        Intent intent = new Intent(SaSmartAttendanceOneView.this, SaSmartAttendanceTwoView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("AttendanceType", attendanceType);
        startActivity(intent);
    }

    private final void bindButtons() {
        TextView in = (TextView) findCachedView(ViewIds.attendanceInBtnField);

        in.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // 0 marks attendance in; it must be set before navigateToScan, which copies the
                // field into the intent.
                attendanceType = 0;
                navigateToScan();
            }
        });

        TextView out = (TextView) findCachedView(ViewIds.attendanceOutBtnField);

        out.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                attendanceType = 1;
                navigateToScan();
            }
        });

        TextView reports = (TextView) findCachedView(ViewIds.reportsBtnField);

        reports.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                navigateToReports();
            }
        });
    }

    private final void navigateToScan() {
        startScanActivity();
    }

    private final void startReportsActivity() {
        Intent intent = new Intent(SaSmartAttendanceOneView.this, SaSmartAttendanceReportsDateSelectionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("CategoryID", 1);
        startActivity(intent);
    }

    private final void navigateToReports() {
        startReportsActivity();
    }

    /**
     * Calls findViewById only when the map has no view for the id, and serves later calls from the
     * map; a stored null reads as a miss, so that id is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_smart_attendance_one_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DebugLog.logInfo("Activity", "SaSmartAttendanceOneView");
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the organization code stays null and is forwarded as null.
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode");
        }

        // Must follow setContentView so the button lookups find the layout's views.
        this.bindButtons();
    }
}
