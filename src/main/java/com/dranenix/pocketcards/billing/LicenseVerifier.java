/*
 * Verifies signed purchase data by passing it with its signature to PocketCardsApi.checkReceipt
 * and returning that call's answer.
 */
package com.dranenix.pocketcards.billing;

import com.dranenix.pocketcards.GoogleConfig;
import com.dranenix.pocketcards.network.PocketCardsApi;

public class LicenseVerifier {

    private boolean verifySignature(String signedData, String signature, boolean tainted) {
        PocketCardsApi api = new PocketCardsApi();
        boolean verified = false;
        // Any exception yields false, and the finally block closes the api whether the check
        // succeeded or threw.
        try {
            verified = api.checkReceipt(signedData, signature, GoogleConfig.emptyValue);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            api.close();
        }
        return verified;
    }

    public boolean verify(String signedData, String signature) {
        return verifySignature(signedData, signature, false);
    }
}
