/*
 * Binds the six certificate views of the completion screen to the activity's fields and routes the
 * next button's clicks to nextSelected, returning a holder that undoes both. The button view is
 * not stored on the target but kept in the holder, because unbind needs it to remove the click
 * listener.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveCertificationCompletionView$$ViewBinder<T extends ExecutiveCertificationCompletionView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    NextButtonHolder<T> viewHolder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.certification_body_field, "field 'mCertificationBodyField'");
    finder.castView(view, R.id.certification_body_field, "field 'mCertificationBodyField'");
    target.mCertificationBodyField = (TextView) view;
    view = finder.findRequiredView(source, R.id.teacher_name_field, "field 'mTeacherNameField'");
    finder.castView(view, R.id.teacher_name_field, "field 'mTeacherNameField'");
    target.mTeacherNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
    finder.castView(view, R.id.signature_image_field, "field 'mSignatureImageField'");
    target.mSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
    finder.castView(view, R.id.date_field, "field 'mDateField'");
    target.mDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.certification_header_field, "field 'mCertificationHeaderField'");
    finder.castView(view, R.id.certification_header_field, "field 'mCertificationHeaderField'");
    target.mCertificationHeaderField = (TextView) view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    // The description names a method rather than a field because this view is looked up only to
    // deliver clicks.
    view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextSelected'");
    viewHolder.nextButton = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does
    // not call nextSelected twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.nextSelected();
      }
    });
    return viewHolder;
  }

  protected NextButtonHolder<T> createHolder(T target) {
    return new NextButtonHolder<T>(target);
  }

  /**
   * Carries the next button's view and the target until unbind.
   */
  protected static class NextButtonHolder<T extends ExecutiveCertificationCompletionView> implements Unbinder {
    /**
     * Kept so unbind can detach the click listener, since the target has no field for this button.
     */
    View nextButton;

    private T target;

    protected NextButtonHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The listener is removed first, so a late click cannot call nextSelected on a target whose
      // fields are being cleared.
      nextButton.setOnClickListener(null);
      nextButton = null;
      target.mCertificationBodyField = null;
      target.mTeacherNameField = null;
      target.mSignatureImageField = null;
      target.mDateField = null;
      target.mCertificationHeaderField = null;
      target.mOrganizationNameField = null;
      target = null;
    }
  }
}
