/*
 * Wires the mapping activity's recycler view, select-all image and submit button from the layout
 * into its fields, and attaches no listeners. bind returns a holder that keeps only the target.
 * Calling unbind on it nulls the three fields, and a second call throws because the target is
 * already cleared.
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

public class SaBusAndStudentsMappingView$$ViewBinder<T extends SaBusAndStudentsMappingView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewBindingHolder holder = createHolder(target);
        View view;
        // Each lookup is required, and the description names the field for the failure message.
        // The cast in the assignment is what gives the field its type.
        view = finder.findRequiredView(source, R.id.students_list_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.students_list_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
        target.mSelectAllCheckBoxField = (ImageView) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        return holder;
    }

    protected ViewBindingHolder<T> createHolder(T target) {
        return new ViewBindingHolder<>(target);
    }

    /**
     * Holds the target until unbind(), which nulls the fields bind() set.
     */
    protected static class ViewBindingHolder<T extends SaBusAndStudentsMappingView> implements Unbinder {
      private T target;
        protected ViewBindingHolder(T target) {
        this.target = target;
      }

      @Override
      public final void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        unbind(target);
        target = null;
      }

      /**
       * Only fields are cleared here, because the activity attaches its own click listeners in
       * setupViews and this holder keeps no view to detach.
       */
      protected void unbind(T target) {
        target.mRecyclerView = null;
        target.mSelectAllCheckBoxField = null;
        target.mSubmitBtnField = null;
      }
    }
}
