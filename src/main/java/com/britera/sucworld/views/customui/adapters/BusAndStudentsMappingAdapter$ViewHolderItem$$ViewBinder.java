/*
 * Connects a student-selection row holder to its two row views and later disconnects it. bind()
 * looks each view up by id in the source through the Finder, casts it, and stores it in the
 * holder's checkbox-image and name fields. It then returns the unbinder from createUnbinder().
 * Calling that unbinder's unbind() once sets the same two fields back to null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class BusAndStudentsMappingAdapter$ViewHolderItem$$ViewBinder<T extends BusAndStudentsMappingAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the holder field, so when the id is missing from the row
    // layout, the lookup error points at mCheckBoxField.
    view = finder.findRequiredView(source, R.id.select_checkbox_field, "field 'mCheckBoxField'");
    finder.castView(view, R.id.select_checkbox_field, "field 'mCheckBoxField'");
    target.mCheckBoxField = (ImageView)view;
    view = finder.findRequiredView(source, R.id.student_name_field, "field 'mStudentNameField'");
    finder.castView(view, R.id.student_name_field, "field 'mStudentNameField'");
    target.mStudentNameField = (TextView)view;
    return unbinder;
  }

  /**
   * This is kept apart from bind() and left protected so a subclass can return its own unbinder
   * type.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewHolderUnbinder<T extends BusAndStudentsMappingAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A repeated unbind() is rejected here because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mCheckBoxField = null;
      target.mStudentNameField = null;
    }
  }
}
