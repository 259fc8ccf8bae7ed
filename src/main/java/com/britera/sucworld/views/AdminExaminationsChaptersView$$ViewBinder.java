/*
 * Wires the chapters screen's five widgets into the activity's fields and returns an unbinder that
 * clears them again. bind looks up each view by id in source, casts it to the field's widget type
 * and stores it on target. The returned unbinder keeps only target, so unbind may be called at
 * most once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationsChaptersView$$ViewBinder<T extends AdminExaminationsChaptersView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // createUnbinder is protected, so a subclass binder can override it to supply its own
    // unbinder.
    ChaptersViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws an exception naming the field if the layout has no view with this
    // id, so every id bound here must exist in the layout the activity set.
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
      target.mSelectClassSpinnerField = (Spinner) view;
      view = finder.findRequiredView(source, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
    finder.castView(view, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
      target.mSelectSubjectSpinnerField = (Spinner) view;
      view = finder.findRequiredView(source, R.id.add_new_chapters_layout_field, "field 'mAddNewChaptersBtnLayoutField'");
    finder.castView(view, R.id.add_new_chapters_layout_field, "field 'mAddNewChaptersBtnLayoutField'");
      target.mAddNewChaptersBtnLayoutField = (LinearLayout) view;
      view = finder.findRequiredView(source, R.id.chapters_layout_field, "field 'mAddMoreChaptersLayoutField'");
    finder.castView(view, R.id.chapters_layout_field, "field 'mAddMoreChaptersLayoutField'");
      target.mAddMoreChaptersLayoutField = (LinearLayout) view;
      view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
      target.mSubmitBtnField = (Button) view;
      return unbinder;
  }

  protected ChaptersViewUnbinder<T> createUnbinder(T target) {
    return new ChaptersViewUnbinder<>(target);
  }

  protected static class ChaptersViewUnbinder<T extends AdminExaminationsChaptersView> implements Unbinder {

    private T target;

    protected ChaptersViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind has already run, so a second call throws instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mSelectClassSpinnerField = null;
      target.mSelectSubjectSpinnerField = null;
      target.mAddNewChaptersBtnLayoutField = null;
      target.mAddMoreChaptersLayoutField = null;
      target.mSubmitBtnField = null;
      // Clearing target here is what lets the check above catch repeated calls.
      this.target = null;
    }
  }
}
