package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the two spinners as fields and routes the submit button's click to submitSelected.
 */
public class SaBusAndStudentsMappingSelectionView$$ViewBinder<T extends SaBusAndStudentsMappingSelectionView>
        implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        ViewBindingHolder holder = createHolder(target);
        View view;
        // The text passed with each id names the field or method it belongs to.
        view = (View) finder.e(source, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
        finder.a(view, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
        target.mSelectVehicleSpinnerField = (Spinner) view;
        view = (View) finder.e(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
        finder.a(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
        target.mSelectClassSpinnerField = (Spinner) view;
        view = (View) finder.e(source, R.id.submit_btn_field, "method 'submitSelected'");
        // The holder keeps the submit button view; the spinners are kept only as fields on the
        // target.
        holder.submitButton = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.submitSelected();
            }
        });
        return holder;
    }

    protected ViewBindingHolder<T> createHolder(T target) {
        return new ViewBindingHolder<>(target);
    }

    /**
     * Keeps only the submit button view; the constructor stores nothing from target.
     */
    protected static class ViewBindingHolder<T extends SaBusAndStudentsMappingSelectionView> implements Unbinder {
        View submitButton;

        protected ViewBindingHolder(final T target) {

        }
    }
}
