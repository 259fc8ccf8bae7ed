/*
 * Binds SaClassTeacherDetailsView's recycler view field and routes debounced clicks on the add
 * button to addClassTeachersSelected. Each view is looked up by id through findRequiredView. The
 * returned holder keeps the button so that unbind can detach it and clear the field once.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaClassTeacherDetailsView$$ViewBinder<T extends SaClassTeacherDetailsView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Holder<T> holder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.class_teachers_recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.class_teachers_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.add_class_teacher_btn_field, "method 'addClassTeachersSelected'");
    holder.addClassTeacherButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.addClassTeachersSelected();
      }
    });
    return holder;
  }

  /**
   * Overridable hook that supplies the holder bind fills.
   */
  protected Holder<T> createHolder(T target) {
    return new Holder<T>(target);
  }

  /**
   * Simple holder that is used by {@link SaClassTeacherDetailsView$$ViewBinder}
   * @param <T> The view class type being bound to
   */
  protected static class Holder<T extends SaClassTeacherDetailsView> implements Unbinder {
    private T target;
    View addClassTeacherButton;

    protected Holder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a second call throws instead of touching
      // views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      addClassTeacherButton.setOnClickListener(null);
      addClassTeacherButton = null;
      target.mRecyclerView = null;
    }
  }
}
