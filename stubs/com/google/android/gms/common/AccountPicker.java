package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play services account chooser, as the app calls it (the served library needs
 * Play services, which no test device has): hands on to the platform's account chooser.
 */
public final class AccountPicker {

    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] types, boolean alwaysPrompt,
            String description, String authTokenType, String[] features, Bundle options) {
        return AccountManager.newChooseAccountIntent(selected, allowable, types, alwaysPrompt, description,
                authTokenType, features, options);
    }
}
