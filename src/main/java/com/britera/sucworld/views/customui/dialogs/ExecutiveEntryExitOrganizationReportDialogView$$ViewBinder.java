/*
 * Binds the organization image and the approve and reject buttons of the executive report dialog.
 * The image view goes into a field, and each button gets a debouncing click listener that calls
 * approveSelected or rejectSelected on the target. The holder keeps both button views so that
 * unbind can remove their listeners before clearing the image field.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveEntryExitOrganizationReportDialogView$$ViewBinder<T extends ExecutiveEntryExitOrganizationReportDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is made first so each button view can be stored on it as it is found.
    ExecutiveViewBinderHolder<T> viewBinderHolder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.organization_image_field, "field 'mOrganizationImageField'");
    finder.castView(view, R.id.organization_image_field, "field 'mOrganizationImageField'");
    target.mOrganizationImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.reject_btn_field, "method 'rejectSelected'");
    viewBinderHolder.rejectButton = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not send
    // two verification requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rejectSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.approve_btn_field, "method 'approveSelected'");
    viewBinderHolder.approveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.approveSelected();
      }
    });
    return viewBinderHolder;
  }

  protected ExecutiveViewBinderHolder<T> createHolder(T target) {
    return new ExecutiveViewBinderHolder<T>(target);
  }

  protected static class ExecutiveViewBinderHolder<T extends ExecutiveEntryExitOrganizationReportDialogView> implements Unbinder {
    /**
     * Button references are kept only so that unbind can detach their click listeners.
     */
    View rejectButton;

    View approveButton;

    private T target;

    protected ExecutiveViewBinderHolder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A null target marks the holder as already unbound, so a second call throws instead of
      // touching null button references.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      rejectButton.setOnClickListener(null);
      rejectButton = null;
      approveButton.setOnClickListener(null);
      approveButton = null;
      target.mOrganizationImageField = null;
    }
  }
}
