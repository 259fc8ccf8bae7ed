package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class CreateNewAlbumDialogFragment$$ViewBinder<T extends CreateNewAlbumDialogFragment> implements c_2<T> {
  @Override public Unbinder a(b finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = (View) finder.e(source, R.id.album_name_field, "field 'mAlbumNameField'");
    finder.a(view, R.id.album_name_field, "field 'mAlbumNameField'");
    target.mAlbumNameField = (EditText) view;

    view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;


    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Keeps no target reference, so unbinding releases nothing.
   */
  protected static class Binding<T extends CreateNewAlbumDialogFragment> implements Unbinder {
    protected Binding(T target) {
    }
  }
}
