/*
 * Backs a two-tab pager: page 0 holds the updates fragment and page 1 holds the moments fragment,
 * and both tab titles come from string resources. The organization code, unique code and role id
 * given to the constructor are kept and passed unchanged to whichever fragment getItem builds.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.britera.sucworld.R;
import com.britera.sucworld.views.fragments.InstantMessengerUpdatesFragment;
import com.britera.sucworld.views.fragments.MomentsFragment;

public final class ContentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to resolve the tab title strings.
     */
    private final Context appContext;
    private final String organizationCode;
    private final String uniqueCode;
    private final String roleId;

    public ContentPagerAdapter(Context context, String organizationCode, String uniqueCode, String roleId, FragmentManager fm) {
       super(fm);
        this.appContext = context;
        this.organizationCode = organizationCode;
        this.uniqueCode = uniqueCode;
        this.roleId = roleId;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in getPageTitle and getItem.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.appContext.getString(R.string.updates);
            case 1:
                return this.appContext.getString(R.string.moments);
            default:
                // Any position beyond the two pages gets a null title.
                return null;
        }
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
     * fragment for the position, so each page's fragment is normally built once and then reused.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Both fragments receive organizationCode, uniqueCode and roleId in the same order.
                return InstantMessengerUpdatesFragment.Companion.newInstance(organizationCode, uniqueCode, roleId);
            case 1:
                return MomentsFragment.Companion.newInstance(organizationCode, uniqueCode, roleId);
            default:
                return null;
        }
    }
}
