/*
 * Binds the five views of the theory-class PDF screen onto the activity's fields. Each resource id
 * is looked up in the source, checked against the expected type by castView, then cast and stored
 * on the target. The returned Binding keeps no view references, so the fields set here are the
 * only result of bind.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.TouchImageView;

public class TeacherTheoryClassesDetailsView$$ViewBinder<T extends TeacherTheoryClassesDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);
    View view;
    // findRequiredView fails with the given field description when the id is absent from the
    // layout, so after bind returns every one of these fields is non-null.
    view = finder.findRequiredView(source, R.id.bitmap_image_field, "field 'mTouchImageView'");
    finder.castView(view, R.id.bitmap_image_field, "field 'mTouchImageView'");
    target.mTouchImageView = (TouchImageView) view;
    view = finder.findRequiredView(source, R.id.previous_btn_field, "field 'mPreviousBtnField'");
    finder.castView(view, R.id.previous_btn_field, "field 'mPreviousBtnField'");
    target.mPreviousBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.next_btn_field, "field 'mNextBtnField'");
    finder.castView(view, R.id.next_btn_field, "field 'mNextBtnField'");
    target.mNextBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.finish_btn_field, "field 'mFinishBtnField'");
    finder.castView(view, R.id.finish_btn_field, "field 'mFinishBtnField'");
    target.mFinishBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
    finder.castView(view, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
    target.mPageNavigationField = (TextView) view;
    return unbinder;
  }

  /**
   * Called once at the start of bind; the Binding it creates is the value bind returns.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends TeacherTheoryClassesDetailsView> implements Unbinder {
    protected Binding( T target) {}

    public void unbind() {
    }
  }
}
