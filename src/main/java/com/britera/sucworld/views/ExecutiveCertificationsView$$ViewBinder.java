/*
 * Wires the certifications screen's views to the activity. bind looks up the certificate image and
 * stores it in mImageView, then gives the certification programme button a debounced click
 * listener that calls certificationProgrammeSelected. The returned ViewBinding keeps the button so
 * unbind can detach its listener and clear both references.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveCertificationsView$$ViewBinder<T extends ExecutiveCertificationsView>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target,
                                 Object source) {
        ViewBinding<T> unbinder = createUnbinder(target);

        View view;
        // The layout must contain this id; otherwise findRequiredView fails with the quoted field
        // description.
        view = finder.findRequiredView(source, R.id.latest_certificate_image_field, "field 'mImageView'");
        finder.castView(view, R.id.latest_certificate_image_field, "field 'mImageView'");
        target.mImageView = (ImageView) view;

        view = finder.findRequiredView(source, R.id.certification_programme_btn_field, "method 'certificationProgrammeSelected'");
        unbinder.certificationButton = view;
        // The debouncing listener drops a quick repeat tap, so a double tap runs
        // certificationProgrammeSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.certificationProgrammeSelected();
            }
        });
        return unbinder;
    }

    protected ViewBinding<T> createUnbinder(T target) {
        return new ViewBinding<>(target);
    }

    protected static class ViewBinding<T extends ExecutiveCertificationsView>
            implements
            Unbinder {

        View certificationButton;

        private T target;

        protected ViewBinding(T target) {
          this.target = target;
        }

        @Override
        public void unbind() {
          // A second unbind throws, because the first one leaves target null.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          certificationButton.setOnClickListener(null);
          certificationButton = null;
          target.mImageView = null;
          target = null;
        }
    }
}
