/*
 * Drives the call services as the system would: module calls record service starts,
 * runStartedService runs them, and the tests read notification 9 for the call, 99 for the fallback
 * and 1 for the background service. The cases cover incoming, heatup and ongoing calls, the
 * hand-off to the headless task, refused foreground starts, the delayed fallback and teardown.
 */
package com.dormetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CallServicesTest extends AppTestBase {

    @Test
    public void incomingCallFromJsShowsNotificationWithAcceptAndDecline() {
        Notification notification = showIncomingCall();

        Person caller = notification.extras.getParcelable(Notification.EXTRA_CALL_PERSON, Person.class);
        // The caller name joins the room number, username and home title from the payload.
        assertEquals("12-Anna calling (Rose Home)", caller.getName().toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT));
        assertTrue(module.isNotificationShown);
    }

    @Test
    public void heatupCallShowsHeatupTextWithTheHomesTitle() {
        // A type given in lower case still selects the heatup service.
        module.startHeatupService(payload("heatupnewcall", "PreCall"));
        // Lets any work the module queued on the main looper run before the recorded start is
        // read.
        idle();
        runStartedService(NewHeatUpService.class);

        String text = shown(9).extras.getString(Notification.EXTRA_TEXT);
        // The text must carry the home title from the payload and not the key name homeName.
        assertTrue(text, text.contains("Rose Home") && !text.contains("homeName"));
    }

    @Test
    public void newCallShowsIncomingNotificationAndHandsItToTheHeadlessTask() {
        module.startHeatupService(payload("VaniNewCall", "Incoming"));
        idle();
        runStartedService(NewCallService.class);
        assertNotNull(shown(9).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT));

        // NewCallService starts MyHeadlessTaskService after posting, so that start comes next in
        // the queue.
        Intent headless = shadowOf(app).getNextStartedService();
        assertEquals(MyHeadlessTaskService.class.getName(), headless.getComponent().getClassName());
        Robolectric.buildService(MyHeadlessTaskService.class, headless).create().startCommand(0, 1);
        // Running the headless service fills this same intent with the task type and the JSON of
        // the current call.
        assertEquals("VaniNewCall", headless.getStringExtra("headlessTaskType"));
        assertEquals("room-1", new CallModel(headless.getStringExtra("jsonData")).roomId);
    }

    @Test
    public void headlessTaskWithoutAPendingCallGetsNoExtras() {
        module.callModel = null;
        Intent headless = new Intent(app, MyHeadlessTaskService.class);
        Robolectric.buildService(MyHeadlessTaskService.class, headless).create().startCommand(0, 1);
        assertNull(headless.getExtras());
    }

    @Test
    public void refusedForegroundStartFallsBackToTheNotificationWithoutService() {
        // startForegroundService always throws, as Android does when an app may not start a
        // foreground service; getApplicationContext returns this wrapper so the module never
        // reaches the real application.
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("app is in the background");
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        module = (NotificationHandler) new NotificationHandlerPackage().createNativeModules(new JsRuntimeStandIn(background)).get(0);

        module.showCallNotificationForData(payload("VaniNewCall", "Incoming"), callback);
        // Each refused start still posts directly: id 9 for a shown call, id 99 after a new-call
        // start, and id 9 again for heatup once cancelAll has cleared it.
        assertNotNull(shown(9));
        module.startHeatupService(payload("VaniNewCall", "Incoming"));
        idle();
        assertNotNull(shown(99));
        notifications.cancelAll();
        module.showHeatupNotificationForData(payload("HeatupNewCall", "PreCall"), callback, false);
        assertNotNull(shown(9));
    }

    @Test
    public void newCallThatNoServiceShowsGetsTheFallbackAfterTwoSeconds() {
        module.startHeatupService(payload("VaniNewCall", "Incoming"));
        idle();
        // No service posted anything, so nothing is shown after 1.9 s and fallback 99 is shown by
        // 2.1 s; the delay lies between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shown(99));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(shown(99));
    }

    @Test
    public void acceptedCallShowsOngoingNotificationWhoseEndReachesJs() throws Exception {
        showIncomingCall();
        module.onCallAccepted(payload("VaniNewCall", "Ongoing"));
        // Accepting restarts NewCallService with an Ongoing call, which takes its ongoing branch.
        runStartedService(NewCallService.class);

        PendingIntent end = shown(9).extras.getParcelable(Notification.EXTRA_HANG_UP_INTENT, PendingIntent.class);
        assertNull(shown(9).extras.getParcelable(Notification.EXTRA_ANSWER_INTENT));
        end.send();
        idle();
        assertEquals("EndCallFromOnGoingNotification", js.events.get(js.events.size() - 1));
    }

    @Test
    public void clientLeftStopsTheCallServicesAndClearsTheNotifications() {
        showIncomingCall();
        module.onCallAccepted(payload("VaniNewCall", "Ongoing"));
        NewCallService ongoing = runStartedService(NewCallService.class);

        // Idling lets the teardown queued on the main looper finish before services, notifications
        // and the call are checked.
        module.onClientLeft();
        idle();
        assertNull(CallService.instance);
        assertNull(NewCallService.instance);
        assertTrue(shadowOf(ongoing).isStoppedBySelf());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(module.callModel);
    }

    @Test
    public void backgroundServiceRunsInTheForegroundUntilStopped() {
        module.startBackgroundService();
        MyBackgroundService service = runStartedService(MyBackgroundService.class);
        // The background notification uses Utility's channel under id 1.
        assertEquals(Utility.CHANNEL_ID, shown(1).getChannelId());

        module.stopBackgroundService();
        // No idle is needed: the notification, the service and its static are gone as soon as
        // stopBackgroundService returns.
        assertNull(shown(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(MyBackgroundService.myBackgroundService);
    }
}
