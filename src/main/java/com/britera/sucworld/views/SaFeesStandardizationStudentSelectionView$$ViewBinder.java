package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class SaFeesStandardizationStudentSelectionView$$ViewBinder<T extends SaFeesStandardizationStudentSelectionView> implements c_2<T> {
    @Override
    public Unbinder a(b finder, T target, Object source) {
        final ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        view = (View) finder.e(source, R.id.students_list_view, "field 'mStudentsListField'");
        finder.a(view, R.id.students_list_view, "field 'mStudentsListField'");
        target.mStudentsListField = (RecyclerView) view;
        view = (View) finder.e(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.a(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;
        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder(target);
    }

    /**
     * The unbinder keeps no reference to the target, and nothing in it resets the bound fields.
     */
    protected static class ViewUnbinder<T extends SaFeesStandardizationStudentSelectionView> implements Unbinder {
        protected ViewUnbinder(T target) {
        }
    }
}
