/*
 * Binds an AdminAccountStatementView: bind looks up the department and person spinners and stores
 * them in the target's fields. It also attaches a click listener on the submit button that calls
 * target.submitSelected. The holder keeps the button so that unbind can detach that listener
 * before it nulls both spinner fields. Each holder can be unbound only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminAccountStatementView$$ViewBinder<T extends AdminAccountStatementView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AdminAccountStatementView$$ViewBinder.AdminAccountStatementHolder<T> viewHolder = this.createHolder(target);
        View view1 = finder.findRequiredView(source, R.id.select_department_spinner_field, "field \'mDepartmentSpinnerField\'");
        finder.castView(view1, R.id.select_department_spinner_field, "field \'mDepartmentSpinnerField\'");
        target.mDepartmentSpinnerField = (Spinner) view1;
        view1 = finder.findRequiredView(source, R.id.select_person_spinner_field, "field \'mPersonSpinnerField\'");
        finder.castView(view1, R.id.select_person_spinner_field, "field \'mPersonSpinnerField\'");
        target.mPersonSpinnerField = (Spinner) view1;
        // The description names a method rather than a field because this view is kept only to
        // route clicks.
        view1 = finder.findRequiredView(source, R.id.submit_btn_field, "method \'submitSelected\'");
        // Stored in the holder, not in the target, because only unbind needs it, to remove the
        // listener.
        viewHolder.submitButton = view1;
        // ButterKnife's debouncing listener ignores taps that arrive before its reset, which it
        // posts to the main thread after each click it handles.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitSelected();
            }
        });
        return viewHolder;
    }

    protected AdminAccountStatementView$$ViewBinder.AdminAccountStatementHolder<T> createHolder(T target) {
        return new AdminAccountStatementView$$ViewBinder.AdminAccountStatementHolder<>(target);
    }

    protected static class AdminAccountStatementHolder<T extends AdminAccountStatementView> implements Unbinder {
        View submitButton;

        private T target;

        protected AdminAccountStatementHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws because the first one cleared target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // The listener is detached first, so the button no longer calls into a target whose
            // fields are being cleared.
            submitButton.setOnClickListener(null);
            submitButton = null;
            target.mDepartmentSpinnerField = null;
            target.mPersonSpinnerField = null;
            this.target = null;
        }
    }
}
