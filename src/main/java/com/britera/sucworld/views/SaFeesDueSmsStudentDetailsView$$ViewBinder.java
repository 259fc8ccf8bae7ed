/*
 * Binds the student list screen's one RecyclerView into the activity's mRecyclerView field. It
 * checks that the id exists and has the RecyclerView type. It returns an unbinder whose unbind
 * does nothing, so the field stays set.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesDueSmsStudentDetailsView$$ViewBinder<T extends SaFeesDueSmsStudentDetailsView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        StudentDetailsViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        // Only checks the type and drops the result. The cast on the next line assigns the field.
        finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected StudentDetailsViewUnbinder<T> createUnbinder(T target) {
        return new StudentDetailsViewUnbinder<>(target);
    }

    protected static class StudentDetailsViewUnbinder<T extends SaFeesDueSmsStudentDetailsView>
            implements Unbinder {
        protected StudentDetailsViewUnbinder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
