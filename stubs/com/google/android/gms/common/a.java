package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play services account chooser, under the name the app calls (Play services
 * are not served by any registry): hands on to the platform's account chooser.
 */
public final class a {

    public static Intent a(Account selected, ArrayList<Account> allowable, String[] types, boolean alwaysPrompt,
            String description, String authTokenType, String[] features, Bundle options) {
        return AccountManager.newChooseAccountIntent(selected, allowable, types, alwaysPrompt, description,
                authTokenType, features, options);
    }
}
