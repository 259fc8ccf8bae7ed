package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the recycler view, the select-all image and the submit button as fields. No click is wired
 * here, because setupViews sets those listeners itself.
 */
public class SaBusAndStudentsMappingView$$ViewBinder<T extends SaBusAndStudentsMappingView>
        implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        ViewBindingHolder holder = createHolder(target);
        View view;
        view = (View) finder.e(source, R.id.students_list_recycler_view, "field 'mRecyclerView'");
        finder.a(view, R.id.students_list_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = (View) finder.e(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.a(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;
        // The selection screen binds its submit button under the same id, each in its own layout.
        view = (View) finder.e(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.a(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        return holder;
    }

    protected ViewBindingHolder<T> createHolder(T target) {
        return new ViewBindingHolder<>(target);
    }

    /**
     * Holds no views and no reference to target; the constructor is empty.
     */
    protected static class ViewBindingHolder<T extends SaBusAndStudentsMappingView> implements Unbinder {
        protected ViewBindingHolder(final T target) {

        }
    }
}
