/*
 * Fills the three views of a pending-process-step row into its view holder. For each id, bind
 * finds the required view in the source, checks it against the expected type, and stores it in the
 * holder field. The order is fixed: name, status button, message. The unbinder it returns keeps no
 * reference to the holder, and its unbind has an empty body, so the fields stay set after
 * unbinding.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDCCertificateProgrammePendingAdapter$ViewHolderItem$$ViewBinder<T extends SaDCCertificateProgrammePendingAdapter.ViewHolderItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The quoted text names the holder field, so that a lookup or cast problem reports which
        // field was being bound.
        view = finder.findRequiredView(source, R.id.step_name_field, "field 'mStepNameField'");
        finder.castView(view, R.id.step_name_field, "field 'mStepNameField'");
        target.mStepNameField = (TextView) view;
        view = finder.findRequiredView(source, R.id.step_status_field, "field 'mStatusField'");
        finder.castView(view, R.id.step_status_field, "field 'mStatusField'");
        // The status view is bound as a Button because the adapter enables, disables and listens
        // for clicks on it.
        target.mStatusField = (Button) view;
        view = finder.findRequiredView(source, R.id.process_message_field, "field 'mProcessMessageField'");
        finder.castView(view, R.id.process_message_field, "field 'mProcessMessageField'");
        target.mProcessMessageField = (TextView) view;
        return unbinder;
    }

    /**
     * This is protected so that a subclass can return its own unbinder; bind always gets its
     * unbinder through this method.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SaDCCertificateProgrammePendingAdapter.ViewHolderItem> implements Unbinder {

        protected ViewHolderUnbinder(T target) {

        }

        @Override
        public void unbind() {

        }
    }
}
