/*
 * Binds three views of the student mapping screen to its fields. Each id is looked up as a
 * required view, checked against the field's type, then cast and assigned to the target field.
 * createBinding is the hook that supplies the returned Unbinder, so a subclass can override it to
 * supply another one.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaBusAndStudentsListMappingView$$ViewBinder<T extends SaBusAndStudentsListMappingView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerBinding<T> binding = createBinding(target);
    View view;
    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.students_list_view, "field 'mListView'");
    finder.castView(view, R.id.students_list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
    finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
    target.mSelectAllCheckBoxField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.delete_btn_field, "field 'mDeleteBtnField'");
    finder.castView(view, R.id.delete_btn_field, "field 'mDeleteBtnField'");
    target.mDeleteBtnField = (Button) view;
    return binding;
  }

  protected InnerBinding<T> createBinding(T target) {
    return new InnerBinding<>(target);
  }

  protected static class InnerBinding<T extends SaBusAndStudentsListMappingView> implements Unbinder {
    protected InnerBinding(T target) {
    }

    @Override
    public final void unbind() {
    }
  }
}
