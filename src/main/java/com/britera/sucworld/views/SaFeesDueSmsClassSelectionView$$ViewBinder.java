/*
 * Binds the fees-due SMS class screen through ButterKnife. bind assigns the class Spinner field
 * from its id and puts a debouncing click listener on the submit button that calls submitSelected.
 * The holder keeps only the button, so unbind detaches that listener and drops the reference,
 * while the spinner field stays assigned.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDueSmsClassSelectionView$$ViewBinder<T extends SaFeesDueSmsClassSelectionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        BinderHolder<T> contentUnbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.class_selection_spinner_field, "field 'mClassSelectionSpinnerField'");
        finder.castView(view, R.id.class_selection_spinner_field, "field 'mClassSelectionSpinnerField'");
        target.mClassSelectionSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        // Stored before the listener is set, so unbind, which has no null check, can clear it.
        contentUnbinder.targetView = view;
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

    protected static class BinderHolder<T extends SaFeesDueSmsClassSelectionView> implements Unbinder {
        View targetView;

        protected BinderHolder(final T target) {
        }

        @Override
        public void unbind() {
            targetView.setOnClickListener(null);
            targetView = null;
        }
    }
}
