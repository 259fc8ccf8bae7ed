/*
 * Wires SaViewTimeTableView's two spinners and submit button from the layout, in the shape
 * ButterKnife's binder interface expects. bind looks up each view, stores the spinners in the
 * target's fields, and gives the button a debounced click listener that calls submitSelected. The
 * returned unbinder keeps the button, so unbind can detach that listener and null the fields.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaViewTimeTableView$$ViewBinder<T extends SaViewTimeTableView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created before any lookup so the button reference can be stored on it once found.
        ViewUnbinder<T> unbinder = createBinding(target);
        View view;
        view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mClassesSpinnerField'");
        finder.castView(view, R.id.select_class_spinner_field, "field 'mClassesSpinnerField'");
        target.mClassesSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
        finder.castView(view, R.id.select_day_spinner_field, "field 'mSelectDaySpinnerField'");
        target.mSelectDaySpinnerField = (Spinner) view;
        // Only the button is kept on the unbinder; the spinners live on the target and are cleared
        // there.
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        unbinder.submitButton = view;
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.submitSelected();
            }
        };

        view.setOnClickListener(listener);
        return unbinder;
    }

    protected ViewUnbinder<T> createBinding(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Keeps the submit button reference and the target; unbind clears them.
     */
    protected static class ViewUnbinder<T extends SaViewTimeTableView> implements Unbinder {
        private T target;
        View submitButton;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds target already null and throws, so each unbinder can be
            // cleared only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            submitButton.setOnClickListener(null);
            submitButton = null;
            target.mClassesSpinnerField = null;
            target.mSelectDaySpinnerField = null;
            target = null;
        }
    }
}
