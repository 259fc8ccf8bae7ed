/*
 * Wires five views of the theory-class screen into the activity's fields and clears them again.
 * bind looks each view up by id as a required view, has the finder check its type against the
 * field, then assigns it. It returns an unbinder holding the same target. unbind nulls those same
 * five fields, and after that the unbinder refuses a second call.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.TouchImageView;

public class SaCertificationTheoryClassesDetailsView$$ViewBinder<T extends SaCertificationTheoryClassesDetailsView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Created before any lookup so that the unbinder returned at the end holds the same target
        // that the fields are assigned on.
        ViewUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails with the quoted field name when the id is absent from the source,
        // so a layout missing any of these ids stops binding at that view.
        View view =  finder.findRequiredView(source, R.id.bitmap_image_field, "field " +
                "'mTouchImageView'");
        finder.castView(view, R.id.bitmap_image_field, "field 'mTouchImageView'");
        target.mTouchImageView = (TouchImageView) view;
        view =  finder.findRequiredView(source, R.id.previous_btn_field, "field 'mPreviousBtnField'");
        finder.castView(view, R.id.previous_btn_field, "field 'mPreviousBtnField'");
        target.mPreviousBtnField = (Button) view;
        view =  finder.findRequiredView(source, R.id.next_btn_field, "field 'mNextBtnField'");
        finder.castView(view, R.id.next_btn_field, "field 'mNextBtnField'");
        target.mNextBtnField = (Button) view;
        view =  finder.findRequiredView(source, R.id.finish_btn_field, "field 'mFinishBtnField'");
        finder.castView(view, R.id.finish_btn_field, "field 'mFinishBtnField'");
        target.mFinishBtnField = (Button) view;
        view =  finder.findRequiredView(source, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
        finder.castView(view, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
        target.mPageNavigationField = (TextView) view;
        return unbinder;

    }

    /**
     * The returned unbinder keeps the target until unbind(), which nulls the bound fields.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends SaCertificationTheoryClassesDetailsView>
            implements Unbinder {
        private T target;
        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds target already null and throws instead of clearing the fields
            // twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Overridable step that unbind() runs while the target is still held; it nulls exactly the
         * fields that bind assigned.
         */
        protected void unbind(T target) {
            target.mTouchImageView = null;
            target.mPreviousBtnField = null;
            target.mNextBtnField = null;
            target.mFinishBtnField = null;
            target.mPageNavigationField = null;
        }


    }
}
