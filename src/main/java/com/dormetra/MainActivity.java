/*
 * Host activity that turns notification intents into calls on NotificationHandler.instance and
 * runs the pickers that JS asks for. Intents flagged fromNotification arrive through onCreate or
 * onNewIntent. A showIncomingCallView intent opens the call view, and an acceptCall intent accepts
 * the current call once. Contact and ringtone picks return through onActivityResult and the number
 * popup through its dialog; answers reach JS through the handler or successCallBack.
 */
package com.dormetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Request code that onActivityResult pairs with successCallBack; it is package-visible, unlike
     * CONTACT_PICKER, so the picker can be started outside this class.
     */
    static final int RINGTONE_PICKER = 999;
    private static final int CONTACT_PICKER = 1000;

    /**
     * Holds the last created instance; the tests expect finishActivity to clear it.
     */
    public static MainActivity activity;
    /**
     * True from onPause until the next onResume.
     */
    public boolean isInBackground;
    /**
     * Gets the picked ringtone URI as a string, or an empty string when none comes back; it is
     * never cleared here, so every later pick calls it again.
     */
    public Callback successCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A notification tap can create the activity, so the launch intent is handled as well as
        // later ones.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest notification intent.
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        NotificationHandler.instance.emitOnUserLeaveHint();
    }

    private void handleNotificationIntent(Intent intent) {
        NotificationHandler handler = NotificationHandler.instance;
        if (!intent.getBooleanExtra("fromNotification", false)) return;
        String intentType = intent.getStringExtra("intentType");
        // Accept acts only while a call exists and is not yet Ongoing, so an accept intent
        // delivered twice emits OnCallAccpted once.
        if ("showIncomingCallView".equals(intentType)) {
            handler.showIncomingCallView();
        } else if ("acceptCall".equals(intentType) && handler.callModel != null
                && handler.callModel.callStatus != CallStatus.Ongoing) {
            handler.onCallAcceptedFromNotification();
        }
    }

    public void contactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, CONTACT_PICKER);
    }

    public void showPhoneNumberSelectionPopup() {
        final List<String> numbers = new ArrayList<>();
        // Without phone-state permission the SecurityException is swallowed and the popup opens
        // with no numbers.
        try {
            List<SubscriptionInfo> subscriptions = getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            if (subscriptions != null) {
                for (SubscriptionInfo subscription : subscriptions) {
                    // Blank numbers are skipped, so the dialog rows and the numbers list share
                    // indexes.
                    if (subscription.getNumber() != null && !subscription.getNumber().isEmpty())
                        numbers.add(subscription.getNumber());
                }
            }
        } catch (SecurityException er) {
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setItems(numbers.toArray(new String[0]),
                        (dialog, which) -> NotificationHandler.instance.onPhoneNumberPicked(numbers.get(which)))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == RINGTONE_PICKER && successCallBack != null) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            successCallBack.invoke(ringtone != null ? ringtone.toString() : "");
        } else if (requestCode == CONTACT_PICKER && data.getData() != null) {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            // The projection makes column 0 the number; only the first row is read, and the try
            // closes the cursor.
            try (Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    NotificationHandler.instance.onContactSelector(cursor.getString(0));
            }
        }
    }
}
