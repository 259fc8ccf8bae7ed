/*
 * Wires SaDemosView's two buttons for ButterKnife: bind looks up each required view in source and
 * sets a debounced click listener that calls the matching target method. The returned holder keeps
 * both views so unbind can clear their listeners and drop the references. bind has to run first,
 * because unbind dereferences the fields it sets.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemosView$$ViewBinder<T extends SaDemosView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        DemosBindingHolder<T> holder = createHolder(target);

        // findRequiredView fails the bind if this id is absent, and the text naming the method is
        // used in that failure.
        holder.documentsButton = finder.findRequiredView(source, R.id.user_manual_documents_btn_field, "method 'userManualDocumentsSelected'");
        holder.documentsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.userManualDocumentsSelected();
            }
        });

        holder.videosButton = finder.findRequiredView(source, R.id.user_manual_videos_btn_field, "method 'userManualVideosSelected'");
        holder.videosButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.userManualVideosSelected();
            }
        });

        return holder;
    }

    /**
     * The holder ignores target and only tracks the views.
     */
    protected DemosBindingHolder<T> createHolder(T target) {
        return new DemosBindingHolder<>(target);
    }

    protected static class DemosBindingHolder<T extends SaDemosView> implements Unbinder {
        View documentsButton;
        View videosButton;

        protected DemosBindingHolder(T target) {

        }

        @Override
        public void unbind() {
            documentsButton.setOnClickListener(null);
            documentsButton = null;
            videosButton.setOnClickListener(null);
            videosButton = null;
        }
    }
}
