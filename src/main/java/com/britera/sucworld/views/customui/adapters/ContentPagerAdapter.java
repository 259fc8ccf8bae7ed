package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.britera.sucworld.R;
import com.britera.sucworld.views.fragments.InstantMessengerUpdatesFragment;
import com.britera.sucworld.views.fragments.MomentsFragment;

/**
 * Two pages, updates then moments, each built from the same three string arguments.
 */
public final class ContentPagerAdapter extends FragmentPagerAdapter {
    private final Context appContext;
    private final String argOne;
    private final String argTwo;
    private final String argThree;

    public ContentPagerAdapter(Context context, String argOne, String argTwo, String argThree, FragmentManager fm) {
       super(fm);
        this.appContext = context;
        this.argOne = argOne;
        this.argTwo = argTwo;
        this.argThree = argThree;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in f and s.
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
                // Positions other than 0 and 1 give null.
                return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Both fragments receive argOne, argTwo and argThree in the same order.
                return InstantMessengerUpdatesFragment.Companion.newInstance(argOne, argTwo, argThree);
            case 1:
                return MomentsFragment.Companion.newInstance(argOne, argTwo, argThree);
            default:
                return null;
        }
    }
}
