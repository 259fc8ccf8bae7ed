/*
 * Wires TeacherCertificationsView to its layout. bind fetches the required certificate image view
 * into the activity's mImageView field and gives the programme button a debouncing click listener
 * that calls certificationProgrammeSelected. The returned CertificationsViewUnbinder keeps the
 * button and the activity so unbind can clear the field and the listener; a second unbind throws
 * IllegalStateException.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherCertificationsView$$ViewBinder<T extends TeacherCertificationsView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        CertificationsViewUnbinder<T> unbinder = createUnbinder(target);

        View mImageViewView;
        // The quoted text names the field in the error that findRequiredView throws when the
        // layout lacks this id.
        mImageViewView = finder.findRequiredView(source, R.id.latest_certificate_image_field, "field 'mImageView'");
        finder.castView(mImageViewView, R.id.latest_certificate_image_field, "field 'mImageView'");
        target.mImageView = (ImageView) mImageViewView;

        // Kept only on the unbinder, which needs it later to remove the listener.
        unbinder.certificationButton = finder.findRequiredView(source, R.id.certification_programme_btn_field, "method 'certificationProgrammeSelected'");
        unbinder.certificationButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.certificationProgrammeSelected();
            }
        });

        return unbinder;
    }

    protected CertificationsViewUnbinder<T> createUnbinder(T target) {
        return new CertificationsViewUnbinder<T>(target);
    }

    /**
     * Holds the programme button and the target, which unbind() clears.
     */
    protected static class CertificationsViewUnbinder<T extends TeacherCertificationsView> implements Unbinder {

        View certificationButton;

        private T target;

        protected CertificationsViewUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;
            target.mImageView = null;
            // Removing the listener drops the reference from the button back to the activity.
            certificationButton.setOnClickListener(null);
            certificationButton = null;
        }
    }

}
