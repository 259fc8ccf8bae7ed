/*
 * Binds the franchise activation screen's four required views into the activity's fields. It also
 * routes clicks on the submit button and on the date and time rows to submitSelected, dateSelected
 * and timeSelected. bind fills the target as it goes, records the three clickable views in a
 * holder, and returns that holder as the Unbinder. The holder's unbind clears the listeners it
 * recorded, nulls the target's view fields and then drops the target, so it can run only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TsPostFranchiseActivationView$$ViewBinder<T extends TsPostFranchiseActivationView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // createHolder is protected, so a subclass binder can return its own holder type; the
        // holder is filled in step by step as each click target is found.
        FranchiseViewHolder<T> holder = createHolder(target);

        View view;

        // findRequiredView fails when the id is absent from source, and the description string
        // names the field so the failure points at it.
        view = finder.findRequiredView(source, R.id.mobile_no_field, "field 'mPhoneNoField'");
        finder.castView(view, R.id.mobile_no_field,"field 'mPhoneNoField'");
        target.mPhoneNoField = (EditText) view;

        view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");

        finder.castView(view, R.id.date_field,"field 'mDateField'");
        target.mDateField = (TextView) view;

        view = finder.findRequiredView(source, R.id.time_field, "field 'mTimeField'");

        finder.castView(view, R.id.time_field,"field 'mTimeField'");
        target.mTimeField = (TextView) view;

        // The submit button is both a bound field and a click target, so its description names the
        // method too, and its view also goes into the holder for unbind.
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField' and method 'submitSelected'");

        finder.castView(view, R.id.submit_btn_field,"field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        holder.submitView = view;

        // DebouncingOnClickListener ignores a click that follows right after one it already
        // handled, so a quick double tap runs submitSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickView) {
                target.submitSelected();
            }
        });

        // The date and time rows have no field on the target, so the holder reference is the only
        // way unbind can reach them to clear their listeners.
        holder.dateLayoutView = view = finder.findRequiredView(source, R.id.date_layout_field, "method 'dateSelected'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickView) {
                target.dateSelected();
            }
        });

        holder.timeLayoutView = view = finder.findRequiredView(source, R.id.time_layout_field, "method 'timeSelected'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickView) {
                target.timeSelected();
            }
        });

        return holder;
    }

    protected FranchiseViewHolder<T> createHolder(T tsPostFranchiseActivationView) {
        return new FranchiseViewHolder<T>(tsPostFranchiseActivationView);
    }

    protected static class FranchiseViewHolder<T extends TsPostFranchiseActivationView> implements Unbinder {
        View submitView;
        View dateLayoutView;
        View timeLayoutView;

        private T target;

        protected FranchiseViewHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target doubles as the bound flag: it is nulled at the end, so a second unbind fails
            // here instead of calling setOnClickListener on null views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            submitView.setOnClickListener(null);
            submitView = null;
            dateLayoutView.setOnClickListener(null);
            dateLayoutView = null;
            timeLayoutView.setOnClickListener(null);
            timeLayoutView = null;
            target.mPhoneNoField = null;
            target.mDateField = null;
            target.mTimeField = null;
            target.mSubmitBtnField = null;
            target = null;
        }
    }
}
