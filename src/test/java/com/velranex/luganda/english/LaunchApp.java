/*
 * Runs the app's launch once and prints what it did. It starts the token server, sets up
 * MainActivity, and waits for the upload to finish either way. It then prints the scheduled alarm
 * and the received tokens, fires the alarm and prints each notification posted. The server is
 * stopped in finally, so its port is released even when a step throws.
 */
package com.velranex.luganda.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tokenserver.TokenServer;

/** The start (README): launches the app as Android would, with the token server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TokenServer server = new TokenServer(context.getString(R.string.token_server_url));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            SharedPreferences prefs = context.getSharedPreferences(MainActivity.myPref, Context.MODE_PRIVATE);
            // Waits only until the "synced" key exists, so an upload that succeeded and one that
            // failed both end the wait; it gives up after about 5 s.
            for (int i = 0; i < 100 && !prefs.contains(MainActivity.synced); i++) {
                Thread.sleep(50);
            }
            ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            // triggerAtTime shows the next 9:00 chosen by setAlarmForNotification, and interval
            // shows one day in milliseconds.
            System.out.println("Alarm: first at " + new Date(alarm.triggerAtTime) + ", every " + alarm.interval + " ms, to "
                    + shadowOf(alarm.operation).getSavedIntent());
            System.out.println("Token server received: " + server.tokens() + "; stored synced="
                    + prefs.getBoolean(MainActivity.synced, false));

            // Fires the alarm now; the idle that follows lets the receiver post its notification.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } finally {
            server.stop();
        }
    }
}
