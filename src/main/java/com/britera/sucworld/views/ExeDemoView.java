/*
 * Lists five demo options: bindButtons registers this activity as the click listener for each, and
 * onClick maps the tapped button's id to a helper that only shows a short toast naming that demo.
 * A choice opens no screen and sends no request.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class ExeDemoView extends Activity implements View.OnClickListener {

    private void showAttendanceDemo() {
        Toast.makeText(ExeDemoView.this, "Attendance Demo Selected", Toast.LENGTH_SHORT).show();
    }

    private void showLiveSupportDemo() {
        Toast.makeText(ExeDemoView.this, "Live Support Demo Selected", Toast.LENGTH_SHORT).show();
    }

    /**
     * All five buttons share this activity as their listener, so adding a demo needs both a
     * binding here and a matching case in onClick.
     */
    private void bindButtons() {
        findViewById(R.id.software_demo_btn_selected).setOnClickListener(this);
        findViewById(R.id.attendance_demo_btn_selected).setOnClickListener(this);
        findViewById(R.id.sms_demo_btn_selected).setOnClickListener(this);
        findViewById(R.id.toll_free_demo_btn_selected).setOnClickListener(this);
        findViewById(R.id.live_support_demo_btn_selected).setOnClickListener(this);
    }

    private void showSmsDemo() {
        Toast.makeText(ExeDemoView.this, "Sms Demo Selected", Toast.LENGTH_SHORT).show();
    }

    private void showSoftwareDemo() {
        Toast.makeText(ExeDemoView.this, "Software Demo Selected", Toast.LENGTH_SHORT).show();
    }

    private void showTollFreeDemo() {
        Toast.makeText(ExeDemoView.this, "Toll Free Demo Selected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Placing the default branch first does not change matching; an unknown id just breaks
        // out.
        switch(v.getId()) {
            default:
                break;
            case R.id.software_demo_btn_selected:
                showSoftwareDemo();
                break;
            case R.id.attendance_demo_btn_selected:
                showAttendanceDemo();
                break;
            case R.id.sms_demo_btn_selected:
                showSmsDemo();
                break;
            case R.id.toll_free_demo_btn_selected:
                showTollFreeDemo();
                break;
            case R.id.live_support_demo_btn_selected:
                showLiveSupportDemo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_demo_view);
        DebugLog.logInfo("Activity" , "ExeDemoView");
        bindButtons();
    }

}
