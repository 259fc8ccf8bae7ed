/*
 * Connects the SMS and greetings buttons to their handlers on the activity, and can disconnect
 * them again. bind finds both required views in the source and keeps them in a Binding. It gives
 * each one a debouncing click listener that calls smsBtnSelected or greetingsBtnSelected on the
 * target. unbind on the returned Binding removes both listeners and drops the view and target
 * references.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminCommunicationView$$ViewBinder<T extends AdminCommunicationView> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
		Binding<T> unbinder = createBinding(target);
		View view;
		// findRequiredView fails if the view is not in the layout, and its error message names the
		// member that needed the view.
		view = finder.findRequiredView(source, R.id.sms_btn_field, "method 'smsBtnSelected'");
		unbinder.smsBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.smsBtnSelected();
			}
		});
		view = finder.findRequiredView(source, R.id.greetings_btn_field, "method 'greetingsBtnSelected'");
		unbinder.greetingsBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.greetingsBtnSelected();
			}
		});
		return unbinder;
	}

	protected Binding<T> createBinding(T target) {
		return new Binding<>(target);
	}

	protected static class Binding<T extends AdminCommunicationView> implements Unbinder {
		View smsBtn;

		View greetingsBtn;

		private T target;

		protected Binding(T target) {
			this.target = target;
		}

		@Override
		public void unbind() {
			T target = this.target;
			// The first unbind sets target to null, so a second call throws here before it reaches
			// views that have already been cleared.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			smsBtn.setOnClickListener(null);
			smsBtn = null;
			greetingsBtn.setOnClickListener(null);
			greetingsBtn = null;
			this.target = null;
		}
	}
}
