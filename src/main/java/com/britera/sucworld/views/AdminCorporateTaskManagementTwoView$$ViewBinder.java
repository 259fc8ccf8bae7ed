/*
 * Connects the task detail screen's recycler view and update button to the activity. bind checks
 * the type of the required recycler_view with castView and assigns it into target.mRecyclerView.
 * It gives update_or_complete_tasks_btn_field a debouncing listener that calls
 * updateOrCompleteTaskSelected. unbind removes that listener, drops the button reference and nulls
 * the target's recycler view field.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminCorporateTaskManagementTwoView$$ViewBinder<T extends AdminCorporateTaskManagementTwoView> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
		Binding<T> unbinder = createBinding(target);
		View view;
		view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
		finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
		target.mRecyclerView = (RecyclerView) view;
		view = finder.findRequiredView(source, R.id.update_or_complete_tasks_btn_field, "method 'updateOrCompleteTaskSelected'");
		unbinder.updateBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.updateOrCompleteTaskSelected();
			}
		});
		return unbinder;
	}

	protected Binding<T> createBinding(T target) {
		return new Binding<>(target);
	}

	protected static class Binding<T extends AdminCorporateTaskManagementTwoView> implements Unbinder {
		View updateBtn;

		private T target;

		protected Binding(T target) {
			this.target = target;
		}

		@Override
		public void unbind() {
			T target = this.target;
			// The first unbind nulls target, so a second call throws here instead of touching the
			// cleared button again.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			updateBtn.setOnClickListener(null);
			updateBtn = null;
			target.mRecyclerView = null;
			this.target = null;
		}
	}
}
