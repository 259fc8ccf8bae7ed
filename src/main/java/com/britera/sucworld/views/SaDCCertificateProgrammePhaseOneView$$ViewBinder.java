/*
 * Binds the phase one screen's recycler view: bind looks up the required view, checks that it is a
 * RecyclerView and assigns it to the target's field; the returned holder's unbind has nothing to
 * release, so the field is left set.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDCCertificateProgrammePhaseOneView$$ViewBinder<T extends SaDCCertificateProgrammePhaseOneView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        PhaseOneHolder unbinder = createHolder(target);
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        // castView fails with the field description if the view has the wrong type.
        finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected PhaseOneHolder<T> createHolder(T target) {
        return new PhaseOneHolder<T>(target);
    }

    protected static class PhaseOneHolder<T extends SaDCCertificateProgrammePhaseOneView> implements Unbinder {
        protected PhaseOneHolder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
