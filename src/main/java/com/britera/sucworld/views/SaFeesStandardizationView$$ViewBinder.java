/*
 * Connects the standardization screen's create and delete buttons to its two handler methods. bind
 * looks up each required view in the source, stores it in a holder and sets a click listener that
 * calls the target method. The holder is returned as the Unbinder, and unbinding removes both
 * listeners and drops the view references.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesStandardizationView$$ViewBinder<T extends com.britera.sucworld.views.SaFeesStandardizationView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        SaFeesStandardizationView$$ViewBinder.ViewBinderHolder<T> viewBinderHolder = createHolder(target);
        View view;
        // findRequiredView throws if the layout lacks this id; the quoted text names the method in
        // that error message.
        view = finder.findRequiredView(source, R.id.create_fees_standardization_btn_field, "method 'createFeesStandardizationBtnSelected'");
        viewBinderHolder.createButton = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap starts the
        // screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createFeesStandardizationBtnSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.delete_fees_standardization_btn_field, "method 'deleteFeesStandardizationBtnSelected'");
        viewBinderHolder.deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteFeesStandardizationBtnSelected();
            }
        });
        return viewBinderHolder;
    }

    protected SaFeesStandardizationView$$ViewBinder.ViewBinderHolder<T> createHolder(T target) {
        return new SaFeesStandardizationView$$ViewBinder.ViewBinderHolder<T>(target);
    }

    protected static class ViewBinderHolder<T extends com.britera.sucworld.views.SaFeesStandardizationView> implements Unbinder {
        View createButton;

        View deleteButton;

        protected ViewBinderHolder(final T target) {
        }

        @Override
        public void unbind() {
            // Clearing the listeners and references lets the target be released once unbound.
            createButton.setOnClickListener(null);
            createButton = null;
            deleteButton.setOnClickListener(null);
            deleteButton = null;
        }
    }
}
