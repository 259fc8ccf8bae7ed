/*
 * Binds three views from the subjects dialog layout to the matching fields of an
 * AdminExaminationCreateSubjectsDialogView and returns a Binding that can clear them later. For
 * each id, bind looks the view up through the Finder's required lookup, casts it and assigns the
 * field. The returned Unbinder holds the target until unbind() is called. A second unbind() call
 * throws.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationCreateSubjectsDialogView$$ViewBinder<T extends AdminExaminationCreateSubjectsDialogView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;

    view = finder.findRequiredView(source, R.id.subjects_layout_field, "field 'mAddMoreSubjectsLayoutField'");
    finder.castView(view, R.id.subjects_layout_field, "field 'mAddMoreSubjectsLayoutField'");
    target.mAddMoreSubjectsLayoutField = (LinearLayout) view;

    view = finder.findRequiredView(source, R.id.add_new_subjects_layout_field, "field 'mAddSubjectsBtnLayoutField'");
    finder.castView(view, R.id.add_new_subjects_layout_field, "field 'mAddSubjectsBtnLayoutField'");
    target.mAddSubjectsBtnLayoutField = (LinearLayout) view;


    return unbinder;
  }

  /**
   * Protected hook so a subclass can return its own Binding whose unbind(T) clears extra fields.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class Binding<T extends AdminExaminationCreateSubjectsDialogView> implements Unbinder {
    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so this guard turns any repeat call into an
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mSubmitBtnField = null;
      target.mAddMoreSubjectsLayoutField = null;
      target.mAddSubjectsBtnLayoutField = null;
    }
  }
}
