/*
 * Binds the six buttons of SaSchoolDetailsView to its click methods and later undoes that binding.
 * bind looks up each view by id, wraps the matching target method in a debouncing click listener
 * and stores the view in a holder, which it returns as the Unbinder. unbind on that holder removes
 * every listener and drops the references, and it may run only once.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaSchoolDetailsView$$ViewBinder<T extends SaSchoolDetailsView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        DetailsViewHolder<T> viewHolder = createViewHolder(target);
        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the method in that error.
        viewHolder.logoutButton = finder.findRequiredView(source, R.id.logout_icon_btn_field, "method 'logoutSelected'");
        // Butterknife's debouncing listener ignores repeat clicks in quick succession, so a double
        // tap reaches logoutSelected once.
        viewHolder.logoutButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.logoutSelected();
            }
        });

        viewHolder.editButton = finder.findRequiredView(source, R.id.organization_details_btn_field, "method 'editOrganizationSelected'");
        viewHolder.editButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.editOrganizationSelected();
            }
        });

        viewHolder.agreementsButton = finder.findRequiredView(source, R.id.agreements_btn_field, "method 'agreementsSelected'");
        viewHolder.agreementsButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.agreementsSelected();
            }
        });

        viewHolder.demoVideoButton = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
        viewHolder.demoVideoButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.demoVideoSelected();
            }
        });

        viewHolder.certificationButton = finder.findRequiredView(source, R.id.certification_programme_btn_field, "method 'certificationProgrammeSelected'");
        viewHolder.certificationButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.certificationProgrammeSelected();
            }
        });

        viewHolder.digitalCampusButton = finder.findRequiredView(source, R.id.digital_campus_certification_programme_btn_field, "method 'digitalCampusCertificateProgrammeSelected'");
        viewHolder.digitalCampusButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.digitalCampusCertificateProgrammeSelected();
            }
        });

        return viewHolder;
    }

    /**
     * Factory for the holder, left protected so a subclass binder can return its own holder type.
     */
    protected DetailsViewHolder<T> createViewHolder(T target) {
        return new DetailsViewHolder<T>(target);
    }

    /**
     * Holds the bound buttons and the target; unbind clears the click listeners.
     */
    protected static class DetailsViewHolder<T extends SaSchoolDetailsView> implements Unbinder {
        /**
         * Non-null while bound. unbind sets it to null and checks it to detect a second call.
         */
        private T target;
        /**
         * Kept so that unbind can detach the listener bind attached.
         */
        View logoutButton;
        View editButton;
        View agreementsButton;
        View demoVideoButton;
        View certificationButton;
        View digitalCampusButton;
        protected DetailsViewHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind throws here instead of failing on the already-nulled views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            logoutButton.setOnClickListener(null);
            logoutButton = null;
            editButton.setOnClickListener(null);
            editButton = null;
            agreementsButton.setOnClickListener(null);
            agreementsButton = null;
            demoVideoButton.setOnClickListener(null);
            demoVideoButton = null;
            certificationButton.setOnClickListener(null);
            certificationButton = null;
            digitalCampusButton.setOnClickListener(null);
            digitalCampusButton = null;
            target = null;
        }
    }
}
