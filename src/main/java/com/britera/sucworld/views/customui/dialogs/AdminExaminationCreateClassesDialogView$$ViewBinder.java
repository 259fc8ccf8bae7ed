/*
 * Connects AdminExaminationCreateClassesDialogView to its layout: bind looks up the submit button,
 * the layout that holds class rows and the layout used as the add-row control, and stores them in
 * the target's three fields. It attaches no listeners, because the dialog sets them itself, so
 * unbind only clears those fields, and only once.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationCreateClassesDialogView$$ViewBinder<T extends AdminExaminationCreateClassesDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    // The id classes_layout_field goes to mAddMoreClassesLayoutField, the rows container that the
    // dialog adds rows to.
    view = finder.findRequiredView(source, R.id.classes_layout_field, "field 'mAddMoreClassesLayoutField'");
    finder.castView(view, R.id.classes_layout_field, "field 'mAddMoreClassesLayoutField'");
    target.mAddMoreClassesLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_new_classes_layout_field, "field 'mAddClassesBtnLayoutField'");
    finder.castView(view, R.id.add_new_classes_layout_field, "field 'mAddClassesBtnLayoutField'");
    target.mAddClassesBtnLayoutField = (LinearLayout) view;
    return unbinder;
  }

  /**
   * Overridable so that a subclass can supply its own ViewUnbinder.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends AdminExaminationCreateClassesDialogView> implements Unbinder  {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeat call throws instead of clearing the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mSubmitBtnField = null;
      target.mAddMoreClassesLayoutField = null;
      target.mAddClassesBtnLayoutField = null;
    }
  }
}
