package com.britera.sucworld.views;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class SaAlbumPhotosView$$ViewBinder<T extends SaAlbumPhotosView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.album_name_field, "field 'mAlbumNameField'");
    finder.a(view, R.id.album_name_field, "field 'mAlbumNameField'");
    target.mAlbumNameField = (TextView) view;
    view = (View) finder.e(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.a(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = (View) finder.e(source, R.id.add_more_photos_field, "field 'addMorePhotosField'");
    finder.a(view, R.id.add_more_photos_field, "field 'addMorePhotosField'");
    target.addMorePhotosField = (FloatingActionButton) view;
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<T>(target);
  }


  protected static class UnbinderImpl<T extends SaAlbumPhotosView> implements Unbinder {

    protected UnbinderImpl(T target) {
    }


  }
}
