/*
 * Foreground service for a new call parsed from jsonData. An Ongoing call gets the ongoing
 * notification; any other call gets the one from buildNotification, and both are posted under id
 * 9. Only the non-ongoing path marks the notification shown and starts the headless JS task with a
 * wake lock. Subclasses change just the notification.
 */
package com.dormetra;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.HeadlessJsTaskService;

public class NewCallService extends Service {

    public static NewCallService instance;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        CallModel call = new CallModel(intent.getStringExtra("jsonData"));
        // Ongoing calls return early: no headless task, and isNotificationShown is left alone.
        if (call.callStatus == CallStatus.Ongoing) {
            startForeground(9, NotificationHandler.instance.showOngoingCallNotification(call));
            return START_NOT_STICKY;
        }
        startForeground(9, buildNotification(call));
        NotificationHandler.instance.isNotificationShown = true;
        // hand the new call to the JS task
        startService(new Intent(this, MyHeadlessTaskService.class));
        // Keeps the device awake until the headless task is running.
        HeadlessJsTaskService.acquireWakeLockNow(this);
        return START_NOT_STICKY;
    }

    protected Notification buildNotification(CallModel call) {
        return NotificationHandler.instance.showNotification(call, true, true);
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
