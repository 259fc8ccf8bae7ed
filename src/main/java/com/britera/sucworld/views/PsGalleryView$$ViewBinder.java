package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds R.id.gallery_view into mRecyclerView.
 */
public class PsGalleryView$$ViewBinder<T extends PsGalleryView> implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        BoundViewUnbinder<T> unbinder = createUnbinder(target);
        View view = (View) finder.e(source, R.id.gallery_view, "field 'mRecyclerView'");
        finder.a(view, R.id.gallery_view, "field 'mRecyclerView'");
        // Assigns the field directly, so mRecyclerView must stay non-private.
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected BoundViewUnbinder<T> createUnbinder(T target) {
        return new BoundViewUnbinder<>(target);
    }

    protected static class BoundViewUnbinder<T extends PsGalleryView> implements Unbinder {

        protected BoundViewUnbinder(final T target) {
        }
    }
}
