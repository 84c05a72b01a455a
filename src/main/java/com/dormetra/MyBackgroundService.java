/*
 * Keeps the app in the foreground with a low-priority notification under id 1 on Utility's
 * channel, until cleanUp removes the notification, stops the service and clears the static.
 */
package com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MyBackgroundService extends Service {

    public static MyBackgroundService myBackgroundService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        myBackgroundService = this;
        // The channel has to exist before a notification that names it is posted.
        Utility.createChannel(this);
        startForeground(1, new NotificationCompat.Builder(this, Utility.CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build());
        return START_NOT_STICKY;
    }

    public void cleanUp() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        myBackgroundService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
