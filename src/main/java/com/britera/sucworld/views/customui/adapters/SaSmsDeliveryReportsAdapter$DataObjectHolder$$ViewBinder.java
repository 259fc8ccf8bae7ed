/*
 * Binds the six text views of an SMS delivery report row into a DataObjectHolder. For each id,
 * bind finds the required view, checks it as a TextView, and assigns it to the named field, in the
 * order message, date, count, charged, students and deducted. The holder type is a static nested
 * class, so the binder needs no adapter instance. The unbinder made by createUnbinder keeps no
 * reference to the holder, and its unbind body is empty.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaSmsDeliveryReportsAdapter$DataObjectHolder$$ViewBinder<T extends SaSmsDeliveryReportsAdapter.DataObjectHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.sms_message_field, "field 'mSmsMessageField'");
        finder.castView(view, R.id.sms_message_field, "field 'mSmsMessageField'");
        target.mSmsMessageField = (TextView) view;
        // The id sms_sent_field fills mSmsSentDateField, which the adapter uses for the formatted
        // send date.
        view = finder.findRequiredView(source, R.id.sms_sent_field, "field 'mSmsSentDateField'");
        finder.castView(view, R.id.sms_sent_field, "field 'mSmsSentDateField'");
        target.mSmsSentDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.sms_count_field, "field 'mSmsCountField'");
        finder.castView(view, R.id.sms_count_field, "field 'mSmsCountField'");
        target.mSmsCountField = (TextView) view;
        // This and the next two fields take labels from string resources, which is why the adapter
        // keeps a Context.
        view = finder.findRequiredView(source, R.id.no_of_sms_charged_field, "field 'mNoOfSMSChargedField'");
        finder.castView(view, R.id.no_of_sms_charged_field, "field 'mNoOfSMSChargedField'");
        target.mNoOfSMSChargedField = (TextView) view;
        view = finder.findRequiredView(source, R.id.no_of_students_field, "field 'mNoOfStudentsField'");
        finder.castView(view, R.id.no_of_students_field, "field 'mNoOfStudentsField'");
        target.mNoOfStudentsField = (TextView) view;
        view = finder.findRequiredView(source, R.id.total_sms_deducted_field, "field 'mTotalSMSDeductedField'");
        finder.castView(view, R.id.total_sms_deducted_field, "field 'mTotalSMSDeductedField'");
        target.mTotalSMSDeductedField = (TextView) view;
        return unbinder;
    }

    /**
     * Protected so that a subclass can return its own unbinder; bind always gets one here.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SaSmsDeliveryReportsAdapter.DataObjectHolder> implements Unbinder {

        protected ViewHolderUnbinder(T target) {

        }

        /**
         * The body is empty, so the holder keeps its view references after this call.
         */
        @Override
        public void unbind() {

        }
    }
}
