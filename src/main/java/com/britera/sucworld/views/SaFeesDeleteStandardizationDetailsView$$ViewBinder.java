/*
 * Binds the details screen's RecyclerView field through ButterKnife. bind finds the view with id
 * custom_recycler_view in the source, checks its type and assigns it to mRecyclerView. The
 * returned holder stores nothing and its unbind is empty, because only a field is assigned and no
 * listener needs clearing.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDeleteStandardizationDetailsView$$ViewBinder<T extends SaFeesDeleteStandardizationDetailsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        BinderHolder<T> contentUnbinder = createUnbinder(target);
        // findRequiredView fails when the layout lacks this id, and the quoted field name appears
        // in that failure's message.
        View view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return contentUnbinder;
    }

    protected BinderHolder<T> createUnbinder(T target) {
        return new BinderHolder<>(target);
    }

    protected static class BinderHolder<T extends SaFeesDeleteStandardizationDetailsView> implements Unbinder {

        /**
         * The target is accepted but not kept, so unbind has nothing to release.
         */
        protected BinderHolder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
