package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ToDoTaskAdapter$ViewHolderItem$$ViewBinder<T extends ToDoTaskAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ToDoTaskUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing id stops binding with an error naming the quoted field, so all three ids must be
    // in the row layout.
    view = finder.findRequiredView(source, R.id.task_title_field, "field 'mTaskTitleField'");
    finder.castView(view, R.id.task_title_field, "field 'mTaskTitleField'");
    target.mTaskTitleField = (TextView) view;
    view = finder.findRequiredView(source, R.id.task_description_field, "field 'mTaskDescField'");
    finder.castView(view, R.id.task_description_field, "field 'mTaskDescField'");
    target.mTaskDescField = (TextView) view;
    // The date view is bound to mTaskCreatedDateField; the adapter writes the task's formatted
    // date into it.
    view = finder.findRequiredView(source, R.id.date_time_field, "field 'mTaskCreatedDateField'");
    finder.castView(view, R.id.date_time_field, "field 'mTaskCreatedDateField'");
    target.mTaskCreatedDateField = (TextView) view;
    return unbinder;
  }

  protected ToDoTaskUnbinder<T> createUnbinder(T target) {
    return new ToDoTaskUnbinder<T>(target);
  }

  /**
   * Returned by bind. unbind has an empty body and the constructor stores nothing.
   */
  protected static class ToDoTaskUnbinder<T extends ToDoTaskAdapter.ViewHolderItem> implements Unbinder {
    protected ToDoTaskUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
