/*
 * Binds the fee deletion selection screen through ButterKnife. bind assigns the organization and
 * class TextView fields from their ids. It then attaches a debouncing click listener to the submit
 * button that calls submitSelected. The holder keeps the button so that unbind can detach that
 * listener; the two fields are only assigned and are not reset on unbind.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDeleteStandardizationView$$ViewBinder<T extends SaFeesDeleteStandardizationView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        BinderHolder<T> contentUnbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationNameField'");
        finder.castView(view, R.id.organization_code_field, "field 'mOrganizationNameField'");
        target.mOrganizationNameField = (TextView) view;
        view = finder.findRequiredView(source, R.id.select_class_name_field, "field 'mClassNameField'");
        finder.castView(view, R.id.select_class_name_field, "field 'mClassNameField'");
        target.mClassNameField = (TextView) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        // Stored so unbind can clear the listener. unbind dereferences this without a null check,
        // so it needs bind to have run first.
        contentUnbinder.targetView = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so they do not each call
        // submitSelected.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.submitSelected();
            }
        });
        return contentUnbinder;
    }

    protected BinderHolder<T> createUnbinder(T target) {
        return new BinderHolder<>(target);
    }

    protected static class BinderHolder<T extends SaFeesDeleteStandardizationView> implements Unbinder {
        View targetView;

        protected BinderHolder(final T target) {
        }

        @Override
        public void unbind() {
            // Detaching the listener stops the button from calling into the target after unbind.
            targetView.setOnClickListener(null);
            targetView = null;
        }
    }
}
