/*
 * Posts and cancels status-bar notifications that use a fixed icon and the app name as title,
 * keyed by an ID the caller supplies. Posting again with the same ID replaces the notification
 * already shown, and removeNotifications with that ID clears it.
 */
package io.telrenix.tursimo.notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import io.telrenix.tursimo.R;

public class SyncingNotification {
    /**
     * These two values differ, so resource and photo messages can be shown as two separate
     * notifications.
     */
    public static final int resourceNotificationID = 823;
    public static final int photoNotificationID = 825;

    private SyncingNotification() {
    }

    public static void notifyAction(Context context, String contentText, int ID, boolean autoCancel) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setAutoCancel(autoCancel);
        NotificationManagerCompat.from(context).notify(ID, mBuilder.build());
    }

    public static void removeNotifications(Context context, int ID) {
        NotificationManagerCompat.from(context).cancel(ID);
    }
}
