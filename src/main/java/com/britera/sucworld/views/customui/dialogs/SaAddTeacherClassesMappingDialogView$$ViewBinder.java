/*
 * Binds the teacher mapping dialog's list view to its field and routes clicks on the submit button
 * to submitSelected. The button is kept in the Holder so that unbind can detach its listener.
 * Unbinding clears both the listener and the field.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAddTeacherClassesMappingDialogView$$ViewBinder<T extends com.britera.sucworld.views.customui.dialogs.SaAddTeacherClassesMappingDialogView> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Holder<T> holder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    finder.castView(view, R.id.list_view, "field 'mListView'");
    target.mListView = (android.widget.ListView) view;
    // The click goes through DebouncingOnClickListener, which ignores a click that arrives while
    // an earlier one is still being debounced.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    holder.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitSelected();
      }
    });
    return holder;
  }

  protected Holder<T> createHolder(T target) {
    return new Holder<>(target);
  }

  protected static class Holder<T extends com.britera.sucworld.views.customui.dialogs.SaAddTeacherClassesMappingDialogView> implements Unbinder {

    View submitButton;

    private T target;

    protected Holder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // Calling unbind twice throws, because target is set to null after the first run.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Removing the listener stops later clicks from reaching a target whose bindings were
      // cleared.
      submitButton.setOnClickListener(null);
      submitButton = null;
      target.mListView = null;
    }
  }
}
