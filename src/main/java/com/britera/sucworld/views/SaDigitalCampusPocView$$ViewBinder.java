package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Assigns target.mRecyclerView and wires the add button. initViews dereferences mRecyclerView, so
 * this must run before it.
 */
public class SaDigitalCampusPocView$$ViewBinder<T extends SaDigitalCampusPocView> implements c_2<T> {
    @Override
    public Unbinder a(b finder, T target, Object source) {
        PocBindingHolder<T> holder = createHolder(target);

        View view;

        view = (View) finder.e(source, R.id.poc_members_list, "field 'mRecyclerView'");
        finder.a(view, R.id.poc_members_list, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;

        holder.addPocButton = (View) finder.e(source, R.id.add_new_poc_btn_field, "method 'addNewPocSelected'");
        holder.addPocButton.setOnClickListener(new a() {
            @Override
            public void a(View view) {
                target.addNewPocSelected();
            }
        });

        return holder;
    }

    protected PocBindingHolder<T> createHolder(T target) {
        return new PocBindingHolder<>(target);
    }

    /**
     * Keeps only the add button view. The target argument is not stored.
     */
    protected static class PocBindingHolder<T extends SaDigitalCampusPocView> implements Unbinder {
        View addPocButton;

        protected PocBindingHolder(T target) {

        }
    }
}
