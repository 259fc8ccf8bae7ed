/*
 * Hub screen for a petrol credit account. onCreate reads the UniqueCode extra, and the
 * update-credits and account-names buttons forward it to their screens. Click wiring comes from
 * the view binder, and each launch uses a scene transition on Lollipop and later.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class PetrolCreditInformationView extends AppCompatActivity {

    /**
     * Null when the launching intent has no extras. It is forwarded as is, so the child screens
     * then receive no code either.
     */
    private String uniqueCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petrol_credit_information_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "PetrolCreditInformationView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode");
        }
        setupViews();
    }

    private void setupViews() {

    }

    @OnClick(R.id.collection_btn_field)
    public void collectionBtnSelected() {

    }

    @OnClick(R.id.update_credit_btn_field)
    public void updateCreditBtnSelected() {
        Intent intent = new Intent(this, PetrolUpdateCreditsView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        // ActivityOptions.makeSceneTransitionAnimation exists only from API 21, so older devices
        // start the screen without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @OnClick(R.id.credit_account_names_btn_field)
    public void creditAccountNamesBtnSelected() {
        Intent intent = new Intent(this, PetrolCreditAccountNamesView.class);
        intent.putExtra("UniqueCode", uniqueCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(intent);
        }
    }

}
