/*
 * Binds a SaDigitalCampusAddNewPocDialogView to its layout. The staff RecyclerView and the
 * select-all checkbox are assigned to the fragment's fields, and the submit view gets a click
 * listener that calls submitSelected. The returned unbinder keeps the submit view so that unbind
 * can remove its listener and clear both fields, once only.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDigitalCampusAddNewPocDialogView$$ViewBinder<T extends SaDigitalCampusAddNewPocDialogView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        AddNewPocUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // A view missing from the layout makes findRequiredView throw with the quoted field name,
        // so bind never returns with a field left null.
        view = finder.findRequiredView(source, R.id.staff_list_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.staff_list_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        unbinder.submitButton = view;
        // Rapid repeat taps are debounced, so one burst of clicks triggers at most one
        // submitSelected.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitSelected();
            }
        });
        return unbinder;
    }

    protected AddNewPocUnbinder<T> createUnbinder(T t) {
        return new AddNewPocUnbinder<>(t);
    }

    /**
     * Holds the target and the views given click listeners until unbind() clears them.
     */
    protected static class AddNewPocUnbinder<T extends SaDigitalCampusAddNewPocDialogView> implements Unbinder {
        View submitButton;

        private T target;

        protected AddNewPocUnbinder(T t) {
            this.target = t;
        }
        @Override
        public final void unbind() {
            // A repeat unbind finds target already null and throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * The listener is removed before the view reference is dropped.
         */
        protected void unbind(T target) {
            submitButton.setOnClickListener(null);
            submitButton = null;
            target.mRecyclerView = null;
            target.mSelectAllCheckBoxField = null;
        }
    }
}
