/*
 * Fills the view fields of AddDepartmentOrTaskCreationDialogView from an inflated layout and
 * clears them again later. bind looks up eight required views by id, casts each to its field's
 * type and assigns it, then returns an unbinder that holds the target. Calling unbind on that
 * unbinder once sets all eight fields back to null and drops the target; a second call throws. The
 * ids used here are the same ones named in the dialog's @BindView annotations.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AddDepartmentOrTaskCreationDialogView$$ViewBinder<T extends AddDepartmentOrTaskCreationDialogView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup and returned only after all eight fields are
        // assigned.
        DialogViewUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // Each lookup passes a description of its field, which the finder uses when it reports a
        // required view missing from the layout. The cast then checks the view against the field's
        // type.
        view = finder.findRequiredView(source, R.id.department_or_task_field, "field 'mDepartmentOrTaskField'");
        finder.castView(view, R.id.department_or_task_field, "field 'mDepartmentOrTaskField'");
        target.mDepartmentOrTaskField = (TextView) view;
        view = finder.findRequiredView(
                source,
                R.id.department_or_task_value_field,
                "field 'mDepartmentOrTaskValueField'"
        );
        finder.castView(view, R.id.department_or_task_value_field, "field 'mDepartmentOrTaskValueField'");
        target.mDepartmentOrTaskValueField = (EditText) view;
        view = finder.findRequiredView(
                source,
                R.id.dead_line_date_main_layout_field,
                "field 'mDeadLineDateMainLayoutField'"
        );
        finder.castView(view, R.id.dead_line_date_main_layout_field, "field 'mDeadLineDateMainLayoutField'");
        target.mDeadLineDateMainLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.dead_line_date_field, "field 'mDeadLineDateField'");
        finder.castView(view, R.id.dead_line_date_field, "field 'mDeadLineDateField'");
        target.mDeadLineDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.comments_layout_field, "field 'mCommentsLayoutField'");
        finder.castView(view, R.id.comments_layout_field, "field 'mCommentsLayoutField'");
        target.mCommentsLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.description_field, "field 'mDescriptionField'");
        finder.castView(view, R.id.description_field, "field 'mDescriptionField'");
        target.mDescriptionField = (EditText) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        view = finder.findRequiredView(
                source,
                R.id.dead_line_date_layout_field,
                "field 'mDeadLineDateLayoutField'"
        );
        finder.castView(view, R.id.dead_line_date_layout_field, "field 'mDeadLineDateLayoutField'");
        target.mDeadLineDateLayoutField = (LinearLayout) view;
        return unbinder;
    }

    /**
     * This is a hook that a subclass can override to return its own unbinder, for example one
     * whose unbind(T) clears extra fields.
     */
    protected DialogViewUnbinder<T> createUnbinder(T target) {
        return new DialogViewUnbinder<>(target);
    }

    protected static class DialogViewUnbinder<T extends AddDepartmentOrTaskCreationDialogView> implements Unbinder {
        private T target;

        protected DialogViewUnbinder(T target) {
            this.target = target;
        }
        @Override
        public final void unbind() {
            // Because target is cleared after the first unbind, a repeated call fails with
            // IllegalStateException instead of running the clearing again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Nulling the fields drops the dialog's references to its views. The method clears exactly
         * the eight fields that bind assigns.
         */
        protected void unbind(T target) {
            target.mDepartmentOrTaskField = null;
            target.mDepartmentOrTaskValueField = null;
            target.mDeadLineDateMainLayoutField = null;
            target.mDeadLineDateField = null;
            target.mCommentsLayoutField = null;
            target.mDescriptionField = null;
            target.mSubmitBtnField = null;
            target.mDeadLineDateLayoutField = null;
        }
    }
}
