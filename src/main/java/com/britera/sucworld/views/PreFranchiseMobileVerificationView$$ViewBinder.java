/*
 * Binds the two view fields of PreFranchiseMobileVerificationView to the views with ids
 * mobile_no_field and submit_btn_field, and returns an unbinder that clears them again. bind looks
 * up each required view in the source, assigns it to the target's field, and hands back the
 * unbinder created for that target.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PreFranchiseMobileVerificationView$$ViewBinder<T extends com.britera.sucworld.views.PreFranchiseMobileVerificationView>
        implements ViewBinder<T> {
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }
    
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> viewBinding = this.createUnbinder(target);
        // The last argument names the field, for use in the error raised when the view is missing.
        View view = finder.findRequiredView(source, R.id.mobile_no_field, "field 'mPhoneNoField'");
        finder.castView(view, R.id.mobile_no_field, "field 'mPhoneNoField'");
        target.mPhoneNoField = (EditText) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        return viewBinding;
    }
    
    protected static class ViewUnbinder<T extends com.britera.sucworld.views.PreFranchiseMobileVerificationView>
            implements Unbinder {
        /**
         * The unbinder keeps the target until unbind.
         */

        private T target;

        protected ViewUnbinder(T target) {
          this.target = target;
        }

        @Override
        public void unbind() {
          // An unbinder works once: a second call finds target already null and throws.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          target.mPhoneNoField = null;
          target.mSubmitBtnField = null;
          // Dropping the target last lets the activity and its views be released even while this
          // unbinder is still referenced.
          target = null;
        }
    }
}
