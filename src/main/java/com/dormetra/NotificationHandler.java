/*
 * Bridges a React Native app to Android's notification, audio and telecom services so the app can
 * ring for incoming visitor calls and follow each call through to its end. JavaScript calls either
 * start a foreground service with the call's JSON or fall back to showNotification, which posts
 * the ringing notification itself. Accept, decline and end taps come back as broadcasts to
 * receivers that this class registers. Those receivers emit events to JavaScript and store the
 * last event so getCurrentEvents can replay it later. The static instance field, callModel and the
 * registered receivers are shared by these paths, and removeNotification plus cleanUp tear them
 * down.
 */
package com.dormetra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Random;

import org.json.JSONException;

/**
 * Native module exposed to JavaScript under the name returned by getName. Either constructor
 * stores itself in the static instance field, so the most recently built object is the one that
 * services and the delayed fallback in startHeatupService reach through
 * NotificationHandler.instance.
 */
public class NotificationHandler extends ReactContextBaseJavaModule {


    /**
     * Every system service lookup, broadcast registration and notification call goes through this
     * context, whichever constructor supplied it.
     */
    private Context context;
    /**
     * Stays null when the plain Context constructor is used, which is why every emit checks it
     * first and silently skips sending.
     */
    private ReactApplicationContext reactContext;
    /**
     * Caller line built by showNotification. showOngoingCallNotification reuses it on Android 12
     * and later, so the ongoing notification shows the same caller as the ringing one.
     */
    private String name;
    /**
     * Compat builder shared by the pre-Android-12 branch of showNotification and the fallback
     * branch of showOngoingCallNotification, and replaced on each of those calls.
     */
    private NotificationCompat.Builder builder;
    /**
     * Set by launchContactIntentWithCallback and invoked by onContactSelector. While it is
     * non-null, picked contacts go to it instead of being emitted as OnContactSelect.
     */
    private Callback contactCallBack;
    /**
     * lastEvent and lastEventData hold the most recent call event name and its JSON.
     * getCurrentEvents emits them again only when both are non-null, then clears them.
     */
    private String  lastEvent;
    private String  lastEventData;
    /**
     * Read by the two-second fallback in startHeatupService. That fallback posts a notification
     * only while this is false, and cleanUp resets it to false.
     */
    public boolean isNotificationShown;

    /**
     * The three call receivers are created and registered together. A non-null acceptCallReceiver
     * is the marker that all three are registered, both for registration and for cleanUp.
     */
    private BroadcastReceiver acceptCallReceiver;
    private BroadcastReceiver declineCallReciever;
    private BroadcastReceiver endCallReciever;


    /**
     * These action strings are used both to build the PendingIntent broadcasts and to build the
     * IntentFilters that receive them. A sender and its receiver must use the same constant.
     */
    public static final String BOLO_ACTION_ACCEPT_CALL = "bolo.codeplay.action.ACCEPT_CALL";
    public static final String BOLO_ACTION_DECLINE_CALL = "bolo.codeplay.action.DECLINE_CALL";
    public static final String BOLO_ACTION_USER_CANCEL_NOTIFICATION = "bolo.codeplay.action.BOLO_ACTION_USER_CANCEL_NOTIFICATION";
    public static final String BOLO_ACTION_END_CALL = "bolo.codeplay.action.END_CALL";

    public Notification notification;
    /**
     * The call currently being rung or handled. showNotification, showNotificationForHeatup and
     * showOngoingCallNotification replace it, and onCallDeclined and cleanUp clear it.
     */
    public CallModel callModel;
    /**
     * Both are static, so only one handler is reachable at a time. reactInstance is set only by
     * the React constructor, while instance is also overwritten by the plain Context constructor.
     */
    public static NotificationHandler instance, reactInstance;
    /**
     * Screen-off receiver created lazily by showNotification and unregistered, then nulled, in
     * removeNotification, so at most one is registered at a time.
     */
    BroadcastReceiver powerBrodcastReciver=null;
    /**
     * Set only on the Android 12+ path of showNotification. showOngoingCallNotification uses the
     * call-style ongoing layout only when this is non-null.
     */
    private Person person;


    /**
     * Resolves true only when a TelecomManager exists and the device reports a phone type other
     * than PHONE_TYPE_NONE. A thrown Error resolves false instead of rejecting.
     */
    @ReactMethod
    public void hasTelecomFeature(Promise promise){



        try {

            boolean hasTeleCom = false;
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager!=null) hasTeleCom = true;

            // The telephony check runs only after the telecom service was found, so a missing
            // service short-circuits to false.
            if (hasTeleCom) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                hasTeleCom = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
            }

            promise.resolve(hasTeleCom);

        }catch (Error er){
            promise.resolve(false);
        }

    }

    /**
     * Resolves false only when a PowerManager is available and the package is still subject to
     * battery optimization. Otherwise, including when there is no PowerManager, it resolves true.
     */
    @ReactMethod
    public void isBatteryOptimizerApproved(Promise promise){

        PowerManager powerManager = (PowerManager) getCurrentActivity().getSystemService(Context.POWER_SERVICE);

        if (powerManager!=null && !powerManager.isIgnoringBatteryOptimizations( getReactApplicationContext().getPackageName())){
            promise.resolve(false);
        }else {

            promise.resolve(true);
        }

    }

    /**
     * On Android 14 and later this reports whether the app may use full-screen intents, which the
     * ringing notification relies on. Older versions always resolve true.
     */
    @ReactMethod
    public void isLockScreenPermissionGranted(Promise promise){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            promise.resolve(notificationManager.canUseFullScreenIntent());
        }else {
            promise.resolve(true);
        }

    }


    /**
     * On Android 14 and later this opens the system page where the user grants the full-screen
     * intent permission for this package. Any failure to start that page is swallowed, and older
     * versions do nothing.
     */
    @ReactMethod
    public void openLockScreenAllowActivity(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getReactApplicationContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.activity.startActivity(intent);
            }catch (Exception er){

            }


        }

    }

    @ReactMethod
    void showPhoneNumberSelectionPopup(){
        MainActivity.activity.showPhoneNumberSelectionPopup();
    }
    /**
     * Replays the stored last event so JavaScript that subscribes late still receives it. The
     * stored event is cleared afterwards even when nothing was emitted or emitting threw, so each
     * event is replayed at most once.
     */
    @ReactMethod
    public void getCurrentEvents(){

        if (lastEvent != null && lastEventData != null) {
            Log.e("EVENT ", lastEvent + " " + lastEventData);
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(lastEvent, lastEventData);
                }

            }catch (Exception me){

            }
        }
        clearCurrentEvents();

    }
    /**
     * Parks the callback on MainActivity before launching the system ringtone picker. The picker
     * result returns under the RINGTONE_PICKER request code, and the picker offers ringtones with
     * a default entry and no silent entry.
     */
    @ReactMethod
    public void getRingsByType(int type, final Callback successCallBack){

        MainActivity.activity.successCallBack =successCallBack;
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone for calls");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
       MainActivity.activity.startActivityForResult(intent, MainActivity.RINGTONE_PICKER);

    }

    /**
     * Chooses the sound for visitor call notifications. An empty path removes both stored keys, so
     * showNotification falls back to the default channel id and the system ringtone.
     */
    @ReactMethod
    public void setRingtoneForVistorNotification(String ringtonePath){

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("DormetraNotificaion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (ringtonePath.equalsIgnoreCase("")){
            editor.remove("VisitorChannelId");
            editor.remove("VisitorChannelRingTone");
        }else {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android fixes a channel's sound once the channel is created, so a new sound needs a
            // fresh channel id. The timestamp suffix makes it unique, for example
            // "VisitorCallNotification" followed by the current milliseconds.
            String channelid = "VisitorCallNotification" + System.currentTimeMillis();
            NotificationChannel commonChannel = new NotificationChannel(channelid, "VisitorCallNotification", NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            commonChannel.setSound(Uri.parse(ringtonePath), attrs);
            notificationManager.createNotificationChannel(commonChannel);

            // The id and the sound path are stored together. showNotification later reads both
            // back and rebuilds the channel with this sound.
            editor.putString("VisitorChannelId", channelid);
            editor.putString("VisitorChannelRingTone", ringtonePath);

        }
        editor.apply();
    }


    /**
     * Tells JavaScript the user is leaving the app. Nothing is stored for replay, and any emit
     * failure is ignored.
     */
    public void emitOnUserLeaveHint(){

        try {
            if (reactContext != null) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onUserLeaveHint", "");
            }
        }catch (Exception er){

        }

    }




    /**
     * Exposed to JavaScript so it can drop a pending replay without receiving it.
     */
    @ReactMethod
    public void clearCurrentEvents(){

        lastEvent = null;
        lastEventData = null;
    }


    /**
     * Direct path used when no call service should or could be started. It first switches audio to
     * ringtone mode with the speaker on, and a failure there does not stop the notification.
     */
    private void showCallNotificationWithoutService(CallModel callModel, Callback errorCallBack) {
        try {
            AudioManager manager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            manager.setMode(AudioManager.MODE_RINGTONE);
            manager.setSpeakerphoneOn(true);
        } catch (Exception ex) {
        }

        try{
        // Duplicate guard: a second request for a room id that is already current, matched
        // ignoring case so "Room1" equals "room1", returns without re-posting or replacing
        // callModel.
        if (this.callModel != null && this.callModel.roomId.equalsIgnoreCase(callModel.roomId)) return;
        this.callModel = callModel;
        handleNotification(callModel);
        } catch (Exception er) {
        }

    }



    /**
     * When forced, this posts directly. Otherwise it hands the JSON to CallService as a foreground
     * service, and any Exception or Error from starting the service, such as a background-start
     * refusal, falls back to the direct path.
     */
    public void showCallNotificationForData(CallModel callModel, Callback errorCallBack, boolean forceWithoutService) {

        if (forceWithoutService) {
            try {
                showCallNotificationWithoutService(callModel, errorCallBack);
            } catch (Error e) {

            }
            return;
        }


        try {

            Intent serviceIntent = new Intent(context, CallService.class);
            // The service receives the call only as JSON text, so it rebuilds its own CallModel
            // from this string.
            serviceIntent.putExtra("jsonData", callModel.toJsonString());
            context.startForegroundService(serviceIntent);
            Log.d("showCallNotificationForData", "showCallNotificationForData");


        } catch (Exception | Error ex) {


            showCallNotificationWithoutService(callModel, errorCallBack);
        }


    }


    /**
     * JavaScript entry point: parses the JSON into a CallModel and always tries the service path
     * first.
     */
    @ReactMethod
    public void showCallNotificationForData(String callData, Callback errorCallBack) {

        CallModel callModel = new CallModel(callData);

        showCallNotificationForData(callModel, errorCallBack, false);
    }






    /**
     * Tears the notification down asynchronously, but clears callModel right away. As a result, a
     * repeat request for the same room afterwards is no longer treated as a duplicate.
     */
    @ReactMethod
    public void onCallDeclined() {

        try {
            removeNotification();
            callModel = null;
        }catch (Exception er){

        }
    }

    /**
     * Called when the other side left. Besides removing notifications, it unregisters the call
     * receivers and resets the call state through cleanUp.
     */
    @ReactMethod
    public void onClientLeft() {
        removeNotification();
        cleanUp();

    }

    /**
     * Starts NewCallService with the accepted call's JSON, then cancels notification 99, the id
     * used by showNotificationWithNotificationBuilder, so the ringing fallback does not linger.
     */
    @ReactMethod
    public void onCallAccepted(String data) {

        Log.e("onCallAccepted", data);
        Intent serviceIntent = new Intent(context, NewCallService.class);
        serviceIntent.putExtra("jsonData", data);
        context.startForegroundService(serviceIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(99);

    }

    /**
     * Reports the audio route back to JavaScript. Non-video calls get null and leave routing
     * alone. Video calls report "handset" when a headset or Bluetooth output is present, and
     * otherwise turn the speaker on and report "speaker".
     */
    @ReactMethod
    public void doWorkOnCallConnected(String callType, Callback successCallBack) {

        String audioRoute = null;
        if (callType.equalsIgnoreCase("video")) {


            if (isHeadsetOn(context)) {
               audioRoute = "handset";
            } else {
                // no headset connected, so route the audio to the speaker
                final AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                audioRoute = "speaker";


            }

        }


        successCallBack.invoke(audioRoute);
    }

    @ReactMethod
    public void redirectToSpeaker() {
        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);

    }

    @ReactMethod
    public void redirectToHeadset() {

        final AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);


        audioManager.setSpeakerphoneOn(false);

    }


    /**
     * Resolves true only when the channel exists and the user set it to IMPORTANCE_NONE. An
     * unknown channel id counts as not blocked.
     */
    @ReactMethod
    public void isChannelBlocked(String channelID, Promise promise) {


        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.NotificationChannel mChannel = notificationManager.getNotificationChannel(channelID);
        boolean isBlocked = false;
        if (mChannel != null && mChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
            isBlocked = true;


        promise.resolve(isBlocked);
    }


    /**
     * Resolves the raw NotificationManager interruption filter constant, leaving its
     * interpretation to JavaScript.
     */
    @ReactMethod
    public void getNotificationFilterPolicy(Promise promise) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        promise.resolve(interruptionFilter);
    }


    /**
     * Stores the incoming-call event before emitting it, so getCurrentEvents can replay it if
     * JavaScript was not listening yet. Nothing happens without a current call.
     */
    public void showIncomingCallView() {
        if (this.callModel != null) {
            lastEvent = "ShowIncomingViewCallback";
            lastEventData = this.callModel.toJsonString();
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("ShowIncomingViewCallback",
                                    this.callModel.toJsonString());
                }
            } catch (Exception er) {

            }
        }


    }

    /**
     * All teardown runs on the main looper, so it happens after this method returns. Each step has
     * its own try, so a failure stopping one service does not skip the remaining steps.
     */
    public void removeNotification() {


        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (CallService.instance != null)
                        CallService.instance.cleanUpService();
                } catch (Exception me) {

                }
                try {
                    if (NewCallService.instance != null)
                        NewCallService.instance.cleanUpService();
                } catch (Exception me) {

                }

                try {
                    // The reference is nulled only after a successful unregister, which lets
                    // registerPowerButtonBroadcast register a new receiver next time.
                    if (powerBrodcastReciver != null) {
                        context.unregisterReceiver(powerBrodcastReciver);
                        powerBrodcastReciver = null;
                    }
                } catch (Exception e) {

                }


                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification id this handler may have posted, including 9 from
                // showNotification and showHeatupNotificationForData and 99 from
                // showNotificationWithNotificationBuilder.
                notificationManager.cancel(9);
                notificationManager.cancel(10);
                notificationManager.cancel(11);
                notificationManager.cancel(99);
                Log.e("removeNotification", "removeNotification");


            }
        });

    }


    /**
     * The callback is stored only when MainActivity exists. Otherwise it is neither stored nor
     * ever invoked.
     */
    @ReactMethod
    public void launchContactIntentWithCallback(Callback myCallback) {

        if (MainActivity.activity != null) {
            contactCallBack = myCallback;
            MainActivity.activity.contactPicker();
        }
    }

    /**
     * Uses the application context to start the foreground service, and start failures are
     * ignored.
     */
    @ReactMethod
    public void startBackgroundService() {
        try {
            Context appContext = getReactApplicationContext();
            appContext.startForegroundService(new Intent(appContext, MyBackgroundService.class));
        } catch (Exception er) {

        }
    }

    @ReactMethod
    public void stopBackgroundService() {
        try {
            if (MyBackgroundService.myBackgroundService != null)
                MyBackgroundService.myBackgroundService.cleanUp();
        } catch (Exception er) {

        }
    }

    /**
     * Routes a call JSON on the main looper. A HeatupNewCall type starts NewHeatUpService. Any
     * other type replaces a running heat-up service with NewCallService and arms a fallback
     * notification.
     */
    @ReactMethod
    public void startHeatupService(final String jsonData) {

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("startHeatupService", jsonData);
                final CallModel call = new CallModel(jsonData);
                try {
                    if (call.notificationType == NotificationType.HeatupNewCall) {
                        Intent serviceIntent = new Intent(context, NewHeatUpService.class);
                        serviceIntent.putExtra("jsonData", jsonData);
                        Log.e("startHeatupService 1", jsonData);
                        context.startForegroundService(serviceIntent);
                    } else {
                        try {
                            // A NewCallService instance that is the heat-up kind is cleaned up
                            // first, so the new call service replaces it.
                            if (NewCallService.instance != null && NewCallService.instance instanceof NewHeatUpService)
                                NewCallService.instance.cleanUpService();

                            Intent serviceIntent = new Intent(context, NewCallService.class);
                            serviceIntent.putExtra("jsonData", jsonData);
                            Log.e("startHeatupService NewCallService", jsonData);
                            context.startForegroundService(serviceIntent);

                            // Room ids containing "testingcall" in any case, such as
                            // "TestingCall-7", skip the fallback timer and rely on the service
                            // alone.
                            if (call.roomId.toLowerCase().contains("testingcall")) return;

                            // fall back to a plain notification if the service has not shown one in time
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (NotificationHandler.instance != null
                                            && !NotificationHandler.instance.isNotificationShown
                                            && call.notificationType == NotificationType.VaniNewCall) {
                                        Notification callNotification = NotificationHandler.instance.showNotification(call, true, false);
                                        NotificationHandler.instance.showNotificationWithNotificationBuilder(callNotification);
                                    }
                                }
                            }, 2000);
                        } catch (Exception | Error er) {
                            // If starting the service throws, the notification is built and posted
                            // under id 99 at once, without the delay or the type check.
                            Notification callNotification = NotificationHandler.instance.showNotification(call, true, false);
                            NotificationHandler.instance.showNotificationWithNotificationBuilder(callNotification);
                        }
                    }
                } catch (Exception er) {
                    Log.e("startHeatupService wrrr", er.toString());
                }
            }
        });
    }

    /**
     * Removes notifications, then finishes MainActivity and clears its static reference so later
     * code does not reuse a finished activity.
     */
    @ReactMethod
    public void finishActivity() {
        removeNotification();
        if (MainActivity.activity != null) {
            MainActivity.activity.finish();
            MainActivity.activity = null;
        }
    }

    /**
     * Removes notifications and sends the task to the back without finishing it.
     */
    @ReactMethod
    public void moveToBg() {
        removeNotification();
        if (MainActivity.activity != null) {
            MainActivity.activity.moveTaskToBack(true);
        }
    }

    /**
     * Treats wired headsets, wired headphones and both Bluetooth profiles as a headset. With no
     * AudioManager or no matching output it returns false.
     */
    private boolean isHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }

        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles an accept that arrived by broadcast. It marks the call Ongoing before serializing
     * it, so the activity and the JavaScript event both see the new status, then brings
     * MainActivity forward with accept extras.
     */
    public void onCallAcceptedFromNotification() {


        if (callModel != null) callModel.callStatus = CallStatus.Ongoing;
        Intent mainIntent = new Intent(MainApplication.mainApplication, MainActivity.class);
        mainIntent.putExtra("fromNotification", true);
        mainIntent.putExtra("callType", "ongoing");
        mainIntent.putExtra("intentType", "acceptCall");
        if (callModel!=null) mainIntent.putExtra("jsonData", callModel.toJsonString());
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);

        infromOnNewCall();


    }



    /**
     * Stores and emits the accepted call. Without a current call there is nothing to accept, so it
     * only removes the notifications.
     */
    public void infromOnNewCall() {


        if (this.callModel != null) {
            lastEvent = "OnCallAccpted";
            lastEventData = this.callModel.toJsonString();
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnCallAccpted",
                                    this.callModel.toJsonString());
                }
            } catch (Exception er) {

            }
        }else {
            this.removeNotification();
        }


    }

    /**
     * Emits the decline before calling onCallDeclined, because onCallDeclined nulls callModel and
     * the JSON must be taken first. With no current call it emits an empty payload and stores
     * nothing for replay.
     */
    public void onCallDeniedFromNotification() {


        Log.e("onCallDeniedFromNotification","onCallDeniedFromNotification");
        if (this.callModel != null) {
            lastEvent = "OnCallDeclined";
            lastEventData = this.callModel.toJsonString();
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnCallDeclined",
                                    this.callModel.toJsonString());
                }
            } catch (Exception er) {

            }
            onCallDeclined();
        }else {
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnCallDeclined","");
                }
            } catch (Exception er) {

            }
        }


    }


    /**
     * Posts immediately through showNotification with buildOnly false and without
     * foreground-service behavior.
     */
    private void handleNotification(CallModel call) {
        this.showNotification(call, false, false);


    }

    /**
     * Cancels and re-posts under id 99, so a repeated fallback replaces the existing notification
     * instead of adding one.
     */
    public void showNotificationWithNotificationBuilder(Notification notification) {

        Log.e("showNotificationWithNotificationBuilder", "showNotificationWithNotificationBuilder");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(99);

        notificationManager.notify(99, notification);
    }

    public void cancelNonForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(99);
    }


    /**
     * Ensures the low-importance channel used by heat-up notifications exists. Recreating an
     * existing channel id does not duplicate it, and failures are ignored.
     */
    public void createNotificationChannel() {

        Utility.createChannel(context);
        NotificationManager
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        try {
            String CHANNEL_ID = "CallHeatupChannel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);



            mNotificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception er) {

        }

    }

    /**
     * Builds, without posting, the quiet heat-up notification on the low-importance channel. A
     * non-null call becomes the current call.
     */
    public Notification showNotificationForHeatup(CallModel call, boolean isForeground) {

        if (call != null)
            this.callModel = call;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            String CHANNEL_ID = "CallHeatupChannel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);



            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception er) {

        }


        // The message template contains the literal placeholder "homeName". It is replaced with
        // the home's title, with an empty string when there is no call, and left as is if the
        // title is missing from the JSON.
        String notificationContent = context.getString(R.string.heatupNotificationMsg);
        try {
            if (call != null)
                notificationContent = notificationContent.replace("homeName", call.home.getString("homeTitle"));
            else {
                notificationContent = notificationContent.replace("homeName", "");
            }
        } catch (JSONException err) {

        }


        try {
            String CHANNEL_ID = "CallHeatupChannel";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationContent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            // Foreground behavior is requested only when a service will use this notification for
            // startForeground, so it is shown without the system's usual delay.
            if (isForeground) {
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);


            }


            return builder.build();
        } catch (Error ee) {
            String CHANNEL_ID = "CallHeatupChannel";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentText(notificationContent);
            builder.setContentTitle("DormeTra");
            return builder.build();
        }
    }


    /**
     * True when the intent is non-null and some activity can handle it with default matching.
     */
    private static boolean isIntentResolved(Context context, Intent intent) {
        return null != intent && null != context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Detects one device vendor's system apps by checking whether any of four of its settings
     * activities or actions resolve. The result decides whether incoming-call notifications are
     * marked ongoing.
     */
    public static boolean isMIUI(Context context) {
        return isIntentResolved(context, new Intent(
                "miui.intent.action.OP_AUTO_START").addCategory(
                Intent.CATEGORY_DEFAULT))
                || isIntentResolved(
                context,
                new Intent()
                        .setComponent(new ComponentName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity")))
                || isIntentResolved(
                context,
                new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST")
                        .addCategory(Intent.CATEGORY_DEFAULT))
                || isIntentResolved(
                context,
                new Intent().setComponent(new ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.powercenter.PowerSettings")));
    }


    /**
     * Builds the ringing visitor notification and, unless buildOnly is true, posts it as id 9. It
     * also makes the call current and arms the screen-off receiver that silences ringing.
     */
    public Notification showNotification(CallModel call, Boolean buildOnly, boolean isForeground) {
        Log.e("showNotification", "showNotification");






        Notification notification;
        int id;
        this.callModel = call;
        this.registerPowerButtonBroadcast();
        NotificationManager notificationManager;

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("DormetraNotificaion", Context.MODE_PRIVATE);


        // Uses the channel id stored by setRingtoneForVistorNotification or by an earlier run, or
        // the default id when none is stored.
        String CHANNEL_ID = preferences.getString("VisitorChannelId", "VisitorCallNotification");
        String ChannelName = "VisitorCallNotification";

        android.app.NotificationChannel mChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
        // recreate the channel under a new id when it is missing, blocked or has no sound
        boolean flag=true;
        try{
            // The existing channel is kept only if it exists, is not blocked and still has a
            // sound. Otherwise it is deleted and replaced under a new id.
            if (mChannel != null && mChannel.getImportance() != NotificationManager.IMPORTANCE_NONE && mChannel.getSound() != null) {

                flag=false;

            }
        }catch (Exception er){

        }
        if (flag) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
            // The replacement id appends a number from 0 to 499. For example
            // "VisitorCallNotification" becomes "VisitorCallNotification137", and a later
            // replacement of that would become "VisitorCallNotification13742".
            CHANNEL_ID = CHANNEL_ID + new Random().nextInt(500);
            ChannelName = "VisitorCallNotificationBackup";
        }

        id = 9;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, ChannelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Starts from the system default ringtone and switches to the stored path when one exists.
        Uri defaultUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE);
        String pathFromSP = preferences.getString("VisitorChannelRingTone", null);
        if (pathFromSP != null) {
            try {
                defaultUri = Uri.parse(pathFromSP);

            } catch (Exception er) {

            }
        }


        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        notificationChannel.setSound(defaultUri, attrs);



        // Configure the notification channel.
        notificationChannel.enableVibration(true);


        // Creating a channel whose id already exists keeps its original sound, so a sound change
        // only takes effect through the new-id path above.
        notificationManager.createNotificationChannel(notificationChannel);

        SharedPreferences.Editor editor = preferences.edit();
        // Saves the id actually used, so the next call reuses this channel unless the check above
        // rejects it.
        editor.putString("VisitorChannelId", CHANNEL_ID);
        editor.apply();


        // Tapping the notification, or its full-screen launch, opens MainActivity on the
        // incoming-call view with the call's JSON.
        Intent intent = new Intent(context, MainActivity.class);


        intent.putExtra("fromNotification", true);
        intent.putExtra("callType", "incoming");
        intent.putExtra("intentType", "showIncomingCallView");
        intent.putExtra("jsonData", call.toJsonString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);



        // The request code comes from the current time, so a new PendingIntent with fresh extras
        // is made instead of reusing one with an earlier call's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() - 100000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The caller line builds up in stages. With username, roomNo and homeTitle all present, it
        // becomes the room number, a dash, the username followed by the calling string, and the
        // home title in parentheses.
        name = context.getString(R.string.visitor_calling);
        try {
            if (call.userData != null && call.userData.has("username") && !call.userData.getString("username").isEmpty())
                name = call.userData.getString("username") + " " + context.getString(R.string.calling);

            // A username containing "Visitor" reverts to the generic visitor text before the room
            // and home are added.
            if (name.contains("Visitor")) name = context.getString(R.string.visitor_calling);

            if (call.userData != null && call.userData.has("roomNo") && !call.userData.getString("roomNo").isEmpty()) {

                name = call.userData.getString("roomNo") + "-" + name;

            }

            if (call.home != null && call.home.has("homeTitle") && !call.home.getString("homeTitle").isEmpty()) {

                name = name + " (" + call.home.getString("homeTitle") + ")";

            }


        } catch (Exception ex) {
            Log.e("Erro", ex.toString());
        }

            // Android 12 and later get the system call-style layout. Older versions use the custom
            // RemoteViews layout below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

                Intent intentDecline = new Intent(BOLO_ACTION_DECLINE_CALL);
                PendingIntent pendingIntentDecline = PendingIntent.getBroadcast(context, 0, intentDecline, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


                PendingIntent pendingIntentAccept;
                // While MainActivity is in the foreground, accept is a broadcast that
                // acceptCallReceiver handles. Otherwise it opens MainActivity directly with accept
                // extras so the call can be answered from the background.
                if (MainActivity.activity != null && !MainActivity.activity.isInBackground) {
                    Intent intentAccept = new Intent(BOLO_ACTION_ACCEPT_CALL);
                    pendingIntentAccept = PendingIntent.getBroadcast(context, 0, intentAccept, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                } else {
                    Intent intentAccept = new Intent(context, MainActivity.class);
                    intentAccept.putExtra("fromNotification", true);
                    intentAccept.putExtra("callType", "ongoing");
                    intentAccept.putExtra("intentType", "acceptCall");
                    intentAccept.putExtra("jsonData", this.callModel.toJsonString());

                    intentAccept.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    pendingIntentAccept = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentAccept, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                }




                // Receivers are registered before the notification is posted, so an early accept
                // or decline tap is not missed.
                registerForAcceptAndDeclineBroadcast();
                person = new android.app.Person.Builder()
                        .setName(name)
                        .setImportant(true)
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                        .build();

                Notification.CallStyle callStyle = Notification.CallStyle.forIncomingCall(person, pendingIntentDecline, pendingIntentAccept)
                        .setDeclineButtonColorHint(context.getColor(android.R.color.holo_red_light));

                Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);

                builder.setAutoCancel(false);

                // Marked ongoing so it cannot be swiped away, except on devices matched by the
                // vendor check.
                if (!isMIUI(context)) {
                    builder.setOngoing(true);
                }
                builder.addPerson(person);
                // 7200000 ms is two hours, after which the system removes the notification if
                // nothing else has.
                builder.setTimeoutAfter(7200000);

                builder.setContentIntent(pendingIntent);


                if (isForeground) {
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);


                }


                builder.setStyle(callStyle);


                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.build().flags |= Notification.FLAG_INSISTENT;
                builder.build().flags |= Notification.FLAG_FOREGROUND_SERVICE;
                notification = builder.build();
                // FLAG_INSISTENT makes the sound repeat until the notification is answered or
                // cancelled. The power-button receiver clears this flag to silence the ring.
                notification.flags |= Notification.FLAG_INSISTENT;
                if (isForeground)
                    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                builder.setCategory(NotificationCompat.CATEGORY_CALL);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setFullScreenIntent(pendingIntent, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri ringTone = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    try {
                        builder.setSound(ringTone);
                    } catch (Exception er) {

                    }

                }

                // buildOnly callers, such as the delayed fallback in startHeatupService, post the
                // result themselves under their own id.
                if (buildOnly) return notification;


                // If posting throws an Error, the stored custom ringtone is removed, so the next
                // attempt builds the channel with the system ringtone.
                try {
                    notificationManager.notify(id, notification);
                } catch (Error ex) {
                    SharedPreferences.Editor cleanupEditor = preferences.edit();
                    cleanupEditor.remove("VisitorChannelRingTone");
                    cleanupEditor.commit();
                    Log.e("Error notify", ex.toString());
                }


            } else {


                // Pre-Android-12 path: a custom layout with its own accept and decline buttons is
                // used for the collapsed, heads-up and expanded views.
                builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                builder.setContentIntent(pendingIntent);

                builder.setSmallIcon(R.mipmap.ic_launcher);

                builder.setAutoCancel(false);

                builder.setTimeoutAfter(7200000);


                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);

                // setListeners reads callModel, which was assigned at the start of this method, to
                // build the background accept intent.
                setListeners(remoteViews);

                remoteViews.setTextViewText(R.id.pop_name, name);
                updateUI(remoteViews, name);
                builder.setCustomContentView(remoteViews);
                builder.setCustomHeadsUpContentView(remoteViews);
                builder.setCustomBigContentView(remoteViews);

                if (!isMIUI(context)) {
                    builder.setOngoing(true);
                }


                if (isForeground) {
                    builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

                }

                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                builder.setCategory(NotificationCompat.CATEGORY_CALL);
                builder.setFullScreenIntent(pendingIntent, true);
                // Vibration pattern alternating a 1000 ms wait and 1000 ms of vibration.
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri ringTone = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    builder.setSound(ringTone);

                }
                notification = builder.build();
                notification.flags |= Notification.FLAG_INSISTENT;
                if (isForeground)
                    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

                if (buildOnly) return notification;


                try {
                    notificationManager.notify(id, notification);
                } catch (Error ex) {
                    SharedPreferences.Editor cleanupEditor = preferences.edit();
                    cleanupEditor.remove("VisitorChannelRingTone");
                    cleanupEditor.commit();
                    Log.e("Error notify", ex.toString());
                }
            }

        return notification;

    }


    /**
     * Shows "Unknown" in the layout when the caller line is null or empty.
     */
    private void updateUI(RemoteViews remoteViews, String visitorName) {


        if (visitorName == null || visitorName.isEmpty()) visitorName = "Unknown";


        if (visitorName != null)
            remoteViews.setTextViewText(R.id.pop_name, visitorName);



    }

    /**
     * Wires the accept and decline buttons of the custom layout using the same accept routing as
     * the Android 12+ path, then makes sure the receivers are registered. Any failure leaves the
     * buttons without actions.
     */
    private void setListeners(RemoteViews remoteViews) {

        if (remoteViews == null) return;

        try {


            Intent intentDecline = new Intent(BOLO_ACTION_DECLINE_CALL);
            PendingIntent pendingIntentDecline = PendingIntent.getBroadcast(context, 0, intentDecline, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.pop_decline, pendingIntentDecline);


            PendingIntent pendingIntentAccept;
            if (MainActivity.activity != null && !MainActivity.activity.isInBackground) {
                Intent intentAccept = new Intent(BOLO_ACTION_ACCEPT_CALL);
                pendingIntentAccept = PendingIntent.getBroadcast(context, 0, intentAccept, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                Intent intentAccept = new Intent(context, MainActivity.class);
                intentAccept.putExtra("fromNotification", true);
                intentAccept.putExtra("callType", "ongoing");
                intentAccept.putExtra("intentType", "acceptCall");
                intentAccept.putExtra("jsonData", callModel.toJsonString());

                intentAccept.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                pendingIntentAccept = PendingIntent.getActivity(context, (int) System.currentTimeMillis() + 66, intentAccept, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            }
            remoteViews.setOnClickPendingIntent(R.id.pop_accept, pendingIntentAccept);

            registerForAcceptAndDeclineBroadcast();
        } catch (Exception ex) {

        }
    }


    /**
     * Registers all three receivers at most once, guarded by acceptCallReceiver. On Android 13 and
     * later they are not exported, so only broadcasts from this app or the system reach them.
     */
    private void registerForAcceptAndDeclineBroadcast() {
        if (acceptCallReceiver != null) return;
        acceptCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("acceptCallReceiver", "acceptCallReceiver");
                onCallAcceptedFromNotification();
            }
        };
        // An end tap on the ongoing notification emits EndCallFromOnGoingNotification but stores
        // OnCallDeclined as the last event, which getCurrentEvents would replay. It then clears
        // the call through onCallDeclined.
        endCallReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("endCallReciever", "endCallReciever");
                if (callModel != null) {
                    lastEvent = "OnCallDeclined";
                    lastEventData = callModel.toJsonString();
                    try {
                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("EndCallFromOnGoingNotification", callModel.toJsonString());
                        }
                    } catch (Exception er) {

                    }
                } else {
                    try {
                        if (reactContext != null) {
                            reactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("EndCallFromOnGoingNotification", "");
                        }
                    } catch (Exception er) {

                    }

                }

                onCallDeclined();

            }
        };
        declineCallReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("declineCallReciever", "declineCallReciever");
                onCallDeniedFromNotification();
            }
        };

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(acceptCallReceiver, new IntentFilter(BOLO_ACTION_ACCEPT_CALL), Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(declineCallReciever, new IntentFilter(BOLO_ACTION_DECLINE_CALL), Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(endCallReciever, new IntentFilter(BOLO_ACTION_END_CALL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(acceptCallReceiver, new IntentFilter(BOLO_ACTION_ACCEPT_CALL));
            context.registerReceiver(declineCallReciever, new IntentFilter(BOLO_ACTION_DECLINE_CALL));
            context.registerReceiver(endCallReciever, new IntentFilter(BOLO_ACTION_END_CALL));
        }


    }

    /**
     * Resolves the current call's JSON, or null when there is no current call.
     */
    @ReactMethod
    public void getCallJsonObject(Promise promise) {
        if (callModel == null) {
            promise.resolve(null);
            return;
        }
        Log.e("getCallJsonObject", this.callModel.toJsonString());
        promise.resolve(callModel.toJsonString());
    }

    /**
     * Builds, without posting, the notification for an answered call on a silent, non-vibrating
     * channel of default importance. The call becomes the current call.
     */
    public Notification showOngoingCallNotification(CallModel call) {
        this.callModel = call;

        Log.d("showOngoingCallNotification", "showOngoingCallNotification");
        String CHANNEL_ID = "OngoingCallNotification";
        String name = "Ongoing call";
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationChannel.setSound(null, null);
        // Configure the notification channel.
        notificationChannel.enableVibration(false);


        notificationManager.createNotificationChannel(notificationChannel);


        Intent intent = new Intent(context, MainActivity.class);


        intent.putExtra("fromNotification", true);
        intent.putExtra("callType", "ongoing");
        intent.putExtra("intentType", "ongoing");
        // The JSON extra is added only for a non-null call. When call is null the field is also
        // set to null above, so a null here yields no call data.
        if (call!=null) intent.putExtra("jsonData", call.toJsonString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() - 100000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {


                // Uses the call-style ongoing layout only when an incoming notification was built
                // on Android 12+ in this handler, which is when person is set. Its end button
                // sends the END_CALL broadcast.
                if (person != null) {

                    // The generic visitor text, or a missing name, is replaced with a fixed label
                    // for the ongoing call.
                    if (this.name == null || this.name.equals(context.getString(R.string.visitor_calling))) {
                        this.name = "DormeTra Visitor";
                    }
                    android.app.Person ongoingPerson = new android.app.Person.Builder()
                            .setName(this.name)
                            .setImportant(true)
                            .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                            .build();

                    Intent intentEndCall = new Intent(BOLO_ACTION_END_CALL);
                    PendingIntent pendingIntentEndCall = PendingIntent.getBroadcast(context, 0, intentEndCall, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


                    Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setStyle(Notification.CallStyle.forOngoingCall(ongoingPerson, pendingIntentEndCall))
                            .addPerson(ongoingPerson);

                    Notification notification = builder.build();
                    builder.setFullScreenIntent(pendingIntent, true);
                    notification.flags |= Notification.FLAG_INSISTENT;
                    return notification;
                }

            }

        // Fallback layout for older Android versions, or when no incoming call-style notification
        // was built. Its title is the fixed "Ongoing call" label.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setAutoCancel(false);

        builder.setContentTitle(name);


        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        builder.setCategory(NotificationCompat.CATEGORY_CALL);

        builder.setFullScreenIntent(pendingIntent, true);
        return builder.build();
    }

    /**
     * Forwards a picked phone number to JavaScript. Without a React context, the number is
     * dropped.
     */
    public void onPhoneNumberPicked(String phoneNumber) {
        try {
            if (reactContext != null) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("OnPhoneNumberSelect", phoneNumber);
            }
        } catch (Exception err) {

        }
    }

    /**
     * React constructor: the only one that sets reactContext, so only this instance can emit
     * events to JavaScript.
     */
    public NotificationHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        this.reactContext = reactContext;
        instance = this;
        reactInstance = this;
        Log.e("NotificationHandler", "React");
    }

    /**
     * Plain-context constructor: reactContext stays null, so every emit from this instance is
     * skipped, but it still becomes the static instance.
     */
    public NotificationHandler(Context context) {
        this.context = context;
        instance = this;

        Log.e("NotificationHandler", "Normal");
    }

    /**
     * Name under which JavaScript reaches this module.
     */
    @Override
    public String getName() {
        return "NotificationHandlerModule";
    }


    /**
     * Unregisters all three call receivers together and resets the call state. The references are
     * nulled even when unregistering throws, so the next registration creates fresh receivers.
     */
    private void cleanUp() {
        try {
            if (acceptCallReceiver != null) {
                context.unregisterReceiver(acceptCallReceiver);
                context.unregisterReceiver(declineCallReciever);
                context.unregisterReceiver(endCallReciever);
            }
        } catch (Exception er) {

        }
        acceptCallReceiver = null;
        declineCallReciever = null;
        endCallReciever = null;
        callModel = null;
        isNotificationShown = false;
    }


    /**
     * Prefers the stored JavaScript callback and otherwise emits OnContactSelect.
     */
    public void onContactSelector(String phoneNumber) {

        if (contactCallBack != null) {
            contactCallBack.invoke(phoneNumber);
        } else {
            try {
                if (reactContext != null) {
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("OnContactSelect",
                                    phoneNumber);
                }

            } catch (Exception err) {

            }
        }
    }


    /**
     * Starts NewHeatUpService unless forced. If forced, or if starting the service throws, it
     * posts the heat-up notification directly under id 9. The callback is not read here.
     */
    public void showHeatupNotificationForData(String jsonData, Callback callback, boolean forceWithoutService) {
        CallModel call = new CallModel(jsonData);
        try {
            if (!forceWithoutService) {
                Intent serviceIntent = new Intent(context, NewHeatUpService.class);
                serviceIntent.putExtra("jsonData", jsonData);
                context.startForegroundService(serviceIntent);
                return;
            }
        } catch (Exception | Error ex) {

        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(9, showNotificationForHeatup(call, false));
    }

    /**
     * Registers at most one receiver for ACTION_SCREEN_OFF, which fires when the power button
     * turns the screen off.
     */
    private void registerPowerButtonBroadcast() {
        if (powerBrodcastReciver != null) return;
        powerBrodcastReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the power button silences the ring; the call notification stays
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Only notifications 9 and 99, the ringing ones, are touched. Other notifications
                // of this app are left alone.
                for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
                    if (shown.getId() != 9 && shown.getId() != 99) continue;
                    Notification silent = shown.getNotification();
                    // Clearing FLAG_INSISTENT stops the repeating ring, and FLAG_ONLY_ALERT_ONCE
                    // keeps the re-post from ringing again. For example, INSISTENT plus ONGOING
                    // becomes ONGOING plus ONLY_ALERT_ONCE.
                    silent.flags = (silent.flags & ~Notification.FLAG_INSISTENT) | Notification.FLAG_ONLY_ALERT_ONCE;
                    // Re-posting under the same id replaces the notification in place, so the call
                    // stays visible but silent.
                    notificationManager.notify(shown.getId(), silent);
                }
            }
        };
        context.registerReceiver(powerBrodcastReciver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

}
