/*
 * Implements c_2 by returning a fixed 20-byte array from a() and GoogleConfig.publicKey from b().
 */
package com.dranenix.pocketcards.billing;

import com.dranenix.pocketcards.GoogleConfig;

import net.robotmedia.billing.c_2;

public class BillingConfig implements c_2 {
    @Override
    public byte[] a() {
        return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public String b() {
        return GoogleConfig.publicKey;
    }
}
