/*
 * Looks up the device's accounts of type "com.google" and returns the first one's name, or null
 * when there is none.
 */
package com.dranenix.pocketcards.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountHelper {

    private static Account findGoogleAccount(AccountManager accMan) {
        Account[] accounts = accMan.getAccountsByType("com.google");
        // When there are several such accounts, the first one returned is used.
        return (accounts.length > 0) ? accounts[0] : null;
    }

    public static String getGoogleAccountName(Context ctx) {
        Account account = findGoogleAccount(AccountManager.get(ctx));
        return (account == null) ? null : account.name;
    }
}
