/*
 * Binds the eight views of the fees-due summary screen into the activity's fields. bind first gets
 * an unbinder from createUnbinder. It then looks up each id in the source, checks the view's type
 * and assigns it to the matching package-private field on the target, and returns that unbinder.
 * Every lookup is required, so bind has to run after the layout holding these ids is set.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDueSmsDetailsView$$ViewBinder<T extends SaFeesDueSmsDetailsView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        DetailsViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted field name
        // is the description used in that failure.
        view = finder.findRequiredView(source, R.id.total_fees_field, "field 'mTotalFeesField'");
        // The value castView returns is not kept. The call only checks that the view has the
        // field's type, using the same description, and the plain cast on the following line does
        // the store.
        finder.castView(view, R.id.total_fees_field, "field 'mTotalFeesField'");
        target.mTotalFeesField = (TextView) view;
        view = finder.findRequiredView(source, R.id.paid_fees_field, "field 'mPaidFeesField'");
        finder.castView(view, R.id.paid_fees_field, "field 'mPaidFeesField'");
        target.mPaidFeesField = (TextView) view;
        view = finder.findRequiredView(source, R.id.concession_amount_field, "field 'mConcessionAmount'");
        finder.castView(view, R.id.concession_amount_field, "field 'mConcessionAmount'");
        target.mConcessionAmount = (TextView) view;
        view = finder.findRequiredView(source, R.id.due_amount_field, "field 'mDueAmountField'");
        finder.castView(view, R.id.due_amount_field, "field 'mDueAmountField'");
        target.mDueAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.details_btn_field, "field 'mFeesDetailsBtnField'");
        finder.castView(view, R.id.details_btn_field, "field 'mFeesDetailsBtnField'");
        target.mFeesDetailsBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.sms_layout_field, "field 'smsLayoutField'");
        finder.castView(view, R.id.sms_layout_field, "field 'smsLayoutField'");
        target.smsLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.call_layout_field, "field 'callLayoutField'");
        finder.castView(view, R.id.call_layout_field, "field 'callLayoutField'");
        target.callLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.notification_layout_field, "field 'notificationLayoutField'");
        finder.castView(view, R.id.notification_layout_field, "field 'notificationLayoutField'");
        target.notificationLayoutField = (LinearLayout) view;
        return unbinder;
    }

    /**
     * Protected, so a subclass may return another DetailsViewUnbinder. bind calls it before the
     * first lookup.
     */
    protected DetailsViewUnbinder<T> createUnbinder(T target) {
        return new DetailsViewUnbinder<>(target);
    }

    protected static class DetailsViewUnbinder<T extends SaFeesDueSmsDetailsView>
            implements Unbinder {
        protected DetailsViewUnbinder(T target) {
        }

        /**
         * Does nothing. The target is not stored, so every bound field stays set after unbind.
         */
        @Override
        public void unbind() {
        }
    }
}
