/*
 * Connects SaToDoTaskDetailsView to its layout. bind finds ten required views in source by id and
 * assigns each to the activity field of matching type, in the order the fields are declared.
 * Unlike the list binder, it attaches no listeners, because the activity sets its own click
 * listeners in initViews. The delete, reschedule and completed buttons are not bound here at all;
 * the activity looks them up with findViewById when it shows an existing task.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaToDoTaskDetailsView$$ViewBinder<T extends SaToDoTaskDetailsView> implements ViewBinder<T> {
    public Unbinder bind(Finder finder, T target, Object source) {
        SaToDoTaskDetailsViewUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView throws when the id is absent from the layout. The description string
        // names the field, so a missing or mistyped view is reported by field name.
        View view = finder.findRequiredView(source, R.id.task_title_edit_field, "field 'mTaskTitleEditField'");
        finder.castView(view, R.id.task_title_edit_field, "field 'mTaskTitleEditField'");
        target.mTaskTitleEditField = (EditText) view;
        view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
        finder.castView(view, R.id.date_field, "field 'mDateField'");
        target.mDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.time_field, "field 'mTimeField'");
        finder.castView(view, R.id.time_field, "field 'mTimeField'");
        target.mTimeField = (TextView) view;
        view = finder.findRequiredView(source, R.id.comments_edit_field, "field 'mCommentsEditField'");
        finder.castView(view, R.id.comments_edit_field, "field 'mCommentsEditField'");
        target.mCommentsEditField = (EditText) view;
        // The submit button is bound like the other views; its click listener comes later from
        // initViews.
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.task_title_field, "field 'mTaskTitleField'");
        finder.castView(view, R.id.task_title_field, "field 'mTaskTitleField'");
        target.mTaskTitleField = (TextView) view;
        view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
        finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
        target.mCommentsField = (TextView) view;
        view = finder.findRequiredView(source, R.id.date_layout_field, "field 'mDateLayoutField'");
        finder.castView(view, R.id.date_layout_field, "field 'mDateLayoutField'");
        target.mDateLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.time_layout_field, "field 'mTimeLayoutField'");
        finder.castView(view, R.id.time_layout_field, "field 'mTimeLayoutField'");
        target.mTimeLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.buttons_layout_field, "field 'mButtonsLayoutField'");
        finder.castView(view, R.id.buttons_layout_field, "field 'mButtonsLayoutField'");
        target.mButtonsLayoutField = (LinearLayout) view;
        // The returned unbinder clears the bound fields on unbind.
        return unbinder;
    }

    protected SaToDoTaskDetailsViewUnbinder<T> createUnbinder(T target) {
        return new SaToDoTaskDetailsViewUnbinder(target);
    }

    /**
     * Holds only the target, since bind attached nothing that would need detaching.
     */
    protected static class SaToDoTaskDetailsViewUnbinder<T extends SaToDoTaskDetailsView> implements Unbinder {
        private T target;
        protected SaToDoTaskDetailsViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // The first call nulls target, so calling unbind twice throws here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mTaskTitleEditField = null;
            target.mDateField = null;
            target.mTimeField = null;
            target.mCommentsEditField = null;
            target.mSubmitBtnField = null;
            target.mTaskTitleField = null;
            target.mCommentsField = null;
            target.mDateLayoutField = null;
            target.mTimeLayoutField = null;
            target.mButtonsLayoutField = null;
            target = null;
        }
    }
}
