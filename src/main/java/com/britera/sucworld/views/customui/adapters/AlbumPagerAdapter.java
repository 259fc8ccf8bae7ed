/*
 * Supplies ViewPager pages, each an inflated layout that shows one image from the pages list. The
 * layout is picked by mode. instantiateItem inflates the page, attaches it and returns that same
 * view as the page key. That is why isViewFromObject can be a plain identity check and why
 * destroyItem removes the key itself from the container. The pages list may be null, which gives a
 * count of zero, and every non-null entry is cast to Uri.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britera.sucworld.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AlbumPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    /**
     * May be null; getCount then reports no pages and instantiateItem reads no entry.
     */
    private final List<?> pages;
    /**
     * Zero selects the display layout, and any other value, such as 1 or -1, selects the list
     * layout.
     */
    private final int mode;

    public AlbumPagerAdapter(Context context, List<?> pages, int mode) {

        super();
        // Kotlin's check throws NullPointerException for a null context before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(context, "context");

        this.pages = pages;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "pObject");
        // The key is the inflated root, so this cast holds only while both item layouts have a
        // LinearLayout root.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {

        List<?> list = this.pages;
        return list != null ? list.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Intrinsics.checkNotNullParameter(container, "container");
        View layout;

        if (this.mode == 0) {

            // attachToRoot is false so the view is added below only when a page entry exists.
            layout = this.inflater.inflate(R.layout.album_photos_details_display_items, container, false);
            Intrinsics.checkNotNullExpressionValue(layout, "layoutInflater.inflate(R…_items, container, false)");

        } else {

            layout = this.inflater.inflate(R.layout.album_photos_details_list_items, container, false);
            Intrinsics.checkNotNullExpressionValue(layout, "layoutInflater.inflate(R…_items, container, false)");
        }

        ImageView pageView = layout.findViewById(R.id.image_view);
        List<?> pagesList = this.pages;
        Object page = pagesList != null ? pagesList.get(position) : null;
        // A null entry leaves the view unattached, though it is still returned as the key.
        if (page != null) {

            if (pageView != null) {

                pageView.setImageURI((Uri)page);
            }
            container.addView(layout);
        }

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(object, "pObject");
        // Matches because instantiateItem returns the very view it added.
        return view == object;
    }
}
