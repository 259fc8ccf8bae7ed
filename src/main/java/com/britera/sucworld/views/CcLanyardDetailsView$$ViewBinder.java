/*
 * Binds the widget fields of CcLanyardDetailsView to their views in the inflated layout, looking
 * each one up by resource id. bind gets the unbinder from createUnbinder before any lookup. For
 * each field it finds the required view in source, checks it through the finder, casts it to the
 * field's widget type and stores it on the target. The unbinder is returned only after all eleven
 * fields are set, and subclasses can supply their own through the protected factory.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class CcLanyardDetailsView$$ViewBinder<T extends CcLanyardDetailsView> implements ViewBinder<T> {
  /**
   * The quoted description names the target field, so a lookup that fails reports which field it
   * was for. The lookups run in a fixed order, so if one throws, the fields after it stay
   * unassigned.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    LanyardViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source,  R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    // The organization name is bound as a plain TextView, which matches its declared type on the
    // activity; every other text input here is an EditText.
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source,  R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
    finder.castView(view, R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
    target.mNameOnLanyardField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.seventy_cm_field, "field 'mSeventyCmsField'");
    finder.castView(view, R.id.seventy_cm_field, "field 'mSeventyCmsField'");
    target.mSeventyCmsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.eighty_cm_field, "field 'mEightyCmsField'");
    finder.castView(view, R.id.eighty_cm_field, "field 'mEightyCmsField'");
    target.mEightyCmsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.ninety_cm_field, "field 'mNinetyCmsField'");
    finder.castView(view, R.id.ninety_cm_field, "field 'mNinetyCmsField'");
    target.mNinetyCmsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.hundred_cm_field, "field 'mHundredCmsField'");
    finder.castView(view, R.id.hundred_cm_field, "field 'mHundredCmsField'");
    target.mHundredCmsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.staff_tags_field, "field 'mStaffTagsField'");
    finder.castView(view, R.id.staff_tags_field, "field 'mStaffTagsField'");
    target.mStaffTagsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.color_spinner_field, "field 'mColorSpinnerField'");
    finder.castView(view, R.id.color_spinner_field, "field 'mColorSpinnerField'");
    target.mColorSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source,  R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (EditText) view;
    view = finder.findRequiredView(source,  R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  /**
   * The factory runs once per bind call, and target is the same object whose fields bind fills in.
   */
  protected LanyardViewUnbinder<T> createUnbinder(T target) {
    return new LanyardViewUnbinder<>(target);
  }

  /**
   * The constructor takes the target but keeps no reference to it.
   */
  protected static class LanyardViewUnbinder<T extends CcLanyardDetailsView> implements Unbinder {
    protected LanyardViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
