/*
 * Binds the three spinners of the monthly attendance screen into the target's fields. For each id,
 * bind finds the required view in the source, checks it with castView, and stores it as a Spinner.
 * The returned holder keeps nothing and its unbind does nothing, so the fields stay set after
 * unbinding.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaStaffMonthlyAttendanceView$$ViewBinder<T extends SaStaffMonthlyAttendanceView>
		implements ViewBinder<T> {
	@Override public Unbinder bind(final Finder finder, final T target, Object source) {
		ViewBinderHolder<T> holder = createHolder(target);
		View view;
		// findRequiredView and castView both receive the quoted field description, which names the
		// field in the Finder's error when the id is missing or the view has another type.
		view = finder.findRequiredView(source, R.id.select_staff_spinner_field, "field 'mSelectStaffSpinnerField'");
		finder.castView(view, R.id.select_staff_spinner_field, "field 'mSelectStaffSpinnerField'");
		target.mSelectStaffSpinnerField = (Spinner) view;
		view = finder.findRequiredView(source, R.id.selected_year_spinner_field, "field 'mSelectedYearSpinnerField'");
		finder.castView(view, R.id.selected_year_spinner_field, "field 'mSelectedYearSpinnerField'");
		target.mSelectedYearSpinnerField = (Spinner) view;
		view = finder.findRequiredView(source, R.id.selected_month_spinner_field, "field 'mSelectedMonthSpinnerField'");
		finder.castView(view, R.id.selected_month_spinner_field, "field 'mSelectedMonthSpinnerField'");
		target.mSelectedMonthSpinnerField = (Spinner) view;
		return holder;
	}

	protected ViewBinderHolder<T> createHolder(T target) {
		return new ViewBinderHolder<>(target);
	}

	protected static class ViewBinderHolder<T extends SaStaffMonthlyAttendanceView> implements Unbinder {
		protected ViewBinderHolder(final T target) {
		}

		@Override public void unbind() {
		}
	}
}
