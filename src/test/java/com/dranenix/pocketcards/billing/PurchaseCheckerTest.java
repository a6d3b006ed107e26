/*
 * Builds a PurchaseChecker from a new BillingConfig and checks that checker.a returns false for a
 * one-order JSON string and a signature, and that once the checker is passed to a_2.a and the same
 * order goes through onPurchaseStateChanged, a_2.a reports no entries for the product id "words".
 */
package com.dranenix.pocketcards.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.robotmedia.billing.a_2;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckerTest {

    @Test
    public void noPurchaseIsAcceptedWithoutThePublicKey() throws Exception {
        String order = "{\"orders\":[{\"productId\":\"words\",\"purchaseState\":0,\"purchaseTime\":1}]}";
        PurchaseChecker checker = new PurchaseChecker(new BillingConfig());
        assertFalse(checker.a(order, "signature"));

        a_2.a(checker);
        a_2.onPurchaseStateChanged(RuntimeEnvironment.getApplication(), order, "signature");
        assertEquals(0, a_2.a(RuntimeEnvironment.getApplication(), "words").size());
    }
}
