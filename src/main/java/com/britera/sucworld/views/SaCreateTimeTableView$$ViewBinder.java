/*
 * Connects the eleven widget fields of SaCreateTimeTableView to views in its inflated layout, and
 * later clears them. bind looks up each view by resource id, checks its type, assigns it to the
 * matching field on the target, and returns an unbinder that holds that target. Calling unbind on
 * that unbinder nulls the same eleven fields once, after which it refuses further use. Each
 * description string only names the field in the error raised when a view is missing or has the
 * wrong type.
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
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCreateTimeTableView$$ViewBinder<T extends SaCreateTimeTableView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is made first through an overridable hook, so a subclass can supply one
        // that clears extra fields.
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws instead of returning null when the layout has no view with this
        // id. A renamed or removed id therefore fails at bind time rather than as a later
        // NullPointerException.
        view = finder.findRequiredView(source, R.id.select_class_spinner_field,"field 'mClassesSpinnerField'");
        // The result of castView is discarded: it acts only as a type check, and the plain cast on
        // the next line does the assignment.
        finder.castView(view,R.id.select_class_spinner_field,"field 'mClassesSpinnerField'");
        target.mClassesSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.select_staff_spinner_field,"field 'mSelectStaffSpinnerField'");
        finder.castView(view,R.id.select_staff_spinner_field,"field 'mSelectStaffSpinnerField'");
        target.mSelectStaffSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.select_day_spinner_field,"field 'mSelectDaySpinnerField'");
        finder.castView(view,R.id.select_day_spinner_field,"field 'mSelectDaySpinnerField'");
        target.mSelectDaySpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.select_subject_spinner_field,"field 'mSubjectSpinnerField'");
        finder.castView(view,R.id.select_subject_spinner_field,"field 'mSubjectSpinnerField'");
        target.mSubjectSpinnerField = (Spinner) view;

        view = finder.findRequiredView(source, R.id.start_time_field,"field 'mStartTimeField'");
        finder.castView(view,R.id.start_time_field,"field 'mStartTimeField'");
        target.mStartTimeField = (TextView) view;

        view = finder.findRequiredView(source, R.id.end_time_field,"field 'mEndTimeField'");
        finder.castView(view,R.id.end_time_field,"field 'mEndTimeField'");
        target.mEndTimeField = (TextView) view;

        view = finder.findRequiredView(source, R.id.room_details_field,"field 'mRoomDetailsField'");
        finder.castView(view,R.id.room_details_field,"field 'mRoomDetailsField'");
        target.mRoomDetailsField = (EditText) view;

        view = finder.findRequiredView(source, R.id.submit_btn_field,"field 'mSubmitBtnField'");
        finder.castView(view,R.id.submit_btn_field,"field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;

        view = finder.findRequiredView(source, R.id.checkbox_field,"field 'mCheckBoxField'");
        finder.castView(view,R.id.checkbox_field,"field 'mCheckBoxField'");
        // The checkbox is a plain ImageView, so its checked state lives in the activity and shows
        // only as a swapped image.
        target.mCheckBoxField = (ImageView) view;

        view = finder.findRequiredView(source, R.id.select_staff_layout_field,"field 'mStaffLayoutField'");
        finder.castView(view,R.id.select_staff_layout_field,"field 'mStaffLayoutField'");
        target.mStaffLayoutField = (LinearLayout) view;

        view = finder.findRequiredView(source, R.id.select_subject_layout_field,"field 'mSubjectLayoutField'");
        finder.castView(view,R.id.select_subject_layout_field,"field 'mSubjectLayoutField'");
        target.mSubjectLayoutField = (LinearLayout) view;

        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends SaCreateTimeTableView> implements Unbinder {
        private T target;

        /**
         * The target is kept until unbind().
         */
        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds target already null and throws, so each unbinder can be
            // released only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference lets the activity be collected even while the unbinder object
            // is still held.
            target = null;
        }

        /**
         * Clears exactly the fields assigned in bind. A field added there must also be nulled
         * here, or it keeps its view after unbinding.
         */
        protected void unbind(T target) {
            target.mClassesSpinnerField = null;
            target.mSelectStaffSpinnerField = null;
            target.mSelectDaySpinnerField = null;
            target.mSubjectSpinnerField = null;
            target.mStartTimeField = null;
            target.mEndTimeField = null;
            target.mRoomDetailsField = null;
            target.mSubmitBtnField = null;
            target.mCheckBoxField = null;
            target.mStaffLayoutField = null;
            target.mSubjectLayoutField = null;
        }
    }
}
