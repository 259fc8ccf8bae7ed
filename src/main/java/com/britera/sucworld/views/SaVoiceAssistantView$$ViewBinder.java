/*
 * Copies four views from an inflated layout into the package-private fields of a
 * SaVoiceAssistantView and returns an Unbinder for the binding. bind looks up each view by
 * resource id through the Finder and then assigns it with a cast, so all four fields are set by
 * the time bind returns.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaVoiceAssistantView$$ViewBinder<T extends com.britera.sucworld.views.SaVoiceAssistantView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup but keeps no reference to the target, so its
        // unbind leaves the four fields as they were.
        ViewUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // The quoted field description is the text the Finder reports when the id is missing or
        // the view has another type. The assignment is done by the plain cast two lines later.
        view = finder.findRequiredView(source, R.id.header_field, "field 'mHeaderField'");
        finder.castView(view, R.id.header_field, "field 'mHeaderField'");
        target.mHeaderField = (TextView) view;

        view = finder.findRequiredView(source, R.id.am_listening_english_field, "field 'mListeningEnglishField'");
        finder.castView(view, R.id.am_listening_english_field, "field 'mListeningEnglishField'");
        target.mListeningEnglishField = (TextView) view;

        view = finder.findRequiredView(source, R.id.logo_image_field, "field 'mLogoImageField'");
        finder.castView(view, R.id.logo_image_field, "field 'mLogoImageField'");
        target.mLogoImageField = (ImageView) view;

        view = finder.findRequiredView(source, R.id.mic_image_field, "field 'mMicImageField'");
        finder.castView(view, R.id.mic_image_field, "field 'mMicImageField'");
        target.mMicImageField = (ImageView) view;

        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends com.britera.sucworld.views.SaVoiceAssistantView>
            implements Unbinder {

        protected ViewUnbinder(T target) { }

        public final void unbind() {
        }
    }
}
