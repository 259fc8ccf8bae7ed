/*
 * Looks up each of the six views the topics screen needs in a layout source and stores them in the
 * matching fields of the target activity, then returns an unbinder. ButterKnife.bind in the
 * activity's onCreate drives this, so the fields are set only after setContentView has inflated
 * the layout and before setupViews reads them.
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

public class AdminExaminationsTopicsView$$ViewBinder<T extends AdminExaminationsTopicsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Each field follows the same steps: findRequiredView reports the quoted field description
    // when the id is missing from the source, and the direct cast then assigns the view, so a view
    // of another type fails at that cast.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mSelectClassSpinnerField'");
    target.mSelectClassSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
    finder.castView(view, R.id.select_subject_spinner_field, "field 'mSelectSubjectSpinnerField'");
    target.mSelectSubjectSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_chapter_spinner_field, "field 'mSelectChapterSpinnerField'");
    finder.castView(view, R.id.select_chapter_spinner_field, "field 'mSelectChapterSpinnerField'");
    target.mSelectChapterSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.add_new_topics_layout_field, "field 'mAddNewTopicsBtnLayoutField'");
    finder.castView(view, R.id.add_new_topics_layout_field, "field 'mAddNewTopicsBtnLayoutField'");
    target.mAddNewTopicsBtnLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.topics_layout_field, "field 'mAddMoreTopicsLayoutField'");
    finder.castView(view, R.id.topics_layout_field, "field 'mAddMoreTopicsLayoutField'");
    target.mAddMoreTopicsLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * Unbinding does nothing: the constructor keeps no reference to the target, so unbind leaves all
   * six fields set.
   */
  protected static class ViewUnbinder<T extends AdminExaminationsTopicsView> implements Unbinder {
    protected ViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
