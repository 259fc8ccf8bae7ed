/*
 * Wires the rejection dialog's three views into the fragment's fields by looking each one up by id
 * in the inflated content view, and returns a Holder that clears those same fields again. bind
 * must run after the layout is inflated, and the returned Unbinder can be used once.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class RejectedDialogFragmentView$$ViewBinder<T extends com.britera.sucworld.views.customui.dialogs.RejectedDialogFragmentView> implements ViewBinder<T> {

  /**
   * Each lookup uses findRequiredView, so a layout lacking any of the three ids fails here instead
   * of leaving a null field. The quoted string names the field for that error message.
   */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Holder<T> holder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.reject_comments_field, "field 'mRejectedCommentsField'");
    finder.castView(view, R.id.reject_comments_field, "field 'mRejectedCommentsField'");
    target.mRejectedCommentsField = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.cancel_btn_field, "field 'mCancelBtnField'");
    finder.castView(view, R.id.cancel_btn_field, "field 'mCancelBtnField'");
    target.mCancelBtnField = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.ok_btn_field, "field 'mOkBtnField'");
    finder.castView(view, R.id.ok_btn_field, "field 'mOkBtnField'");
    target.mOkBtnField = (android.widget.Button) view;
    return holder;
  }

  protected Holder<T> createHolder(T target) {
    return new Holder<>(target);
  }

  protected static class Holder<T extends com.britera.sucworld.views.customui.dialogs.RejectedDialogFragmentView> implements Unbinder {

    private T target;

    protected Holder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws, so each Holder clears its
      // bindings only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRejectedCommentsField = null;
      target.mCancelBtnField = null;
      target.mOkBtnField = null;
    }
  }
}
