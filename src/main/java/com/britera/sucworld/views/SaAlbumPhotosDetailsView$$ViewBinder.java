package com.britera.sucworld.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.PagerLinearLayout;

public class SaAlbumPhotosDetailsView$$ViewBinder<T extends SaAlbumPhotosDetailsView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    // The text names the field being filled. Keep it and the id in step with the @BindView
    // declarations.
    view = (View) finder.e(source, R.id.photo_display_view_pager_field, "field 'mPhotoDisplayViewPagerField'");
    finder.a(view, R.id.photo_display_view_pager_field, "field 'mPhotoDisplayViewPagerField'");
    // This cast must match the field's declared type.
    target.mPhotoDisplayViewPagerField = (ViewPager) view;
    view = (View) finder.e(source, R.id.photos_list_layout_field, "field 'photoListLayoutField'");
    finder.a(view, R.id.photos_list_layout_field, "field 'photoListLayoutField'");
    target.photoListLayoutField = (PagerLinearLayout) view;
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<T>(target);
  }


  /**
   * Keeps no reference to the target, so nothing is cleared through it.
   */
  protected static class UnbinderImpl<T extends SaAlbumPhotosDetailsView> implements Unbinder {

    protected UnbinderImpl(T target) {
    }


  }
}
