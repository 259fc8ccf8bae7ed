package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class AdminInsertQuestionnaireOneView$$ViewBinder<T extends AdminInsertQuestionnaireOneView> implements c_2<T> {
  @Override
  public Unbinder a(b finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    view = (View) finder.e(source, R.id.select_class_spinner_field, "field 'mSelectClassesSpinnerField'");
    finder.a(view, R.id.select_class_spinner_field, "field 'mSelectClassesSpinnerField'");
    target.mSelectClassesSpinnerField = (Spinner) view;
    view = (View) finder.e(source, R.id.select_subject_spinner_field, "field 'mSelectSubjectsSpinnerField'");
    finder.a(view, R.id.select_subject_spinner_field, "field 'mSelectSubjectsSpinnerField'");
    target.mSelectSubjectsSpinnerField = (Spinner) view;
    view = (View) finder.e(source, R.id.select_chapter_spinner_field, "field 'mSelectChaptersSpinnerField'");
    finder.a(view, R.id.select_chapter_spinner_field, "field 'mSelectChaptersSpinnerField'");
    target.mSelectChaptersSpinnerField = (Spinner) view;
    view = (View) finder.e(source, R.id.select_topic_spinner_field, "field 'mSelectTopicsSpinnerField'");
    finder.a(view, R.id.select_topic_spinner_field, "field 'mSelectTopicsSpinnerField'");
    target.mSelectTopicsSpinnerField = (Spinner) view;
    // The only click target. next_btn_field calls nextBtnSelected, so the layout must contain that
    // id.
    binding.clickView = (View) finder.e(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    binding.clickView.setOnClickListener(new a() {
	        @Override
	        public void a(View view) {
	          target.nextBtnSelected();
        }
        });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  /**
   * Keeps the bound click view; the target passed to the constructor is not stored.
   */
  protected static class Binding<T extends AdminInsertQuestionnaireOneView> implements Unbinder {
    View clickView;

    protected Binding(T target) {
    }
  }
}
