/*
 * Retries sending a stored Firebase token once connectivity returns, handing it to
 * Utils.sendFCMTokenToServer together with the shared mypref preferences.
 */
package com.velranex.luganda.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class InternetStateChangeReciever extends BroadcastReceiver {

    public static final String myPref = "mypref";
    public static final String firebaseKey  = "firebase";
    public static final String synced = "synced";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.isConnectedToInternet(context)) {
            SharedPreferences sharedpreferences = context.getSharedPreferences(myPref, Context.MODE_PRIVATE);
            // Acts only on a token saved while offline: a token must be stored under firebase and
            // synced must not be true, and a missing synced flag reads as false.
            if (sharedpreferences.getBoolean(synced, false) == false && sharedpreferences.getString(firebaseKey, null) != null) {
                Utils utils = new Utils();
                utils.sendFCMTokenToServer(sharedpreferences.getString(firebaseKey, null), context, sharedpreferences);
            }
        }
    }

}
