package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class AdminExaminationsView$$ViewBinder<T extends AdminExaminationsView> implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        // Each listener calls straight into the target, with no extra handling.
        ViewHolder<T> viewHolder = createViewHolder(target);
        viewHolder.mappingButton = (View) finder.e(source, R.id.mapping_btn_field, "method 'mappingSelected'");
        viewHolder.mappingButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.mappingSelected();
            }
        });
        viewHolder.insertButton = (View) finder.e(source, R.id.insert_questionnaire_btn_field, "method 'insertQuestionnaireSelected'");
        viewHolder.insertButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.insertQuestionnaireSelected();
            }
        });
        viewHolder.videoButton = (View) finder.e(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
        viewHolder.videoButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.videoClassesSelected();
            }
        });
        return viewHolder;
    }

    /**
     * Overridable hook for supplying a different holder.
     */
    protected ViewHolder<T> createViewHolder(T target) {
        return new ViewHolder<T>(target);
    }

    /**
     * Keeps references to the bound buttons. The constructor stores nothing from the target.
     */
    protected static class ViewHolder<T extends AdminExaminationsView> implements Unbinder {
        View mappingButton;

        View insertButton;

        View videoButton;

        protected ViewHolder(T target) {

        }
    }
}
