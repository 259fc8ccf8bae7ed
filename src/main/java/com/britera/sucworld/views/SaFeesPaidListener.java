package com.britera.sucworld.views;

import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeReceipt;

/**
 * Passes the stored receipt back to the fees view on onOkClicked. onResult does nothing.
 */
class SaFeesPaidListener implements LoadListener {

    final SaFeesCollectionPaidFeesView feesView;

    final FeeReceipt paidFees;

    SaFeesPaidListener(SaFeesCollectionPaidFeesView view, FeeReceipt s) {
        feesView = view;
        paidFees = s;
    }

    @Override
    public void onOkClicked() {
        feesView.returnSelectedFees(paidFees);
    }

    @Override
    public void onResult(Object object) {

    }
}
