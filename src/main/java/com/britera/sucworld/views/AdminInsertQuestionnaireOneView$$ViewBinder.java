/*
 * Connects an AdminInsertQuestionnaireOneView to its inflated layout for the Butter Knife library.
 * bind looks up the four spinners and the next button by id, stores the spinners in the activity's
 * fields, and routes button taps to nextBtnSelected. The returned Binding keeps the tapped view
 * and the target so that unbind can detach the listener and null those fields once; a second
 * unbind throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminInsertQuestionnaireOneView$$ViewBinder<T extends AdminInsertQuestionnaireOneView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The Binding is created first so the click view can be recorded on it as soon as it is found.
    Binding<T> binding = createBinding(target);
    View view;
    // Each required lookup fails with the quoted description if the id is absent. castView then
    // checks the view's type before the view is assigned to the field.
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mSelectClassesSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mSelectClassesSpinnerField'");
    target.mSelectClassesSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_subject_spinner_field, "field 'mSelectSubjectsSpinnerField'");
    finder.castView(view, R.id.select_subject_spinner_field, "field 'mSelectSubjectsSpinnerField'");
    target.mSelectSubjectsSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_chapter_spinner_field, "field 'mSelectChaptersSpinnerField'");
    finder.castView(view, R.id.select_chapter_spinner_field, "field 'mSelectChaptersSpinnerField'");
    target.mSelectChaptersSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_topic_spinner_field, "field 'mSelectTopicsSpinnerField'");
    finder.castView(view, R.id.select_topic_spinner_field, "field 'mSelectTopicsSpinnerField'");
    target.mSelectTopicsSpinnerField = (Spinner) view;
    binding.clickView = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    // Wrapping the call in DebouncingOnClickListener filters out rapid repeated taps before
    // nextBtnSelected runs.
    binding.clickView.setOnClickListener(new DebouncingOnClickListener() {
	        @Override
	        public void doClick(View view) {
	          target.nextBtnSelected();
        }
        });
    return binding;
  }

  /**
   * Protected so that a subclass binder can supply its own Binding type.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  protected static class Binding<T extends AdminInsertQuestionnaireOneView> implements Unbinder {
    View clickView;

    private T target;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks a binding that was already unbound, so a second call throws instead of
      // passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The listener is removed before the reference is dropped, so the button no longer calls
      // back into the activity.
      clickView.setOnClickListener(null);
      clickView = null;
      target.mSelectClassesSpinnerField = null;
      target.mSelectSubjectsSpinnerField = null;
      target.mSelectChaptersSpinnerField = null;
      target.mSelectTopicsSpinnerField = null;
      this.target = null;
    }
  }
}
