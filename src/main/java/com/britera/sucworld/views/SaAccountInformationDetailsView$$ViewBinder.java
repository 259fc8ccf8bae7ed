/*
 * Connects the activity's layout to its fields and click handlers. bind looks up each view in the
 * source by id and stores the eight display views in the target's fields. It then attaches
 * debounced click listeners to three detail buttons, and each listener calls the matching method
 * on the target. The returned holder keeps the three button views, and its unbind does nothing, so
 * the fields and listeners stay in place after unbinding. Every lookup is required, so bind can
 * only succeed once the target's layout holds all eleven ids.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAccountInformationDetailsView$$ViewBinder<T extends SaAccountInformationDetailsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The holder is created first so the button views can be stored in it as they are found.
        SaAccountInformationDetailsView$$ViewBinder.ViewBinderHolder<T> holder = this.createHolder(target);
        // The quoted description names the member being bound and is the text the finder reports
        // when the id is absent from the source.
        View view = (View)finder.findRequiredView(source, R.id.delivery_challan_amount_field, "field 'mDeliveryChallanAmountField'");
        finder.castView(view, R.id.delivery_challan_amount_field, "field 'mDeliveryChallanAmountField'");
        // If the layout has a view of a different class under this id, this cast fails with a
        // ClassCastException.
        target.mDeliveryChallanAmountField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.received_amount_field, "field 'mReceivedAmountField'");
        finder.castView(view, R.id.received_amount_field, "field 'mReceivedAmountField'");
        target.mReceivedAmountField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.wave_off_field, "field 'mWaveOffField'");
        finder.castView(view, R.id.wave_off_field, "field 'mWaveOffField'");
        target.mWaveOffField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.wave_off_layout_field, "field 'mWaveOffLayoutField'");
        finder.castView(view, R.id.wave_off_layout_field, "field 'mWaveOffLayoutField'");
        target.mWaveOffLayoutField = (LinearLayout)view;
        view = (View)finder.findRequiredView(source, R.id.outstanding_amount_field, "field 'mOutstandingAmountField'");
        finder.castView(view, R.id.outstanding_amount_field, "field 'mOutstandingAmountField'");
        target.mOutstandingAmountField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.outstanding_amount_label_field, "field 'mOutstandingAmountLabelField'");
        finder.castView(view, R.id.outstanding_amount_label_field, "field 'mOutstandingAmountLabelField'");
        target.mOutstandingAmountLabelField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.colon_field, "field 'mColonField'");
        finder.castView(view, R.id.colon_field, "field 'mColonField'");
        target.mColonField = (TextView)view;
        view = (View)finder.findRequiredView(source, R.id.pay_now_btn_field, "field 'mPayNowBtnField'");
        finder.castView(view, R.id.pay_now_btn_field, "field 'mPayNowBtnField'");
        target.mPayNowBtnField = (Button)view;
        // The three click targets are separate views from the amount fields, and the target has no
        // field for them; only the holder keeps a reference.
        holder.deliveryChallanButton = (View)finder.findRequiredView(source, R.id.delivery_challan_amount_details_btn_field, "method 'deliveryChallanAmountDetailsSelected'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a rapid double tap calls the target method once.
        holder.deliveryChallanButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickOnView) {
                target.deliveryChallanAmountDetailsSelected();
            }
        });
        holder.receivedAmountButton = (View)finder.findRequiredView(source, R.id.received_amount_btn_field, "method 'receivedAmountDetailsSelected'");
        holder.receivedAmountButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickOnView) {
                target.receivedAmountDetailsSelected();
            }
        });
        holder.waveOffButton = (View)finder.findRequiredView(source, R.id.wave_off_btn_field, "method 'waveOffDetailsSelected'");
        holder.waveOffButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickOnView) {
                target.waveOffDetailsSelected();
            }
        });
        // Callers unbind through this holder later.
        return holder;
    }

    /**
     * Overridable hook that supplies the holder which bind fills and returns.
     */
    protected SaAccountInformationDetailsView$$ViewBinder.ViewBinderHolder<T> createHolder(T target) {
        return new SaAccountInformationDetailsView$$ViewBinder.ViewBinderHolder<>(target);
    }

    /**
     * Holds the three click views; the constructor ignores its target and unbind releases nothing.
     */
    protected static class ViewBinderHolder<T extends SaAccountInformationDetailsView> implements Unbinder {
        View deliveryChallanButton;
        View receivedAmountButton;
        View waveOffButton;

        protected ViewBinderHolder(T target) {
        }

        public void unbind() {
        }
    }
}
