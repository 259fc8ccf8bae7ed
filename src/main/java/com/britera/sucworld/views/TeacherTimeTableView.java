/*
 * Menu screen offering two timetables. It keeps the organization and staff codes from its launch
 * extras and forwards only the matching code to the chosen screen, starting that screen with a
 * scene transition animation.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class TeacherTimeTableView extends Activity {

    private String organizationCode;

    private String uniqueCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_time_table_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "TeacherTimeTableView");

        Bundle extras = getIntent().getExtras();
        // Without extras both codes stay null and are forwarded as null.
        if (null != extras) {
            organizationCode = extras.getString("OrganizationCode");
            uniqueCode = extras.getString("UniqueCode");
        }
    }

    @OnClick(R.id.organization_time_table_btn_field)
    public void organizationTimeTableSelected() {
        Intent intent = new Intent(this, TeacherOrganizationLevelTimeTableView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        // makeSceneTransitionAnimation is available only from API 21, so these starts require
        // Lollipop or later.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @OnClick(R.id.my_time_table_btn_field)
    public void myTimeTableSelected() {
        Intent intent = new Intent(this, TeacherTimeTableDaySelectionView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }
}
