/*
 * Connects a class-teacher row holder to its two text views and releases them again. bind() looks
 * up the class-name and staff-name views by id through the Finder, checks their type with
 * castView, and assigns them. It then returns the unbinder from createUnbinder(). That unbinder's
 * single unbind() nulls both fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ClassTeacherMappingAdapter$ViewHolderItem$$ViewBinder<T extends ClassTeacherMappingAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is absent from the row layout, the lookup fails and the error names
    // mClassNameField.
    view = finder.findRequiredView(source, R.id.class_name_field, "field 'mClassNameField'");
    finder.castView(view, R.id.class_name_field, "field 'mClassNameField'");
    target.mClassNameField = (TextView)view;
    view = finder.findRequiredView(source, R.id.staff_name_field, "field 'mStaffNameField'");
    finder.castView(view, R.id.staff_name_field, "field 'mStaffNameField'");
    target.mStaffNameField = (TextView)view;
    return unbinder;
  }

  /**
   * This is protected so a subclass can supply a different unbinder.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewHolderUnbinder<T extends ClassTeacherMappingAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind() target is null, so a second call throws instead of clearing
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mClassNameField = null;
      target.mStaffNameField = null;
    }
  }
}
