/*
 * Binds the staff attendance screen's views for ButterKnife: bind looks up the list, the
 * empty-state label and the select-all image by id, stores them in the target's fields, and wires
 * the submit button to submitSelected. It returns a holder that keeps the target and the button,
 * so unbind can later detach the listener and null each field. bind must run before the target
 * uses those fields.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaStaffAttendanceView$$ViewBinder<T extends SaStaffAttendanceView> implements ViewBinder<T> {

    protected ViewBinderHolder<T> createViewHolder(T target) {
        return new ViewBinderHolder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The holder is created first so the submit button can be stored in it once found.
        ViewBinderHolder<T> viewHolder = createViewHolder(target);
        // findRequiredView throws when the id is missing from source; the quoted text names the
        // field in that error.
        View view = finder.findRequiredView(source, R.id.staff_list_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.staff_list_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;

        view = finder.findRequiredView(source, R.id.no_staff_available_field, "field 'mNoStaffAvailableField'");
        finder.castView(view, R.id.no_staff_available_field, "field 'mNoStaffAvailableField'");
        target.mNoStaffAvailableField = (TextView) view;

        view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;

        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        viewHolder.view = view;
        // DebouncingOnClickListener suppresses rapid repeat taps, so one burst of taps calls
        // submitSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitSelected();
            }
        });
        return viewHolder;
    }

    /**
     * The holder keeps the target and the submit button's view; unbind clears them.
     */
    protected static class ViewBinderHolder<T extends SaStaffAttendanceView> implements Unbinder {
        private T target;
        View view;

        protected ViewBinderHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind throws, because target is nulled at the end of the first.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            view.setOnClickListener(null);
            view = null;
            target.mRecyclerView = null;
            target.mNoStaffAvailableField = null;
            target.mSelectAllCheckBoxField = null;
            target = null;
        }
    }
}
