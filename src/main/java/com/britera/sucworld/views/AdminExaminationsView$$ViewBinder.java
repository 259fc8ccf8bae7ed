/*
 * Connects three buttons in the examinations admin layout to handler methods on
 * AdminExaminationsView, and returns a holder that can disconnect them later. bind finds each
 * required view in the source and stores it in the holder. It then attaches a debouncing click
 * listener that calls the matching target method, and unbind undoes all of this.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationsView$$ViewBinder<T extends AdminExaminationsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The holder keeps a reference to the target so that unbind can tell whether the bindings
        // were already cleared.
        ViewHolder<T> viewHolder = createViewHolder(target);
        // findRequiredView fails with an error that names the described method when the id is
        // absent, so each of these ids must exist in the layout the activity sets.
        viewHolder.mappingButton = finder.findRequiredView(source, R.id.mapping_btn_field, "method 'mappingSelected'");
        // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap does not call
        // the handler twice in a row.
        viewHolder.mappingButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.mappingSelected();
            }
        });
        viewHolder.insertButton = finder.findRequiredView(source, R.id.insert_questionnaire_btn_field, "method 'insertQuestionnaireSelected'");
        viewHolder.insertButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.insertQuestionnaireSelected();
            }
        });
        viewHolder.videoButton = finder.findRequiredView(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
        viewHolder.videoButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.videoClassesSelected();
            }
        });
        return viewHolder;
    }

    protected ViewHolder<T> createViewHolder(T target) {
        return new ViewHolder<T>(target);
    }

    protected static class ViewHolder<T extends AdminExaminationsView> implements Unbinder {
        View mappingButton;

        View insertButton;

        View videoButton;

        private T target;

        protected ViewHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws because the first one sets target to null at its end.
            // Listeners are removed before the views are released, so the views no longer
            // reference the target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            mappingButton.setOnClickListener(null);
            mappingButton = null;
            insertButton.setOnClickListener(null);
            insertButton = null;
            videoButton.setOnClickListener(null);
            videoButton = null;
            this.target = null;
        }
    }
}
