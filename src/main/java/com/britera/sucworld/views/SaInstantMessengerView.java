/*
 * Hosts a tabbed messenger screen: onCreate reads the organization code, unique code and role ID
 * from the intent extras, sets the toolbar title and installs it as the action bar, then builds a
 * ContentPagerAdapter from those values and binds it to a ViewPager and its TabLayout. Views are
 * looked up through findView, which memoizes findViewById results by ID.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.ContentPagerAdapter;

import java.util.HashMap;

public final class SaInstantMessengerView extends AppCompatActivity {
    private ContentPagerAdapter pagerAdapter;
    private String organizationCode;
    private String uniqueCode;
    private String roleId;

    private void setupTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new ContentPagerAdapter(this, organizationCode, uniqueCode, roleId, fragmentManager);
        ViewPager viewPagerField = (ViewPager) findView(ViewIds.viewPagerField);
        viewPagerField.setAdapter(pagerAdapter);
        TabLayout tabsLayoutField = (TabLayout) findView(ViewIds.tabsLayoutField);
        // The TabLayout creates its tabs, and their labels, from the page titles of the pager's
        // adapter.
        tabsLayoutField.setupWithViewPager((ViewPager) findView(ViewIds.viewPagerField));
    }

    /**
     * Keyed by boxed view IDs; created lazily on the first findView call.
     */
    private HashMap viewCache;

    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        // A null lookup is stored too, but because get then returns null again the next call
        // searches the hierarchy anew, so a view absent earlier can still be found later.
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_instant_messenger_view);
        DebugLog.logInfo("Activity", "SaInstantMessengerView");
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the three codes stay null and reach the adapter as null.
        if (bundle != null) {
            this.organizationCode = bundle.getString("OrganizationCode");
            this.uniqueCode = bundle.getString("UniqueCode");
            this.roleId = bundle.getString("role_id");
        }


        Toolbar toolBar = (Toolbar) this.findView(ViewIds.toolBar);
        toolBar.setTitle(this.getString(R.string.instant_messenger));
        this.setSupportActionBar((Toolbar) this.findView(ViewIds.toolBar));
        this.setupTabs();
    }
}
