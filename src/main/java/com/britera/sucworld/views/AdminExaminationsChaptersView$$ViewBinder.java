package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Looks up each of the five views by id, passes it to finder.a along with a label that names the
 * target field, and then assigns it to the matching activity field.
 */
public class AdminExaminationsChaptersView$$ViewBinder<T extends AdminExaminationsChaptersView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    ChaptersViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    finder.a(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
      target.mSelectClassSpinnerField = (Spinner) view;
      view = (View) finder.e(source, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
    finder.a(view, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
      target.mSelectSubjectSpinnerField = (Spinner) view;
      view = (View) finder.e(source, R.id.add_new_chapters_layout_field, "field 'mAddNewChaptersBtnLayoutField'");
    finder.a(view, R.id.add_new_chapters_layout_field, "field 'mAddNewChaptersBtnLayoutField'");
      target.mAddNewChaptersBtnLayoutField = (LinearLayout) view;
      view = (View) finder.e(source, R.id.chapters_layout_field, "field 'mAddMoreChaptersLayoutField'");
    finder.a(view, R.id.chapters_layout_field, "field 'mAddMoreChaptersLayoutField'");
      target.mAddMoreChaptersLayoutField = (LinearLayout) view;
      view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
      target.mSubmitBtnField = (Button) view;
      return unbinder;
  }

  /**
   * The unbinder keeps no references, so unbinding releases nothing for this screen.
   */
  protected ChaptersViewUnbinder<T> createUnbinder(T target) {
    return new ChaptersViewUnbinder<>(target);
  }

  protected static class ChaptersViewUnbinder<T extends AdminExaminationsChaptersView> implements Unbinder {

    protected ChaptersViewUnbinder(T target) {



    }
  }
}
