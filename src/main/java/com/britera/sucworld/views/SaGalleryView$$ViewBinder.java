package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds SaGalleryView's list and create button by view id and wires the video icon click.
 */
public class SaGalleryView$$ViewBinder<T extends SaGalleryView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    view = (View) finder.e(source, R.id.gallery_view, "field 'mRecyclerView'");
    finder.a(view, R.id.gallery_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = (View) finder.e(source, R.id.create_new_album_btn_field, "field 'mCreateAlbumBtnField'");
    finder.a(view, R.id.create_new_album_btn_field, "field 'mCreateAlbumBtnField'");
    target.mCreateAlbumBtnField = (Button) view;
    // The video icon gets no field. Only its click listener and the binding keep a reference to
    // it.
    view = (View) finder.e(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
    binding.videoIconButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View p0) {
        // Every click on the video icon routes to demoVideoSelected.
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
  }
}
