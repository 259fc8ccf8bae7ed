package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class PsAlbumPhotosView$$ViewBinder<T extends PsAlbumPhotosView> implements c_2<T> {

    @Override
    public Unbinder a(b finder, final T target, Object source) {

        Unbinder innerUnbinder = createUnbinder(target);
        View view;

        view = (View) finder.e(source, R.id.album_name_field, "field 'mAlbumNameField'");
        finder.a(view, R.id.album_name_field, "field 'mAlbumNameField'");
        target.mAlbumNameField = (TextView) view;

        view = (View) finder.e(source, R.id.recycler_view, "field 'mRecyclerView'");
        finder.a(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return innerUnbinder;
    }

    protected PsAlbumPhotosView$$ViewBinder.EmptyUnbinder<T> createUnbinder(T target) {
        return new PsAlbumPhotosView$$ViewBinder.EmptyUnbinder<>(target);
    }

    /**
     * Keeps no reference to its target.
     */
    protected static class EmptyUnbinder<T extends PsAlbumPhotosView> implements Unbinder {
        protected EmptyUnbinder(T target) {
        }
    }
}
