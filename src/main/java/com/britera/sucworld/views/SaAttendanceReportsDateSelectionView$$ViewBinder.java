/*
 * Wires the date-selection activity to its layout. bind looks up each required view by id, stores
 * the typed view in the activity's package-visible fields, and attaches debouncing click listeners
 * that forward to the activity's three click handlers. The returned BoundViews holder keeps the
 * three clicked views and the target, so unbind can later detach those listeners and null every
 * field bind set. bind needs the layout already inflated, because each lookup is required, and
 * unbind can succeed only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAttendanceReportsDateSelectionView$$ViewBinder<T extends SaAttendanceReportsDateSelectionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        BoundViews<T> unbinder = createHolder(target);
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted description
        // names the field in that failure message.
        view = finder.findRequiredView(source, R.id.select_date_field, "field 'mSelectDateField'");
        finder.castView(view, R.id.select_date_field, "field 'mSelectDateField'");
        target.mSelectDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.automatic_time_field, "field 'automaticTimeField'");
        finder.castView(view, R.id.automatic_time_field, "field 'automaticTimeField'");
        target.automaticTimeField = (TextView) view;
        view = finder.findRequiredView(source, R.id.submit_time_btn_field, "field 'submitTimeBtnField'");
        finder.castView(view, R.id.submit_time_btn_field, "field 'submitTimeBtnField'");
        target.submitTimeBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.stop_voice_alerts_btn_field, "field 'stopVoiceAlertsBtnField'");
        finder.castView(view, R.id.stop_voice_alerts_btn_field, "field 'stopVoiceAlertsBtnField'");
        target.stopVoiceAlertsBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.select_period_one_spinner_field, "field 'selectPeriodOneSpinnerField'");
        finder.castView(view, R.id.select_period_one_spinner_field, "field 'selectPeriodOneSpinnerField'");
        target.selectPeriodOneSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.select_period_two_spinner_field, "field 'selectPeriodTwoSpinnerField'");
        finder.castView(view, R.id.select_period_two_spinner_field, "field 'selectPeriodTwoSpinnerField'");
        target.selectPeriodTwoSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.select_period_one_layout_field, "field 'selectPeriodOneLayoutField'");
        finder.castView(view, R.id.select_period_one_layout_field, "field 'selectPeriodOneLayoutField'");
        target.selectPeriodOneLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.select_period_two_layout_field, "field 'selectPeriodTwoLayoutField'");
        finder.castView(view, R.id.select_period_two_layout_field, "field 'selectPeriodTwoLayoutField'");
        target.selectPeriodTwoLayoutField = (LinearLayout) view;
        // For the click-only views, the description names the handler method, not a field, and the
        // view is kept on the holder rather than on the activity, because unbind needs it to
        // remove the listener.
        view = finder.findRequiredView(source, R.id.automatic_time_layout_field, "method 'automaticReportsTimeSelected'");
        unbinder.automaticTimeLayout = view;
        // ButterKnife's DebouncingOnClickListener drops a repeat click that follows too quickly,
        // so a fast double tap runs automaticReportsTimeSelected once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.automaticReportsTimeSelected(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.from_date_layout_field, "method 'calendarBtnSelected'");
        unbinder.fromDateLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.calendarBtnSelected(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitBtnSelected'");
        unbinder.submitButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitBtnSelected(p0);
            }
        });
        // The holder is the caller's only handle for undoing these bindings.
        return unbinder;
    }

    /**
     * Hook that lets a subclass supply its own holder; bind calls it first so each click view can
     * be recorded on the holder as it is wired.
     */
    protected BoundViews<T> createHolder(T target) {
        return new BoundViews<>(target);
    }

    /**
     * Holds the views that got click listeners, and the target until unbind().
     */
    protected static class BoundViews<T extends SaAttendanceReportsDateSelectionView> implements Unbinder {
        /**
         * Non-null from construction until unbind; null marks the bindings as cleared.
         */
        private T target;
        View automaticTimeLayout;
        View fromDateLayout;
        View submitButton;

        protected BoundViews(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call fails here instead of reaching the already-nulled views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Listeners are removed before the references are dropped, so the three views stop calling
         * into the activity; then each of the eight fields that bind assigned is nulled.
         */
        protected void unbind(T target) {
            automaticTimeLayout.setOnClickListener(null);
            automaticTimeLayout = null;
            fromDateLayout.setOnClickListener(null);
            fromDateLayout = null;
            submitButton.setOnClickListener(null);
            submitButton = null;
            target.mSelectDateField = null;
            target.automaticTimeField = null;
            target.submitTimeBtnField = null;
            target.stopVoiceAlertsBtnField = null;
            target.selectPeriodOneSpinnerField = null;
            target.selectPeriodTwoSpinnerField = null;
            target.selectPeriodOneLayoutField = null;
            target.selectPeriodTwoLayoutField = null;
        }
    }
}
