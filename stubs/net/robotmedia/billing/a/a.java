package net.robotmedia.billing.a;

import android.app.Activity;

import net.robotmedia.billing.b.d;

/**
 * Stand-in for the billing library's observer base class, under the name the app uses
 * (robotmedia billing is not served by any registry). Registered with a_2.a(observer).
 */
public abstract class a {

    protected final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Result of the billing check a_2.a(Context) makes. */
    public abstract void onBillingChecked(boolean supported);

    /** A validated transaction of the product changed its state. */
    public abstract void onPurchaseStateChanged(String productId, d state);
}
