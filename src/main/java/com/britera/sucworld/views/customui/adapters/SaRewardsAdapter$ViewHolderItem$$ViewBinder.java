/*
 * Binds the three views of a scratch-card row into its holder: the earned-amount text, the cover
 * image, and the layout that wraps the amount. bind finds each required view by id, checks its
 * type, and assigns it in that order before returning the unbinder from createUnbinder. That
 * unbinder stores no reference, and its unbind is empty, so the fields are never cleared.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaRewardsAdapter$ViewHolderItem$$ViewBinder<T extends SaRewardsAdapter.ViewHolderItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.smart_cash_earned_field, "field 'mSmartCashEarnedField'");
        finder.castView(view, R.id.smart_cash_earned_field, "field 'mSmartCashEarnedField'");
        target.mSmartCashEarnedField = (TextView) view;
        // The image view's id is scratch_view_field, but the holder field it fills is
        // mScratchImageField.
        view = finder.findRequiredView(source, R.id.scratch_view_field, "field 'mScratchImageField'");
        finder.castView(view, R.id.scratch_view_field, "field 'mScratchImageField'");
        target.mScratchImageField = (ImageView) view;
        view = finder.findRequiredView(source, R.id.scratch_layout_field, "field 'mScratchLayoutField'");
        finder.castView(view, R.id.scratch_layout_field, "field 'mScratchLayoutField'");
        target.mScratchLayoutField = (LinearLayout) view;
        return unbinder;
    }

    /**
     * bind obtains its unbinder only through this protected method, so a subclass can replace it.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SaRewardsAdapter.ViewHolderItem> implements Unbinder {

        protected ViewHolderUnbinder(T target) {

        }

        @Override
        public void unbind() {

        }
    }
}
