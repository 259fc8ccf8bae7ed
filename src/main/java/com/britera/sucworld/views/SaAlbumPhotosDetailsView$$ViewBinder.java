/*
 * Connects SaAlbumPhotosDetailsView's pager and thumbnail-strip fields to views found by id in the
 * bound source, and returns an Unbinder that later clears them. bind must run first, and the
 * returned unbinder holds the target until unbind is called once.
 */
package com.britera.sucworld.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.PagerLinearLayout;

public class SaAlbumPhotosDetailsView$$ViewBinder<T extends SaAlbumPhotosDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, and castView
    // checks the view's type before the assignment below.
    view = finder.findRequiredView(source, R.id.photo_display_view_pager_field, "field 'mPhotoDisplayViewPagerField'");
    finder.castView(view, R.id.photo_display_view_pager_field, "field 'mPhotoDisplayViewPagerField'");
    target.mPhotoDisplayViewPagerField = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.photos_list_layout_field, "field 'photoListLayoutField'");
    finder.castView(view, R.id.photos_list_layout_field, "field 'photoListLayoutField'");
    target.photoListLayoutField = (PagerLinearLayout) view;
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own UnbinderImpl.
   */
  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<T>(target);
  }


  /**
   * Keeps the target until unbind(), which nulls the fields bind() set.
   */
  protected static class UnbinderImpl<T extends SaAlbumPhotosDetailsView> implements Unbinder {
    private T target;

    protected UnbinderImpl(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws here, because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mPhotoDisplayViewPagerField = null;
      target.photoListLayoutField = null;
    }


  }
}
