/*
 * Messenger menu screen that forwards its OrganizationCode extra to the chosen messaging screen.
 * ButterKnife routes taps on the three option layouts to the annotated methods, and only the
 * all-parents option starts another activity.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaMessengerView extends android.support.v7.app.AppCompatActivity {

    private String organizationCode;

    @OnClick(R.id.all_parents_selected_layout_field)
    public void allParentsSelected() {
        Intent ht = new Intent(this, SaAllParentsMessengerView.class);
        ht.putExtra("OrganizationCode", organizationCode);
        // Scene transition options exist only from API 21, so older devices start the activity
        // without them.
        if (Build.VERSION.SDK_INT >= 21)
            startActivity(ht, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        else
            startActivity(ht);
    }

    @OnClick(R.id.class_wise_selected_layout_field)
    public void classWiseSelected() {    }

    @OnClick(R.id.students_wise_selected_layout_field)
    public void studentsWiseSelected() {    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_messenger_view);
        DebugLog.logInfo("Activity", "SaMessengerView");

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            organizationCode = extras.getString("OrganizationCode");

        // Do the binding
        ButterKnife.bind(this);
    }
}
