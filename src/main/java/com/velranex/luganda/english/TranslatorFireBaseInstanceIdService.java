/*
 * Handles Firebase Cloud Messaging callbacks. Any incoming message re-arms the notification alarm.
 * A new token is sent at once when online, or otherwise kept in the mypref preferences marked
 * unsynced so InternetStateChangeReciever can send it later.
 */
package com.velranex.luganda.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TranslatorFireBaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final String myPref = "mypref";
    public static final String firebaseKey  = "firebase";
    public static final String synced = "synced";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("TranslatorFireBase", "Message received onMessageReceived");
        Utils utils = new Utils();
        // The message content is never read, because receiving a message only triggers
        // rescheduling.
        utils.setAlarmForNotification(getApplicationContext());
    }

    @Override
    public void onNewToken(String token) {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        if (Utils.isConnectedToInternet(getApplicationContext())) {
            Utils utils = new Utils();
            utils.sendFCMTokenToServer(token, getApplicationContext(), sharedpreferences);
        } else {
            // Uses the same keys as MainActivity, so the new token overwrites any older stored one
            // and synced false queues it for retry.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(firebaseKey, token);
            editor.putBoolean(synced, false);
            editor.commit();
        }
    }
}
