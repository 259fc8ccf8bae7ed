/*
 * Binds the views of FinDeptRejectedCardsUpdateView for ButterKnife. bind looks up each required
 * view by ID in the source and assigns it to the matching field of the target. It also attaches
 * debounced click handlers to the photo and submit views, and returns a ViewUnbinder. The unbinder
 * keeps those two views so unbind can detach their listeners, then nulls every bound field and its
 * own target reference; a second unbind throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FinDeptRejectedCardsUpdateView$$ViewBinder<T extends FinDeptRejectedCardsUpdateView>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup so that views given listeners can be recorded
        // in it as they are bound.
        ViewUnbinder<T> unbinder = createUnbinder(target);

        View view;

        // If the ID is missing from the layout, findRequiredView fails with an error that quotes
        // the description string. castView checks the view's type against the same description, so
        // a layout change that drops or retypes a view fails at bind time rather than leaving a
        // null or wrongly typed field.
        view = finder.findRequiredView(source, R.id.select_year_spinner_field, "field 'mSelectYearSpinnerField'");
        finder.castView(view, R.id.select_year_spinner_field, "field 'mSelectYearSpinnerField'");
        target.mSelectYearSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
        finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
        target.mOrganizationCodeField = (EditText) view;

        view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
        finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
        target.mOrganizationNameField = (TextView) view;

        view = finder.findRequiredView(source, R.id.issue_with_spinner_field, "field 'mIssueWithSpinnerField'");
        finder.castView(view, R.id.issue_with_spinner_field, "field 'mIssueWithSpinnerField'");
        target.mIssueWithSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.select_issue_spinner_field, "field 'mSelectIssueSpinnerField'");
        finder.castView(view, R.id.select_issue_spinner_field, "field 'mSelectIssueSpinnerField'");
        target.mSelectIssueSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.rejected_quantity_field, "field 'mRejectedQuantityField'");
        finder.castView(view, R.id.rejected_quantity_field, "field 'mRejectedQuantityField'");
        target.mRejectedQuantityField = (EditText) view;

        view = finder.findRequiredView(source, R.id.amount_field, "field 'mAmountField'");
        finder.castView(view, R.id.amount_field, "field 'mAmountField'");
        target.mAmountField = (TextView) view;

        // The description names both the field and the click method because this one view feeds
        // mPhotoImageField and triggers photoImageSelected.
        view = finder.findRequiredView(source, R.id.photo_image_field, "field 'mPhotoImageField' and method 'photoImageSelected'");
        finder.castView(view, R.id.photo_image_field, "field 'mPhotoImageField'");
        target.mPhotoImageField = (ImageView) view;
        unbinder.photoView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap opens the
        // camera once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.photoImageSelected();
            }
        });

        view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
        finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
        target.mCommentsField = (EditText) view;

        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField' and method 'submitSelected'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        // Kept so unbind can remove the submit listener later.
        unbinder.submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitSelected();
            }
        });

        view = finder.findRequiredView(source, R.id.amount_layout_field, "field 'mAmountLayoutField'");
        finder.castView(view, R.id.amount_layout_field, "field 'mAmountLayoutField'");
        target.mAmountLayoutField = (LinearLayout) view;

        return unbinder;
    }

    /**
     * Factory hook, so a subclass can override it to supply its own unbinder subclass.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder(target);
    }

    protected static class ViewUnbinder<T extends FinDeptRejectedCardsUpdateView>
            implements Unbinder {

        /**
         * Only the two views that get click listeners are held here; the other bound views need no
         * cleanup beyond nulling the target's fields.
         */
        View photoView;
        View submitView;

        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a repeated call fails loudly instead of
            // dereferencing cleared views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // The anonymous listeners capture the target, so they are detached first; clicks after
            // unbinding then no longer reach an activity whose fields are being nulled.
            photoView.setOnClickListener(null);
            photoView = null;
            submitView.setOnClickListener(null);
            submitView = null;
            target.mSelectYearSpinnerField = null;
            target.mOrganizationCodeField = null;
            target.mOrganizationNameField = null;
            target.mIssueWithSpinnerField = null;
            target.mSelectIssueSpinnerField = null;
            target.mRejectedQuantityField = null;
            target.mAmountField = null;
            target.mPhotoImageField = null;
            target.mCommentsField = null;
            target.mSubmitBtnField = null;
            target.mAmountLayoutField = null;
            this.target = null;
        }

    }
}
