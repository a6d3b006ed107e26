/*
 * Stores the billing check result in activity.billingSupported and does nothing more on that
 * callback. Whether purchase changes are applied is fixed at construction by restorePurchases.
 */
package com.dranenix.pocketcards;

import android.app.Activity;

import net.robotmedia.billing.a.a;
import net.robotmedia.billing.b.d;

/**
 * Billing observer of the home screen: records whether billing is supported and, when asked to
 * restore purchases, applies every purchase state change to the module's license.
 */
class MainBillingListener extends a {

    final MainActivity activity;
    /**
     * False makes onPurchaseStateChanged ignore every change; SimpleBillingListener passes true.
     */
    private final boolean restorePurchases;

    MainBillingListener(MainActivity outer, Activity activity, boolean restorePurchases) {
        super(activity);
        this.activity = outer;
        this.restorePurchases = restorePurchases;
    }

    @Override
    public void onBillingChecked(boolean supported) {
        activity.billingSupported = supported;
    }

    /**
     * The billing check also restores the known transactions; they are applied only when this
     * observer restores purchases.
     */
    @Override
    public void onPurchaseStateChanged(String productId, d state) {
        if (restorePurchases) {
            activity.applyPurchaseState(productId);
        }
    }
}
