package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class ExecutiveEntryExitOrganizationReportDialogView$$ViewBinder<T extends ExecutiveEntryExitOrganizationReportDialogView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    ExecutiveViewBinderHolder<T> viewBinderHolder = createHolder(target);
    View view;
    view = (View) finder.e(source, R.id.organization_image_field, "field 'mOrganizationImageField'");
    finder.a(view, R.id.organization_image_field, "field 'mOrganizationImageField'");
    target.mOrganizationImageField = (ImageView) view;
    view = (View) finder.e(source, R.id.reject_btn_field, "method 'rejectSelected'");
    // The holder keeps the button views alongside their click listeners.
    viewBinderHolder.rejectButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.rejectSelected();
      }
    });
    view = (View) finder.e(source, R.id.approve_btn_field, "method 'approveSelected'");
    viewBinderHolder.approveButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.approveSelected();
      }
    });
    return viewBinderHolder;
  }

  protected ExecutiveViewBinderHolder<T> createHolder(T target) {
    return new ExecutiveViewBinderHolder<T>(target);
  }

  protected static class ExecutiveViewBinderHolder<T extends ExecutiveEntryExitOrganizationReportDialogView> implements Unbinder {
    View rejectButton;

    View approveButton;

    protected ExecutiveViewBinderHolder(T target) {
    }
  }
}
