/*
 * Receives Google Cloud Messaging intents on the IntentService worker thread and, for ordinary
 * data messages, posts a persistent notification that opens MainActivity with an update_modules
 * flag. Send-error notices, deleted-message notices and intents with empty extras post nothing.
 * Every path ends by completing the wakeful intent handed over by GcmBroadcastReceiver.
 */
package com.dranenix.pocketcards.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.dranenix.pocketcards.MainActivity;
import com.dranenix.pocketcards.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Notification id 0 is fixed, so a new message replaces the notification already shown
        // instead of adding a second one.
        final NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext(), 0);


        if (!extras.isEmpty()) {
            Log.d("GcmIntentService", extras.toString());
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-message notices are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Ongoing with auto-cancel off, the notification cannot be swiped away and stays
                // after being tapped.
                notificationHelper.setOngoing(true);
                notificationHelper.setAutoCancel(false);
                notificationHelper.setTitle(getString(R.string.gcm_new_modules_title));
                notificationHelper.setText(getString(R.string.gcm_new_modules_msg));
                notificationHelper.setSmallIcon(R.drawable.ic_launcher);
                notificationHelper.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("update_modules", true);
                // With FLAG_UPDATE_CURRENT and request code 0, a matching pending intent already
                // issued takes this intent's extras instead of keeping older ones.
                notificationHelper.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                notificationHelper.show();


            }
        }
        // Sits outside the extras check so it runs for every intent, including empty ones.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }



}
