/*
 * Fills the six views of a fee-statement row into its view holder: five text fields and the layout
 * that acts as the SMS button. For each id, bind finds the required view in the source, checks it
 * against the expected type, and assigns it to the matching holder field, one after another. The
 * unbinder created through createUnbinder keeps no reference to the holder, and its unbind body is
 * empty, so nothing is cleared when unbinding.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDueSmsStudentDetailsAdapter$ViewHolderItem$$ViewBinder<T extends SaFeesDueSmsStudentDetailsAdapter.ViewHolderItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        // The unbinder is made before any view is looked up and is returned unchanged once all six
        // fields are set.
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.student_name_field, "field 'mStudentNameField'");
        finder.castView(view, R.id.student_name_field, "field 'mStudentNameField'");
        target.mStudentNameField = (TextView) view;
        view = finder.findRequiredView(source, R.id.total_amount_field, "field 'mTotalAmountField'");
        finder.castView(view, R.id.total_amount_field, "field 'mTotalAmountField'");
        target.mTotalAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.amount_paid_field, "field 'mAmountPaidField'");
        finder.castView(view, R.id.amount_paid_field, "field 'mAmountPaidField'");
        target.mAmountPaidField = (TextView) view;
        view = finder.findRequiredView(source, R.id.due_amount_field, "field 'mDueAmountField'");
        finder.castView(view, R.id.due_amount_field, "field 'mDueAmountField'");
        target.mDueAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.concession_amount_field, "field 'mConcessionAmountField'");
        finder.castView(view, R.id.concession_amount_field, "field 'mConcessionAmountField'");
        target.mConcessionAmountField = (TextView) view;
        // This is the only non-text view. It is bound as a LinearLayout because the adapter
        // attaches the SMS click handler to it.
        view = finder.findRequiredView(source, R.id.sms_btn_layout_field, "field 'mSmsBtnLayoutField'");
        finder.castView(view, R.id.sms_btn_layout_field, "field 'mSmsBtnLayoutField'");
        target.mSmsBtnLayoutField = (LinearLayout) view;
        return unbinder;
    }

    /**
     * A subclass can override this to return a different unbinder, because bind always obtains it
     * here.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SaFeesDueSmsStudentDetailsAdapter.ViewHolderItem> implements Unbinder {

        protected ViewHolderUnbinder(T target) {

        }

        /**
         * The body is empty, so the holder's fields still point at the views after this call.
         */
        @Override
        public void unbind() {

        }
    }
}
