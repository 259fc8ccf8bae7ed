/*
 * Wires the selection activity's two spinners and submit button from the inflated layout into the
 * activity's fields, and routes submit clicks to submitSelected. bind fills the fields and returns
 * a holder that keeps the button. Calling unbind on that holder detaches the click listener and
 * nulls every field bind set, and it may be called only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaBusAndStudentsMappingSelectionView$$ViewBinder<T extends SaBusAndStudentsMappingSelectionView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewBindingHolder holder = createHolder(target);
        View view;
        // Each view is a required lookup by id, and the description string names the field for the
        // failure message. The cast in the assignment below is what gives the field its Spinner
        // type.
        view = finder.findRequiredView(source, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
        finder.castView(view, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
        target.mSelectVehicleSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
        finder.castView(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
        target.mSelectClassSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        holder.submitButton = view;
        // The debouncing listener drops clicks that arrive before an earlier one has been handled,
        // so a quick double tap does not start two student fetches.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.submitSelected();
            }
        });
        return holder;
    }

    protected ViewBindingHolder<T> createHolder(T target) {
        return new ViewBindingHolder<>(target);
    }

    /**
     * Keeps the submit button view and the target until unbind().
     */
    protected static class ViewBindingHolder<T extends SaBusAndStudentsMappingSelectionView> implements Unbinder {
        private T target;
        View submitButton;

        protected ViewBindingHolder(final T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds target already null and throws, so each holder can be unbound
            // only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            // Clearing the listener drops the anonymous class's hold on the target, so the button
            // no longer keeps the detached activity reachable.
            submitButton.setOnClickListener(null);
            submitButton = null;
            target.mSelectVehicleSpinnerField = null;
            target.mSelectClassSpinnerField = null;
        }
    }
}
