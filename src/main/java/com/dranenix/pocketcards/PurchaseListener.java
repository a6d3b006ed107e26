/*
 * Holds one Module and reacts only to a state change for its productId whose state equals
 * d.PURCHASED; the billing-check callback is empty.
 */
package com.dranenix.pocketcards;

import android.app.Activity;

import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;

import net.robotmedia.billing.a.a;
import net.robotmedia.billing.b.d;

/**
 * Follows the purchase of one module: once it is reported purchased, the module gets the full
 * license and its cards are downloaded.
 */
class PurchaseListener extends a {

    final MainActivity activity;
    private final Module module;

    PurchaseListener(MainActivity outer, Activity activity, Module module) {
        super(activity);
        this.activity = outer;
        this.module = module;
    }

    @Override
    public void onBillingChecked(boolean supported) {
    }

    @Override
    public void onPurchaseStateChanged(String productId, d state) {
        // module.productId is the receiver of equals, so it must be non-null, while a null
        // productId argument just fails the match. On a match a_2.b is called with this listener
        // first, then the purchase is applied and the module unlocked.
        if (module.productId.equals(productId) && state == d.PURCHASED) {
            net.robotmedia.billing.a_2.b(this);
            activity.applyPurchaseState(productId);
            activity.unlockModule(module.categoryId, module.moduleId, LicenseType.FULL);
        }
    }
}
