/*
 * Shows a two-button menu for fee standardization. Create opens SaFeesNewStandardizationView and
 * delete opens SaFeesDeleteStandardizationView, and each is given the organization code and name
 * that onCreate read from the launching intent.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SaFeesStandardizationView extends Activity {

    private String organizationCode;
    private String organizationName;

    /**
     * The generated binder attaches these handlers to the create and delete
     * buttons.
     */
    @OnClick(R.id.create_fees_standardization_btn_field)
    public void createFeesStandardizationBtnSelected() {
        Intent intent = new Intent(SaFeesStandardizationView.this, SaFeesNewStandardizationView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        startActivity(intent);
    }

    @OnClick(R.id.delete_fees_standardization_btn_field)
    public void deleteFeesStandardizationBtnSelected() {
        Intent intent = new Intent(SaFeesStandardizationView.this, SaFeesDeleteStandardizationView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("OrganizationName", organizationName);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_standardization_view);
        // bind has to follow setContentView because it looks up the buttons in the inflated
        // layout; before that, the required-view lookup would fail.
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaFeesStandardizationView");
        Bundle bundle = getIntent().getExtras();
        // Without extras, both fields stay null and the child screens receive null extras.
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            organizationName = bundle.getString("OrganizationName");
        }
    }
}
