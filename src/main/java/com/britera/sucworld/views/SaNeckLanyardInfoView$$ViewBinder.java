/*
 * Assigns the nine views of the lanyard form to the matching fields of SaNeckLanyardInfoView. bind
 * looks up each id in the source and runs castView with a field description, then stores a direct
 * cast in the field. This works because those fields are package-private and this class shares
 * their package. The returned unbinder keeps no reference, so unbind clears none of the fields.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaNeckLanyardInfoView$$ViewBinder<T extends SaNeckLanyardInfoView>
        implements ViewBinder<T>
{
    @Override public Unbinder bind(final Finder finder, final T target,
                                     Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The quoted field name is the description Butter Knife puts in its message when a
        // required view is missing.
        view = finder.findRequiredView(source, R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
        finder.castView(view, R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
        // castView's result is not kept; the field gets a plain Java cast of the same view.
        target.mNameOnLanyardField = (EditText) view;
        view = finder.findRequiredView(source, R.id.seventy_cm_field, "field 'mSeventyCmsField'");
        finder.castView(view, R.id.seventy_cm_field, "field 'mSeventyCmsField'");
        target.mSeventyCmsField = (EditText) view;
        view = finder.findRequiredView(source, R.id.eighty_cm_field, "field 'mEightyCmsField'");
        finder.castView(view, R.id.eighty_cm_field, "field 'mEightyCmsField'");
        target.mEightyCmsField = (EditText) view;
        view = finder.findRequiredView(source, R.id.ninety_cm_field, "field 'mNinetyCmsField'");
        finder.castView(view, R.id.ninety_cm_field, "field 'mNinetyCmsField'");
        target.mNinetyCmsField = (EditText) view;
        view = finder.findRequiredView(source, R.id.hundred_cm_field, "field 'mHundredCmsField'");
        finder.castView(view, R.id.hundred_cm_field, "field 'mHundredCmsField'");
        target.mHundredCmsField = (EditText) view;
        view = finder.findRequiredView(source, R.id.staff_tags_field, "field 'mStaffTagsField'");
        finder.castView(view, R.id.staff_tags_field, "field 'mStaffTagsField'");
        target.mStaffTagsField = (EditText) view;
        // The colour field is the only Spinner; every other field here is an EditText, except the
        // Button bound last.
        view = finder.findRequiredView(source, R.id.color_spinner_field, "field 'mColorSpinnerField'");
        finder.castView(view, R.id.color_spinner_field, "field 'mColorSpinnerField'");
        target.mColorSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
        finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
        target.mCommentsField = (EditText) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        return unbinder;
    }

    /** Creates a unbinder instance for the view type. */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<T>(target);
    }

    /** Unbinder handed back for the bound view type; it holds nothing to release. */
    protected static class ViewUnbinder<T extends SaNeckLanyardInfoView> implements Unbinder {

        /**
         * The target is taken but not stored.
         */
        protected ViewUnbinder(T target){}

        @Override public void unbind() {
        }
    }
}
