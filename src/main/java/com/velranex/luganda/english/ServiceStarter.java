/*
 * Re-arms the notification alarm through Utils.setAlarmForNotification whenever a broadcast it is
 * registered for arrives, and logs the wake-up.
 */
package com.velranex.luganda.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ServiceStarter", "Woke up from sleep");
        Utils utils = new Utils();
        utils.setAlarmForNotification(context);
    }
}
