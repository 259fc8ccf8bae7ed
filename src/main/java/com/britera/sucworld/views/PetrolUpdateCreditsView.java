/*
 * Shows the update-credits layout, binds its views with Butter Knife and logs the screen name.
 * PetrolCreditInformationView opens it and passes the account code as the UniqueCode extra.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PetrolUpdateCreditsView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petrol_update_credits_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "PetrolUpdateCreditsView");
        // getExtras returns null when the launching intent carried no extras, hence the check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("UniqueCode");
        }
    }
}
