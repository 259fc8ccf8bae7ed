/*
 * Wires the programme overview screen to its layout: bind looks up the three phase buttons in the
 * given source, routes each button's clicks to the matching target method, and returns a holder
 * that keeps the buttons so unbind can detach those listeners later.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDCCertificateProgrammeOneView$$ViewBinder<T extends SaDCCertificateProgrammeOneView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The holder is created before any lookup so each found button can be recorded on it for
        // unbind.
        ProgrammeOneHolder unbinder = createHolder(target);
        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // names the method in that failure message.
        view = finder.findRequiredView(source, R.id.phase_one_btn_field, "method 'phaseOneSelected'");
        unbinder.phaseOneButton = view;
        // The debouncing listener drops a click that arrives while an earlier click is still being
        // handled, so a fast double tap calls the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.phaseOneSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.phase_two_btn_field, "method 'phaseTwoSelected'");
        unbinder.phaseTwoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.phaseTwoSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.phase_three_btn_field, "method 'phaseThreeSelected'");
        unbinder.phaseThreeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.phaseThreeSelected();
            }
        });
        return unbinder;
    }

    protected ProgrammeOneHolder<T> createHolder(T target) {
        return new ProgrammeOneHolder<T>(target);
    }

    protected static class ProgrammeOneHolder<T extends SaDCCertificateProgrammeOneView> implements Unbinder {
        View phaseOneButton;
        View phaseTwoButton;
        View phaseThreeButton;

        protected ProgrammeOneHolder(T target) {
        }

        /**
         * Clears each button's listener and reference; it expects bind to have set all three
         * fields.
         */
        @Override
        public void unbind() {
            phaseOneButton.setOnClickListener(null);
            phaseOneButton = null;
            phaseTwoButton.setOnClickListener(null);
            phaseTwoButton = null;
            phaseThreeButton.setOnClickListener(null);
            phaseThreeButton = null;
        }
    }
}
