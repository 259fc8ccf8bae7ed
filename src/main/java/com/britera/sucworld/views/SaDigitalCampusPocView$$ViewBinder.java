/*
 * Binds SaDigitalCampusPocView for ButterKnife. It assigns the POC RecyclerView straight into the
 * target's field and sets a debounced click listener on the add button that calls
 * addNewPocSelected. Only the button goes into the holder, so unbind clears that listener but
 * leaves mRecyclerView set on the target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDigitalCampusPocView$$ViewBinder<T extends SaDigitalCampusPocView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        PocBindingHolder<T> holder = createHolder(target);

        View view;

        view = finder.findRequiredView(source, R.id.poc_members_list, "field 'mRecyclerView'");
        // castView fails, naming the field, if the view is not a RecyclerView. Its return value is
        // unused, and the plain cast below assigns the field.
        finder.castView(view, R.id.poc_members_list, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;

        holder.addPocButton = finder.findRequiredView(source, R.id.add_new_poc_btn_field, "method 'addNewPocSelected'");
        holder.addPocButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addNewPocSelected();
            }
        });

        return holder;
    }

    protected PocBindingHolder<T> createHolder(T target) {
        return new PocBindingHolder<>(target);
    }

    protected static class PocBindingHolder<T extends SaDigitalCampusPocView> implements Unbinder {
        View addPocButton;

        protected PocBindingHolder(T target) {

        }

        @Override
        public void unbind() {
            addPocButton.setOnClickListener(null);
            addPocButton = null;
        }
    }
}
