/*
 * Subclass that fixes restorePurchases to true and adds no behaviour of its own.
 */
package com.dranenix.pocketcards;

import android.app.Activity;

/**
 * Billing observer that always restores the transactions once billing is checked.
 */
class SimpleBillingListener extends MainBillingListener {

    SimpleBillingListener(MainActivity outer, Activity activity) {
        super(outer, activity, true);
    }
}
