/*
 * Hosts the React Native UI and, on creation, schedules the notification alarm and handles the
 * Firebase messaging token. Token state lives in the mypref preferences, which the receivers and
 * the messaging service share: firebase holds the token and synced records whether it was sent.
 * When the device is offline, or a synced token is stored, nothing is fetched. Otherwise the token
 * is fetched asynchronously and is then either sent or stored as unsynced for a later retry.
 */
package com.velranex.luganda.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MainActivity extends ReactActivity {
    private static final String TAG = "MainActivity";
    public static final String myPref = "mypref";
    public static final String firebaseKey  = "firebase";
    public static final String synced = "synced";



    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "TWVGTranslator";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Utils utils = new Utils();
        final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(myPref, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        // Runs on every launch, so the notification alarm is re-armed each time the app opens.
        utils.setAlarmForNotification(getApplicationContext());
        
        // && binds tighter than ||, so this branch is taken when a stored synced token exists or
        // when there is no connection.
        if (sharedpreferences.contains(firebaseKey) && sharedpreferences.contains(synced) && sharedpreferences.getBoolean(synced, false) || !Utils.isConnectedToInternet(getApplicationContext())) {
            if (sharedpreferences.contains(firebaseKey) && sharedpreferences.contains(synced) && sharedpreferences.getBoolean(synced, false) == false && Utils.isConnectedToInternet(getApplicationContext())) {
                utils.sendFCMTokenToServer(sharedpreferences.getString(firebaseKey, null), getApplicationContext(), sharedpreferences);
            }
        } else {
            // Fetch the token when none is stored as synced and the device is online.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed fetch is only logged and stores nothing, so the next online
                            // launch fetches again.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }
                            
                            String token = task.getResult().getToken();
                            // Connectivity is checked again because this callback runs later, and
                            // the network may have dropped in the meantime.
                            if (Utils.isConnectedToInternet(getApplicationContext())) {
                                utils.sendFCMTokenToServer(token, getApplicationContext(), sharedpreferences);
                            } else {
                                editor.putString(firebaseKey, token);
                                editor.putBoolean(synced, false);
                                // commit writes synchronously. synced false lets
                                // InternetStateChangeReciever send the token once the device is
                                // online.
                                editor.commit();
                            }
                        }
                    });
        }
    }
}
