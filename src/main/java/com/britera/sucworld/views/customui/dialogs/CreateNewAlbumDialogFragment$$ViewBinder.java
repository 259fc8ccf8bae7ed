/*
 * Binds the album name field and the submit button from the album dialog layout into a
 * CreateNewAlbumDialogFragment. It returns a Binding that nulls both fields on unbind. Lookups go
 * through the Finder's required lookup, then each view is cast to its field type.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class CreateNewAlbumDialogFragment$$ViewBinder<T extends CreateNewAlbumDialogFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = finder.findRequiredView(source, R.id.album_name_field, "field 'mAlbumNameField'");
    finder.castView(view, R.id.album_name_field, "field 'mAlbumNameField'");
    target.mAlbumNameField = (EditText) view;

    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;


    return unbinder;
  }

  /**
   * Protected hook so a subclass can supply a Binding that clears more fields.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class Binding<T extends CreateNewAlbumDialogFragment> implements Unbinder {
    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // Only the first unbind works, because the target is nulled right after clearing the fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mAlbumNameField = null;
      target.mSubmitBtnField = null;
    }
  }
}
