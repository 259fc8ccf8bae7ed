package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the spinner field and routes clicks on the submit button to submitSelected, which must
 * stay non-private. The button is kept on the binding, but unbind leaves its listener in place.
 */
public class SaBusAndStudentsMappingBusSelection$$ViewBinder<T extends SaBusAndStudentsMappingBusSelection> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    InnerBinding<T> binding = createBinding(target);
    View view;
    view = (View) finder.e(source, R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    finder.a(view, R.id.select_vehicle_no_spinner_field, "field 'mSelectVehicleSpinnerField'");
    target.mSelectVehicleSpinnerField = (Spinner) view;
    view = (View) finder.e(source, R.id.submit_btn_field, "method 'submitSelected'");
    binding.submitButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View clickedView) {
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
