/*
 * Foreground service that builds the incoming-call notification through
 * NotificationHandler.instance from the jsonData extra, posts it under id 9 and marks it shown;
 * cleanUpService removes it and stops.
 */
package com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallService extends Service {

    public static CallService instance;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        CallModel call = new CallModel(intent.getStringExtra("jsonData"));
        startForeground(9, NotificationHandler.instance.showNotification(call, true, true));
        // The flag is set only after startForeground has posted the notification.
        NotificationHandler.instance.isNotificationShown = true;
        return START_NOT_STICKY;
    }

    public void cleanUpService() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
