/*
 * Connects an AdminInsertQuestionnaireTwoView to its layout for Butter Knife. bind stores the
 * question RecyclerView in questionsListField and sends taps on the add-question button to
 * addNewQuestionSelected through a debouncing listener. The Binding remembers the button and the
 * target so unbind can remove the listener and null the field; a second unbind throws.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminInsertQuestionnaireTwoView$$ViewBinder<T extends AdminInsertQuestionnaireTwoView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.expandable_list_view, "field 'questionsListField'");
    finder.castView(view, R.id.expandable_list_view, "field 'questionsListField'");
    target.questionsListField = (RecyclerView) view;
    // The button is kept on the Binding so that unbind can detach its listener later.
    binding.clickView = finder.findRequiredView(source, R.id.add_new_question_btn_field, "method 'addNewQuestionSelected'");
    binding.clickView.setOnClickListener(new DebouncingOnClickListener() {
	        @Override
	        public void doClick(View view) {
	          target.addNewQuestionSelected();
        }
        });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  protected static class Binding<T extends AdminInsertQuestionnaireTwoView> implements Unbinder {
    View clickView;

    private T target;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clickView.setOnClickListener(null);
      clickView = null;
      target.questionsListField = null;
      this.target = null;
    }
  }
}
