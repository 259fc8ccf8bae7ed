/*
 * Shows a school's agreement buttons. It forwards the OrganizationCode, OrganizationName and
 * OrganizationAddress extras it was started with to the agreement screens it opens, under the same
 * keys. The three values are read once in onCreate, so a value missing there arrives as null
 * downstream. On Lollipop and later these screens open with a scene transition.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

/**
 * School agreements view in school agreements screen
 */

public class SaSchoolAgreementsView extends AppCompatActivity implements View.OnClickListener {

    /**
     * These stay null when the intent has no extras. Buttons still work in that case, and the
     * target screens then receive null under each key.
     */
    private String organizationAddress;
    private String organizationName;
    private String organizationCode;

    private void openNoCashPolicy() {
        Intent noCashPolicy = new Intent(SaSchoolAgreementsView.this, SaNoCashPolicyAgreementView.class);
        noCashPolicy.putExtra("OrganizationCode",organizationCode);
        noCashPolicy.putExtra("OrganizationName",organizationName);
        noCashPolicy.putExtra("OrganizationAddress",organizationAddress);
        // makeSceneTransitionAnimation exists only from API 21, so older devices get a plain
        // startActivity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(noCashPolicy,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(noCashPolicy);
        }
    }

    private void openOrderPlacing() {
    }

    private void openThreeYearsSales() {
        Intent threeYears = new Intent(SaSchoolAgreementsView.this, SaThreeYearsSalesAgreementView.class);
        threeYears.putExtra("OrganizationCode",organizationCode);
        threeYears.putExtra("OrganizationName",organizationName);
        threeYears.putExtra("OrganizationAddress",organizationAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(threeYears,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(threeYears);
        }
    }

    private void openDataConfidentialityAgreement() {
        Intent dataConfidentiality = new Intent(SaSchoolAgreementsView.this, SaDataConfidentialityAgreementView.class);
        dataConfidentiality.putExtra("OrganizationCode",organizationCode);
        dataConfidentiality.putExtra("OrganizationName",organizationName);
        dataConfidentiality.putExtra("OrganizationAddress",organizationAddress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(dataConfidentiality,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(dataConfidentiality);
        }
    }

    /**
     * Must run after setContentView, since findViewById cannot find the buttons before the layout
     * is set.
     */
    private void bindClickListeners()
    {
        findViewById(R.id.data_confidentiality_agreement_btn_field).setOnClickListener(this);
        findViewById(R.id.order_placing_agreement_btn_field).setOnClickListener(this);
        findViewById(R.id.three_years_sales_agreement_btn_field).setOnClickListener(this);
        findViewById(R.id.no_cash_policy_agreement_btn_field).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four bound buttons match no case and do nothing.
        switch (view.getId()) {

            case R.id.data_confidentiality_agreement_btn_field:
                openDataConfidentialityAgreement();
                break;
            case R.id.order_placing_agreement_btn_field:
                openOrderPlacing();
                break;
            case R.id.three_years_sales_agreement_btn_field:
                openThreeYearsSales();
                break;
            case R.id.no_cash_policy_agreement_btn_field:
                openNoCashPolicy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_school_agreements_view);
        DebugLog.logInfo("Activity",SaSchoolAgreementsView.class.getSimpleName());
        Bundle bundleExtras = getIntent().getExtras();
        if(bundleExtras != null)
        {
            organizationCode = bundleExtras.getString("OrganizationCode");
            organizationName = bundleExtras.getString("OrganizationName");
            organizationAddress = bundleExtras.getString("OrganizationAddress");
        }
        // Listeners are bound after the extras are read, so a tap can only ever see the values set
        // here.
        bindClickListeners();
    }
}
