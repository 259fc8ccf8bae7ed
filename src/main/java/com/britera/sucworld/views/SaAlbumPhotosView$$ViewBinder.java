/*
 * Finds the album name label, the photo grid and the add-photos button of SaAlbumPhotosView by id,
 * casts each one to its field type and assigns it, then returns an Unbinder. The Unbinder keeps
 * the target, so a single unbind call can null those three fields.
 */
package com.britera.sucworld.views;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAlbumPhotosView$$ViewBinder<T extends SaAlbumPhotosView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    UnbinderImpl<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails with the quoted field description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.album_name_field, "field 'mAlbumNameField'");
    finder.castView(view, R.id.album_name_field, "field 'mAlbumNameField'");
    target.mAlbumNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.add_more_photos_field, "field 'addMorePhotosField'");
    finder.castView(view, R.id.add_more_photos_field, "field 'addMorePhotosField'");
    target.addMorePhotosField = (FloatingActionButton) view;
    return unbinder;
  }

  protected UnbinderImpl<T> createUnbinder(T target) {
    return new UnbinderImpl<T>(target);
  }


  protected static class UnbinderImpl<T extends SaAlbumPhotosView> implements Unbinder {


      private T target;

    protected UnbinderImpl(T target) {


          this.target = target;
    }



      @Override


      public final void unbind() {


          // Calling unbind again after target has been cleared throws rather than touching the
          // activity.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");


          unbind(target);


          target = null;


      }



      /**
       * Subclass overrides can clear more fields. unbind() runs this before it drops its target.
       */
      protected void unbind(T target) {


          target.mAlbumNameField = null;


          target.mRecyclerView = null;


          target.addMorePhotosField = null;


      }


  }
}
