/*
 * Runs the JavaScript task that handles a new call in the background. It takes the call data from
 * the shared NotificationHandler instance rather than from the intent that started the service,
 * and copies that data into the intent's extras before building the task config.
 */
package com.dormetra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.LinearCountingRetryPolicy;

public class MyHeadlessTaskService extends HeadlessJsTaskService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        try {
            // Without a current call model no config is returned, so no task runs for this start.
            if (NotificationHandler.instance != null && NotificationHandler.instance.callModel != null) {
                // Up to 3 retries, 300 ms apart.
                LinearCountingRetryPolicy retryPolicy = new LinearCountingRetryPolicy(3, 300);
                intent.putExtra("jsonData", NotificationHandler.instance.callModel.toJsonString());
                intent.putExtra("headlessTaskType", NotificationHandler.instance.callModel.notificationType.name());
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Log.e("HeadlessJsTaskConfig", "onHeadlessJsTaskConfig");
                    // Times out after 5000 ms; true lets the task run while the app is in the
                    // foreground.
                    return new HeadlessJsTaskConfig("DormeTraOnNewCall", Arguments.fromBundle(extras), 5000L, true, retryPolicy);
                }
                Log.e("HeadlessJsTaskConfig", "onHeadlessJsTaskConfig null");
                return null;
            }
            return null;
        } catch (Error error) {
            return null;
        }
    }
}
