/*
 * Returns false when the config or its b() value is empty or when signedData is null, and
 * otherwise returns LicenseVerifier's answer.
 */
package com.dranenix.pocketcards.billing;

import android.text.TextUtils;
import android.util.Log;

import net.robotmedia.billing.c_2;

public class PurchaseChecker implements net.robotmedia.billing.c.b {
    private final String tag = getClass().getSimpleName();
    private c_2 config;
    private LicenseVerifier verifier;

    public PurchaseChecker(c_2 config) {
        this.config = config;
        this.verifier = new LicenseVerifier();
    }

    @Override
    public boolean a(String signedData, String signature) {
        boolean verified = false;
        // Each rejected case is logged under the "Billing" tag; a null signature is not checked
        // here and goes on to the verifier.
        if (this.config == null || TextUtils.isEmpty(config.b())) Log.w("Billing", "Please set the public key or turn on debug mode");
        else if (signedData == null) Log.e("Billing", "Data is null");
        else verified = verifier.verify(signedData, signature);
        return verified;
    }
}
