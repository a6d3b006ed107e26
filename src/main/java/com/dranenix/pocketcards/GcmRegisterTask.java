/*
 * Registers on a background thread with the sender id taken from resources. The id returned goes
 * to PocketCardsApi.registerPush, then into the settings and the activity field.
 */
package com.dranenix.pocketcards;

import android.os.AsyncTask;

import com.dranenix.pocketcards.network.PocketCardsApi;

/**
 * Registers the device for push messages, sends the registration id to the server and stores it,
 * so the next launches skip the registration.
 */
class GcmRegisterTask extends AsyncTask<String, String, String> {

    final MainActivity activity;

    GcmRegisterTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String registrationId = activity.gcm.register(activity.getString(R.string.gcm_sender_id));
            new PocketCardsApi().registerPush(registrationId);
            // Saved only after the server call returns, so a failed upload leaves no id stored.
            // Any exception makes the task return null.
            activity.settings.setGcmRegistrationId(registrationId);
            activity.registrationId = registrationId;
            return registrationId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
