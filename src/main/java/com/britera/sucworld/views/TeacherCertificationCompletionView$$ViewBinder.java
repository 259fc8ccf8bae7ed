/*
 * Wires TeacherCertificationCompletionView to its layout. bind looks up six required views by id,
 * stores them in the activity's package-private fields, and gives the next button a debouncing
 * click listener that calls nextSelected. It returns a CompletionViewUnbinder that keeps the
 * button and the activity, so that a later unbind can drop those references and the listener. bind
 * must run after the layout is in place, because every lookup is required.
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

public class TeacherCertificationCompletionView$$ViewBinder<T extends TeacherCertificationCompletionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created first so the next button can be stored on it during binding;
        // unbind later needs that reference to remove the listener.
        CompletionViewUnbinder<T> unbinder = createUnbinder(target);

        View mCertificationBodyFieldView;
        // findRequiredView throws when source has no view with this id, and the quoted text names
        // the field in that error. The same three steps repeat for each field below.
        mCertificationBodyFieldView = finder.findRequiredView(source, R.id.certification_body_field, "field 'mCertificationBodyField'");
        finder.castView(mCertificationBodyFieldView, R.id.certification_body_field, "field 'mCertificationBodyField'");
        // The field must stay non-private so this assignment can reach it from the binder class,
        // which sits in the same package.
        target.mCertificationBodyField = (TextView) mCertificationBodyFieldView;


        View mTeacherNameFieldView;
        mTeacherNameFieldView = finder.findRequiredView(source, R.id.teacher_name_field, "field 'mTeacherNameField'");
        finder.castView(mTeacherNameFieldView, R.id.teacher_name_field, "field 'mTeacherNameField'");
        target.mTeacherNameField = (TextView) mTeacherNameFieldView;


        View mSignatureImageFieldView;
        mSignatureImageFieldView = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
        finder.castView(mSignatureImageFieldView, R.id.signature_image_field, "field 'mSignatureImageField'");
        target.mSignatureImageField = (ImageView) mSignatureImageFieldView;


        View mDateFieldView;
        mDateFieldView = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
        finder.castView(mDateFieldView, R.id.date_field, "field 'mDateField'");
        target.mDateField = (TextView) mDateFieldView;


        View mCertificationHeaderFieldView;
        mCertificationHeaderFieldView = finder.findRequiredView(source, R.id.certification_header_field, "field 'mCertificationHeaderField'");
        finder.castView(mCertificationHeaderFieldView, R.id.certification_header_field, "field 'mCertificationHeaderField'");
        target.mCertificationHeaderField = (TextView) mCertificationHeaderFieldView;


        View mOrganizationNameFieldView;
        mOrganizationNameFieldView = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
        finder.castView(mOrganizationNameFieldView, R.id.organization_name_field, "field 'mOrganizationNameField'");
        target.mOrganizationNameField = (TextView) mOrganizationNameFieldView;


        // The button is stored only on the unbinder, not on the activity, which is why unbind can
        // clear its listener.
        unbinder.nextButton = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextSelected'");
        // The debouncing listener filters repeated taps in quick succession, so a fast double tap
        // does not start nextSelected twice.
        unbinder.nextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.nextSelected();
            }
        });

        return unbinder;
    }

    /**
     * A protected factory, so a subclass binder can override it and return its own unbinder
     * subclass.
     */
    protected CompletionViewUnbinder<T> createUnbinder(T target) {
        return new CompletionViewUnbinder<T>(target);
    }

    /**
     * Holds the next button and the target, which unbind() clears.
     */
    protected static class CompletionViewUnbinder<T extends TeacherCertificationCompletionView> implements Unbinder {

        /**
         * Set during bind and reset to null by unbind.
         */
        View nextButton;

        private T target;

        protected CompletionViewUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws, because the first one nulls target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Cleared before the fields so the unbinder itself no longer refers to the activity.
            this.target = null;
            target.mCertificationBodyField = null;
            target.mTeacherNameField = null;
            target.mSignatureImageField = null;
            target.mDateField = null;
            target.mCertificationHeaderField = null;
            target.mOrganizationNameField = null;
            // The listener is removed before the button is dropped, because that listener holds
            // the activity and would otherwise outlive unbinding.
            nextButton.setOnClickListener(null);
            nextButton = null;
        }
    }

}
