/*
 * Binds the album-name TextView and the photo RecyclerView of a PsAlbumPhotosView from its layout,
 * and returns an unbinder that later clears both fields. Each view is looked up with
 * findRequiredView and then cast, so a missing id or a wrong view type fails inside bind().
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PsAlbumPhotosView$$ViewBinder<T extends PsAlbumPhotosView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {

        // createUnbinder is protected, so a subclass can supply its own Unbinder while reusing the
        // lookups below.
        Unbinder innerUnbinder = createUnbinder(target);
        View view;

        view = finder.findRequiredView(source, R.id.album_name_field, "field 'mAlbumNameField'");
        finder.castView(view, R.id.album_name_field, "field 'mAlbumNameField'");
        target.mAlbumNameField = (TextView) view;

        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return innerUnbinder;
    }

    protected PsAlbumPhotosView$$ViewBinder.EmptyUnbinder<T> createUnbinder(T target) {
        return new PsAlbumPhotosView$$ViewBinder.EmptyUnbinder<>(target);
    }

    /**
     * Keeps its target so unbind() can clear the bound fields.
     */
    protected static class EmptyUnbinder<T extends PsAlbumPhotosView> implements Unbinder {
        private T target;

        protected EmptyUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind() throws, because the first call sets the held target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
            target.mAlbumNameField = null;
            target.mRecyclerView = null;
        }
    }
}
