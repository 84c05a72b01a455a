/*
 * Tests the round trips between MainActivity and JS. They cover device checks answered by promise,
 * ringtone and contact pickers answered through onActivityResult, and the phone number popup. They
 * also cover accept and tap intents from the call notification, the leave hint, and teardown
 * called from JS. returnResult answers the last picker started for a result with RESULT_OK.
 */
package com.dormetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

public class MainActivityTest extends AppTestBase {

    private MainActivity startActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes this the current activity in js; the pickers and settings screens that the module
        // opens are then found on this activity.
        js.onHostResume(activity);
        return activity;
    }

    private void returnResult(MainActivity activity, Intent data) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    @Test
    public void deviceChecksAnswerThroughTheActivity() {
        MainActivity activity = startActivity();
        module.isBatteryOptimizerApproved(promise());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        module.isBatteryOptimizerApproved(promise());
        module.hasTelecomFeature(promise());
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        module.hasTelecomFeature(promise());
        module.isLockScreenPermissionGranted(promise());
        // Answers in order: battery optimizer unapproved, then approved; telecom present, then
        // absent once the phone type is none; lock screen permission not granted.
        assertEquals(List.of(false, true, true, false, false), resolved);

        module.openLockScreenAllowActivity();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void pickedRingtoneReachesTheJsCallback() {
        MainActivity activity = startActivity();
        module.getRingsByType(RingtoneManager.TYPE_RINGTONE, callback);
        // Any content URI works; the callback gets it back as a string.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/3");
        returnResult(activity, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        assertEquals(List.of(ringtone.toString()), resolved);
    }

    @Test
    public void pickedContactsNumberReachesTheCallbackOrTheEvent() {
        // The picked URI points at row 5 of the ContactsStandIn provider, which holds one number
        // there.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContactsStandIn.numbers.put(5L, "+49 30 1234");
        Intent picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 5));
        MainActivity activity = startActivity();

        // A pick started by the activity itself emits OnContactSelect with the number.
        activity.contactPicker();
        returnResult(activity, picked);
        assertEquals(List.of("OnContactSelect"), js.events);
        assertEquals("+49 30 1234", js.eventData.get(0));

        // A pick started through the module hands the number to its callback.
        module.launchContactIntentWithCallback(callback);
        returnResult(activity, picked);
        assertEquals(List.of("+49 30 1234"), resolved);
    }

    @Test
    public void numberChosenInThePopupEmitsOnPhoneNumberSelect() {
        // Two subscriptions with numbers give two popup rows; clicking row 1 picks the second
        // number.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("+49 151 1").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("+49 151 2").buildSubscriptionInfo());
        startActivity();
        module.showPhoneNumberSelectionPopup();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(popup).clickOnItem(1);
        assertEquals(List.of("OnPhoneNumberSelect"), js.events);
        assertEquals("+49 151 2", js.eventData.get(0));
    }

    @Test
    public void acceptFromTheBackgroundEmitsOnCallAccptedOnce() throws Exception {
        // Paused, so the activity is in the background when the accept arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        Notification notification = showIncomingCall();

        // The next two recorded activity starts are both delivered as new intents; only the first
        // emits OnCallAccpted, since MainActivity ignores acceptCall once the call is Ongoing.
        notification.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class).send();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("OnCallAccpted"), js.events);
        assertEquals(CallStatus.Ongoing, module.callModel.callStatus);
    }

    @Test
    public void notificationTapShowsTheIncomingCallView() {
        Notification notification = showIncomingCall();
        // The content intent of the call notification launches the activity for
        // showIncomingCallView, which onCreate handles.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(List.of("ShowIncomingViewCallback"), js.events);
    }

    @Test
    public void leaveHintReachesJs() {
        // userLeaving calls onUserLeaveHint, which the handler turns into the onUserLeaveHint
        // event.
        Robolectric.buildActivity(MainActivity.class).setup().userLeaving();
        assertEquals(List.of("onUserLeaveHint"), js.events);
    }

    @Test
    public void teardownFromJsClearsTheCallAndFinishesTheActivity() {
        MainActivity activity = startActivity();
        showIncomingCall();
        module.onCallDeclined();
        idle();
        assertNull(module.callModel);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Each step removes notification 9, so a new incoming call is shown before the next one.
        showIncomingCall();
        module.moveToBg();
        idle();
        assertNull(shown(9));
        assertFalse(activity.isFinishing());

        showIncomingCall();
        module.finishActivity();
        idle();
        assertNull(shown(9));
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.activity);
    }
}
