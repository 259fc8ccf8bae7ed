/*
 * Connects SaCertificationProgrammeView's certificate image field and its programme button through
 * ButterKnife, and returns a holder that reverses the binding. bind casts the required image view
 * into the target and gives the button a debouncing listener that calls
 * certificationProgrammeSelected. The holder's unbind clears that listener and nulls the field,
 * and only one unbind call is allowed.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCertificationProgrammeView$$ViewBinder<T extends SaCertificationProgrammeView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        SaCertificationProgrammeView$$ViewBinder.BindingHolder<T> holder = createHolder(target);
        View view;
        view = finder.findRequiredView(source, R.id.latest_certificate_image_field, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.latest_certificate_image_field, "field 'mImageView'");
        // The button is kept on the holder so that its listener can be removed on unbind.
        holder.button = view = finder.findRequiredView(source, R.id.certification_programme_btn_field, "method 'certificationProgrammeSelected'");
        // The debouncing listener ignores rapid repeat taps, so one quick double tap starts at
        // most one certificationProgrammeSelected call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.certificationProgrammeSelected();
            }
        });
        return holder;
    }

    protected SaCertificationProgrammeView$$ViewBinder.BindingHolder<T> createHolder(T target) {
        return new BindingHolder<>(target);
    }

    protected static class BindingHolder<T extends SaCertificationProgrammeView> implements Unbinder {

        private T target;
        View button;
        protected BindingHolder(T target) {

            this.target = target;
        }


        @Override

        public final void unbind() {

            // target is nulled after the first unbind, so a second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            unbind(target);

            target = null;

        }


        protected void unbind(T target) {

            button.setOnClickListener(null);

            button = null;

            target.mImageView = null;

        }
    }
}
