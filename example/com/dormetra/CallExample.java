/*
 * Walks one visitor call through the app under Robolectric and prints what happens instead of
 * asserting it, so any payload can be tried. The module comes from NotificationHandlerPackage, as
 * React Native would create it. The payload goes through showCallNotificationForData, and the
 * started CallService is run by hand so it posts notification 9. Then the Accept action is fired
 * and every event recorded by js is printed.
 */
package com.dormetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A visitor call from JS to the Accept on its notification, under Robolectric.
 * Run: mvn test -Dtest=CallExample [-Dpayload='{"roomId":...}']
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {

    /**
     * Used when the payload system property is unset; callStatus Incoming gives the notification
     * its Accept and Decline actions.
     */
    static final String SAMPLE = "{\"roomId\":\"room-7\",\"creationTimestamp\":1765843200000,"
            + "\"notificationType\":\"VaniNewCall\",\"calledBy\":\"Participant\",\"callStatus\":\"Incoming\","
            + "\"userData\":{\"username\":\"Anna\",\"roomNo\":\"12\"},\"home\":{\"homeTitle\":\"Rose Home\"}}";

    @Test
    public void visitorCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsRuntimeStandIn js = new JsRuntimeStandIn(app);
        NotificationHandler module = (NotificationHandler) new NotificationHandlerPackage().createNativeModules(js).get(0);
        // A resumed MainActivity becomes the current activity in js before any call arrives.
        js.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());

        module.showCallNotificationForData(System.getProperty("payload", SAMPLE), args -> { });
        // Robolectric only records service starts, so the intent from showCallNotificationForData
        // is run here; CallService then posts the call under id 9, which is read below.
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9);
        System.out.println("notification 9: " + notification.extras.getParcelable(Notification.EXTRA_CALL_PERSON, Person.class).getName());
        PendingIntent accept = notification.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class);
        System.out.println("  Accept:  " + shadowOf(accept).getSavedIntent().getAction());
        System.out.println("  Decline: " + shadowOf(notification.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class)).getSavedIntent().getAction());

        accept.send();
        // Lets the work queued on the main looper by the Accept finish before the recorded events
        // are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < js.events.size(); i++) System.out.println("JS event " + js.events.get(i) + ": " + js.eventData.get(i));
    }
}
