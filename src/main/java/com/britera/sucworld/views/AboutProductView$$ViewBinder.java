/*
 * ButterKnife view binder for AboutProductView. bind looks up the videos and documents buttons,
 * which must exist in the layout, and gives each a debounced click listener that calls the
 * matching target method. The returned unbinder keeps both views so it can remove those listeners
 * later.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AboutProductView$$ViewBinder<T extends AboutProductView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    AboutProductView$$ViewBinder.ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.videos_btn_field, "method 'videosSelected'");
    unbinder.videosButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.videosSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.documents_btn_field, "method 'documentsSelected'");
    unbinder.documentsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.documentsSelected();
      }
    });
    return unbinder;
  }

  /**
   * Factory method that a subclass binder can override to supply its own unbinder.
   */
  protected AboutProductView$$ViewBinder.ViewUnbinder<T> createUnbinder(T target) {
    return new AboutProductView$$ViewBinder.ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends AboutProductView> implements Unbinder {
    View videosButton;
    View documentsButton;

    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The target is cleared at the end of unbind, so a second call fails here rather than
      // touching views that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      videosButton.setOnClickListener(null);
      videosButton = null;
      documentsButton.setOnClickListener(null);
      documentsButton = null;
      target = null;
    }
  }
}
