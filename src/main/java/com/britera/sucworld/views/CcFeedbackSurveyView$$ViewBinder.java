/*
 * Connects the four views of the feedback survey entry screen to the activity's fields by layout
 * id: the survey id and organization code inputs, the organization name label and the submit
 * button. Each lookup throws an exception naming the field if the view is missing. The returned
 * unbinder sets all four fields back to null, and it can do so only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import com.britera.sucworld.R;

public class CcFeedbackSurveyView$$ViewBinder<T extends CcFeedbackSurveyView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.survey_id_field, "field 'mSurveyIDField'");
    finder.castView(view, R.id.survey_id_field, "field 'mSurveyIDField'");
    // The survey id and organization code are typed into EditTexts, while the organization name
    // below is a plain TextView that the activity fills in.
    target.mSurveyIDField = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends CcFeedbackSurveyView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the target already cleared and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mSurveyIDField = null;
      target.mSubmitBtnField = null;
      target.mOrganizationCodeField = null;
      target.mOrganizationNameField = null;
      this.target = null;
    }
  }
}
