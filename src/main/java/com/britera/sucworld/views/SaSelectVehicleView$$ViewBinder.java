/*
 * Binds SaSelectVehicleView's spinner field and submit button to their views and returns an
 * Unbinder that releases them. bind looks up each required view, assigns the spinner to the target
 * and routes button clicks through a DebouncingOnClickListener to submitSelected. The
 * BindingHolder keeps the target and the button so unbind can detach the click listener and clear
 * the field.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaSelectVehicleView$$ViewBinder<T extends SaSelectVehicleView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    SaSelectVehicleView$$ViewBinder.BindingHolder<T> holder = createBinder(target);
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the view.
    view = finder.findRequiredView(source, R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    finder.castView(view ,R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    target.mSelectVehicleSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    holder.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submitSelected();
      }
    });
    return holder;
  }

  protected SaSelectVehicleView$$ViewBinder.BindingHolder<T> createBinder(T target) {
    return new SaSelectVehicleView$$ViewBinder.BindingHolder<>(target);
  }

  /**
   * Holds the target and button so that unbind can reverse exactly what bind set up.
   */
  protected static class BindingHolder<T extends SaSelectVehicleView> implements Unbinder {
    private T target;
    View submitButton;

    protected BindingHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind may run only once; after the first call target is null and a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      submitButton.setOnClickListener(null);
      submitButton = null;
      target.mSelectVehicleSpinnerField = null;
      target = null;
    }
  }
}
