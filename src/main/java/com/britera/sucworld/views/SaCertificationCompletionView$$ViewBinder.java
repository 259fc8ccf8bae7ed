/*
 * Connects SaCertificationCompletionView's five required views and its next button through
 * ButterKnife, and returns a holder that undoes those links. bind looks up each id in the source,
 * casts the view into the matching target field and gives the button a debouncing click listener
 * that calls nextSelected. The holder keeps the button and the target so that unbind can clear the
 * listener and null every field, and it allows only one unbind call.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCertificationCompletionView$$ViewBinder<T extends SaCertificationCompletionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The holder is created first so the button can be stored on it as the views are found; a
        // subclass may override createHolder to supply its own holder.
        SaCertificationCompletionView$$ViewBinder.BindingHolder<T> holder = createHolder(target);
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the source,
        // so every id looked up here must exist in the bound layout.
        view = finder.findRequiredView(source, R.id.certification_body_field, "field 'mCertificationBodyField'");
        target.mCertificationBodyField = finder.castView(view, R.id.certification_body_field, "field 'mCertificationBodyField'");
        view = finder.findRequiredView(source, R.id.teacher_name_field, "field 'mTeacherNameField'");
        target.mTeacherNameField = finder.castView(view, R.id.teacher_name_field, "field 'mTeacherNameField'");
        view = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
        target.mSignatureImageField = finder.castView(view, R.id.signature_image_field, "field 'mSignatureImageField'");
        view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
        target.mDateField = finder.castView(view, R.id.date_field, "field 'mDateField'");
        view = finder.findRequiredView(source, R.id.certification_header_field, "field 'mCertificationHeaderField'");
        target.mCertificationHeaderField = finder.castView(view, R.id.certification_header_field, "field 'mCertificationHeaderField'");
        // The same lookup result goes into the holder, for unbind, and into view, which then
        // receives the click listener.
        holder.button = view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextSelected'");
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call
        // nextSelected twice in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextSelected();
            }
        });
        return holder;
    }

    protected SaCertificationCompletionView$$ViewBinder.BindingHolder<T> createHolder(T target) {
        return new BindingHolder<>(target);
    }

    /**
     * Holds the bound button reference and the target until unbind().
     */
    protected static class BindingHolder<T extends SaCertificationCompletionView> implements Unbinder {
        private T target;
        View button;
        protected BindingHolder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target is nulled after the first unbind, so a second call throws instead of clearing
            // the fields again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Removes the listener before dropping the button, so the view no longer reaches the
         * target through the listener.
         */
        protected void unbind(T target) {
            button.setOnClickListener(null);
            button = null;
            target.mCertificationBodyField = null;
            target.mTeacherNameField = null;
            target.mSignatureImageField = null;
            target.mDateField = null;
            target.mCertificationHeaderField = null;
        }
    }
}
