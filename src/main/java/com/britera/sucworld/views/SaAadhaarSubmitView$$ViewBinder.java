/*
 * Connects SaAadhaarSubmitView to its layout. bind looks up the student name and class name
 * TextViews and the scan button in the given source, and stores the TextViews in the target's
 * fields. It gives the button a debounced click listener that calls scanAadhaarSelected. The
 * returned Binding keeps the button and the target so that unbind can detach the listener and
 * clear the fields, and unbind may run only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAadhaarSubmitView$$ViewBinder<T extends SaAadhaarSubmitView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    // findRequiredView fails with the quoted description if the id is missing, so a layout that
    // drops one of these ids fails at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.student_name_field, "field 'mStudentNameField'");
    finder.castView(view, R.id.student_name_field, "field 'mStudentNameField'");
    target.mStudentNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.class_name_field, "field 'mStudentClassNameField'");
    finder.castView(view, R.id.class_name_field, "field 'mStudentClassNameField'");
    target.mStudentClassNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.scan_aadhaar_btn_field, "method 'scanAadhaarSelected'");
    binding.button = view;
    // A tap that comes right after another is ignored, so one double tap does not open two scan
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanAadhaarSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  /**
   * Keeps the button view and the target until unbind(), which clears the listener and the fields.
   */
  protected static class Binding<T extends SaAadhaarSubmitView> implements Unbinder {
    private T target;
    View button;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a finished unbind, so a second call throws instead of touching cleared
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      button.setOnClickListener(null);
      button = null;
      target.mStudentNameField = null;
      target.mStudentClassNameField = null;
    }
  }
}
