/*
 * Binds the image view of an album photo holder and clears it again. bind creates the unbinder
 * first, looks up the required view by id and stores it in the holder's mImageField. The unbinder
 * it returns later sets that field back to null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AlbumPhotosAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.AlbumPhotosAdapter.ViewHolderItem>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        Unbinder unbinder = createUnbinder(target);
        // The quoted description names the field in the error the finder reports when the layout
        // lacks this id.
        View view = finder.findRequiredView(source, R.id.album_photo_field, "field 'mImageField'");
        finder.castView(view, R.id.album_photo_field, "field 'mImageField'");
        target.mImageField = (ImageView) view;
        return unbinder;
    }

    protected AlbumPhotosAdapter$ViewHolderItem$$ViewBinder.AlbumPhotoViewHolderUnbinder<T> createUnbinder(
            T target) {
        return new AlbumPhotoViewHolderUnbinder<T>(target);
    }

    /**
     * Holds the target until unbind(), which nulls the fields bind() set.
     */
    protected static class AlbumPhotoViewHolderUnbinder<T extends com.britera.sucworld.views.customui.adapters.AlbumPhotosAdapter.ViewHolderItem>
            implements Unbinder {
        private T target;

        protected AlbumPhotoViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call fails here, because the first call dropped the target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Protected and non-final, so a subclass can override it to clear more fields and then
         * call through.
         */
        protected void unbind(T target) {
            target.mImageField = null;
        }
    }
}
