/*
 * Attaches the single album-name text view to a GalleryAlbumAdapter.ViewHolderItem. It returns a
 * GalleryAlbumItemBinding that nulls that field on unbind().
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class GalleryAlbumAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.GalleryAlbumAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    GalleryAlbumItemBinding<T> unbinder = createBinding(target);
    View view;
    // Fails with the quoted field name if the row has no view with this id.
    view = finder.findRequiredView(source, R.id.custom_text_view, "field 'mAlbumNameField'");
    finder.castView(view, R.id.custom_text_view, "field 'mAlbumNameField'");
    target.mAlbumNameField = (TextView) view;
    return unbinder;
  }

  /**
   * Overridable factory for the binding returned by bind().
   */
  protected GalleryAlbumItemBinding<T> createBinding(T target) {
    return new GalleryAlbumItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class GalleryAlbumItemBinding<T extends GalleryAlbumAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected GalleryAlbumItemBinding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Once cleared, target is null and a repeat unbind() throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAlbumNameField = null;
    }
  }
}
