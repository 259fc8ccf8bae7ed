/*
 * Offers a choice between applying and deleting a fee concession, and opens the matching screen.
 * onCreate sets the layout, binds the two buttons through ButterKnife, and reads the organization
 * code and fee type list from the intent. The click methods forward those values to the next
 * activity with a scene transition.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.utils.DebugLog;

import java.io.Serializable;
import java.util.List;

public class SaFeesConcessionApplyOrDeleteView extends AppCompatActivity {

    private String organizationCode;

    private List<FeesModule> feesTypeList;

    /**
     * The button is wired to this method in
     * SaFeesConcessionApplyOrDeleteView$$ViewBinder.
     */
    @OnClick(R.id.apply_concession_btn_field)
    public void applyConcessionBtnSelected() {
        Intent intent = new Intent(SaFeesConcessionApplyOrDeleteView.this, SaFeesConcessionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        intent.putExtra("FeesTypeList", (Serializable) feesTypeList);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(intent, options.toBundle());
    }
    /**
     * Only the organization code is passed on here; the fee type list goes to the apply screen
     * alone.
     */
    @OnClick(R.id.delete_concession_btn_field)
    public void deleteConcessionBtnSelected() {
        Intent intent = new Intent(SaFeesConcessionApplyOrDeleteView.this, SaSelectClassConcessionView.class);
        intent.putExtra("OrganizationCode", organizationCode);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fees_concession_apply_or_delete_view);
        DebugLog.logInfo("Activity", SaFeesConcessionApplyOrDeleteView.class.getSimpleName());
        // Must follow setContentView, because binding looks the buttons up in the inflated layout.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // Unchecked cast: the extra is taken to be the list the launching screen stored.
            // Without extras, both fields stay null and are forwarded as null.
            feesTypeList = (List<FeesModule>) bundle.get("FeesTypeList");
        }
    }

}
