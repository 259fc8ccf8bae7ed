/*
 * Links a PsGalleryView's mRecyclerView field to the gallery_view view that the Finder locates,
 * and returns an Unbinder that clears that link again. bind must run before the field is read. The
 * Unbinder may run only once, because a second unbind throws IllegalStateException.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PsGalleryView$$ViewBinder<T extends PsGalleryView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        BoundViewUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails when the layout has no gallery_view, and the quoted field name
        // goes into that error.
        View view = finder.findRequiredView(source, R.id.gallery_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.gallery_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected BoundViewUnbinder<T> createUnbinder(T target) {
        return new BoundViewUnbinder<>(target);
    }

    protected static class BoundViewUnbinder<T extends PsGalleryView> implements Unbinder {

        private T target;

        protected BoundViewUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
            target.mRecyclerView = null;
        }
    }
}
