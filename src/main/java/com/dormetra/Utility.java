/*
 * Creates the low-importance channel that the background service notification uses.
 */
package com.dormetra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class Utility {

    public static final String CHANNEL_ID = "BackgroundServiceChannel";

    public static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not fail, so this can run on every start
        // of MyBackgroundService.
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
    }
}
