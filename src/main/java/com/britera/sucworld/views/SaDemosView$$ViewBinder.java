package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Each button click calls the matching handler on SaDemosView. Renaming a handler means changing
 * both the call and the text passed with its view id.
 */
public class SaDemosView$$ViewBinder<T extends SaDemosView> implements c_2<T> {
    @Override
    public Unbinder a(b finder, T target, Object source) {
        DemosBindingHolder<T> holder = createHolder(target);

        holder.documentsButton = (View) finder.e(source, R.id.user_manual_documents_btn_field, "method 'userManualDocumentsSelected'");
        holder.documentsButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.userManualDocumentsSelected();
            }
        });

        holder.videosButton = (View) finder.e(source, R.id.user_manual_videos_btn_field, "method 'userManualVideosSelected'");
        holder.videosButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.userManualVideosSelected();
            }
        });

        return holder;
    }

    protected DemosBindingHolder<T> createHolder(T target) {
        return new DemosBindingHolder<>(target);
    }

    /**
     * Keeps the two button views. The constructor ignores target and holds no reference to it.
     */
    protected static class DemosBindingHolder<T extends SaDemosView> implements Unbinder {
        View documentsButton;
        View videosButton;

        protected DemosBindingHolder(T target) {

        }
    }
}
