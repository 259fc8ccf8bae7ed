package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the three spinners by resource id. The quoted field names must match the fields of
 * SaStaffMonthlyAttendanceView.
 */
public class SaStaffMonthlyAttendanceView$$ViewBinder<T extends SaStaffMonthlyAttendanceView>
		implements c_2<T> {
	@Override public Unbinder a(final b finder, final T target, Object source) {
		ViewBinderHolder<T> holder = createHolder(target);
		View view;
		view = (View) finder.e(source, R.id.select_staff_spinner_field, "field 'mSelectStaffSpinnerField'");
		finder.a(view, R.id.select_staff_spinner_field, "field 'mSelectStaffSpinnerField'");
		target.mSelectStaffSpinnerField = (Spinner) view;
		view = (View) finder.e(source, R.id.selected_year_spinner_field, "field 'mSelectedYearSpinnerField'");
		finder.a(view, R.id.selected_year_spinner_field, "field 'mSelectedYearSpinnerField'");
		target.mSelectedYearSpinnerField = (Spinner) view;
		view = (View) finder.e(source, R.id.selected_month_spinner_field, "field 'mSelectedMonthSpinnerField'");
		finder.a(view, R.id.selected_month_spinner_field, "field 'mSelectedMonthSpinnerField'");
		target.mSelectedMonthSpinnerField = (Spinner) view;
		return holder;
	}

	protected ViewBinderHolder<T> createHolder(T target) {
		return new ViewBinderHolder<>(target);
	}

	/**
	 * unbind does nothing, so the spinner fields keep their views after unbinding.
	 */
	protected static class ViewBinderHolder<T extends SaStaffMonthlyAttendanceView> implements Unbinder {
		protected ViewBinderHolder(final T target) {
		}

		@Override public void unbind() {
		}
	}
}
