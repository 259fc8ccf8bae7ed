/*
 * Shows the analytics menu and opens an analytics screen for each button, passing on the
 * organization code, role id and unique code it was launched with. The class-wise and subject-wise
 * buttons both open SaAnalyticsClassWiseView, and the video button starts VideoPlayingView with
 * VideoMode 10.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaAnalyticsView extends Activity implements View.OnClickListener {

    private String organizationCode, roleId, uniqueCode = null;

    private void onClassWiseClicked() {
        openClassWise();
    }

    /**
     * Listeners are bound before the extras are read; that order does no harm because the fields
     * are read only when a button is clicked.
     */
    private void bindClickListeners() {
        findViewById(R.id.class_wise_btn_field).setOnClickListener(this);
        findViewById(R.id.subject_wise_btn_field).setOnClickListener(this);
        findViewById(R.id.student_wise_btn_field).setOnClickListener(this);
        findViewById(R.id.video_icon_btn_field).setOnClickListener(this);
    }

    /**
     * Forwards the three extras under the same keys SaAnalyticsStudentsWiseView reads in onCreate.
     */
    private void openStudentWise() {
        Intent intent = new Intent(this, SaAnalyticsStudentsWiseView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }

    private void openClassWise() {
        Intent intent = new Intent(this, SaAnalyticsClassWiseView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("role_id", roleId);
        startActivity(intent);
    }


    public void openVideo() {
        Intent intent = new Intent(this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 10);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Unlisted view ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.class_wise_btn_field : onClassWiseClicked(); break;
            case R.id.subject_wise_btn_field : openClassWise(); break;
            case R.id.student_wise_btn_field : openStudentWise(); break;
            case R.id.video_icon_btn_field : openVideo(); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_analytics_view);
        DebugLog.logInfo("Activity", "SaAnalyticsView");
        bindClickListeners();
        // Missing extras leave all three fields null, and those nulls are forwarded as they are.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            uniqueCode = b.getString("UniqueCode");
            organizationCode = b.getString("OrganizationCode");
            roleId = b.getString("role_id");
        }
    }
}
