/*
 * Connects the vehicle selection screen's spinner and submit button. The spinner is looked up as a
 * required view, checked, and cast into the target field. The button gets a debouncing click
 * listener that calls submitSelected on the target, which ignores rapid repeat taps so that a
 * double tap does not send the request twice.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaBusAndStudentsMappingBusSelection$$ViewBinder<T extends SaBusAndStudentsMappingBusSelection> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerBinding<T> binding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    finder.castView(view, R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    target.mSelectVehicleSpinnerField = (Spinner) view;
    // The description names the method, so a missing button is reported as a failed method binding
    // rather than a field binding.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    binding.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitSelected();
      }
    });
    return binding;
  }

  protected InnerBinding<T> createBinding(T target) {
    return new InnerBinding<>(target);
  }

  protected static class InnerBinding<T extends SaBusAndStudentsMappingBusSelection> implements Unbinder {
    View submitButton;

    protected InnerBinding(final T target) {

    }

    @Override
    public void unbind() {
    }
  }
}
