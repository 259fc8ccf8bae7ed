/*
 * Binds the three-years sales agreement screen's views and next button, and returns an unbinder
 * that later clears them. bind looks up each required view by id in the source, casts it, and
 * stores it in the activity's matching field. The next button is not stored on the activity. Only
 * the unbinder keeps it, so unbind can detach its click listener. unbind must run at most once per
 * bind, because it clears its own target.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaThreeYearsSalesAgreementView$$ViewBinder<T extends SaThreeYearsSalesAgreementView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created first so it can record the next button while the bindings are
        // made.
        SaThreeYearsSalesAgreementUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with an error naming the given field description when the id is
        // missing from the layout.
        view = finder.findRequiredView(source, R.id.header_title_field_field, "field 'mHeaderTitleField'");
        finder.castView(view, R.id.header_title_field_field, "field 'mHeaderTitleField'");
        target.mHeaderTitleField= (TextView)view;
        view = finder.findRequiredView(source, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
        finder.castView(view, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
        target.mOrganizationSignImageField= (ImageView) view;
        view = finder.findRequiredView(source, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
        finder.castView(view, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
        target.mSucSignImageField= (ImageView)view;
        view = finder.findRequiredView(source, R.id.signature_layout_field, "field 'mSignLayoutField'");
        finder.castView(view, R.id.signature_layout_field, "field 'mSignLayoutField'");
        target.mSignLayoutField= (LinearLayout) view;

        // The button is kept in the unbinder rather than on the activity, because the activity
        // only needs the click, not the view.
        view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
        unbinder.nextButton = view;
        // The debouncing listener drops further clicks that arrive before the current one has been
        // handled, so a double tap opens the next screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextBtnSelected();
            }
        });

        return unbinder;
    }

    /**
     * Subclasses can override this to supply their own unbinder.
     */
    protected SaThreeYearsSalesAgreementUnbinder<T> createUnbinder(T target) {

        return new SaThreeYearsSalesAgreementUnbinder<>(target);
    }

    protected static class SaThreeYearsSalesAgreementUnbinder<T extends SaThreeYearsSalesAgreementView> implements Unbinder {
        private T target;
        View nextButton;
        protected SaThreeYearsSalesAgreementUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is nulled at the end of unbind, so a second call throws here instead of
            // touching freed views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // The listener is removed before the button reference is dropped, so the view no
            // longer points back at the activity.
            nextButton.setOnClickListener(null);
            nextButton = null;
            target.mHeaderTitleField = null;
            target.mOrganizationSignImageField = null;
            target.mSucSignImageField = null;
            target.mSignLayoutField = null;
            target = null;
        }
    }
}
