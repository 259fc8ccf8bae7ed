package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the certificate image field and routes the programme button's click to
 * certificationProgrammeSelected.
 */
public class ExecutiveCertificationsView$$ViewBinder<T extends ExecutiveCertificationsView>
        implements c_2<T> {

    @Override
    public Unbinder a(final b finder, final T target,
                                 Object source) {
        // The returned unbinder keeps the button view it wires.
        ViewBinding<T> unbinder = createUnbinder(target);

        View view;
        view = (View) finder.e(source, R.id.latest_certificate_image_field, "field 'mImageView'");
        finder.a(view, R.id.latest_certificate_image_field, "field 'mImageView'");
        // The cast fails if the layout holds a view of another type under this id.
        target.mImageView = (ImageView) view;

        view = (View) finder.e(source, R.id.certification_programme_btn_field, "method 'certificationProgrammeSelected'");
        // Kept on the unbinder together with the click listener set below.
        unbinder.certificationButton = view;
        ((View) view).setOnClickListener(new a() {
            @Override
            public void a(View p0) {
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

        protected ViewBinding(final T target) {
        }
    }
}
