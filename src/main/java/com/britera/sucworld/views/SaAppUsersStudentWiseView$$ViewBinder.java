package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * SaAppUsersStudentWiseView to bind with UI for app users student wise
 * @param <T> View instance
 */
public class SaAppUsersStudentWiseView$$ViewBinder<T extends SaAppUsersStudentWiseView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Only the list view is bound. There are no click bindings, so the unbinder holds no views.
    StudentWiseUnbinder<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.student_list_view, "field 'mListView'");
    finder.castView(view, R.id.student_list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    return unbinder;
  }

  /**
   * Create Unbinder Binding
   * @param target View Instance
   * @return StudentWiseUnbinder
   */
  protected StudentWiseUnbinder<T> createBinding(T target) {
    return new StudentWiseUnbinder<>(target);
  }

  protected static class StudentWiseUnbinder<T extends SaAppUsersStudentWiseView> implements Unbinder {

    private T target;

    /**
     * Keeps the target until unbind(), which nulls the fields bind() set.
     */
    protected StudentWiseUnbinder(T target) {

      this.target = target;
    }


    @Override

    public final void unbind() {

      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      unbind(target);

      target = null;

    }


    protected void unbind(T target) {

      target.mListView = null;

    }

  }
}
