// Stand-in for Firebase Cloud Messaging's service: a plain Service whose callbacks do nothing until overridden.
// No messages or tokens arrive here from Firebase; a caller invokes the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
