/*
 * At process start, stores the telephony device id in GoogleConfig.emptyValue and passes a new
 * BillingConfig to the billing library, before any activity runs.
 */
package com.dranenix.pocketcards;

import android.telephony.TelephonyManager;

import com.dranenix.pocketcards.billing.BillingConfig;
import com.evlalio.android.AndroidApplication;

public class PocketcardsApplication extends AndroidApplication {

    @Override
    public void onCreate() {
        super.onCreate();

		GoogleConfig.emptyValue = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();

        final BillingConfig config = new BillingConfig();
        net.robotmedia.billing.a_2.a(config);
    }

}
