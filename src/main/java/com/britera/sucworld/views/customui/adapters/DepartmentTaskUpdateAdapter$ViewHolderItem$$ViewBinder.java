/*
 * Connects a department-task comment row holder to its comment text and date text, and clears them
 * again. bind() looks up both views by id through the Finder, checks them with castView, and
 * assigns them to the holder. It then returns the unbinder from createUnbinder(). That unbinder's
 * single unbind() nulls both fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class DepartmentTaskUpdateAdapter$ViewHolderItem$$ViewBinder<T extends DepartmentTaskUpdateAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // This lookup is required. A row layout without this id fails here, and the message names
    // mCommentsField.
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
    finder.castView(view, R.id.date_field, "field 'mDateField'");
    target.mDateField = (TextView)view;
    return unbinder;
  }

  /**
   * This is protected so a subclass can return a different unbinder.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewHolderUnbinder<T extends DepartmentTaskUpdateAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This guards against a second unbind(), since the first call nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mCommentsField = null;
      target.mDateField = null;
    }
  }
}
