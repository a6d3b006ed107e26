/*
 * Wraps a NotificationCompat.Builder: callers set icons, title, text, flags and a tap action, then
 * call show() to post the result under the id given at construction. With a non-zero content
 * layout id, title and text go into views of a RemoteViews layout instead of the standard fields.
 * Setters only change the builder, so nothing appears until show() runs, and later show() calls
 * with the same id update the same notification.
 */
package com.dranenix.pocketcards.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Builds and posts a notification, optionally using a custom content layout.
 */
public class NotificationHelper {

    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;
    private final Context appContext;
    private int titleViewId = 0;
    private int messageViewId = 0;
    private int extraViewId = 0;
    private int layoutId=0;
    private RemoteViews remoteViews;
    private int notificationId;

    public NotificationHelper(Context context, int notificationId){
        this(context, notificationId, 0, 0, 0, 0);
    }

    /**
     * Passing contentViewId 0 selects the standard notification fields, and the three view ids are
     * then ignored.
     */
    public NotificationHelper(Context context, int notificationId, int contentViewId, int titleViewId, int messageViewId, int extraViewId) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(appContext);
        // Auto-cancel starts on; setAutoCancel(false) can turn it off before show().
        builder.setAutoCancel(true);
        this.notificationId = notificationId;
        if (contentViewId!=0){
            remoteViews = new RemoteViews("com.dranenix.pocketcards", contentViewId);
            builder.setContent(remoteViews);
            this.layoutId=contentViewId;
            this.titleViewId = titleViewId;
            this.messageViewId = messageViewId;
            this.extraViewId = extraViewId;
        }
        // An empty Intent wrapped here gives the builder a content intent from the start;
        // setContentIntent replaces it.
        setContentIntent(PendingIntent.getActivity(appContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    }

    public void show() {
        notificationManager.notify(notificationId, builder.build());
    }


    public void setSmallIcon(int iconRes) {
        builder.setSmallIcon(iconRes);
    }

    public void setContentIntent(PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent);
    }

    public void setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
    }

    public void setTitle(CharSequence text) {
        // layoutId is non-zero only when a custom layout was given, and it decides between the
        // builder's title field and the layout's title view.
        if (layoutId==0){
            builder.setContentTitle(text);
        }else {
            // A custom layout without a title view id has nowhere to put the title, so this fails
            // with IllegalStateException.
            if (titleViewId == 0)
                throw new IllegalStateException();
            remoteViews.setTextViewText(titleViewId, text);
        }
    }


    public void setOngoing(boolean on){
        builder.setOngoing(on);
    }

    public void setText(CharSequence text) {
        if (layoutId==0){
            builder.setContentText(text);
        }else {
            if (titleViewId == 0)
                throw new IllegalStateException();
            remoteViews.setTextViewText(messageViewId, text);
        }
    }

    public void setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }
}
