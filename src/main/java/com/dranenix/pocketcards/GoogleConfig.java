/*
 * Two public static fields read elsewhere; emptyValue has no initializer, so it is null until some
 * code assigns it.
 */
package com.dranenix.pocketcards;

/**
 * Values the billing code reads: emptyValue is the device id (set in
 * PocketcardsApplication.onCreate), publicKey the store's licence key. No key is given, so
 * PurchaseChecker refuses every purchase.
 */
public final class GoogleConfig {
    public static String emptyValue;
    public static String publicKey = "";
}
