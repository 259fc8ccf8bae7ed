/*
 * Connects the task list screen's recycler view and add-task button to the activity. bind checks
 * the type of the required recycler_view with castView and assigns it straight into
 * target.mRecyclerView. It gives add_task_btn_field a debouncing listener that calls
 * addDepartmentTaskSelected. unbind removes that listener, drops the button and nulls the target's
 * recycler view field.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminCorporateTaskManagementOneView$$ViewBinder<T extends AdminCorporateTaskManagementOneView> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
		Binding<T> unbinder = createBinding(target);
		View view;
		view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
		finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
		target.mRecyclerView = (RecyclerView) view;
		view = finder.findRequiredView(source, R.id.add_task_btn_field, "method 'addDepartmentTaskSelected'");
		unbinder.addTaskBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.addDepartmentTaskSelected();
			}
		});
		return unbinder;
	}

	protected Binding<T> createBinding(T target) {
		return new Binding<>(target);
	}

	protected static class Binding<T extends AdminCorporateTaskManagementOneView> implements Unbinder {
		View addTaskBtn;

		private T target;

		protected Binding(T target) {
			this.target = target;
		}

		@Override
		public void unbind() {
			T target = this.target;
			// A null target means unbind has already run, so a repeated call throws here instead
			// of clearing the fields a second time.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			addTaskBtn.setOnClickListener(null);
			addTaskBtn = null;
			target.mRecyclerView = null;
			this.target = null;
		}
	}
}
