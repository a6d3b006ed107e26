/*
 * Only codes 0 to 3 have a constant here.
 */
package net.robotmedia.billing.b;

/**
 * Stand-in for the billing library's purchase state, under the name the app uses (robotmedia
 * billing is not served by any registry); ordinal = the store's purchaseState code.
 */
public enum d {
    PURCHASED, CANCELLED, REFUNDED, EXPIRED
}
