/*
 * NewCallService that posts the heatup notification instead of the incoming-call one.
 */
package com.dormetra;

import android.app.Notification;

public class NewHeatUpService extends NewCallService {

    @Override
    protected Notification buildNotification(CallModel call) {
        return NotificationHandler.instance.showNotificationForHeatup(call, true);
    }
}
