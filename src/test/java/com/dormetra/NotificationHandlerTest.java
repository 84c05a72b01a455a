/*
 * Tests the handler's own JS methods and the actions on its notifications, with js recording every
 * event. send fires one action from a notification's extras and idles so the delivery finishes
 * before events are read. count tallies one event name. The cases cover channel and filter
 * queries, the visitor ringtone channel, decline and repeated accepts, silencing on screen off,
 * heatup posting, audio routing and replay of the pending event.
 */
package com.dormetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.Collections;
import java.util.List;

public class NotificationHandlerTest extends AppTestBase {

    private void send(Notification notification, String action) throws Exception {
        notification.extras.getParcelable(action, PendingIntent.class).send();
        idle();
    }

    private int count(String event) {
        return Collections.frequency(js.events, event);
    }

    @Test
    public void packageModuleAnswersChannelStateAndFilterPolicy() {
        assertEquals("NotificationHandlerModule", module.getName());
        // Creating the module made it the shared instance that the services and MainActivity use.
        assertSame(module, NotificationHandler.instance);
        notifications.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        notifications.createNotificationChannel(new NotificationChannel("loud", "loud", NotificationManager.IMPORTANCE_HIGH));
        // Policy access comes first because setting the interruption filter requires it.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);

        module.isChannelBlocked("muted", promise());
        module.isChannelBlocked("loud", promise());
        module.isChannelBlocked("absent", promise());
        module.getNotificationFilterPolicy(promise());
        // An importance of none counts as blocked; an unknown channel id answers false rather than
        // an error.
        assertEquals(List.of(true, false, false, NotificationManager.INTERRUPTION_FILTER_PRIORITY), resolved);
    }

    @Test
    public void visitorRingtoneMakesTheCallChannelAndEmptyPathResetsIt() {
        String ringtone = "content://media/internal/audio/media/7";
        module.setRingtoneForVistorNotification(ringtone);
        SharedPreferences preferences = app.getSharedPreferences("DormetraNotificaion", 0);
        // The channel id is kept in preferences, so the test reads it instead of assuming it.
        String channelId = preferences.getString("VisitorChannelId", null);
        assertEquals(Uri.parse(ringtone), notifications.getNotificationChannel(channelId).getSound());
        // Incoming calls are then posted on that channel.
        assertEquals(channelId, showIncomingCall().getChannelId());

        module.setRingtoneForVistorNotification("");
        assertFalse(preferences.contains("VisitorChannelId"));
        assertFalse(preferences.contains("VisitorChannelRingTone"));
    }

    @Test
    public void declineFromNotificationEmitsOnCallDeclinedAndClearsTheCall() throws Exception {
        // The decline event carries the call's JSON, which parses back to the same room.
        send(showIncomingCall(), Notification.EXTRA_DECLINE_INTENT);

        assertEquals(List.of("OnCallDeclined"), js.events);
        assertEquals("room-1", new CallModel((String) js.eventData.get(0)).roomId);
        assertNull(shown(9));
        assertNull(CallService.instance);
        assertNull(module.callModel);
    }

    @Test
    public void acceptAfterClientLeftEmitsOnCallAccptedOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        send(showIncomingCall(), Notification.EXTRA_ANSWER_INTENT);
        assertEquals(1, count("OnCallAccpted"));
        assertEquals(CallStatus.Ongoing, module.callModel.callStatus);

        // After onClientLeft clears the call, a newly shown call can be accepted, raising the
        // count to 2.
        module.onClientLeft();
        idle();
        send(showIncomingCall(), Notification.EXTRA_ANSWER_INTENT);
        assertEquals(2, count("OnCallAccpted"));
    }

    @Test
    public void secondCallWithoutClientLeftStillEmitsOneOnCallAccptedPerAccept() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A newly shown call is accepted even though the first reached Ongoing and was never
        // cleared.
        send(showIncomingCall(), Notification.EXTRA_ANSWER_INTENT);
        send(showIncomingCall(), Notification.EXTRA_ANSWER_INTENT);
        assertEquals(2, count("OnCallAccpted"));
    }

    @Test
    public void powerButtonSilencesTheRingAndKeepsTheCallNotification() {
        assertTrue((showIncomingCall().flags & Notification.FLAG_INSISTENT) != 0);

        // Screen off is what the power button sends; id 9 is reposted without FLAG_INSISTENT and
        // with FLAG_ONLY_ALERT_ONCE, so the ring stops but the call stays.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Notification silenced = shown(9);
        assertEquals(0, silenced.flags & Notification.FLAG_INSISTENT);
        assertTrue((silenced.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }

    @Test
    public void heatupFromDataPostsItselfWhenForcedElseStartsTheHeatupService() {
        module.showHeatupNotificationForData(payload("HeatupNewCall", "PreCall"), args -> { }, true);
        assertTrue(shown(9).extras.getString(Notification.EXTRA_TEXT).contains("Rose Home"));
        // With force true nothing is started, and the heatup notification is posted directly.
        assertNull(shadowOf(app).getNextStartedService());

        module.showHeatupNotificationForData(payload("HeatupNewCall", "PreCall"), args -> { }, false);
        runStartedService(NewHeatUpService.class);
        // With force false the heatup service runs and becomes NewCallService.instance, the field
        // it inherits.
        assertTrue(NewCallService.instance instanceof NewHeatUpService);
    }

    @Test
    public void videoCallGoesToTheSpeakerUnlessAHeadsetIsOnAndRoutesSwitch() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        module.doWorkOnCallConnected("Video", callback);
        assertTrue(audio.isSpeakerphoneOn());
        module.redirectToHeadset();
        assertFalse(audio.isSpeakerphoneOn());
        module.redirectToSpeaker();
        assertTrue(audio.isSpeakerphoneOn());

        // Answers traced: video before any headset gives speaker; video with a wired headset gives
        // handset; audio gives null.
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        module.doWorkOnCallConnected("video", callback);
        module.doWorkOnCallConnected("audio", callback);
        assertEquals(List.of("speaker", "handset"), resolved.subList(0, 2));
        assertNull(resolved.get(2));
    }

    @Test
    public void pendingEventIsSentAgainOnceAndTheCallJsonResolves() {
        // Asked before any call exists, the call JSON resolves to null.
        module.getCallJsonObject(promise());
        showIncomingCall();
        module.showIncomingCallView();
        // showIncomingCallView emits once and getCurrentEvents resends the pending event once; the
        // second getCurrentEvents adds nothing, which leaves two events.
        module.getCurrentEvents();
        module.getCurrentEvents();
        assertEquals(List.of("ShowIncomingViewCallback", "ShowIncomingViewCallback"), js.events);

        module.showIncomingCallView();
        // clearCurrentEvents drops the pending event, so only the new emit counts, making three in
        // all.
        module.clearCurrentEvents();
        module.getCurrentEvents();
        assertEquals(3, js.events.size());

        module.getCallJsonObject(promise());
        assertNull(resolved.get(0));
        // Once a call is shown, the JSON resolves to it with the home object kept.
        assertEquals("Rose Home", new CallModel((String) resolved.get(1)).home.optString("homeTitle"));
    }
}
