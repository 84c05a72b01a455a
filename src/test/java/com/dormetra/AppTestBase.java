/*
 * Shared Robolectric setup for the app tests. Each test gets a fresh NotificationHandler from the
 * package, a js object that records emitted events, and helpers that run recorded service starts
 * and read posted notifications. Statics set by the activity and services are cleared after each
 * test so that instances do not leak between tests.
 */
package com.dormetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app as React Native joins it: the package creates the module, the JS stand-in receives its events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected JsRuntimeStandIn js;
    protected NotificationHandler module;
    protected NotificationManager notifications;
    /**
     * Collects the first argument of every callback or promise answer, in order.
     */
    protected final List<Object> resolved = new ArrayList<>();
    protected final Callback callback = args -> resolved.add(args[0]);

    @Before
    public void createModule() {
        app = RuntimeEnvironment.getApplication();
        js = new JsRuntimeStandIn(app);
        // Built through the package, so the module is wired to js as it is in the app.
        module = (NotificationHandler) new NotificationHandlerPackage().createNativeModules(js).get(0);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void forgetStaticState() {
        // These statics outlive a test, so a stale instance would make the service and activity
        // checks of the next test wrong.
        MainActivity.activity = null;
        CallService.instance = null;
        NewCallService.instance = null;
        MyBackgroundService.myBackgroundService = null;
    }

    /** A promise settles once, as React Native's does. */
    protected Promise promise() {
        // The same callback serves for resolve and reject, so both kinds of answer land in
        // resolved.
        return new PromiseImpl(callback, callback);
    }

    static String payload(String notificationType, String callStatus) {
        // Carries every key the call notifications read; only the type and status vary.
        return "{\"roomId\":\"room-1\",\"creationTimestamp\":1,\"notificationType\":\"" + notificationType
                + "\",\"calledBy\":\"Participant\",\"callStatus\":\"" + callStatus
                + "\",\"userData\":{\"username\":\"Anna\",\"roomNo\":\"12\"},\"home\":{\"homeTitle\":\"Rose Home\"}}";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the code last started, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T runStartedService(Class<T> expected) {
        // Takes the next recorded service start, so each start is consumed once and in order.
        Intent intent = shadowOf(app).getNextStartedService();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
    }

    protected Notification shown(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    /** Shows an incoming call the way JS does and lets CallService post it. */
    protected Notification showIncomingCall() {
        // Id 9 is the one CallService passes to startForeground.
        module.showCallNotificationForData(payload("VaniNewCall", "Incoming"), args -> { });
        runStartedService(CallService.class);
        return shown(9);
    }
}
