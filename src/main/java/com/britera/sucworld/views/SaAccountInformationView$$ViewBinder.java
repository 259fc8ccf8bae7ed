/*
 * Lets the user pick an academic year and see the school's delivery challan and payment amounts
 * for it on a details screen. onCreate binds the views, fills the year spinner and reads the
 * organization code from the launching intent. The submit button calls fetchChallanInfo, which
 * builds the request body and passes it to requestChallanInfo. The Volley callback reads the first
 * returned record into two fields. openDetails then forwards those fields, the selected year id
 * and the organization code as intent extras.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAccountInformationView$$ViewBinder<T extends SaAccountInformationView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InformationViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Fails with an error naming mAcademicYearSpinnerField if the layout has no view with this
        // id; the field is package-private, so this binder must stay in the activity's package.
        view = finder.findRequiredView(source, R.id.academic_year_spinner_field, "field 'mAcademicYearSpinnerField'");
        finder.castView(view, R.id.academic_year_spinner_field, "field 'mAcademicYearSpinnerField'");
        target.mAcademicYearSpinnerField = (Spinner) view;
        return unbinder;
    }

    protected InformationViewUnbinder<T> createUnbinder(T target) {
        return new InformationViewUnbinder<T>(target);
    }

    protected static class InformationViewUnbinder<T extends SaAccountInformationView> implements Unbinder {
        protected InformationViewUnbinder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
