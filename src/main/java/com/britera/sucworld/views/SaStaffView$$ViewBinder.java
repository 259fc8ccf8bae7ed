package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaStaffView$$ViewBinder<T extends SaStaffView>
		implements ViewBinder<T> {
	@Override public Unbinder bind(final Finder finder, final T target, Object source) {
		ButtonHolder<T> holder = createHolder(target);
		View view;
		view = finder.findRequiredView(source, R.id.staff_attendance_btn_field, "method 'staffAttendanceSelected'");
		holder.attendanceButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.staffAttendanceSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.staff_details_btn_field, "method 'staffDetailsSelected'");
		holder.detailsButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.staffDetailsSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.staff_monthly_details_btn_field, "method 'staffMonthlyAttendanceSelected'");
		holder.monthlyButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.staffMonthlyAttendanceSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.digital_campus_poc_btn_field, "method 'digitalCampusPOCSelected'");
		holder.digitalCampusButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.digitalCampusPOCSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
		holder.videoButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.demoVideoSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.class_teacher_details_btn_field, "method 'classTeacherDetailsSelected'");
		holder.classTeacherButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.classTeacherDetailsSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.staff_access_btn_field, "method 'staffAccessSelected'");
		holder.accessButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.staffAccessSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.live_classes_logins_btn_field, "method 'liveClassesLoginsSelected'");
		holder.liveClassesButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.liveClassesLoginsSelected();
			}
		});
		return holder;
	}

	/**
	 * Protected so a subclass can supply its own holder.
	 */
	protected ButtonHolder<T> createHolder(T target) {
		return new ButtonHolder<>(target);
	}

	/**
	 * Keeps a reference to each wired button. unbind neither clears them nor removes the click
	 * listeners, so the listeners keep the target reachable for as long as the views live.
	 */
	protected static class ButtonHolder<T extends SaStaffView> implements Unbinder {
		View attendanceButton;
		View detailsButton;
		View monthlyButton;
		View digitalCampusButton;
		View videoButton;
		View classTeacherButton;
		View accessButton;
		View liveClassesButton;

		protected ButtonHolder(final T target) {
		}

		@Override public void unbind() {
		}
	}
}
