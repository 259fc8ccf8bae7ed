/*
 * Connects a SaGalleryView activity's views through ButterKnife's Finder. bind fills the target's
 * recycler view and create-album button fields. It attaches a click listener on the video icon
 * that calls demoVideoSelected. It returns a Binding that keeps the icon view so that unbind can
 * detach that listener.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaGalleryView$$ViewBinder<T extends SaGalleryView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.gallery_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.gallery_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.create_new_album_btn_field, "field 'mCreateAlbumBtnField'");
    finder.castView(view, R.id.create_new_album_btn_field, "field 'mCreateAlbumBtnField'");
    target.mCreateAlbumBtnField = (Button) view;
    // The icon view is not stored on the target, only in the Binding, because the listener is the
    // only thing unbind has to undo.
    view = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
    binding.videoIconButton = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while an earlier one is
    // still being handled, so a double tap opens the video screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.demoVideoSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends SaGalleryView> implements Unbinder {
    View videoIconButton;

    protected Binding(final T target) {
    }

    @Override
    public void unbind() {
      // Clearing the listener and then the field means unbind expects exactly one earlier bind.
      videoIconButton.setOnClickListener(null);
      videoIconButton = null;
    }
  }
}
