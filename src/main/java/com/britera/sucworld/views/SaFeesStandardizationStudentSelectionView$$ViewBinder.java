/*
 * Binds three views of SaFeesStandardizationStudentSelectionView into its fields by resource id:
 * the submit button, the students RecyclerView and the select-all image.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesStandardizationStudentSelectionView$$ViewBinder<T extends SaFeesStandardizationStudentSelectionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        final ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the id is missing from the layout. The field text is used in
        // the error message.
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        // The explicit cast assigns the field; the castView result above is not used.
        target.mSubmitBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.students_list_view, "field 'mStudentsListField'");
        finder.castView(view, R.id.students_list_view, "field 'mStudentsListField'");
        target.mStudentsListField = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;
        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder(target);
    }

    protected static class ViewUnbinder<T extends SaFeesStandardizationStudentSelectionView> implements Unbinder {
        protected ViewUnbinder(T target) {
        }

        /**
         * Unbinding leaves the target's fields as they are.
         */
        @Override
        public void unbind() {
        }
    }
}
